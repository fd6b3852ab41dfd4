/*
 * Sizes and draws a text sticker from its own text. refresh() measures the widest line with
 * textPaint and builds a StaticLayout exactly that wide, and getWidth and getHeight report that
 * layout's size. Face, colour and size live in textPaint, so only changes that alter the measured
 * size need refresh(): setTypeface calls it itself, while setText and setAlignment wait for the
 * caller. drawContent draws the same layout once or twice, swapping the paint's shadow layer
 * between the neon and shadow settings.
 */
package com.jalnonia.autocutout.backgroundchanger.textdemonew.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Text drawn as a StaticLayout. Setters only store; refresh() rebuilds the layout and so the
 * size. Each picker's position is kept so its tick can follow the sticker; -1 means none.
 */
public class TextSticker extends StickerBase {

    /**
     * Shared by measuring and drawing; drawContent changes its shadow layer on every draw.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout layout;
    private float shadowRadius, shadowDx, shadowDy;
    private int shadowColor;
    private float neonRadius, neonDx, neonDy;
    private int neonColor;
    /**
     * Recorded by the setters and only read back through the getters; they play no part in
     * measuring or drawing.
     */
    private int colorPosition = -1;
    private int fontPosition = -1;
    private int shadowPosition = -1;
    private int neonPosition = -1;

    public TextSticker(Context context) {
        this.textPaint.setColor(Color.BLACK);
        // 30 sp converted to pixels with the display metrics, so it follows density and font
        // scale; at density 2 and font scale 1 this is 60 px.
        this.textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30,
                context.getResources().getDisplayMetrics()));
        // Builds a first layout so getWidth and getHeight work before any text is set; with empty
        // text that layout is 1 px wide.
        refresh();
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    /**
     * Also rebuilds the layout, since the new face changes the size.
     */
    public void setTypeface(Typeface typeface, int position) {
        this.textPaint.setTypeface(typeface);
        this.fontPosition = position;
        refresh();
    }

    /**
     * No refresh here, since colour does not change the measured size and drawing reads the paint
     * directly.
     */
    public void setTextColor(int color, int position) {
        this.textPaint.setColor(color);
        this.colorPosition = position;
    }

    /**
     * Stored only; it takes effect at the next drawContent and never changes the size.
     */
    public void setShadow(float radius, float dx, float dy, int color, int position) {
        this.shadowRadius = radius;
        this.shadowDx = dx;
        this.shadowDy = dy;
        this.shadowColor = color;
        this.shadowPosition = position;
    }

    /**
     * A glow of the given colour, drawn under the text.
     */
    public void setNeon(float radius, float dx, float dy, int color, int position) {
        this.neonRadius = radius;
        this.neonDx = dx;
        this.neonDy = dy;
        this.neonColor = color;
        this.neonPosition = position;
    }

    public void refresh() {
        // getDesiredWidth measures each newline-separated line and returns the widest. Rounding up
        // keeps the layout from being narrower than the text, which would wrap it. Empty text
        // measures 0, so Math.max keeps the width at 1.
        int width = (int) Math.ceil(Layout.getDesiredWidth(this.text, this.textPaint));
        // Alignment only shows with several lines, placing each shorter line left, centred or
        // right within the widest one. A spacing multiplier of 1, no extra spacing and no font
        // padding make the height just the sum of the line heights.
        this.layout = new StaticLayout(this.text, this.textPaint, Math.max(width, 1),
                this.alignment, 1.0f, 0.0f, false);
    }

    @Override
    public int getWidth() {
        return this.layout.getWidth();
    }

    @Override
    public int getHeight() {
        return this.layout.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // This pass draws the whole text with the neon layer, and the pass below draws it again on
        // top, so the glow sits under the plain or shadowed text. A neon radius of 0 skips this
        // pass.
        if (this.neonRadius > 0) {
            this.textPaint.setShadowLayer(this.neonRadius, this.neonDx, this.neonDy, this.neonColor);
            this.layout.draw(canvas);
        }
        // A radius of 0 clears the layer, so a sticker without a shadow draws plain text.
        this.textPaint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, this.shadowColor);
        this.layout.draw(canvas);
    }

    public int getColorPosition() {
        return this.colorPosition;
    }

    public int getFontPosition() {
        return this.fontPosition;
    }

    public int getShadowPosition() {
        return this.shadowPosition;
    }

    public int getNeonPosition() {
        return this.neonPosition;
    }
}
