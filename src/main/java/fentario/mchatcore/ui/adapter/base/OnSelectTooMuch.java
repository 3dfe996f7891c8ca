package fentario.mchatcore.ui.adapter.base;

/**
 * select too much
 */

public interface OnSelectTooMuch {

	/**
	 * Receives the maximum number of items that may be selected.
	 */
	public void selectTooMuch(int maxSelect);
}
