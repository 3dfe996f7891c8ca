/*
 * Checked exception signalling that an observer tried to register an event id it already holds.
 */
package fentario.mchatcore.observer;

public class RepeatedEventException extends Exception {

	private static final long serialVersionUID = 1L;

	public RepeatedEventException() {
	}

	public RepeatedEventException(String message) {
		super(message);
	}
}
