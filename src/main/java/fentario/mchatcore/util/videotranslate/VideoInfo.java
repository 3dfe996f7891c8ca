/*
 * Plain result of a native info query; all fields stay 0 when the query throws and a fresh
 * instance is used instead.
 */
package fentario.mchatcore.util.videotranslate;

/**
 * video info
 */
public class VideoInfo {
	public int mWidth = 0;// 宽
	public int mHeight = 0;// 高
	public long mTimeLenInMicroSec = 0;// 长

	@Override
	public String toString() {
		return "mWidth = " + mWidth + "; mHeight = " + mHeight + "; mTimeLenInMicroSec = " + mTimeLenInMicroSec;
	}
}
