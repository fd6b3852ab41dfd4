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

    private static final int defaultStyleRes = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
    /**
     * The row order here decides which entry of the color array in getMaterialThemeColorsTintList
     * applies to each state.
     */
    private static final int[][] stateColors;
    private ColorStateList tintList;
    private boolean useMaterialThemeColors;

    public TintedCheckBox(Context context, AttributeSet attributeset)
    {
        this(context, attributeset, R.attr.checkboxStyle);
    }

    public TintedCheckBox(Context context, AttributeSet attributeset, int defStyle)
    {
        super(MaterialThemeOverlay.wrap(context, attributeset, defStyle, defaultStyleRes), attributeset,
                defStyle);
        // Reads attributes through the view's own context, not the argument, since super received
        // a value built from it.
        context = getContext();
        TypedArray typedArray = ThemeEnforcement.obtainStyledAttributes(context, attributeset, R.styleable.MaterialCheckBox, defStyle, defaultStyleRes);
        int thisIsIconicTintList = R.styleable.MaterialCheckBox_buttonTint;
        if (typedArray.hasValue(thisIsIconicTintList))
        {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context, typedArray, thisIsIconicTintList));
        }
        useMaterialThemeColors = typedArray.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
        // Recycled after the last read; the array must not be used after this.
        typedArray.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList()
    {
        // Built once and cached, so theme changes after the first call are not picked up.
        if (tintList == null)
        {
            int oncolor[][] = stateColors;
            int oncolorstateslist[] = new int[oncolor.length];
            int oncolordisabled = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int colorprimary = MaterialColors.getColor(this, R.attr.colorPrimary);
            int colorsurface = MaterialColors.getColor(this, R.attr.colorSurface);
            // Index i is the color for stateColors[i]: 0 enabled and checked, 1 enabled and
            // unchecked, 2 and 3 disabled.
            oncolorstateslist[0] = MaterialColors.layer(colorprimary, oncolordisabled, 1.0F);
            oncolorstateslist[1] = MaterialColors.layer(colorprimary, colorsurface, 0.54F);
            oncolorstateslist[2] = MaterialColors.layer(colorprimary, colorsurface, 0.38F);
            oncolorstateslist[3] = MaterialColors.layer(colorprimary, colorsurface, 0.38F);
            tintList = new ColorStateList(oncolor, oncolorstateslist);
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

    static
    {
        // enabled/disabled crossed with checked/unchecked
        stateColors = (new int[][] {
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

    public void setUseMaterialThemeColors(boolean usematerialthemecolors)
    {
        useMaterialThemeColors = usematerialthemecolors;
        if(usematerialthemecolors)
        {
            ColorStateList colorstatelist = getMaterialThemeColorsTintList();
            CompoundButtonCompat.setButtonTintList(this, colorstatelist);
            return;
        } else
        {
            CompoundButtonCompat.setButtonTintList(this, null);
            return;
        }
    }
}
