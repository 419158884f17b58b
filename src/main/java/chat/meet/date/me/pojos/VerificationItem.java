/*
 * Holds one verification entry: a type string, a friend count and a verified flag, filled from a
 * JSON object or passed in directly.
 */
package chat.meet.date.me.pojos;

import org.json.JSONObject;

public class VerificationItem {
	private String type;
	private int friendCount;
	private boolean verified;

	/**
	 * Absent keys give an empty type, a count of 0 and false.
	 */
	public VerificationItem(JSONObject jObjVerification) {
		this.type = jObjVerification.optString("type");
		this.friendCount = jObjVerification.optInt("friend_count");
		this.verified = jObjVerification.optBoolean("verified");
	}

	public VerificationItem(String type, boolean verified, int friendCount) {
		this.type = type;
		this.friendCount = friendCount;
		this.verified = verified;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getFriendCount() {
		return friendCount;
	}

	public void setFriendCount(int friendCount) {
		this.friendCount = friendCount;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}
}
