/*
 * Image view tied to one menu entry, which FloatButtonManager reads on click to pick the dialog to
 * open.
 */
package com.veldanix.yx.model.ui.FloatButton;

import android.widget.ImageView;

public class FloatMenuItemView extends ImageView {
    private static int size=45;
    private FloatMenuItem menuItem;

    public FloatMenuItem getMenuItem() {
        return menuItem;
    }

    protected FloatMenuItemView()  {
        super(null);
    }
}
