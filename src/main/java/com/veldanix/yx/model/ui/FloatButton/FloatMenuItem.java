/*
 * Menu entry data holding a type that FloatButtonManager's click handler maps to a web dialog.
 */
package com.veldanix.yx.model.ui.FloatButton;

public class FloatMenuItem {
    private FloatMenuItem.TYPE type;

    public TYPE getType() {
        return type;
    }

    public enum TYPE{
        NEWS,SERVICE,GIFT,GAME,USER,LOGOUT,BBS;
    }
}
