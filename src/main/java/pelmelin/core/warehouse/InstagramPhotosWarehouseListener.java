/*
 * Callbacks through which an Instagram photo screen receives OAuth verification requests and
 * upload results.
 */
package pelmelin.core.warehouse;

import org.json.JSONObject;

import pelmelin.core.warehouse.base.WarehouseListener;

public interface InstagramPhotosWarehouseListener extends WarehouseListener {

    void onVerificationRequired(String authorizeUrl, String scope);

    void onPhotosUploaded(JSONObject response);
}
