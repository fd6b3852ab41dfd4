/*
 * Supplies fixed item lists for the editor's pickers: two color lists, a list of font previews,
 * and an array of font file names that lines up with those previews. Each getter builds a new list
 * on every call, so a caller can change its copy without affecting other callers. getFonts also
 * reads the device configuration and drops one preview unless the country is VN, so the font
 * list's length and indexes depend on locale.
 */
package app.editor.picker;

import android.content.Context;

import com.jalnonia.autocutout.backgroundchanger.R;

import java.util.ArrayList;
import java.util.Locale;

public class PickerData {

    /**
     * Returns 31 color resources. A leading group of five comes first, then the remaining ones in
     * ascending number order.
     */
    public static ArrayList<ColorItem> getBackgroundColors() {
        ArrayList<ColorItem> backgrounds = new ArrayList<>();
        backgrounds.add(new ColorItem(R.color.colorBackground5));
        backgrounds.add(new ColorItem(R.color.colorBackground10));
        backgrounds.add(new ColorItem(R.color.colorBackground12));
        backgrounds.add(new ColorItem(R.color.colorBackground39));
        backgrounds.add(new ColorItem(R.color.colorBackground50));

        backgrounds.add(new ColorItem(R.color.colorBackground1));
        backgrounds.add(new ColorItem(R.color.colorBackground2));
        backgrounds.add(new ColorItem(R.color.colorBackground3));
        backgrounds.add(new ColorItem(R.color.colorBackground4));
        backgrounds.add(new ColorItem(R.color.colorBackground6));
        backgrounds.add(new ColorItem(R.color.colorBackground7));
        backgrounds.add(new ColorItem(R.color.colorBackground8));
        backgrounds.add(new ColorItem(R.color.colorBackground9));
        backgrounds.add(new ColorItem(R.color.colorBackground11));
        backgrounds.add(new ColorItem(R.color.colorBackground32));
        backgrounds.add(new ColorItem(R.color.colorBackground33));
        backgrounds.add(new ColorItem(R.color.colorBackground34));
        backgrounds.add(new ColorItem(R.color.colorBackground35));
        backgrounds.add(new ColorItem(R.color.colorBackground36));
        backgrounds.add(new ColorItem(R.color.colorBackground37));
        backgrounds.add(new ColorItem(R.color.colorBackground38));
        backgrounds.add(new ColorItem(R.color.colorBackground40));
        backgrounds.add(new ColorItem(R.color.colorBackground41));
        backgrounds.add(new ColorItem(R.color.colorBackground42));
        backgrounds.add(new ColorItem(R.color.colorBackground43));
        backgrounds.add(new ColorItem(R.color.colorBackground44));
        backgrounds.add(new ColorItem(R.color.colorBackground45));
        backgrounds.add(new ColorItem(R.color.colorBackground46));
        backgrounds.add(new ColorItem(R.color.colorBackground47));
        backgrounds.add(new ColorItem(R.color.colorBackground48));
        backgrounds.add(new ColorItem(R.color.colorBackground49));
        return backgrounds;
    }

    /**
     * Holds the same 31 colors as getBackgroundColors, but with a different leading group of five
     * and the rest in ascending order. Index 0 therefore names a different color in each list (39
     * here, 5 there), so a position taken from one list does not match the other.
     */
    public static ArrayList<ColorItem> getAltBackgroundColors() {
        ArrayList<ColorItem> backgrounds = new ArrayList<>();
        backgrounds.add(new ColorItem(R.color.colorBackground39));
        backgrounds.add(new ColorItem(R.color.colorBackground50));
        backgrounds.add(new ColorItem(R.color.colorBackground11));
        backgrounds.add(new ColorItem(R.color.colorBackground6));
        backgrounds.add(new ColorItem(R.color.colorBackground47));

        backgrounds.add(new ColorItem(R.color.colorBackground5));
        backgrounds.add(new ColorItem(R.color.colorBackground1));
        backgrounds.add(new ColorItem(R.color.colorBackground2));
        backgrounds.add(new ColorItem(R.color.colorBackground3));
        backgrounds.add(new ColorItem(R.color.colorBackground4));
        backgrounds.add(new ColorItem(R.color.colorBackground7));
        backgrounds.add(new ColorItem(R.color.colorBackground8));
        backgrounds.add(new ColorItem(R.color.colorBackground9));
        backgrounds.add(new ColorItem(R.color.colorBackground10));
        backgrounds.add(new ColorItem(R.color.colorBackground12));
        backgrounds.add(new ColorItem(R.color.colorBackground32));
        backgrounds.add(new ColorItem(R.color.colorBackground33));
        backgrounds.add(new ColorItem(R.color.colorBackground34));
        backgrounds.add(new ColorItem(R.color.colorBackground35));
        backgrounds.add(new ColorItem(R.color.colorBackground36));
        backgrounds.add(new ColorItem(R.color.colorBackground37));
        backgrounds.add(new ColorItem(R.color.colorBackground38));
        backgrounds.add(new ColorItem(R.color.colorBackground40));
        backgrounds.add(new ColorItem(R.color.colorBackground41));
        backgrounds.add(new ColorItem(R.color.colorBackground42));
        backgrounds.add(new ColorItem(R.color.colorBackground43));
        backgrounds.add(new ColorItem(R.color.colorBackground44));
        backgrounds.add(new ColorItem(R.color.colorBackground45));
        backgrounds.add(new ColorItem(R.color.colorBackground46));
        backgrounds.add(new ColorItem(R.color.colorBackground48));
        backgrounds.add(new ColorItem(R.color.colorBackground49));
        return backgrounds;
    }

