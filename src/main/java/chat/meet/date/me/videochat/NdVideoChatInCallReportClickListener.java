/*
 * Callbacks for an in-call report: a result string, or cancellation.
 */
package chat.meet.date.me.videochat;

public interface NdVideoChatInCallReportClickListener {
    public void onVideochatReportResult(String result);
    public void onCancelButtonClicked();
}
