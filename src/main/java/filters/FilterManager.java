/*
 * Keeps one static list shared by all callers. Clear it, add each item with its base image, then
 * call processItems once, since each call replaces an item's image with the filtered result and
 * returns the same list.
 */
package filters;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the filter items of the strip and makes their thumbnails.
 */
public class FilterManager {

    private static final List<FilterItem> items = new ArrayList<>();

    public static void clear() {
        items.clear();
    }

    public static void addItem(FilterItem item) {
        items.add(item);
    }

    /**
     * Gives each item, as its image, its filter applied to a copy of the image it was added with,
     * and returns the items.
     */
    public static List<FilterItem> processItems(Context context) {
        for (FilterItem item : items) {
            item.image = item.filter.processFilter(item.image.copy(item.image.getConfig(), true));
        }
        return items;
    }
}
