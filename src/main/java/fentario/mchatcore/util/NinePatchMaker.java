/*
 * Builds a NinePatch from a bitmap whose outer one-pixel border holds marker pixels, where any
 * non-transparent pixel counts as a mark. Runs of marks on the top row and left column become
 * stretch dividers. The first and last marks on the bottom row and right column become the content
 * padding. These values are packed into a little-endian byte chunk with one NO_COLOR entry per
 * region, and the border is cropped off the bitmap before the NinePatch is built.
 */
package fentario.mchatcore.util;

import android.graphics.Bitmap;
import android.graphics.NinePatch;

import java.util.LinkedList;
import java.util.List;

/**
 * Converts a source image into a 9-patch image.
 */
public class NinePatchMaker
{
    private final static int TRANSPARENT = 0;
    private final static int NO_COLOR = 0x00000001;


    /**
     * The input carries a one-pixel marker border. The top row and left column give stretch
     * ranges, and the bottom row and right column give the content bounds. The border is cropped
     * off the result.
     */
    public static NinePatch Make(Bitmap bitmap)
    {
        // Ignore first / last row and column from input.
        List<Integer> vdividers = new LinkedList<Integer>();
        // The buffer holds one row without its two corner pixels, so index 0 corresponds to bitmap
        // column 1.
        int[] rows = new int[bitmap.getWidth() - 2];

        boolean is_black = false;
        bitmap.getPixels(rows, 0, bitmap.getWidth(), 1, 0, bitmap.getWidth() - 2, 1);
        for (int x = 0; x < rows.length; ++x)
        {
            int color = rows[x];

            // Each change between transparent and marked records a divider, so dividers come in
            // start/end pairs with the end exclusive. For example, with marks at indices 2 to 4,
            // the list is [2, 5].
            if (is_black)
            {
                if (color == TRANSPARENT)
                {
                    vdividers.add(x);
                    is_black = false;
                }
            }
            else
            {
                if (color != TRANSPARENT)
                {
                    vdividers.add(x);
                    is_black = true;
                }
            }
        }

        // A run that reaches the last pixel is closed at rows.length so the pair stays complete.
        if (is_black)
            vdividers.add(rows.length);

        Integer[] xDivs = new Integer[vdividers.size()];
        vdividers.toArray(xDivs);
        vdividers.clear();


        int output_left = -1;
        int output_right = -1;

        // The same buffer is reused for the bottom row; only the first and last marked indices are
        // kept.
        bitmap.getPixels(rows, 0, bitmap.getWidth(), 1, bitmap.getHeight() - 1, bitmap.getWidth() - 2, 1);
        for (int x = 0; x < rows.length; ++x)
        {
            if (rows[x] != TRANSPARENT)
            {
                if (output_right < 0)
                    output_left = output_right = x;
                else
                    output_right = x;
            }
        }

        // The right padding is the count of pixels after the last mark. With 10 inner pixels and
        // the last mark at 7, it is 10 - 1 - 7 = 2.
        int xDivsOutputLeftOffset = 0;
        if (output_right > -1)
            xDivsOutputLeftOffset = rows.length - 1 - output_right;


        is_black = false;
        int output_top = -1;
        int output_bottom = -1;

        // Rows 1 to height-2 are scanned, and y - 1 converts each to cropped-image coordinates, as
        // x already is.
        for (int y = 1; y < bitmap.getHeight() - 1; ++y)
        {
            int color = bitmap.getPixel(0, y);

            if (is_black)
            {
                if (color == TRANSPARENT)
                {
                    vdividers.add(y - 1);
                    is_black = false;
                }
            }
            else
            {
                if (color != TRANSPARENT)
                {
                    vdividers.add(y - 1);
                    is_black = true;
                }
            }

            // The right column supplies output_top and output_bottom, tracked the same way as the
            // bottom row.
            color = bitmap.getPixel(bitmap.getWidth() - 1, y);

            if (color != TRANSPARENT)
            {
                if (output_bottom < 0)
                    output_top = output_bottom = y - 1;
                else
                    output_bottom = y - 1;
            }

        }

        if (is_black)
            vdividers.add(bitmap.getHeight() - 2);

        Integer[] yDivs = new Integer[vdividers.size()];
        vdividers.toArray(yDivs);


        int yDivs_output_left_offset = 0;

        // The bottom padding is the count of inner rows below the last mark: the height minus 2
        // border rows, minus 1, minus output_bottom.
        if (output_bottom > -1)
            yDivs_output_left_offset = bitmap.getHeight() - 2 - 1 - output_bottom;


        // Initialize
        // First, we have room for the file header.
        int size = 32;
        // Well. Then we have room for the divisions...
        size += xDivs.length * 4;
        size += yDivs.length * 4;
        // Plus one colour for each section.
        size += (xDivs.length + 1) * (yDivs.length + 1) * 4;
        // So, this will be the total size.


        byte[] npd = new byte[size];



        // Header: division counts and color count.
        npd[1] = (byte) xDivs.length;
        // Counts are stored in single bytes, and byte 0 is left at zero.
        npd[2] = (byte) yDivs.length;

        // With 2 x dividers and 2 y dividers the stretch lines cut the image into 3 by 3 regions,
        // so the count is 9.
        npd[3] = (byte) ((xDivs.length + 1) * (yDivs.length + 1));



        // Skip 8 byte padding

        // Horizontal
        writeInt(npd, 12, output_left);
        // Offsets 12 to 27 hold the left, right, top and bottom padding. When no marks were found,
        // left and top are written as -1 and their offsets as 0.
        writeInt(npd, 16, xDivsOutputLeftOffset);


        // Vertical
        writeInt(npd, 20, output_top);
        writeInt(npd, 24, yDivs_output_left_offset);


        // Divider data starts after the 32-byte header: all x dividers first, then all y dividers,
        // then the region entries.
        int index = 32;

        for (Integer i : xDivs)
        {
            writeInt(npd, index, i);
            index += 4;
        }

        for (Integer i : yDivs)
        {
            writeInt(npd, index, i);
            index += 4;
        }

        for (int i = 0; i < (xDivs.length + 1) * (yDivs.length + 1); ++i)
        {
            writeInt(npd, index, NO_COLOR);
            index += 4;
        }

        // The cropped bitmap drops the marker border, which is why every divider and padding value
        // was computed relative to pixel (1, 1).
        bitmap = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);

        NinePatch np = new NinePatch(bitmap, npd, null);

        return np;

    }

    /**
     * Writes the value least significant byte first: 0x01020304 becomes 04 03 02 01, and -1
     * becomes four 0xFF bytes because the shifts keep the sign.
     */
    private static void writeInt(byte[] b, int offset, int value)
    {
        b[offset ] = (byte) (value & 0xFF);
        value >>= 8;
        b[offset + 1] = (byte) (value & 0xFF);
        value >>= 8;
        b[offset + 2] = (byte) (value & 0xFF);
        b[offset + 3] = (byte) ((value >> 8) & 0xFF);


    }

}
