/*
 * Layout styles for a list ad board, read by name from adBoardStyle.
 */
package pelmelin.core.adconfig.board;

public enum ListAdBoardStyle {
  NATIVE,
  FULL_WIDTH,
  PAGER
}
