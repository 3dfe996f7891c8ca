/*
 * Starts the video activity for a result under the caller's request code, passing either an album
 * node or a video file path as the extra.
 */
package fentario.mchatcore.ui.galleryvideo;

import android.app.Activity;
import android.content.Intent;

import fentario.mchatcore.model.gallery.GalleryVideoAlbumNode;

public class MediaProxyVideo
{
	public static void chooseVideo(final Activity showActivity, final GalleryVideoAlbumNode fromAlbumNode, final int requestCode)
	{
		final Intent intent = new Intent(showActivity, MediaProxyVideoActivity.class);
		// The album node is sent as a Serializable extra, and the receiving screen reads it back
		// with getSerializableExtra.
		intent.putExtra(GalleryVideoConst.ALBUM_NODE_DATA_KEY, fromAlbumNode);
		showActivity.startActivityForResult(intent, requestCode);
	}

	public static void editVideo(final Activity showActivity, final String videoFileWay, final int requestCode)
	{
		final Intent intent = new Intent(showActivity, MediaProxyVideoActivity.class);
		intent.putExtra(GalleryVideoConst.VIDEO_FILE_WAY_KEY, videoFileWay);
		showActivity.startActivityForResult(intent, requestCode);
	}
}
