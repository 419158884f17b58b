/*
 * Carries the data for one notification: text fields, group, priority, a display style with its
 * extras, and a list of action buttons. It is built either from a JSON object or from a Parcel.
 * writeToParcel writes fields in the same order the Parcel constructor reads them, so the object
 * can pass between Android components. A style name that is unknown or missing falls back to
 * simple through NotificationStyle.toEnum.
 */
package pelmelin.core.notification;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Notification data, built from a JSON object or a Parcel
 */
public class VLNotification implements Parcelable {

	public enum NotificationStyle {
			
		/** Default style */
		simple, 
		
		/** Big picture style */
		big_picture, 
		
		/** Big text style */
		big_text, 
		
		/** Inbox style */
		inbox;
		
		/**
		 * valueOf throws for a null or unmatched name, and any such exception yields simple; for
		 * example "Inbox" gives simple because enum names are case-sensitive.
		 */
		public static NotificationStyle toEnum(String style) {
			try {
				return NotificationStyle.valueOf(style);
			} catch (Exception e) {
				return simple;
			}
		}
	}
	
	public String header;
	public String text;
	public String contentInfo;
	public String profilePhotoUrl;
	public String type;
	
	/** The group that the notification belongs to */
	public int groupId;

	/** The priority of the notification */
	public int priority;
	
	/** The category of the notification, taken from its type */
	public String categoryOld;
	
	/** Falls back to simple when the given style is unknown */
	public NotificationStyle style;
	
	/** Summary text for the notification style */
	public String styleSummaryText;
	
	/** Big picture image url for big_picture style */
	public String styleBigPicUrl;
	
	/** True to use inbox style. Default to true */
	public boolean useInboxStyle;
	
	/**
	 * Starts empty; the JSON constructor appends one action per array element, and the Parcel
	 * constructor fills it through readTypedList.
	 */
	public List<VLNotificationAction> actions = new ArrayList<>();
	
	public VLNotification(JSONObject src) {
		this();
		header = src.optString("header", "");
		text = src.optString("text", "");
		contentInfo = src.optString("content_info", "");
		profilePhotoUrl = src.optString("profile_photo_url", "");
		type = src.optString("type", "");
		// Both fall back to 0 when the key is missing or its value is not a number.
		groupId = src.optInt("group_id", 0);
		priority = src.optInt("priority", 0);
		// optString without a fallback returns an empty string for a missing key, and toEnum maps
		// that to simple.
		style = NotificationStyle.toEnum(src.optString("style"));
		styleSummaryText = src.optString("summary_text");
		styleBigPicUrl = src.optString("big_pic_url");
		useInboxStyle = src.optBoolean("use_inbox_style", true);
		categoryOld = type;
		JSONArray actionButtons = src.optJSONArray("action_buttons");
		if (actionButtons != null) {
			for (int i = 0; i < actionButtons.length(); i ++) {
				// Actions are added in the same order as the array.
				actions.add(new VLNotificationAction(actionButtons.optJSONObject(i)));
			}
		}
	}


	/**
	 * Field order must match writeToParcel exactly, including categoryOld sitting between priority
	 * and style; any mismatch shifts every later read.
	 */
	public VLNotification(Parcel src) {
		this();
		header = src.readString();
		text = src.readString();
		contentInfo = src.readString();
		profilePhotoUrl = src.readString();
		type = src.readString();
		groupId = src.readInt();
		priority = src.readInt();
		categoryOld = src.readString();
		style = NotificationStyle.toEnum(src.readString());
		styleSummaryText = src.readString();
		styleBigPicUrl = src.readString();
		// The boolean travels as an int, with 1 meaning true.
		useInboxStyle = src.readInt() == 1;
		src.readTypedList(actions, VLNotificationAction.CREATOR);
	}
	
	public VLNotification() {
		
	}
	
	/**
	 * Maps a type string to a fixed group number from 1 to 12, or to 13 for anything else,
	 * including null; for example "wall_post" gives 9. It works on its argument, not on the type
	 * field, and does not set groupId.
	 */
	public int getGroupId(String type) {
		if ("message".equals(type)) {
			return 1;
		} else if ("profile_visit".equals(type)) {
			return 2;
		} else if ("like_user".equals(type)) {
			return 3;
		} else if ("like_photo".equals(type)) {
			return 4;
		} else if ("friend_request".equals(type)) {
			return 5;
		} else if ("friend_accept".equals(type)) {
			return 6;
		} else if ("photo_command".equals(type)) {
			return 7;
		} else if ("video_command".equals(type)) {
			return 8;
		} else if ("wall_post".equals(type)) {
			return 9;
		} else if ("mention".equals(type)) {
			return 10;
		} else if ("reminder".equals(type)) {
			return 11;
		} else if ("other".equals(type)) {
			return 12;
		} else {
			return 13; // Unknown
		}		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(header);
		dest.writeString(text);
		dest.writeString(contentInfo);
		dest.writeString(profilePhotoUrl);
		dest.writeString(type);
		dest.writeInt(groupId);
		dest.writeInt(priority);
		dest.writeString(categoryOld);
		// Writes the enum name, which the Parcel constructor turns back into the same constant
		// through toEnum.
		dest.writeString(style.toString());
		dest.writeString(styleSummaryText);
		dest.writeString(styleBigPicUrl);
		dest.writeInt(useInboxStyle ? 1 : 0);
		// Each action is written by its own writeToParcel and is read back with
		// VLNotificationAction.CREATOR.
		dest.writeTypedList(actions);
	}
	
	/**
	 * Lets Android rebuild instances and arrays from a Parcel; createFromParcel delegates to the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<VLNotification> CREATOR = new Creator<VLNotification>() {
		
		@Override
		public VLNotification[] newArray(int size) {
			return new VLNotification[size];
		}
		
		@Override
		public VLNotification createFromParcel(Parcel source) {
			return new VLNotification(source);
		}
	} ;
}
