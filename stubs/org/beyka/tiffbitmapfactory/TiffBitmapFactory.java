// Stand-in for org.beyka.tiffbitmapfactory.TiffBitmapFactory, a native TIFF decoder (no registry
// serves it). Reads the file with the JDK's javax.imageio: page count, page size, page pixels.
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;
import android.util.Log;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class TiffBitmapFactory {

    private static final String TAG = "TiffBitmapFactory";

    public static class Options {
        /** Only fill the out* fields, return no bitmap. */
        public boolean inJustDecodeBounds;
        /** Page (directory) to decode, from 0. */
        public int inDirectoryNumber;
        /** Keep every n-th pixel in each direction. */
        public int inSampleSize = 1;
        /** Bytes the bitmap may take; the sample size grows until it fits. 0 = no limit. */
        public long inAvailableMemory;

        public int outDirectoryCount;
        public int outCurDirectoryNumber;
        public int outWidth;
        public int outHeight;
    }

    /** Returns the page as a bitmap, or null when only bounds were asked or the file can't be read. */
    public static Bitmap decodeFile(File file, Options options) {
        ImageInputStream in = null;
        ImageReader reader = null;
        try {
            in = ImageIO.createImageInputStream(file);
            if (in == null)
                return null;
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext())
                return null;
            reader = readers.next();
            reader.setInput(in, false, true);

            int count = reader.getNumImages(true);
            int page = Math.max(0, Math.min(options.inDirectoryNumber, count - 1));
            int width = reader.getWidth(page);
            int height = reader.getHeight(page);

            int sample = Math.max(1, options.inSampleSize);
            while (options.inAvailableMemory > 0 && sample < Math.max(width, height)
                    && 4L * ((width + sample - 1) / sample) * ((height + sample - 1) / sample) > options.inAvailableMemory)
                sample *= 2;

            options.outDirectoryCount = count;
            options.outCurDirectoryNumber = page;
            options.outWidth = (width + sample - 1) / sample;
            options.outHeight = (height + sample - 1) / sample;
            if (options.inJustDecodeBounds)
                return null;

            ImageReadParam param = reader.getDefaultReadParam();
            param.setSourceSubsampling(sample, sample, 0, 0);
            BufferedImage image = reader.read(page, param);
            int w = image.getWidth();
            int h = image.getHeight();
            int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
            options.outWidth = w;
            options.outHeight = h;
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            Log.e(TAG, "Can't decode " + file, e);
            return null;
        } finally {
            if (reader != null)
                reader.dispose();
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
