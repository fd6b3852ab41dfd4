/*
 * Holds one drawable resource id, set at construction, for a font preview row.
 */
package app.editor.picker;

public class FontItem {
    private int fontRes;

    public FontItem(int fontRes) {
        this.fontRes = fontRes;
    }

    public int getFontRes() {
        return fontRes;
    }
}
