/*
 * Declares a single clear() callback for objects whose contents can be reset.
 */
package fentario.mchatcore;

public interface IClearable {
	void clear();
}
