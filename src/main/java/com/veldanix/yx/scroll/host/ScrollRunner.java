/*
 * Animates a scroll frame by frame. startScroll primes an Android Scroller that uses a linear
 * interpolator and posts this runnable to the host. Each run advances the Scroller, reports the
 * step from the last position to the new one, and reposts itself. When the Scroller finishes, the
 * host is told the scroll is over.
 */
package com.veldanix.yx.scroll.host;

import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

public class ScrollRunner implements Runnable {
    private ScrollHost host;
    
    private Scroller scroller;
    
    private int lastX;
    
    private int lastY;
    
    public ScrollRunner(ScrollHost host) {

        this.host = host;

        scroller = new Scroller(host.getContext(), new LinearInterpolator());
    }
    
    /**
     * 
     * 
     * @param startX 开始
     * @param startY 开始
     * @param dx 
     * @param dy 
     * @param duration 
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {

        scroller.startScroll(startX, startY, dx, dy, duration);

        // Removing any pending post first keeps a restarted scroll from running two frame chains
        // at once.
        host.removeCallbacks(this);
        
        host.post(this);
        
        // Seeding the last position with the start makes the first reported step begin where the
        // scroll began.
        this.lastX = startX;
        
        this.lastY = startY;
    }
    
    public boolean isRunning() {
        return !scroller.isFinished();
    }
    
    //Scroller 就是把一个动作化解成多次移，每次移动一点
    @Override
    public void run() {

        // Example: startScroll(0, 0, 100, 0, 200) moves x linearly toward 100. The frame past 200
        // ms still returns true, with x at 100, and the next run returns false, which ends the
        // chain.
        if (scroller.computeScrollOffset()) {

            int newX = scroller.getCurrX();
            
            int newY = scroller.getCurrY();
            
            host.onScrollChanged(lastX, lastY, newX, newY);
            
            host.post(this);
            
            this.lastX = newX;
            
            this.lastY = newY;
        } else {
            host.removeCallbacks(this);
            host.onScrollFinished();
        }     
    }
}
