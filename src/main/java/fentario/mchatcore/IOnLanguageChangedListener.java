/*
 * Declares one no-argument callback, OnLanguageChanged, with no result.
 */
package fentario.mchatcore;

public interface IOnLanguageChangedListener {
	public void OnLanguageChanged();
}
