package chat.meet.date.me.pojos;

import org.json.JSONObject;

/**
 * A message of the DateMe team wall (the "statuses" array). JSON keys: text, passed_time.
 */
public class DateMeWallItem {

    private String mText;
    private String mDate;

    public DateMeWallItem(JSONObject jsonObject) {
        mText = jsonObject.optString("text");
        mDate = jsonObject.optString("passed_time");
    }

    public String getText() {
        return mText;
    }

    public String getDate() {
        return mDate;
    }
}
