/*
 * A single shared controller keeps at most one button on an activity's content view. attach always
 * removes the previous button before adding a new one, and detach removes it and forgets it.
 */
package com.veldanix.pay.model.ui.FloatButton;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.veldanix.pay.model.centre.DialogController;

/**
 * The floating button shown while signed in; it opens the user centre page.
 */
public class FloatButtonController {
    /**
     * Eager singleton. Because the button field is shared, attaching to a second activity takes
     * the button off the first.
     */
    private static final FloatButtonController instance = new FloatButtonController();
    private Button button;

    private FloatButtonController() {
    }

    public static FloatButtonController getInstance() {
        return instance;
    }

    public void attach(final Activity activity) {
        detach(activity);
        button = new Button(activity);
        button.setText("用户");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogController.getInstance().showWebDialog(activity, DialogController.WEB_TYPE.USER, "");
            }
        });
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Added to the content FrameLayout at the start edge, vertically centred and sized to its
        // text.
        content.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void detach(Activity activity) {
        // A button that was never added, or was already removed, is simply dropped.
        if (button != null && button.getParent() != null) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
        button = null;
    }
}
