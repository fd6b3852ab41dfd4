package app.ui.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.g_2;

import com.google.android.material.internal.ThemeEnforcement;

import g4.c_2;

import t3.b;
import t3.j_2;
import t3.k_2;

public class TintedCheckBox extends g_2
{

    private static final int defaultStyleRes = j_2.j;
    /**
     * The row order here decides which entry of the color array in getMaterialThemeColorsTintList
     * applies to each state.
     */
    private static final int[][] stateColors;
    private ColorStateList tintList;
    private boolean useMaterialThemeColors;

    public TintedCheckBox(Context context, AttributeSet attributeset)
    {
        this(context, attributeset, b.d);
    }

    public TintedCheckBox(Context context, AttributeSet attributeset, int defStyle)
    {
        super(l4.a.c(context, attributeset, defStyle, defaultStyleRes), attributeset,
                defStyle);
        // Reads attributes through the view's own context, not the argument, since super received
        // a value built from it.
        context = getContext();
        TypedArray typedArray = ThemeEnforcement.obtainStyledAttributes(context, attributeset, k_2.K1, defStyle, defaultStyleRes);
        int thisIsIconicTintList = k_2.L1;
        if (typedArray.hasValue(thisIsIconicTintList))
        {
            androidx.core.widget.c_2.c(this, c_2.a(context, typedArray, thisIsIconicTintList));
        }
        useMaterialThemeColors = typedArray.getBoolean(k_2.M1, false);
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
            int oncolordisabled = a4.a.c(this, b.g);
            int colorprimary = a4.a.c(this, b.l);
            int colorsurface = a4.a.c(this, b.i);
            // Index i is the color for stateColors[i]: 0 enabled and checked, 1 enabled and
            // unchecked, 2 and 3 disabled.
            oncolorstateslist[0] = a4.a.f(colorprimary, oncolordisabled, 1.0F);
            oncolorstateslist[1] = a4.a.f(colorprimary, colorsurface, 0.54F);
            oncolorstateslist[2] = a4.a.f(colorprimary, colorsurface, 0.38F);
            oncolorstateslist[3] = a4.a.f(colorprimary, colorsurface, 0.38F);
            tintList = new ColorStateList(oncolor, oncolorstateslist);
        }
        return tintList;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The stored flag takes effect here rather than in the constructor. Nothing is applied
        // while c_2.b returns a non-null value.
        if (useMaterialThemeColors && androidx.core.widget.c_2.b(this) == null)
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
            androidx.core.widget.c_2.c(this, colorstatelist);
            return;
        } else
        {
            androidx.core.widget.c_2.c(this, null);
            return;
        }
    }
}
