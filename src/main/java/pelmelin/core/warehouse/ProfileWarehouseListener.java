/*
 * Events that ProfileWarehouse forwards for load errors, friendship, JSON dialogs, blocking and
 * likes. It also inherits owner-only profile-edit events.
 */
package pelmelin.core.warehouse;

import org.json.JSONObject;

public interface ProfileWarehouseListener extends OwnerProfileWarehouseListener {
    public void onProfileError ();
    public void onFriendshipStatusChanged (String friendship);
    void onFriendshipStatusPrivacyError(String message);
    void onFriendshipStatusError();
    public void onJsonDialogExist (JSONObject jsonObject);
    public void onBlockStatusChanged ();
    public void onLikeStatusChanged ();

}
