/*
 * Computes display sizes for story photos, capped at a maximum width derived from the screen. init
 * must run first: until then both maximums and the aspect limit are 0, so every result has a width
 * of 0. getBitmapSize shrinks only images that are too wide and keeps their aspect ratio.
 * getImageViewSize always uses the full width and picks the height from the image's shape.
 */
package fentario.mchatcore.logic.story;

import fentario.mchatcore.Configs;

public class StoryPhotoSizeUtil {
    public static class PictureSize {
        public int width = 0;
        public int height = 0;
        public PictureSize(int w, int h) {
            width = w;
            height = h;
        }

        @Override
        public String toString() {
            return "width = " + width + "; height = " + height;
        }
        
        /**
         * The casts to short truncate values above 32767.
         */
        public short[] toShortArray() {
            short[] array = new short[2];
            array[0] = (short)width;
            array[1] = (short)height;
            return array;
        }
    }
    
    private static int MAX_WIDTH = 0;
    private static int MAX_HEIGHT = 0;
    private static double PERCENTAGE_X_Y = 0.0;
    
    public static void init() {
        synchronized (StoryPhotoSizeUtil.class) {
            PERCENTAGE_X_Y = 1;
            // The screen width minus 16 density-scaled pixels, plus 2. For example, a width of
            // 1080 at density 3 gives 1080 - 48 + 2 = 1034. Because the ratio is 1, MAX_HEIGHT
            // equals MAX_WIDTH.
            MAX_WIDTH = (int)(Configs.GetScreenWidth() - Configs.GetScreenDensity() * 2 * 8) + 2;
            double d = MAX_WIDTH;
            d = d / PERCENTAGE_X_Y;
            MAX_HEIGHT = (int)d;
        }
    }
    
    public static PictureSize getBitmapSize(PictureSize size) {
        PictureSize finalSize;
        // Images no wider than the maximum are kept as they are. A 2068x1034 image has a ratio of
        // 2, so with a maximum of 1034 it becomes 1034x517.
        if (size.width <= MAX_WIDTH) {
            finalSize = new PictureSize(size.width, size.height);
        } else {
            int w = MAX_WIDTH;
            double d = MAX_WIDTH;
            d = d / ((double)size.width / (double)size.height);
            finalSize = new PictureSize(w, (int)d);
        }
        return finalSize;
    }
    
    public static PictureSize getImageViewSize(PictureSize size) {
        PictureSize finalSize;
        // Square or landscape images fill the width with a proportional height. Taller images get
        // a fixed MAX_WIDTH by MAX_HEIGHT box, which is square here.
        if (((double)size.width / (double)size.height) >= PERCENTAGE_X_Y) {
            int w = MAX_WIDTH;
            double d = MAX_WIDTH;
            d = d / ((double)size.width / (double)size.height);
            finalSize = new PictureSize(w, (int)d);
        } else {
            finalSize = new PictureSize(MAX_WIDTH, MAX_HEIGHT);
        }
        return finalSize;
    }
}
