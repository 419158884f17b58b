/*
 * Exposes a conversation id and lets the item be marked read or unread.
 */
package pelmelin.core.model;

public interface IMessageBoxItem {
	public long getConversationId();
	public void setMessageRead(boolean isRead);
}
