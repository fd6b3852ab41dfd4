/*
 * Builds the strip's preset filters as colour matrices. channels() scales each colour channel and
 * adds an offset, saturation() wraps ColorMatrix.setSaturation, and concat() chains two matrices
 * so the first runs before the second.
 */
package presets;

import android.content.Context;
import android.graphics.ColorMatrix;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The preset filters of the filter strip, each a colour matrix.
 */
public class FilterPresets {

    public static List<Filter> getFilters(Context context) {
        List<Filter> filters = new ArrayList<>();
        // Saturation 0 turns each pixel grey; 1 would leave it unchanged.
        filters.add(new Filter(saturation(0f)));                                    // mono
        // Grey first, then tinted, so a grey of 100 becomes (127, 108, 86).
        filters.add(new Filter(concat(saturation(0f), channels(1.07f, 0.88f, 0.66f, 20f)))); // sepia
        // out = 255 - in, so 100 becomes 155.
        filters.add(new Filter(channels(-1f, -1f, -1f, 255f)));                     // negative
        filters.add(new Filter(channels(1.2f, 1.05f, 0.8f, 0f)));                   // warm
        filters.add(new Filter(channels(0.8f, 1.0f, 1.25f, 0f)));                   // cool
        filters.add(new Filter(saturation(2f)));                                    // vivid
        // out = 1.5 * in - 64 leaves 128 in place and pushes other values away from it, so 100
        // becomes 86.
        filters.add(new Filter(channels(1.5f, 1.5f, 1.5f, -64f)));                  // contrast
        filters.add(new Filter(channels(1f, 1f, 1f, 45f)));                         // bright
        filters.add(new Filter(channels(0.7f, 0.7f, 0.8f, -10f)));                  // dusk
        // Squeezes the range: 0 becomes 50 and 255 becomes 228.5.
        filters.add(new Filter(channels(0.7f, 0.7f, 0.7f, 50f)));                   // fade
        // Moves the channels round: red takes blue, green takes red and blue takes green, while
        // alpha is kept.
        filters.add(new Filter(new ColorMatrix(new float[]{
                0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0})));    // swap
        filters.add(new Filter(channels(0.85f, 1.2f, 0.85f, 0f)));                  // forest
        filters.add(new Filter(concat(saturation(0.8f), channels(1.15f, 0.9f, 1.05f, 10f)))); // rose
        filters.add(new Filter(concat(saturation(0.4f), channels(1.1f, 1.0f, 0.75f, 15f))));  // vintage
        return filters;
    }

    private static ColorMatrix saturation(float value) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(value);
        return matrix;
    }

    /** Scales red, green and blue and adds offset to each. */
    private static ColorMatrix channels(float red, float green, float blue, float offset) {
        return new ColorMatrix(new float[]{
                red, 0, 0, 0, offset,
                0, green, 0, 0, offset,
                0, 0, blue, 0, offset,
                0, 0, 0, 1, 0});
    }

    private static ColorMatrix concat(ColorMatrix first, ColorMatrix then) {
        // postConcat puts then after first and changes first in place, so each call needs fresh
        // matrices.
        first.postConcat(then);
        return first;
    }
}
