/*
 * Puts an editing gate in front of StickerViewText's touch handling. It also turns the base view's
 * event codes into calls on a listener typed for Sticker. Because notifyListener is overridden
 * without calling super, only the listener set here is ever called; the base view's listener never
 * is.
 */
package com.jalnonia.autocutout.backgroundchanger.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalnonia.autocutout.backgroundchanger.textdemonew.stickerview.StickerBase;
import com.jalnonia.autocutout.backgroundchanger.textdemonew.stickerview.StickerViewText;

/**
 * The image sticker view: StickerViewText's touch and drawing, with its own listener. It ignores
 * touches until setEditing(true). A double tap is reported as an edit; nothing flips.
 */
public class StickerViewTextnew extends StickerViewText {

    private StickerListener listener;
    private boolean editing;

    public StickerViewTextnew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This overloads the base setter rather than overriding it, because the listener type differs.
     */
    public void setOnStickerListener(StickerListener listener) {
        this.listener = listener;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down keeps this view out of the whole gesture, so touches reach
        // the views beneath. editing starts false, so setEditing(true) must be called before
        // stickers respond.
        if (!this.editing) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void notifyListener(int event, StickerBase sticker) {
        if (this.listener == null) {
            return;
        }
        // The cast requires every added sticker to be a Sticker; any other StickerBase subclass
        // throws ClassCastException here.
        Sticker s = (Sticker) sticker;
        switch (event) {
            case EVENT_ADDED:
                this.listener.onStickerAdded(s);
                break;
            case EVENT_CLICKED:
                this.listener.onStickerClicked(s);
                break;
            case EVENT_DELETED:
                this.listener.onStickerDeleted(s);
                break;
            case EVENT_DRAG_FINISHED:
                this.listener.onStickerDragFinished(s);
                break;
            case EVENT_TOUCHED_DOWN:
                this.listener.onStickerTouchedDown(s);
                break;
            case EVENT_ZOOM_FINISHED:
                this.listener.onStickerZoomFinished(s);
                break;
            case EVENT_DOUBLE_TAPPED:
                // A listener receives the double tap as onStickerEdit.
                this.listener.onStickerEdit(s);
                break;
        }
    }

    public interface StickerListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerEdit(Sticker sticker);
    }
}
