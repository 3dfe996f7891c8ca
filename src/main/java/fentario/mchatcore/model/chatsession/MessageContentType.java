package fentario.mchatcore.model.chatsession;

/**
 * What the peer is currently producing: still unknown, text, or audio.
 */
public enum MessageContentType
{
	TYPE_DEFAULT, //don't know yet what message type will be shown
	TYPE_TYPING, //text message will be represented
	TYPE_RECORDING // audio message will be represented
}
