/*
 * Declares one no-argument callback, OnSystemReady, with no result.
 */
package fentario.mchatcore;

public interface IOnReadyListener {
	void OnSystemReady();
}
