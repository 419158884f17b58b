package chat.meet.date.me.pojos;

import org.json.JSONObject;

import pelmelin.core.model.IVisitorItem;

/**
 * A profile visitor. JSON keys: those of UserInfo (id, username, is_online, photo_src_95/185/350)
 * plus visit_count, is_new, verified, subscribed, hidden.
 */
public class VisitorItem extends UserInfo implements IVisitorItem {

	private int mVisitCount;
	private boolean mIsNew;
	private boolean mVerified;
	private boolean mSubscribed;
	private boolean mHidden;

	public VisitorItem(JSONObject jObj) {
		super(jObj);
		mVisitCount = jObj.optInt("visit_count");
		mIsNew = jObj.optBoolean("is_new");
		mVerified = jObj.optBoolean("verified");
		mSubscribed = jObj.optBoolean("subscribed");
		mHidden = jObj.optBoolean("hidden");
	}

	@Override
	public boolean isNew() {
		return mIsNew;
	}

	@Override
	public void setNew(boolean isNew) {
		mIsNew = isNew;
	}

	@Override
	public int getVisitCount() {
		return mVisitCount;
	}

	@Override
	public void setVisitCount(int visitCount) {
		mVisitCount = visitCount;
	}

	public boolean isVerified() {
		return mVerified;
	}

	public boolean isSubscribed() {
		return mSubscribed;
	}

	public boolean isHidden() {
		return mHidden;
	}
}
