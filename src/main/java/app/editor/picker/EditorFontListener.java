/*
 * Connects the font picker to the edit screen: each FontAdapter click is passed on, with the
 * tapped view and row index unchanged, to ImageEditActivity.applyTextStyle.
 */
package app.editor.picker;

import android.view.View;

import com.jalnonia.autocutout.backgroundchanger.Activity.ImageEditActivity;

public final class EditorFontListener
        implements FontAdapter.FontClickListener {

    private final ImageEditActivity activity;

    public EditorFontListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFontClick(View view, int position) {
        activity.applyTextStyle(view, position);
    }
}
