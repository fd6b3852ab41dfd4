/*
 * One switch that turns a sticker's edit state on or off.
 */
package com.jalnonia.autocutout.backgroundchanger.sticker;

/**
 * A sticker that can be put in and out of edit mode.
 */
public interface EditableSticker {
    void setInEdit(boolean inEdit);
}
