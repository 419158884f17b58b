/*
 * Lists users, each row with a chat button, and guards how a chat gets opened from it. A tap on
 * the right panel records that user as the pending chat and asks the server through the
 * msg/compose path. The reply either shows a server dialog, opens the chat, or shows the server's
 * flash text. The pending id and the started flag are shared by every row of the adapter. As a
 * result, only the latest tap can open a chat, and only once until resetPendingChat runs.
 */
package chat.meet.date.me.main.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.chat.ChatActivity;
import chat.meet.date.me.pojos.UserItemWithMessage;
import chat.meet.date.me.utils.ServerJSONDialogUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.recyclerview.VLRecyclerViewPaginatedAdapter;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.VolleyProxy;

public class UserItemWithMessageAdapter<T extends UserItemWithMessage> extends VLRecyclerViewPaginatedAdapter<T> {

    private Activity mActivity;

    /**
     * User id of the most recent chat-panel tap; startChatActivity ignores replies for any other
     * id.
     */
    private String mPendingChatUserId;

    /**
     * Set once a chat has opened for the pending id, so a repeated reply cannot open it a second
     * time.
     */
    private boolean mChatStarted;

    /**
     * Tag sent with every compose request. It names this class rather than getClass(), so
     * subclasses and all instances share the same tag.
     */
    private String mClassName;

    public UserItemWithMessageAdapter(Activity activity, ListAdBoard<T> targetListAdBoard) {
        super(activity, targetListAdBoard);
        mActivity = activity;
        mClassName = UserItemWithMessageAdapter.class.getSimpleName();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_user_action, parent, false);
        return new FriendsViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FriendsViewHolder holder = (FriendsViewHolder) viewHolder;
        // The holder keeps this item for its click handler.
        T userItemWithMessage = getItem(position);
        holder.bindItem(userItemWithMessage);
    }

    /**
     * Opens the chat only if this user is still the latest tap and no chat has opened yet. For
     * example, tap A and then B: the pending id is B, so A's late reply opens nothing, and B's
     * reply opens B's chat exactly once.
     */
    public void startChatActivity(String username, String userId, View view) {
        if (userId.equals(mPendingChatUserId) && !mChatStarted) {
            mChatStarted = true;
            ChatActivity.startActivity(mActivity, 0L, username, userId, view);
        }
    }

    /**
     * Clears both guards so a new tap can open a chat. After a chat opens, mChatStarted stays set
     * until this is called.
     */
    public void resetPendingChat() {
        mPendingChatUserId = null;
        mChatStarted = false;
    }

    public void cancelRequests() {
        // Cancels the requests sent under the shared tag, including compose requests that are
        // still in flight.
        VolleyProxy.getDefaultVolleyProxy().cancelVolleyRequests(mClassName);
    }

    public class FriendsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.self) public UserActionItemView mSelf;

        protected UserItemWithMessage mItem;

        public FriendsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // With attachToRoot true, inflate returns the parent. The listener therefore goes on
            // the right panel itself, which is the id onClick checks.
            LayoutInflater.from(getContext()).inflate(R.layout.panel_friend, mSelf.mFlRightPanel, true).setOnClickListener(this);
        }

        protected void bindItem(UserItemWithMessage item) {
            mItem = item;
            mSelf.mIvProfilePhoto.setImageUrl(item.getPhotoUrl(), DateMeApplication.getInstance().getImageLoader());
            // For example, display name X and age 30 show as "X, 30".
            mSelf.mTvTitle.setText(item.getDisplayName() + ", " + item.getAge());
            mSelf.mTvSubtitle.setText(item.getLocation());
            // Both branches set the visibility, because a recycled holder would otherwise keep the
            // previous row's state.
            if (item.isOnline()) {
                mSelf.mIvOnline.setVisibility(View.VISIBLE);
            } else {
                mSelf.mIvOnline.setVisibility(View.GONE);
            }
            if (item.isHidden()) {
                mSelf.mIvPhotoOverlay.setVisibility(View.VISIBLE);
            } else {
                mSelf.mIvPhotoOverlay.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // Any other view that reaches this handler does nothing here.
            if (view.getId() == R.id.fl_right_panel) {
                final String username = mItem.getUsername();
                final String userId = mItem.getUserId();

                // The id is recorded before the request, so each reply can tell whether a newer
                // tap has replaced it.
                mPendingChatUserId = userId;

                String path = "msg/compose/" + mItem.getUserId();
                VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.GET, path, null, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                        // A server dialog takes precedence over the privacy field.
                        if (response.has("show_json_dialog")) {
                            ServerJSONDialogUtils.show(mActivity, response.optJSONObject("show_json_dialog"));
                        } else if (response.isNull("privacy") || response.optBoolean("privacy")) {
                            startChatActivity(username, userId, mSelf.mFlRightPanel);
                        } else {
                            Toast.makeText(getContext(), response.optString("flash"), Toast.LENGTH_LONG).show();
                            // Clears the guards so the user can tap again.
                            resetPendingChat();
                        }
                    }
                }, false, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the most recent tap is reported and cleared, so the user can tap again.
                        if (userId.equals(mPendingChatUserId)) {
                            Toast.makeText(getContext(), R.string.error_check_internet_connection, Toast.LENGTH_LONG).show();
                            resetPendingChat();
                        }
                    }
                }, mClassName);
            }
        }
    }
}
