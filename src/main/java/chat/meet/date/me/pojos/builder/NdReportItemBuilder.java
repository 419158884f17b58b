/*
 * Maps a report-option JSON object onto a new NdReportItem, copying id, text and image as strings
 * and a reportToServer flag.
 */
package chat.meet.date.me.pojos.builder;

import chat.meet.date.me.pojos.NdReportItem;

import org.json.JSONObject;

import pelmelin.core.model.ObjectBuilder;

public class NdReportItemBuilder extends ObjectBuilder<NdReportItem> {

    private static final String KEY_ID = "id";
    private static final String KEY_TEXT = "text";
    private static final String KEY_IMAGE_URL = "image";
    private static final String KEY_REPORT_TO_SERVER = "reportToServer";

    @Override
    public NdReportItem build(JSONObject jsonObject) {
        NdReportItem reportItem = new NdReportItem();
        reportItem.setId(jsonObject.optString(KEY_ID));
        reportItem.setText(jsonObject.optString(KEY_TEXT));
        reportItem.setImage(jsonObject.optString(KEY_IMAGE_URL));
        // The flag defaults to true: an absent key, or a value that is neither a boolean nor
        // "true"/"false", still sets reportToServer to true; only an explicit false turns it off.
        reportItem.setReportToServer(jsonObject.optBoolean(KEY_REPORT_TO_SERVER,true));
        return reportItem;
    }
}
