/*
 * Pairs a filter with its strip thumbnail; FilterManager.processItems replaces image with the
 * filtered result.
 */
package filters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * A filter and its thumbnail in the filter strip.
 */
public class FilterItem {
    public Bitmap image;
    public Filter filter;
}
