/*
 * A checkbox that can tint its button with colors taken from the Material theme. The constructor
 * reads any explicit buttonTint and the useMaterialThemeColors flag from the styled attributes.
 * The theme tint is applied later, in onAttachedToWindow, and only when no tint is set yet, so an
 * explicit tint takes priority. setUseMaterialThemeColors turns the theme tint on or off at any
 * time, using a state-to-color list that is built once and then cached.
 */
package app.ui.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class TintedCheckBox extends AppCompatCheckBox
{

    /**
     * This fallback style is used both to wrap the context and when reading attributes, so both
     * steps resolve against the same defaults.
     */
    private static final int defaultStyleRes = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
    /**
     * Filled by the static block below before any instance exists. Its row order decides which
     * color in the tint list belongs to which state.
     */
    private static final int[][] enabledCheckedStates;
    /**
     * Stays null until first needed and is then reused for this view, so later theme changes do
     * not rebuild it.
     */
    private ColorStateList tintList;
    private boolean useMaterialThemeColors;

    public TintedCheckBox(Context context, AttributeSet attributeSet)
    {
        // Uses the theme's checkbox style attribute as the default style.
        this(context, attributeSet, R.attr.checkboxStyle);
    }

    public TintedCheckBox(Context context, AttributeSet attributeSet, int defStyle)
    {
        super(MaterialThemeOverlay.wrap(context, attributeSet, defStyle, defaultStyleRes), attributeSet,
                defStyle);
        // Reads attributes from the context the view was actually built with, the one wrapped by
        // MaterialThemeOverlay, rather than from the raw parameter, so theme overlay values are
        // seen.
        context = getContext();
        TypedArray typedArray = ThemeEnforcement.obtainStyledAttributes(context, attributeSet, R.styleable.MaterialCheckBox, defStyle, defaultStyleRes);
        int buttonTintIndex = R.styleable.MaterialCheckBox_buttonTint;
        if (typedArray.hasValue(buttonTintIndex))
        {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context, typedArray, buttonTintIndex));
        }
        // Defaults to false, so without this attribute no theme tint is applied on attach.
        useMaterialThemeColors = typedArray.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
        // Recycled once every value has been read. The TypedArray must not be used after this.
        typedArray.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList()
    {
        if (tintList == null)
        {
            int[] colors = new int[enabledCheckedStates.length];
            int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int colorPrimary = MaterialColors.getColor(this, R.attr.colorPrimary);
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
            // Index i is the color for enabledCheckedStates[i]: 0 enabled and checked, 1 enabled
            // and unchecked, 2 and 3 disabled.
            colors[0] = MaterialColors.layer(colorPrimary, colorOnSurface, 1.0F);
            // The last argument is the alpha of the second color laid over the first. Both
            // disabled states use 0.38F, so a disabled checkbox gets the same color whether it is
            // checked or unchecked.
            colors[1] = MaterialColors.layer(colorPrimary, colorSurface, 0.54F);
            colors[2] = MaterialColors.layer(colorPrimary, colorSurface, 0.38F);
            colors[3] = MaterialColors.layer(colorPrimary, colorSurface, 0.38F);
            tintList = new ColorStateList(enabledCheckedStates, colors);
        }
        return tintList;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The stored flag takes effect here rather than in the constructor. Nothing is applied
        // while getButtonTintList returns a non-null value.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null)
        {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Runs once, when the class is initialized, before the first constructor.
     */
    static
    {
        // enabled/disabled crossed with checked/unchecked
        enabledCheckedStates = (new int[][] {
            new int[] { android.R.attr.state_enabled, android.R.attr.state_checked
 }, new int[] {
            android.R.attr.state_enabled, -android.R.attr.state_checked
 }, new int[] {
            -android.R.attr.state_enabled, android.R.attr.state_checked
 }, new int[] {
            -android.R.attr.state_enabled, -android.R.attr.state_checked
 }
        });
    }

    /**
     * Passing true installs the cached theme list. Passing false sets the tint to null, which also
     * removes a tint that came from the buttonTint attribute or an earlier call.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors)
    {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if(useMaterialThemeColors)
        {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
            return;
        } else
        {
            CompoundButtonCompat.setButtonTintList(this, null);
            return;
        }
    }
}
