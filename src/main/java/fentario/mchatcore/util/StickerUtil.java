/*
 * Loads the sticker images named by a string-array resource from raw resources into two parallel
 * static arrays, where index i of the names matches index i of the bitmaps. initStickers must run
 * before GetSticker, which scans the names linearly and returns the matching bitmap, or null when
 * no name matches.
 */
package fentario.mchatcore.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;

public class StickerUtil{
	private static int gStickerWidth = 24;
	private static String[] gStickerStrs;
	private static Bitmap[] gStickers;
	private static Bitmap[] GetStickers(){
		return gStickers;
	}
	
	private static String[] GetStickerStrs(){
		return gStickerStrs;
	}
	
	private static Bitmap GetSticker(String s){
		for(int i = 0;i < gStickerStrs.length;i++){
			if(gStickerStrs[i].equals(s)){
				return gStickers[i];
			}
		}
		return null;
	}
	
	private static int GetStickerWidth(){
		return gStickerWidth;
	}

	public static void initStickers(Resources resources) {
		String[] stickerStrs = resources.getStringArray(R.array.stickers);
		gStickerWidth = resources.getInteger(R.integer.sticker_width);
		
		gStickerStrs = new String[stickerStrs.length];
		gStickers = new Bitmap[gStickerStrs.length];

		String packagename = CoreApp.getInst().getPackageName();
		for (int i = 0; i < gStickers.length; i++) {
			gStickerStrs[i] = stickerStrs[i];
			// getIdentifier returns 0 for a missing name, and opening resource 0 throws. The
			// exception is printed, that slot stays null, and loading continues with the next
			// sticker.
			int rid = resources.getIdentifier(stickerStrs[i], "raw", packagename);
			InputStream is = null;
			try {
				is = resources.openRawResource(rid);
				gStickers[i] = BitmapUtil.loadBitmap(is, Configs.GetScreenWidth());
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(is != null){
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
