/*
 * A single callback that lets a screen show or hide its toolbar shadow.
 */
package pelmelin.core.app;

public interface ToolbarShadowListener {
    public void setShadowVisibility(boolean show);
}
