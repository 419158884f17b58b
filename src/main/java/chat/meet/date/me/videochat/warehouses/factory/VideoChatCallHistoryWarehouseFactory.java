/*
 * Keeps up to three call history warehouses, one for each list kind. Each is built on its first
 * request with that call's context and mode and the shared item builder. It is then returned
 * unchanged until destroy drops all three.
 */
package chat.meet.date.me.videochat.warehouses.factory;

import android.content.Context;
import android.util.Log;

import chat.meet.date.me.videochat.pojos.builder.VideoChatCallHistoryItemBuilder;
import chat.meet.date.me.videochat.warehouses.VideoChatCallHistoryWarehouse;

public class VideoChatCallHistoryWarehouseFactory {
    private final String TAG = "VCCallHistoryWFactory";

    private final VideoChatCallHistoryItemBuilder mBuilder;
    private VideoChatCallHistoryWarehouse mInstanceAll;
    private VideoChatCallHistoryWarehouse mInstanceMissed;
    private VideoChatCallHistoryWarehouse mInstanceMatches;

    public VideoChatCallHistoryWarehouseFactory(VideoChatCallHistoryItemBuilder
                                                        builder) {
        mBuilder = builder;
    }


    /**
     * Only the first call for a kind passes its context on, and later calls get the cached
     * warehouse whatever context they bring. Every mode other than 1 and 2 shares one instance,
     * built with whichever such mode came first: asking for mode 0 and then mode 7 returns the
     * warehouse built with mode 0.
     */
    public VideoChatCallHistoryWarehouse getInstance(Context context, int mode) {
        Log.d(TAG, "getInstance: mode:" + mode);
        // Mode 1 is the missed call list, mode 2 the match list, anything else the full list
        switch (mode) {
            case 1:
                if (mInstanceMissed == null) {
                    mInstanceMissed = new
                            VideoChatCallHistoryWarehouse(context, mode, mBuilder);
                }
                return mInstanceMissed;
            case 2:
                if (mInstanceMatches == null) {
                    mInstanceMatches = new
                            VideoChatCallHistoryWarehouse(context, mode, mBuilder);
                }
                return mInstanceMatches;
            default:
                if (mInstanceAll == null) {
                    mInstanceAll = new VideoChatCallHistoryWarehouse(context,
                            mode,
                            mBuilder);
                }
                return mInstanceAll;
        }
    }

    /**
     * Clearing the references makes the next getInstance build fresh warehouses; the old ones are
     * only released here, not shut down.
     */
    public void destroy() {
        mInstanceAll = null;
        mInstanceMissed = null;
        mInstanceMatches = null;
    }
}
