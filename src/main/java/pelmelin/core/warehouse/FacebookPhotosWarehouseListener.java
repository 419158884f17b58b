/*
 * Callbacks from the Facebook photos warehouse: missing access token, unreadable Graph responses,
 * and the upload response.
 */
package pelmelin.core.warehouse;

import org.json.JSONObject;

import pelmelin.core.warehouse.base.WarehouseListener;

public interface FacebookPhotosWarehouseListener extends WarehouseListener {
    void onAccessTokenRequired();
    void onPermissionDenied();
    void onPhotosUploaded(JSONObject photoIds);
}
