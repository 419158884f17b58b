/*
 * A single user row that inflates its own layout into itself and binds the child views to public
 * fields. Adapters fill those fields: photo, title, subtitle, online badge and photo overlay.
 * Adapters also inflate their own action panel into the right-hand container.
 */
package chat.meet.date.me.main.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import chat.meet.date.me.R;

import pelmelin.core.view.NetworkRoundedImageView;
import pelmelin.core.view.RoundedImageView;

public class UserActionItemView extends FrameLayout {

    @BindView(R.id.iv_profile_photo) public NetworkRoundedImageView mIvProfilePhoto;

    @BindView(R.id.iv_delete) public RoundedImageView mIvDelete;

    /**
     * Online badge; the adapters make it visible only for users who are online.
     */
    @BindView(R.id.iv_online) public ImageView mIvOnline;

    @BindView(R.id.tv_title) public TextView mTvTitle;

    @BindView(R.id.tv_subtitle) public TextView mTvSubtitle;

    /**
     * Container the adapters inflate their action panel into; a click on it starts the chat flow.
     */
    @BindView(R.id.fl_right_panel) public FrameLayout mFlRightPanel;

    /**
     * Overlay drawn on the photo; the adapters show it only for hidden users.
     */
    @BindView(R.id.iv_photo_overlay) public ImageView mIvPhotoOverlay;

    private MotionEvent mLastTouchEvent;

    private boolean mLastTouchEventInPanel;
    private boolean mPanelHasEvent;

    /**
     * Every constructor ends in init, so the view is set up the same way whether it is built in
     * code or inflated from XML.
     */
    public UserActionItemView(Context context) {
        super(context);
        init(context, null);
    }

    public UserActionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UserActionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public UserActionItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attaching to this makes the layout's views children of this FrameLayout. Binding must
        // come after the inflate, because it looks the views up by id.
        LayoutInflater.from(context).inflate(R.layout.view_user_action, this, true);
        ButterKnife.bind(this);
        setBackgroundResource(R.drawable.layer_list_background_list_item);
        // The photo view gets user_avatar as its default image resource.
        mIvProfilePhoto.setDefaultImageResId(R.drawable.user_avatar);
    }
}
