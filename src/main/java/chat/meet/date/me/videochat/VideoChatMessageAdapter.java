/*
 * Renders the in-call chat messages in a RecyclerView and hides each one once its live-until time
 * has passed. A Handler runnable posted from the constructor scans the shared list, flags expired
 * items, refreshes every row and reposts itself every 3000 ms while the activity is alive. Binding
 * styles each row by sender, shows the translation area when a translation exists or is pending,
 * and marks speech-to-text items with an audio icon. The context must be an Activity, because it
 * is cast both for the inflater and for the lifecycle checks.
 */
package chat.meet.date.me.videochat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.R;
import chat.meet.date.me.videochat.enumerations.VideoChatMessageSenderType;
import chat.meet.date.me.videochat.pojos.VideoChatMessageItem;
import chat.meet.date.me.videochat.speechtotext.VideoChatSpeechToTextMessageItem;

import java.util.List;

public class VideoChatMessageAdapter extends RecyclerView.Adapter<VideoChatMessageAdapter.MessageItemViewHolder> {

    protected final LayoutInflater inflater;
    private Context mContext;
    /**
     * The caller's list is assigned directly, so items it adds later are included in the next scan
     * and refresh.
     */
    private List<VideoChatMessageItem> videoChatMessageItems;

    /**
     * The Handler is bound to the looper of the thread that builds the adapter, so the runnable
     * and notifyDataSetChanged run on that thread.
     */
    private Handler messageTimeoutHandler;
    private Runnable messageTimeoutRunnable;

    public VideoChatMessageAdapter(Context context, List<VideoChatMessageItem> videoChatMessageItems){
        inflater = ((Activity) context).getLayoutInflater();

        this.videoChatMessageItems = videoChatMessageItems;
        this.mContext = context;

        messageTimeoutHandler = new Handler();
        messageTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                // The loop only sets the flag and never clears it, so an expired item stays hidden
                // for good. Example: an item with liveUntilMs 10,000 ms after construction is
                // flagged on the first tick at or after that time, so up to about 3000 ms late.
                for (VideoChatMessageItem videoChatMessageItem: videoChatMessageItems) {
                    if (currentTime >= videoChatMessageItem.getLiveUntilMs()) {
                        videoChatMessageItem.setExpired(true);
                    }
                }

                // Refreshes the whole list on every tick, even when no item changed.
                notifyDataSetChanged();
                // Reschedules itself every 3 * 1000 = 3000 ms until the activity finishes or is
                // destroyed.
                if (!((Activity) mContext).isFinishing() && !((Activity) mContext).isDestroyed()) {
                    messageTimeoutHandler.postDelayed(messageTimeoutRunnable, 3 * 1000);
                }
            }
        };

        // The first scan runs as soon as the Handler's looper is free, not after the 3000 ms
        // delay.
        messageTimeoutHandler.post(messageTimeoutRunnable);
    }

    @Override
    public MessageItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.msg_item_layout, parent, false);

        return new MessageItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageItemViewHolder holder, int position) {
        setupView(holder, position);
    }

    @Override
    public int getItemCount() {
        // Expired items are counted too; they are still bound but get a hidden layout instead of
        // being removed.
        return videoChatMessageItems.size();
    }

    /**
     * Looks up the views of msg_item_layout once per row, so binding does not search for them
     * again.
     */
    class MessageItemViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private TextView translatedTextView;
        private LinearLayout layout;
        private LinearLayout translationHolder;
        private View vSeparator;
        private ImageView translationIcon;

        public MessageItemViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.tv_item_msg_r);
            translatedTextView = (TextView) itemView.findViewById(R.id.tv_item_msg_r_translated);
            layout = (LinearLayout) itemView.findViewById(R.id.ll_item_layout_r);
            translationHolder = (LinearLayout) itemView.findViewById(R.id.rl_translation_holder);
            vSeparator = itemView.findViewById(R.id.v_separator);
            translationIcon = (ImageView) itemView.findViewById(R.id.iv_translation_icon_in_message);
        }
    }

    /**
     * Most properties are set in both branches of each check, because recycled holders still carry
     * the previous item's text, drawables and visibility.
     */
    private void setupView(MessageItemViewHolder vh, int position) {
        VideoChatMessageItem videoChatMessageItem = videoChatMessageItems.get(position);
        vh.textView.setText(videoChatMessageItem.getMessage());

        // SELF and the default branch for other senders set the text colors, the translated text
        // colors and the translation icon. SYSTEM sets only the background and the main text
        // color.
        if (videoChatMessageItem.getSender() == VideoChatMessageSenderType.SELF) {
            vh.layout.setBackgroundResource(R.drawable.background_video_chat_message_layout_rounded);
            vh.textView.setTextColor(mContext.getResources().getColor(R.color.tw__solid_white));
            vh.translatedTextView.setTextColor(mContext.getResources().getColor(R.color.tw__solid_white));

            vh.translationIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_message_translate_inmessage_18_dp));

        } else if (videoChatMessageItem.getSender() == VideoChatMessageSenderType.SYSTEM) {
            vh.layout.setBackgroundResource(R.drawable.background_video_chat_message_layout_rounded_system);
            vh.textView.setTextColor(mContext.getResources().getColor(R.color.video_chat_system_text_message_color));
        } else {
            vh.layout.setBackgroundResource(R.drawable.background_video_chat_message_layout_rounded_other);
            vh.textView.setTextColor(mContext.getResources().getColor(R.color.black));
            vh.translatedTextView.setTextColor(mContext.getResources().getColor(R.color.black));

            vh.translationIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_message_translate_deactive_24_dp));
        }

        // Set to an empty string rather than skipped, so a recycled row does not show another
        // message's translation.
        if (!TextUtils.isEmpty(videoChatMessageItem.getTranslatedMessage())) {
            vh.translatedTextView.setText(videoChatMessageItem.getTranslatedMessage());
        } else {
            vh.translatedTextView.setText("");
        }

        //speech to text support
        if (videoChatMessageItem instanceof VideoChatSpeechToTextMessageItem) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_audio_onsurface_24_dp);
            // From API 17 the icon goes on the start side, so it follows right-to-left layouts.
            // Older versions place it on the left.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                vh.textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            } else {
                vh.textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        } else {
            vh.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        //hide translation view if translated string is empty
        if (!videoChatMessageItem.isWaitingTranslation() && TextUtils.isEmpty(videoChatMessageItem.getTranslatedMessage())) {
            vh.translationHolder.setVisibility(View.GONE);
            vh.vSeparator.setVisibility(View.GONE);
        } else {
            vh.translationHolder.setVisibility(View.VISIBLE);
            vh.vSeparator.setVisibility(View.VISIBLE);
        }

        // Hides only the message bubble; the row itself stays in the list.
        if (videoChatMessageItem.isExpired()) {
            vh.layout.setVisibility(View.GONE);
        } else {
            vh.layout.setVisibility(View.VISIBLE);
        }
    }
}
