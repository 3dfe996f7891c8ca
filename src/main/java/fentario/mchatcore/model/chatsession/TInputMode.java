/*
 * Byte codes for input mode: text is 1, voice is 2.
 */
package fentario.mchatcore.model.chatsession;

public class TInputMode
{

	public static final byte INPUT_MODE_TEXT = 1;
	public static final byte INPUT_MODE_VOICE = 2;

}
