/*
 * Callback the main tab screen fires after every page selection.
 */
package fentario.mchatcore.ui.main;

public interface OnClearCallback {
   public void notifyClearItemChanged();
}
