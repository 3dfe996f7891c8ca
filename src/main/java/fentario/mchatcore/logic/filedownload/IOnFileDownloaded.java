package fentario.mchatcore.logic.filedownload;

import java.io.File;

/**
 * Receives download progress counts and the final result for a URL.
 */
public interface IOnFileDownloaded {

    void OnDownloadProgress(int downloadSize, int expectSize);

    void OnFileDownloaded(String url, boolean succ, File file);
}
