/*
 * String keys for Intent extras passed between the gallery video screens; the package-private keys
 * can only be used within this package.
 */
package fentario.mchatcore.ui.galleryvideo;

public final class GalleryVideoConst
{
	static final String VIDEO_NODE_KEY              = "VIDEO_NODE_KEY";
	public static final String VIDEO_DATA_KEY       = "VIDEO_DATA_KEY";
	static final String VIDEO_FILE_WAY_KEY          = "VIDEO_FILE_WAY_KEY";
	public static final String VIDEO_DATA_HAS_TRANSCODE_KEY = "VIDEO_DATA_HAS_TRANSCODE_KEY";
	public static final String ALBUM_NODE_DATA_KEY          = "ALBUM_NODE_DATA_KEY";
}
