/*
 * Draws one icon-font glyph as a Drawable, centred in its bounds and scaled to their height. The
 * constructor sets up a centred, anti-aliased paint with the icon typeface. sizeRes fixes a square
 * size that sets both the bounds and the intrinsic size, and draw measures the glyph on each call
 * to centre it vertically. Alpha and the colour filter go straight to the paint.
 */
package com.Renrivo.android.icons.iconify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

/**
 * Draws one icon glyph of the icon font, centred in its bounds.
 */
public class IconDrawable extends Drawable {

    private final Context m_context;
    private final Iconify.IconValue m_icon;
    private final TextPaint m_paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays -1 until sizeRes runs, which tells layouts the drawable has no intrinsic size; until
     * then the bounds come only from whoever calls setBounds.
     */
    private int m_size = -1;

    public IconDrawable(Context context, Iconify.IconValue icon) {
        m_context = context;
        m_icon = icon;
        m_paint.setTypeface(Iconify.getTypeface(context, icon == null ? null : icon.formattedName()));
        m_paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sets width and height (and the bounds) to the given dimension resource. */
    public IconDrawable sizeRes(int dimenRes) {
        m_size = m_context.getResources().getDimensionPixelSize(dimenRes);
        setBounds(0, 0, m_size, m_size);
        invalidateSelf();
        return this;
    }

    @Override
    public int getIntrinsicWidth() {
        return m_size;
    }

    @Override
    public int getIntrinsicHeight() {
        return m_size;
    }

    @Override
    public void draw(Canvas canvas) {
        if (m_icon == null) {
            return;
        }
        Rect bounds = getBounds();
        String text = m_icon.formattedName();
        // The text size follows the bounds height, so the glyph grows and shrinks with the bounds.
        m_paint.setTextSize(bounds.height());
        Rect glyph = new Rect();
        m_paint.getTextBounds(text, 0, text.length(), glyph);
        // Shifting the baseline by the glyph's own vertical centre puts the glyph, rather than its
        // baseline, in the middle. Example: a glyph spanning -30 to -2 has centre -16, so the
        // baseline lies 16 px below the centre of the bounds.
        canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - glyph.exactCenterY(), m_paint);
    }

    @Override
    public void setAlpha(int alpha) {
        m_paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        m_paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because anti-aliased glyph edges and setAlpha leave partly
        // transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
