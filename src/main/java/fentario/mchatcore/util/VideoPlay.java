package fentario.mchatcore.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

import fentario.mchatcore.CoreApp;

/**
 * Hands videos to the player apps on the device.
 */
public class VideoPlay {
    private static final String LOG_TAG = "[VideoPlay]";

    /**
     * Opens a local file in a video player. The file is shared through the app's FileProvider
     * (authority: package name + ".fileprovider").
     */
    public static void playLocalVideo(Context context, String path) {
        if (Util.isNullOrEmpty(path)) {
            return;
        }
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        } catch (IllegalArgumentException e) {
            MoLog.e(LOG_TAG, "playLocalVideo: " + e.toString());
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!start(context, intent)) {
            CoreApp.ShowShortNote(TSLProxy.trans("No app can play this video"));
        }
    }

    /**
     * Opens the video in the YouTube app, or the url in a browser when that app is missing.
     */
    public static void playYoutubeVideo(Context context, String url, String videoId) {
        if (!Util.isNullOrEmpty(videoId)
                && start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)))) {
            return;
        }
        if (Util.isNullOrEmpty(url) || !start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)))) {
            CoreApp.ShowShortNote(TSLProxy.trans("No app can play this video"));
        }
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
