/*
 * Adapter base that always ends with a footer row showing a loading-more layout. Binding that
 * footer calls the registered listener, so scrolling the footer into view is what asks for the
 * next page.
 */
package pelmelin.core.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import pelmelin.core.VLCoreSDK;
import pelmelin.core.advertisement.board.ListAdBoard;

public abstract class VLRecyclerViewPaginatedAdapter<T> extends VLRecyclerViewAdapter<T> {
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnLoadingBindListener {
        void onLoadingViewBind();
    }

    private Activity mContext;
    private OnLoadingBindListener mListener;

    public VLRecyclerViewPaginatedAdapter(Activity context, ListAdBoard<T> adBoard) {
        super(adBoard);
        mContext = context;
        // The footer is on from the start; the paginated fragment turns it off once the warehouse
        // cannot load more.
        setHasFooter(true);
    }

    public void setListener(OnLoadingBindListener listener) {
        mListener = listener;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    protected FooterViewHolder onCreateFooterViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(VLCoreSDK.layout.layout_loading_more_content, parent, false);
        return new FooterViewHolder(view);
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // setListener must have been called before the footer is first bound.
        mListener.onLoadingViewBind();
    }

}
