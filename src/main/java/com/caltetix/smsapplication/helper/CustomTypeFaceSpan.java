/*
 * A TypefaceSpan that measures and draws with a given Typeface object when one is supplied, and
 * also sets the text colour when drawing.
 */
package com.caltetix.smsapplication.helper;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws the spanned text in the given typeface and colour.
 */
public class CustomTypeFaceSpan extends TypefaceSpan {
    private final Typeface newType;
    private final int color;

    public CustomTypeFaceSpan(String family, Typeface type, int color) {
        super(family);
        newType = type;
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds);
        // Colour is applied only in the draw state, because measuring needs only the typeface.
        ds.setColor(color);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint);
    }

    private void applyCustomTypeFace(Paint paint) {
        // With a null Typeface the paint keeps its current typeface. The family passed to super is
        // not applied, because neither override calls super.
        if (newType != null) {
            paint.setTypeface(newType);
        }
    }
}
