package fentario.mchatcore.util;

/**
 * Whether links in message text react to clicks; MsgActionDialog turns it back on when its menu
 * closes.
 */
public class MoLinkify {
    private static volatile boolean gEnableToClick = true;

    public static boolean isEnableToClick() {
        return gEnableToClick;
    }

    public static void setEnableToClick(boolean enable) {
        gEnableToClick = enable;
    }
}
