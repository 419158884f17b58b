/*
 * Maps a gift JSON object onto a new GiftItem field by field, reading id, title, image and price
 * as strings.
 */
package chat.meet.date.me.pojos.builder;

import chat.meet.date.me.pojos.GiftItem;

import org.json.JSONObject;

import pelmelin.core.model.ObjectBuilder;

public class GiftItemBuilder extends ObjectBuilder<GiftItem> {
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_PRICE = "price";
    private static final String KEY_IMAGE_URL = "image";


    @Override
    public GiftItem build(JSONObject jsonObject) {
        // optString gives an empty string for an absent key, so a gift missing any key still
        // builds with that field empty; price stays text, e.g. 250 becomes "250".
        GiftItem item = new GiftItem();
        item.setId(jsonObject.optString(KEY_ID));
        item.setTitle(jsonObject.optString(KEY_TITLE));
        item.setImageUrl(jsonObject.optString(KEY_IMAGE_URL));
        item.setPrice(jsonObject.optString(KEY_PRICE));
        return item;
    }
}
