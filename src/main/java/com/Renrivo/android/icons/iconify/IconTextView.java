/*
 * TextView that switches its typeface to the icon font in every constructor, so text made of
 * IconValue glyphs shows as icons.
 */
package com.Renrivo.android.icons.iconify;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows icon glyphs (IconValue.formattedName()) in the icon font.
 */
public class IconTextView extends TextView {

    public IconTextView(Context context) {
        super(context);
        init();
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // isInEditMode is true in layout preview tools; the font is skipped there, and the preview
        // shows the default typeface.
        if (!isInEditMode()) {
            setTypeface(Iconify.getTypeface(getContext(), null));
        }
    }
}
