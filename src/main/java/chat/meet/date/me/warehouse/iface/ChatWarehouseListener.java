/*
 * Declares three chat callbacks on top of WarehouseListener: a sent message, a chat JSONObject and
 * a pending message count.
 */
package chat.meet.date.me.warehouse.iface;

import org.json.JSONObject;

import pelmelin.core.warehouse.base.WarehouseListener;

public interface ChatWarehouseListener extends WarehouseListener {
    void onMessageSent();

    void onJsonDialogExist(JSONObject chat);

    void onMessagePending(int messagePending);
}
