/*
 * Download states with integer codes 0 to 3; parseIntValue returns EStopDownload for any unknown
 * code, so a bad stored value reads as stopped.
 */
package fentario.mchatcore.model.sticker;

public enum TStickerDownloadStatus {
    EStopDownload(0), EDownloading(1), EDownloadSuccess(2),EDownloadFailed(3);

    private int mIntValue = 0;

    TStickerDownloadStatus(int intValue) {
        mIntValue = intValue;
    }

    public int getIntValue() {
        return mIntValue;
    }

    public static TStickerDownloadStatus parseIntValue(int intValue) {
        for (TStickerDownloadStatus item : TStickerDownloadStatus.values()) {
            if (item.mIntValue == intValue)
                return item;
        }
        return EStopDownload;
    }

}
