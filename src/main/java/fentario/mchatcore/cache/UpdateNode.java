/*
 * Describes moving one file into a target folder. doMove copies the source there under its own
 * file name, deletes the source, optionally triggers a media scan of the new path, and returns it.
 */
package fentario.mchatcore.cache;

import java.io.File;

import fentario.mchatcore.util.FileUtil;

public class UpdateNode {
    public String mFromFile;
    public String mTargetFolder;
    private boolean mIsScan = false;

    public UpdateNode(String from , String folder) {
        mFromFile = from;
        mTargetFolder = folder;
    }

    private UpdateNode(String from , String folder, boolean scan) {
        mFromFile = from;
        mTargetFolder = folder;
        mIsScan = scan;
    }

    private String doMove() {
        File fromFile = new File(mFromFile);
        // The folder is joined by plain concatenation, so mTargetFolder must end with a separator.
        String newPath = mTargetFolder + fromFile.getName();
        File newFile = new File(newPath);

        FileUtil.copyFile(fromFile, newFile);
        FileUtil.deleteFileOrFolder(fromFile);

        // Only the private constructor can set this; the public one leaves scanning off.
        if (mIsScan) {
            FileUtil.scanFileOrFolder(newPath);
        }

        return newPath;

    }

}
