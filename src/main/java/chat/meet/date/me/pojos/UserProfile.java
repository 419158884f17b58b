package chat.meet.date.me.pojos;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.model.IJSONUpdatable;
import pelmelin.core.model.IUpdatable;
import pelmelin.core.model.IUserProfile;

/**
 * The profile held by ProfileWarehouse. It is parsed by User.update and PersonalInfo.update (keys
 * listed there) and adds: user.display_name, verified, verification_info_text and verifications
 * (an array of VerificationItem objects: type, verified, friend_count).
 */
public class UserProfile extends User implements IUserProfile<PersonalInfo>, IJSONUpdatable, IUpdatable<JSONObject> {

	private PersonalInfo personalInfo = new PersonalInfo();
	private String verificationInfoText;
	private List<VerificationItem> verificationItems = new ArrayList<VerificationItem>();

	/**
	 * ProfileWarehouse builds its first instance from null; the data arrives later through update.
	 */
	public UserProfile(JSONObject profile) {
		super((String) null);
		if (profile != null) {
			update(profile);
		}
	}

	@Override
	public void update(JSONObject profile) {
		super.update(profile);
		personalInfo.update(profile);

		JSONObject basicDetails = profile.optJSONObject("user");
		if (basicDetails != null) {
			setDisplayName(basicDetails.optString("display_name"));
		}
		setVerified(profile.optBoolean("verified"));
		this.verificationInfoText = profile.optString("verification_info_text");
		JSONArray verifications = profile.optJSONArray("verifications");
		if (verifications != null) {
			this.verificationItems = new ArrayList<VerificationItem>();
			for (int index = 0; index < verifications.length(); index++) {
				this.verificationItems.add(new VerificationItem(verifications.optJSONObject(index)));
			}
		}
	}

	@Override
	public PersonalInfo getPersonalInfo() {
		return personalInfo;
	}

	@Override
	public void setPersonalInfo(PersonalInfo personalInfo) {
		this.personalInfo = personalInfo;
	}

	public String getVerificationInfoText() {
		return verificationInfoText;
	}

	public List<VerificationItem> getVerificationItems() {
		return verificationItems;
	}
}
