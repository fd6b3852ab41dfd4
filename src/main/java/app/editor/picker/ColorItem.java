/*
 * Holds one color resource id, set at construction, for a swatch row.
 */
package app.editor.picker;

public class ColorItem {

    private int colorRes;

    public ColorItem(int colorRes) {
        this.colorRes = colorRes;
    }

    public int getColorRes() {
        return colorRes;
    }
}
