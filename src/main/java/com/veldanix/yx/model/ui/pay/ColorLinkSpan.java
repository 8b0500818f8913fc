package com.veldanix.yx.model.ui.pay;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Span used only to recolor text. Clicks are ignored.
 */
public class ColorLinkSpan extends ClickableSpan {
    private String color;

    public ColorLinkSpan(String color) {
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        // Do nothing for click event
    }

    /**
     * super is not called, so the default link underline and link color are never applied. color
     * must be a format Color.parseColor accepts, or drawing throws IllegalArgumentException.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        // Set the color of the link text
        ds.setColor(Color.parseColor(color));
    }
}
