/*
 * Public mutable scroll state: the current horizontal and vertical offsets plus a minimum and a
 * maximum offset value.
 */
package com.veldanix.yx.scroll;

import android.content.res.Configuration;

public class ScrollContainer {
    public int offsetX;
    public int offsetY;
    public int minOffset;
    public int maxOffset;

    public void initData() {
        throw null;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        throw null;
    }

    public int getOffset() {
        throw null;
    }

    public void reset() {
        throw null;
    }
}
