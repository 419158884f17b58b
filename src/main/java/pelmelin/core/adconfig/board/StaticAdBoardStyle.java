/*
 * Static ad board styles. Validation accepts only BANNER and PAGER.
 */
package pelmelin.core.adconfig.board;

public enum StaticAdBoardStyle {
  FULL_WIDTH,
  PAGER,
  BANNER
}
