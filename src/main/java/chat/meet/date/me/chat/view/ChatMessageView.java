/*
 * Draws one chat message as a rounded bubble with its text, a date beside the bubble and, for the
 * owner's messages, a status icon. setChatMessage stores the message data and requests a new
 * layout. onMeasure then breaks the text into lines and fills the shared rectangles and line-index
 * list. onDraw paints purely from that state. Owner messages hug the right edge with the date and
 * icon to the bubble's left. Other messages hug the left edge with the date to the bubble's right.
 */
package chat.meet.date.me.chat.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import chat.meet.date.me.R;
import chat.meet.date.me.pojos.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import pelmelin.core.util.PaintUtils;

/**
 * A view showing a chat message
 */

public class ChatMessageView extends View {
  private static final String TAG = "ChatMessageView";

  private TextPaint mTextMessagePaint;
  private TextPaint mDatePaint;
  private Paint mBackgroundPaint;

  /**
   * Chosen in onMeasure from the status and drawn in onDraw. It stays null for statuses without an
   * icon.
   */
  private Drawable mStatusDrawable;

  /**
   * All four rectangles use view coordinates and are written only by onMeasure.
   */
  private RectF mBubbleRect;
  private RectF mChatMessageRect;
  private RectF mStatusRect;
  private RectF mDateRect;

  private int mBackgroundRadius;
  private int mChatMessageBubblePadding;
  private int mChatMessageLineHeight;
  private int mChatMessageBaselineOffset;
  private int mDateBaselineOffset;
  private int mDateStatusMargin;
  private int mDateStatusMinWidth;
  private int mMessageDateMargin;

  private String mTextMessage;
  private String mDate;
  private int mStatus;

  private boolean mOwner;

  /**
   * Read as consecutive start and end pairs, one pair per text line, as filled by
   * PaintUtils.breakText.
   */
  private List<Integer> mLineBreakIndexes;

  public ChatMessageView(Context context) {
    super(context);
    init(context, null);
  }

