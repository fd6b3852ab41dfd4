package com.jalnonia.autocutout.backgroundchanger.sticker;

import com.jalnonia.autocutout.backgroundchanger.textdemonew.stickerview.StickerBase;

/**
 * A sticker of the image sticker view; its geometry is StickerBase's.
 */
public abstract class Sticker extends StickerBase {
}
