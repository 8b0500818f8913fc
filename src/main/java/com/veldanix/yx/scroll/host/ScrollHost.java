/*
 * What a ScrollRunner needs from its owner: notices of scroll changes and of the finish, a
 * Context, and posting or removing queued runnables.
 */
package com.veldanix.yx.scroll.host;

import android.content.Context;

public interface ScrollHost {
    void onScrollChanged(int oldX, int oldY, int newX, int newY);
    
    void onScrollFinished();
    
    Context getContext();
    
    boolean post(Runnable todo);
    
    boolean removeCallbacks(Runnable todo);
}
