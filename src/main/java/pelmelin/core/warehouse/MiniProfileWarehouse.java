/*
 * Describes a pager-backed profile warehouse that serves a primary and a secondary pager, chosen
 * by the isFromPrimary or isPrimary flag on each call. Each pager has its own offset, user count,
 * registered adapters and ad board.
 */
package pelmelin.core.warehouse;

import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.advertisement.nativead.adapter.INativeAdPagerAdapter;
import pelmelin.core.warehouse.base.ViewPagerWarehouse;
import pelmelin.core.warehouse.base.WarehouseListener;
import pelmelin.core.warehouse.helper.FriendshipHelper;
import pelmelin.core.warehouse.helper.ProfileLikeHelper;

public interface MiniProfileWarehouse<T> extends ViewPagerWarehouse<T> {

    void setOffset(boolean isFromPrimary, int offset);

    void onPageSelected(boolean isFromPrimary, int position);

    int getUserCount(boolean isFromPrimary);

    void notifyDataSetChanged();

    void registerAdapter(boolean isFromPrimary, INativeAdPagerAdapter<T> adapter);

    void unregisterAdapter(boolean isFromPrimary, INativeAdPagerAdapter<T> adapter);

    ListAdBoard<T> getPagerAdBoard(boolean isFromPrimary);

    /**
     * Like and friendship toggles take the pager flag and the adapter position, and report back
     * through the given helper response listener.
     */
    void toggleLike(WarehouseListener listener, boolean isPrimary, int adapterPosition, boolean isLiked, ProfileLikeHelper.OnToggleLikeResponseListener onToggleLikeResponseListener);

    void toggleFriendship(WarehouseListener listener, final boolean isPrimary, final int position, boolean isFriend, FriendshipHelper.OnToggleFriendshipResponseListener onToggleFriendshipResponseListener);

}
