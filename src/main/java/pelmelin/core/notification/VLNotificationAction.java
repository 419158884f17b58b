/*
 * Describes one action button of a notification: an action name, a label, a default flag and its
 * parameters kept as JSON text. Every parameter getter parses that text again, so each call works
 * on a fresh JSONObject. When the text parses, the user id, username and category getters throw
 * JSONException for a missing key, while the others fall back to 0 or an empty string. It is
 * parcelled by writing its four fields in the order the Parcel constructor reads them.
 */
package pelmelin.core.notification;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VLNotificationAction implements Parcelable {

	public String action;
	public String text;
	public boolean isDefault;
	public String paramJson;
	
	public VLNotificationAction(JSONObject src) {
		action = src.optString("action", "");
		text = src.optString("text", "");
		isDefault = src.optBoolean("default", false);
		// params is stored as its JSON text, or as an empty string when the key is absent or not an object.
		JSONObject params = src.optJSONObject("params");
		paramJson = params != null ? params.toString() : "";
	}
	
	public VLNotificationAction(Parcel src) {
		action = src.readString();
		text = src.readString();
		isDefault = src.readInt() == 1;
		paramJson = src.readString();
	}
	
	/**
	 * The no-argument form is marked default, unlike the JSON constructor, where the flag is false
	 * when the key is absent.
	 */
	public VLNotificationAction() {
		this.action = "";
		this.text = "";
		this.isDefault = true;
		this.paramJson = "";
	}
	
	/**
	 * Returns null instead of throwing when paramJson is not a valid JSON object, as happens when
	 * it was stored empty.
	 */
	public JSONObject getParamAsJsonObject() {
		JSONObject json = null;
		try{
			json = new JSONObject(paramJson);
		} catch(JSONException ignore){}
		
		return json;
	}
	
	/**
	 * getString throws when user_id is missing, and the constructor throws when paramJson is
	 * invalid.
	 */
	public String getUserId() throws JSONException {
		return new JSONObject(paramJson).getString("user_id");
	}
	
	public String getUsername() throws JSONException {
		return new JSONObject(paramJson).getString("username");
	}
	
	public String getCategory() throws JSONException {
		return new JSONObject(paramJson).getString("category");
	}
	
	/**
	 * optLong returns 0 for a missing or non-numeric key, but parsing still throws when paramJson
	 * is invalid.
	 */
	public long getConversationId() throws Exception {
		return new JSONObject(paramJson).optLong("conversation_id", 0);
	}
	
	public int getPosition() throws Exception {
		return new JSONObject(paramJson).optInt("position", 0);
	}
	
	public int getPage() throws JSONException {
		return new JSONObject(paramJson).optInt("page", 0);
	}
	
	public int getTab() throws Exception {
		return new JSONObject(paramJson).optInt("tab", 0);
	}
	
	public String getKey() throws Exception {
		return new JSONObject(paramJson).optString("key", "");
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(action);
		dest.writeString(text);
		dest.writeInt(isDefault ? 1 : 0);
		dest.writeString(paramJson);
	}
	
	/**
	 * Rebuilds actions from a Parcel; VLNotification's Parcel constructor uses it with
	 * readTypedList.
	 */
	public static final Parcelable.Creator<VLNotificationAction> CREATOR = new Creator<VLNotificationAction>() {	
		@Override
		public VLNotificationAction[] newArray(int size) {
			return new VLNotificationAction[size];
		}
		
		@Override
		public VLNotificationAction createFromParcel(Parcel source) {
			return new VLNotificationAction(source);
		}
	} ;

}
