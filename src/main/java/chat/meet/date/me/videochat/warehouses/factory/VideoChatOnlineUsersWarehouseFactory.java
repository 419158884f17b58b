/*
 * Lazily builds one online users warehouse with a new item builder, and hands back that same one
 * until removeInstance or destroy drops it; the next getInstance then builds another.
 */
package chat.meet.date.me.videochat.warehouses.factory;

import chat.meet.date.me.videochat.pojos.builder.VideoChatOnlineUserItemBuilder;
import chat.meet.date.me.videochat.warehouses.VideoChatOnlineUsersWarehouse;

/**
 * Lazily creates and holds a single VideoChatOnlineUsersWarehouse until it is removed.
 */
public class VideoChatOnlineUsersWarehouseFactory {
    private VideoChatOnlineUsersWarehouse mInstance;

    public VideoChatOnlineUsersWarehouseFactory() {
    }

    public VideoChatOnlineUsersWarehouse getInstance() {
        if (mInstance == null) {
            mInstance = new VideoChatOnlineUsersWarehouse(new VideoChatOnlineUserItemBuilder());
        }
        return mInstance;
    }

    /**
     * Has the same effect as destroy: only the reference is cleared.
     */
    public void removeInstance() {
        mInstance = null;
    }

    public void destroy() {
        mInstance = null;
    }
}
