package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Stand-in for the photo-filter library's Filter (the library is not served here): a filter is a
 * colour matrix, and processFilter draws the photo through it into a new bitmap.
 */
public class Filter {

    private final ColorMatrix matrix;

    public Filter(ColorMatrix matrix) {
        this.matrix = matrix;
    }

    /** Returns a new bitmap of the same size: the input with this filter's colours applied. */
    public Bitmap processFilter(Bitmap inputImage) {
        Bitmap out = Bitmap.createBitmap(inputImage.getWidth(), inputImage.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(inputImage, 0, 0, paint);
        return out;
    }
}
