/*
 * Holds up to three MessageBoxWarehouse instances, one per list slot, each created lazily by
 * getInstance. The other methods send one message-box operation (mark read, mark all read, delete,
 * or a deletion callback) to every list created so far, so a change reaches every list that
 * exists. Lists never requested are skipped by null checks. destroy clears all three references.
 */
package pelmelin.core.warehouse.factory;

import pelmelin.core.model.IMessageBoxItem;
import pelmelin.core.model.IRemovable;
import pelmelin.core.model.ObjectBuilder;
import pelmelin.core.warehouse.MessageBoxWarehouse;

/**
 * Warehouse factory for messages in the message box
 *
 * @param <T> The type of items in the warehouse.
 */
public class MessageBoxWarehouseFactory<T extends IMessageBoxItem & IRemovable> {
    private final ObjectBuilder<T> mBuilder;

    private MessageBoxWarehouse<T> mInstanceAll;
    private MessageBoxWarehouse<T> mInstanceActive;
    private MessageBoxWarehouse<T> mInstanceUnread;

    public MessageBoxWarehouseFactory(ObjectBuilder<T> builder) {
        mBuilder = builder;
    }

    // 1 selects the unread list, 2 the active list, anything else the full list
    public MessageBoxWarehouse<T> getInstance(int whichList) {
        // The selector is passed to the warehouse unchanged. For example, getInstance(5) fills the
        // full-list slot with a warehouse built with 5, and a later getInstance(0) returns that
        // same warehouse.
        switch (whichList) {
            case 2: {
                if (mInstanceActive == null) {
                    mInstanceActive = new MessageBoxWarehouse<>(whichList, mBuilder);
                }

                return mInstanceActive;
            }
            case 1: {
                if (mInstanceUnread == null) {
                    mInstanceUnread = new MessageBoxWarehouse<>(whichList, mBuilder);
                }

                return mInstanceUnread;
            }
            default: {
                if (mInstanceAll == null) {
                    mInstanceAll = new MessageBoxWarehouse<>(whichList, mBuilder);
                }

                return mInstanceAll;
            }
        }
    }

    public void setMessageAsRead(long messageId) {
        // Only lists that already exist are updated; the order here is active, all, unread.
        if (mInstanceActive != null) {
            mInstanceActive.performSetMessageAsRead(messageId);
        }

        if (mInstanceAll != null) {
            mInstanceAll.performSetMessageAsRead(messageId);
        }

        if (mInstanceUnread != null) {
            mInstanceUnread.performSetMessageAsRead(messageId);
        }
    }

    public void onMessagesRemoved() {
        if (mInstanceAll != null) {
            mInstanceAll.performMessagesDeletedCallback();
        }

        if (mInstanceActive != null) {
            mInstanceActive.performMessagesDeletedCallback();
        }

        if (mInstanceUnread != null) {
            mInstanceUnread.performMessagesDeletedCallback();
        }
    }

    public void deleteSelectedMessages() {
        // Each existing list runs its own delete, in the order all, active, unread.
        if (mInstanceAll != null) {
            mInstanceAll.performDeleteMessages();
        }

        if (mInstanceActive != null) {
            mInstanceActive.performDeleteMessages();
        }

        if (mInstanceUnread != null) {
            mInstanceUnread.performDeleteMessages();
        }
    }

    public boolean cancelDeletingMessages() {
        // Stops at the first list whose cancelDeletingMessages returns true, so later lists are
        // not asked. The order is all, unread, active. It returns false when no list exists or
        // none reports a cancellation.
        if (mInstanceAll != null && mInstanceAll.cancelDeletingMessages()) {
            return true;
        }

        if (mInstanceUnread != null && mInstanceUnread.cancelDeletingMessages()) {
            return true;
        }

        if (mInstanceActive != null && mInstanceActive.cancelDeletingMessages()) {
            return true;
        }

        return false;
    }

    public void onSingleMessageRemoved(String threadId) {
        // The thread id is passed unchanged to each existing list.
        if (mInstanceAll != null) {
            mInstanceAll.performSingleMessageDeletedCallback(threadId);
        }

        if (mInstanceActive != null) {
            mInstanceActive.performSingleMessageDeletedCallback(threadId);
        }

        if (mInstanceUnread != null) {
            mInstanceUnread.performSingleMessageDeletedCallback(threadId);
        }
    }

    public void onMarkAllMessagesAsRead() {
        if (mInstanceAll != null) {
            mInstanceAll.performMarkAllMessagesAsRead();
        }

        if (mInstanceActive != null) {
            mInstanceActive.performMarkAllMessagesAsRead();
        }

        if (mInstanceUnread != null) {
            mInstanceUnread.performMarkAllMessagesAsRead();
        }
    }

    public void destroy() {
        // Only the references are dropped; warehouses already handed out are unaffected, and later
        // getInstance calls build new ones.
        mInstanceAll = null;
        mInstanceActive = null;
        mInstanceUnread = null;
    }
}
