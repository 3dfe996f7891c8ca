/*
 * Holds the string keys under which photo-picking options travel in Intent extras between
 * launchers and the photo activities. The first three keys are public and so visible outside this
 * package; the rest are package-private.
 */
package fentario.mchatcore.ui.galleryphoto;

public final class GalleryPhotoConst {
    public static final String EXT_LAST_ALBUM_NODE = "EXT_LAST_ALBUM_NODE";
    public static final String EXT_MULTI_PHOTO_PATH = "EXT_MULTI_PHOTO_PATH";
    public static final String EXT_PHOTO_PATH = "EXT_PHOTO_PATH";

    /**
     * Package-private keys that MediaProxyPhoto writes when it builds a launch Intent: operation
     * type, output bounds, size and quality caps, rotation flag, photo count and file paths.
     */
    static final String EXT_IS_SUPPORT_ROTATING = "EXT_IS_SUPPORT_ROTATING";
    static final String EXT_MAX_PHOTO_COUNTER = "EXT_MAX_PHOTO_COUNTER";
    static final String EXT_MULTI_SELECT_OVER = "EXT_MULTI_SELECT_OVER";
    static final String EXT_PHOTO_ACTION = "EXT_PHOTO_ACTION";
    static final String EXT_PHOTO_OUT_X = "EXT_PHOTO_OUT_X";
    static final String EXT_PHOTO_OUT_Y = "EXT_PHOTO_OUT_Y";
    static final String EXT_PHOTO_MAX_SIZE = "EXT_PHOTO_MAX_SIZE";
    static final String EXT_PHOTO_MAX_QUALITY = "EXT_PHOTO_MAX_QUALITY";
    static final String EXT_PHOTO_DEAL_WITH_FILE = "EXT_PHOTO_DEAL_WITH_FILE";
    static final String EXT_PHOTO_DEAL_WITH_TARGET_FILE = "EXT_PHOTO_DEAL_WITH_TARGET_FILE";

    static final String ALBUM_NODE_DATA_KEY = "ALBUM_NODE_DATA_KEY";
    static final String PHOTO_NODE_KEY = "PHOTO_NODE_KEY";
}
