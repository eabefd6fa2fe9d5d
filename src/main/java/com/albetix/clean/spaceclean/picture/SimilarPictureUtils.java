/*
 * Builds and compares 64-entry perceptual hashes of images, and computes a gradient-based edge
 * energy for a bitmap. The expected path runs decodeSampledBitmap to get a downsampled bitmap,
 * then scaleBitmap to reach 16 by 16. computeHash then converts to gray, applies a DCT and
 * thresholds the 8 by 8 low-frequency corner, and isSimilar counts the differing entries.
 * dctCoefficients is filled once in the constructor and only read after that. A shared instance is
 * built lazily and reached through Companion.getUtils.
 */
package com.albetix.clean.spaceclean.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference0Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class SimilarPictureUtils {
    public static final Companion companion = new Companion(null);
    /**
     * SYNCHRONIZED mode runs InstanceFactory at most once, even when several threads ask at the
     * same time.
     */
    private static final Lazy instanceLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, InstanceFactory.INSTANCE);
    private double[] dctCoefficients;
    /**
     * computeHash and applyDct index pixels with a row length of this value, so bitmaps passed to
     * computeHash must be exactly dctSize by dctSize.
     */
    private final int dctSize = 16;
    /**
     * Hash side length, giving 8 x 8 = 64 entries.
     */
    private final int hashSize = 8;

    public static final Lazy getInstanceLazy() {
        return instanceLazy;
    }

    public SimilarPictureUtils() {
        this.initCoefficients();
    }

    // DCT normalization factors: 1 for every index except 1/sqrt(2) at index 0
    private final void initCoefficients() {
        this.dctCoefficients = new double[this.dctSize];
        // The loop fills indices 1 to dctSize-1 with 1.0, and index 0 is set afterwards.
        int index = 1;
        int size = this.dctSize;
        if (1 < size) {
            do {
                this.dctCoefficients[index] = 1.0;
            } while (++index < size);
        }
        double[] coefficients = this.dctCoefficients;
        if (coefficients == null) {
            Intrinsics.throwNpe();
        }
        coefficients[0] = 1.0 / Math.sqrt(2.0);
    }

    private final int calculateSampleSize(BitmapFactory.Options options) {
        int sampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        // Only images with a side above 128 pixels are downsampled, by the smaller of the two
        // rounded side ratios. For example, 4000x3000 gives round(31.25)=31 and round(23.44)=23,
        // so the factor is 23. A 300x50 image gives 2 and 0, and BitmapFactory treats any value
        // below 1 as 1.
        if (width > 128.0f || height > 128.0f) {
            int widthRatio = Math.round((float)width / 128.0f);
            sampleSize = Math.round((float)height / 128.0f);
            if (widthRatio < sampleSize) {
                sampleSize = widthRatio;
            }
        }
        return sampleSize;
    }

    // two-dimensional DCT of the top-left dctSize x dctSize block
    private final int[] applyDct(int[] pixels) {
        int[] result = new int[this.dctSize * this.dctSize];
        for (int u = 0; u < this.dctSize; u++) {
            for (int v = 0; v < this.dctSize; v++) {
                int sum = 0;
                for (int x = 0; x < this.dctSize; x++) {
                    for (int y = 0; y < this.dctSize; y++) {
                        // sum is an int and is truncated after every term, and pi is taken as
                        // 3.141593.
                        sum = (int)(sum + Math.cos((double)(x * 2 + 1) / ((double)2 * this.dctSize) * u * 3.141593) * Math.cos((double)(y * 2 + 1) / ((double)2 * this.dctSize) * v * 3.141593) * pixels[this.dctSize * x + y]);
                    }
                }
                int index = this.dctSize * u + v;
                // Each coefficient is scaled by c(u)*c(v)/4 from dctCoefficients and then
                // truncated to an int.
                result[index] = (int)((double)sum * (this.dctCoefficients[u] * this.dctCoefficients[v] / 4));
            }
        }
        return result;
    }

    public final Bitmap decodeSampledBitmap(String path) {
        Intrinsics.checkParameterIsNotNull(path, "path");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image size into outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = this.calculateSampleSize(options);
        options.inJustDecodeBounds = false;
        // Returns null if the file cannot be decoded, and scaleBitmap accepts that null.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Null in gives null out. The input bitmap is recycled unless it is returned, so callers must
     * not touch it afterwards. The output is always dctSize x dctSize, whatever the aspect ratio.
     */
    public final Bitmap scaleBitmap(Bitmap bitmap) {
        Bitmap scaled;
        if (bitmap == null) {
            scaled = null;
        } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            // Separate factors stretch the image to a square: for example, 64x32 gives 0.25 and
            // 0.5.
            float scaleX = (float)this.dctSize / (float)width;
            float scaleY = (float)this.dctSize / (float)height;
            matrix.postScale(scaleX, scaleY);
            scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
            // A bitmap already dctSize x dctSize comes back as itself and is kept.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
        }
        return scaled;
    }

    public final double computeEdgeEnergy(Bitmap bitmap) {
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The division uses every pixel, but only the top-left (width-1) x (height-1) positions
        // are visited. For example, a 2x2 bitmap sums one position and divides by 4.
        double pixelCount = (double)(width * height);
        double energy = 0.0;
        int row = 0;
        int lastRow = height - 1;
        // Each visited pixel adds the Euclidean length of its down and right differences plus
        // their absolute values. The differences are taken on whole packed ARGB ints. A bitmap one
        // pixel wide or one pixel high yields 0.
        if (0 < lastRow) {
            do {
                int col = 0;
                int lastCol = width - 1;
                if (0 < lastCol) {
                    do {
                        energy += Math.sqrt(Math.pow(pixels[width * (row + 1) + col] - pixels[width * row + col], 2.0) + Math.pow(pixels[row * width + (col + 1)] - pixels[col + width * row], 2.0)) + (Math.abs(pixels[width * (row + 1) + col] - pixels[row * width + col]) + Math.abs(pixels[row * width + (col + 1)] - pixels[col + width * row]));
                    } while (++col < lastCol);
                }
            } while (++row < lastRow);
        }
        energy /= pixelCount;
        return energy;
    }

    public final int[] computeHash(Bitmap bitmap) {
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // turn every pixel into an opaque gray value
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Weights are 0.3 for red, 0.59 for green and 0.11 for blue, and the result is
                // truncated: for example, pure red 255 gives 76.
                int gray = (int)((float)((pixels[width * row + col] & 0xFF00) >> 8) * 0.59 + (float)((pixels[width * row + col] & 0xFF0000) >> 16) * 0.3 + (float)(pixels[width * row + col] & 0xFF) * 0.11);
                // The gray value is copied into all three channels with full alpha, so applyDct
                // receives these packed ints rather than bare gray levels.
                pixels[width * row + col] = gray | (gray << 16 | 0xFF000000 | gray << 8);
            }
        }
        int[] dct = this.applyDct(pixels);
        int sum = 0;
        for (int row = 0; row < this.hashSize; row++) {
            for (int col = 0; col < this.hashSize; col++) {
                // width equals dctSize here, so dct[width*row+col] is the coefficient at (row,
                // col).
                sum = dct[width * row + col] + sum;
            }
        }
        // average of the low-frequency block without the DC term
        int average = (sum - dct[0]) / (this.hashSize * this.hashSize - 1);
        // Division by 63 truncates toward zero. Each entry is 1 when its coefficient is at or
        // below the average and 0 when above, stored row by row.
        int[] hash = new int[this.hashSize * this.hashSize];
        for (int row = 0; row < this.hashSize; row++) {
            for (int col = 0; col < this.hashSize; col++) {
                hash[this.hashSize * row + col] = dct[width * row + col] > average ? 0 : 1;
            }
        }
        return hash;
    }

    // similar when both hashes have the same length and fewer than 16 entries differ
    public final boolean isSimilar(int[] grayArray1, int[] grayArray2) {
        Intrinsics.checkParameterIsNotNull(grayArray1, "grayArray1");
        Intrinsics.checkParameterIsNotNull(grayArray2, "grayArray2");
        if (grayArray1.length != grayArray2.length) {
            return false;
        }
        int differences = 0;
        for (int index = 0; index < grayArray1.length; index++) {
            if (grayArray1[index] != grayArray2[index]) {
                ++differences;
            }
        }
        // With 64 entries, up to 15 mismatches (about 23 percent) still count as similar.
        return differences < 16;
    }

    public static final class Companion {
        /**
         * Reflective description, built with Reflection.property0, of a property named instance on
         * Companion.
         */
        static final KProperty[] delegatedProperties = new KProperty[]{Reflection.property0(new PropertyReference0Impl(Reflection.getOrCreateKotlinClass(Companion.class), "instance", "getInstance()Lcom/albetix/clean/spaceclean/picture/SimilarPictureUtils;"))};

        /**
         * The lazy holder builds the instance on the first call and returns the same one after
         * that.
         */
        public final SimilarPictureUtils getUtils() {
            Lazy lazy = SimilarPictureUtils.getInstanceLazy();
            return (SimilarPictureUtils)lazy.getValue();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
