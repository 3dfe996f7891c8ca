/*
 * Tells a listener which share tab has just become user-visible.
 */
package fentario.mchatcore.ui.share;

public interface OnVisibleListener {

    public void onVisible(ShareFragmentBase fragment);

}
