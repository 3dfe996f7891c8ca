package fentario.mchatcore.util.tlv;

/**
 * Thrown when bytes cannot be parsed, for example when a field runs past the end of the buffer.
 */
public class ParseException extends Exception {
	private static final long serialVersionUID = 3052637813716402187L;

	public ParseException() {
		super();
	}

	public ParseException(String message) {
		super(message);
	}
}
