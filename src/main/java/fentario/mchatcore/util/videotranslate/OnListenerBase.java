package fentario.mchatcore.util.videotranslate;

/**
 * for listener
 *
 */
public interface OnListenerBase {
}
