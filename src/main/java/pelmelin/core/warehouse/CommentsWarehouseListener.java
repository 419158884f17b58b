/*
 * Receives the number of comments marked for deletion after each change.
 */
package pelmelin.core.warehouse;

public interface CommentsWarehouseListener {
    void onDeletingCommentNumberChanged(int deletingCommentNumber);
}