  public ChatMessageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public ChatMessageView(Context context, AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  public ChatMessageView(Context context, AttributeSet attrs,
      int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    // The width is forced to MATCH_PARENT only if layout params already exist when the view is
    // built.
    ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
    if (layoutParams != null) {
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      this.setLayoutParams(layoutParams);
    }
    Resources resources = getResources();

    // A throwaway TextView supplies a TextPaint with the platform's default text settings.
    mTextMessagePaint = new TextView(context).getPaint();
    mTextMessagePaint.setColor(resources.getColor(R.color.chat_message_owner_message_text_color));
    mTextMessagePaint.setTextSize(resources.getDimension(R.dimen.chat_message_text_size));
    Rect bounds = new Rect();
    // "Py" spans both ascender and descender, so the bounds cover a full line. The offset equals
    // minus the descent, for example top -30 and bottom 8 give height 38 and offset -8.
    mTextMessagePaint.getTextBounds("Py", 0, 2, bounds);
    mChatMessageLineHeight = bounds.height();
    mChatMessageBaselineOffset = -(bounds.height() + bounds.top);

    mDatePaint = new TextView(context).getPaint();
    mDatePaint.setTextSize(resources.getDimension(R.dimen.chat_date_text_size));
    mDatePaint.setColor(resources.getColor(R.color.color_text_light));
    mDatePaint.getTextBounds("Py", 0, 2, bounds);
    // Same rule applied to the smaller date text, so the date baseline can be lifted above the
    // bottom edge by its descent.
    mDateBaselineOffset = -(bounds.height() + bounds.top);

    mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mBackgroundPaint.setStyle(Paint.Style.FILL);
    mBackgroundRadius = resources.getDimensionPixelSize(R.dimen.chat_message_bubble_radius);
    mChatMessageBubblePadding = resources.getDimensionPixelSize(R.dimen.chat_message_bubble_padding);
    mMessageDateMargin = resources.getDimensionPixelSize(R.dimen.chat_message_margin_date_content);
    // Fixed at zero, so the status icon sits flush against the date.
    mDateStatusMargin = 0;
    mDateStatusMinWidth = resources.getDimensionPixelSize(R.dimen.chat_message_date_status_min_width);

    mBubbleRect = new RectF();
    mChatMessageRect = new RectF();
    mDateRect = new RectF();
    mStatusRect = new RectF();
    mLineBreakIndexes = new ArrayList<>();
  }

  /**
   * Only copies the fields. requestLayout makes onMeasure recompute the line breaks and rectangles
   * before the next draw.
   */
  public void setChatMessage(ChatMessage chatMessage) {
    mTextMessage = chatMessage.getTextMessage();
    mDate = chatMessage.getMessageDate();
    mStatus = chatMessage.getStatus();
    mOwner = chatMessage.isOwnerMessage();

    requestLayout();
  }

  public String getTextMessage() {
    return mTextMessage;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The superclass sets the width from the spec, and only the height is replaced below.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    Log.d(TAG, "onMeasure");

    try {

      // With no text, the superclass measurement stands and the previous rectangles are left
      // untouched.
      if(mTextMessage == null)
        return;

      int width = getMeasuredWidth();

      // Without a date, the space kept for the date and status block is only its minimum width.
      int maxWidth = width - mDateStatusMinWidth;
      int availableWidth = maxWidth;
      int minWidth = 0;

      if(mDate != null) {
        minWidth = (int)mDatePaint.measureText(mDate);
        // With a date, the room left is what remains after the measured date text and its margin.
        availableWidth = width - (mMessageDateMargin + minWidth);
      }

      int statusWidth = 0;
      int statusHeight = 0;
      if (mOwner) {
        // Statuses 1, 2 and 5 pick the unread, read and error drawables, and any other value shows
        // no icon.
        switch (mStatus) {
          case 1:
            mStatusDrawable = getResources().getDrawable(R.drawable.message_unread);
            break;
          case 2:
            mStatusDrawable = getResources().getDrawable(R.drawable.message_read);
            break;
          case 5:
            mStatusDrawable = getResources().getDrawable(R.drawable.message_error);
            break;
          default:
            mStatusDrawable = null;
        }
        if(mStatusDrawable != null) {
          statusWidth = mStatusDrawable.getIntrinsicWidth();
          statusHeight = mStatusDrawable.getIntrinsicHeight();
          // The icon's width is also taken from the text's room.
          availableWidth = availableWidth - (statusWidth + mDateStatusMargin);
        }
      }

      mLineBreakIndexes.clear();
      // The narrower limit wins, and padding on both sides is then removed. For example, width
      // 1000 and min width 200 give 800. Date 150 plus margin 20 gives 830, and an icon of 40
      // gives 790. So 790 is used, and padding 24 leaves 742.
      maxWidth = availableWidth <= maxWidth ? availableWidth : maxWidth;
      maxWidth = maxWidth - 2 * mChatMessageBubblePadding;

      int lineCount = PaintUtils.breakText(mTextMessage, mTextMessagePaint, maxWidth, mLineBreakIndexes);
      int chatMessageWidth = 0;

      // The bubble is as wide as the widest line, not the full limit.
      for (int i = 0; i < lineCount; i++) {
        int lineWidth = (int)mTextMessagePaint.measureText(mTextMessage, mLineBreakIndexes.get(2 * i), mLineBreakIndexes.get(2 * i + 1));
        if(lineWidth > chatMessageWidth){
          chatMessageWidth = lineWidth;
        }
      }

      mChatMessageRect.top = mChatMessageBubblePadding;
      // Each line is a full line height, and each extra line adds one descent, since the offset is
      // negative. With height 38, offset -8 and 3 lines, the text is 114 + 16 = 130 tall.
      mChatMessageRect.bottom = mChatMessageRect.top + mChatMessageLineHeight * lineCount - (lineCount - 1) * mChatMessageBaselineOffset;

      mBubbleRect.top = 0;
      // Bottom padding plus one more descent closes the bubble below the last line.
      mBubbleRect.bottom = mChatMessageRect.bottom + mChatMessageBubblePadding - mChatMessageBaselineOffset;

      if(mOwner){
        // Owner layout runs right to left: bubble edge, text, margin, date, then icon.
        mBubbleRect.right = width;
        mChatMessageRect.right = mBubbleRect.right - mChatMessageBubblePadding;
        mChatMessageRect.left = mChatMessageRect.right - chatMessageWidth;
        mBubbleRect.left = mChatMessageRect.left - mChatMessageBubblePadding;

        // The date shares the bubble's bottom, and onDraw lifts its baseline by the date descent.
        mDateRect.bottom = mBubbleRect.bottom;
        mDateRect.right = mChatMessageRect.left - mMessageDateMargin;
        mDateRect.left = mDateRect.right - minWidth;

        // The icon's bottom sits on the date baseline.
        mStatusRect.bottom = mDateRect.bottom + mDateBaselineOffset;
        mStatusRect.top = mStatusRect.bottom - statusHeight;
        mStatusRect.right = mDateRect.left - mDateStatusMargin;
        mStatusRect.left = mStatusRect.right - statusWidth;
        if(mStatusDrawable != null) {
          // Drawable.draw paints inside its bounds, so they must be set here for onDraw.
          mStatusDrawable.setBounds((int) mStatusRect.left, (int) mStatusRect.top, (int) mStatusRect.right, (int) mStatusRect.bottom);
        }
      } else {
        // The non-owner layout runs left to right. The status rectangle is not updated because no
        // icon is drawn.
        mBubbleRect.left = 0;
        mChatMessageRect.left = mChatMessageBubblePadding;
        mChatMessageRect.right = mChatMessageRect.left + chatMessageWidth;
        mBubbleRect.right = mChatMessageRect.right + mChatMessageBubblePadding;

        mDateRect.bottom = mBubbleRect.bottom;
        mDateRect.left = mChatMessageRect.right + mMessageDateMargin;
        mDateRect.right = mDateRect.left + minWidth;
      }

      // The view is exactly as tall as the bubble, and the date fits inside that height.
      setMeasuredDimension(width, (int)mBubbleRect.bottom);
    } catch(Exception ex){
      // errors while measuring are logged and the message is collapsed to zero height
      Log.e(TAG, "onMeasure failed", ex);
      // Clearing the indexes makes onDraw draw no text lines after a failed measure.
      mLineBreakIndexes.clear();
      mBubbleRect.setEmpty();
      setMeasuredDimension(getMeasuredWidth(), 0);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Paint colours are reapplied on every draw, because the owner flag may change between
    // messages.
    if(mTextMessage == null)
      return;

    if(mOwner){
      mBackgroundPaint.setColor(getResources().getColor(R.color.color_primary));
      mTextMessagePaint.setColor(getResources().getColor(R.color.chat_message_owner_message_text_color));
    } else {
      mBackgroundPaint.setColor(0xffedebeb);
      mTextMessagePaint.setColor(getResources().getColor(R.color.chat_message_foreigner_message_text_color));
    }

    canvas.drawRoundRect(mBubbleRect, mBackgroundRadius,mBackgroundRadius, mBackgroundPaint);

    // The first baseline falls at the text top plus one line height, and each line then steps down
    // by line height minus the offset. With top 24, height 38 and offset -8, the baselines are 62,
    // 108 and 154.
    int lineOffset = (int) (mChatMessageRect.top + mChatMessageLineHeight - mChatMessageBaselineOffset);

    // The line count comes from the stored pairs, so it matches what onMeasure produced.
    for (int i = 0; i < mLineBreakIndexes.size() / 2; i++) {
      canvas.drawText(mTextMessage, mLineBreakIndexes.get(2 * i), mLineBreakIndexes.get(2 * i + 1), mChatMessageRect.left, lineOffset + mChatMessageBaselineOffset, mTextMessagePaint);
      lineOffset = lineOffset + mChatMessageLineHeight - mChatMessageBaselineOffset;
    }

    if(mDate != null){
      canvas.drawText(mDate,mDateRect.left,mDateRect.bottom + mDateBaselineOffset,mDatePaint);
    }

    if(mOwner) {
      if (mStatusDrawable != null) {
        // Drawn at the bounds set during measurement.
        mStatusDrawable.draw(canvas);
      }
    }
  }
}
