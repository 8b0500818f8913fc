/*
 * Tracks the id of the pointer that started the current gesture. It is set from the first pointer
 * on ACTION_DOWN and reset to -1 on ACTION_UP or ACTION_CANCEL.
 */
package com.veldanix.yx.scroll.util;

import android.view.MotionEvent;

public class GestureTracker {

    /**
     * Reads 0 until the first event arrives, because no initializer sets it.
     */
    private int activePointerId;

    public void onTouch(MotionEvent event) {

        // Masking strips the pointer index bits, so a second finger going down or up lands in the
        // default case and leaves the id unchanged.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {

        case MotionEvent.ACTION_DOWN: {
            activePointerId = event.getPointerId(0);
        } break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            activePointerId = -1;
        } break;

        default: {
        } break;
        }
    }
    
    public int getPointerId() {

        return activePointerId;
    }
    
}