    /**
     * Holds 17 file names. They line up by position with the previews getFonts returns once index
     * 11 is removed, so index 3 in that trimmed list pairs with "l.ttf" and index 11 with
     * "f36_aliment.ttf".
     */
    public static String[] fontFiles = {
            "utm_neo_san.ttf", "Sofia-Regular.ttf",
            "ii.ttf", "l.ttf", "Candcu.ttf",
            "f05_butcherandblock.ttf",
            "f06_helena.ttf",
            "f07_iciel smoothy.ttf",
            "f25_agency.ttf",
            "f27_merge.ttf",
            "f28_servetica.ttf",
            "f36_aliment.ttf",
            "f42_OLDENGL.ttf",
            "f43_porter.ttf",
            "Filxgirl.TTF",
            "font_splash.ttf",
            "GAU_cube_R.TTF",
    };

    /**
     * Builds 18 previews, each a drawable id wrapped in a FontItem, then trims the list by
     * country. The context is used only to read the current configuration.
     */
    public static ArrayList<FontItem> getFonts(Context context) {
        ArrayList<FontItem> fonts = new ArrayList<>();
        fonts.add(new FontItem(R.drawable.utm_neo_san));
        fonts.add(new FontItem(R.drawable.sofia_regular));
        fonts.add(new FontItem(R.drawable.ii));
        fonts.add(new FontItem(R.drawable.ll));
        fonts.add(new FontItem(R.drawable.candcu));
        fonts.add(new FontItem(R.drawable.f05_butcherandblock));
        fonts.add(new FontItem(R.drawable.f06_helena));
        fonts.add(new FontItem(R.drawable.f07_iciel_smoothy));
        fonts.add(new FontItem(R.drawable.f25_agency));
        fonts.add(new FontItem(R.drawable.f27_merge));
        fonts.add(new FontItem(R.drawable.f28_servetica));
        // This is index 11, the entry the country check below may remove. Adding or removing any
        // entry above this line shifts that index, and the wrong preview would then be dropped.
        fonts.add(new FontItem(R.drawable.f29_golf));
        fonts.add(new FontItem(R.drawable.f36_aliment));
        fonts.add(new FontItem(R.drawable.f42_oldengl));
        fonts.add(new FontItem(R.drawable.f43_porter));
        fonts.add(new FontItem(R.drawable.filxgirl));
        fonts.add(new FontItem(R.drawable.font_splash));
        fonts.add(new FontItem(R.drawable.gau_cube_r));

        // The f29_golf preview (index 11) is only offered for the "VN" country setting.
        Locale locale = context.getResources().getConfiguration().locale;
        // getCountry gives the region part of the configured locale, for example "VN" for vi_VN or
        // "US" for en_US.
        String mCountry = locale.getCountry();
        if(!mCountry.equals("VN")){
            // Removes by index, not by value. With an en_US locale the list drops f29_golf and
            // shrinks from 18 to 17 entries, and f36_aliment moves from index 12 to 11.
            fonts.remove(11);
        }
        // For a VN locale all 18 entries come back, including f29_golf.
        return fonts;
    }
}
