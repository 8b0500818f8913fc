/*
 * Base Runnable whose subclasses also apply an integer value to a given View.
 */
package com.veldanix.yx.scroll.host;

import android.view.View;

public abstract class ScrollTask implements Runnable{
 public abstract void apply(View view, int value);
}
