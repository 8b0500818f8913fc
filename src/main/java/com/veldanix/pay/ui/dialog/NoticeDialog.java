/*
 * Template for one-message dialogs. onCreate inflates yw_dialog_tip, fills the title and text from
 * the subclass, and wires confirm to onConfirm. The cancel button is shown only when cancelLabel
 * returns a label. Subclasses must supply title, content and onConfirm; cancelLabel, onCancel and
 * confirmLabel have defaults.
 */
package com.veldanix.pay.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldanix.pay.dialog.BaseDialog;
import com.veldanix.pay.model.utils.ResourceUtil;

/**
 * A title, a text and one or two buttons on the yw_dialog_tip layout; subclasses say what the
 * buttons do.
 */
public abstract class NoticeDialog extends BaseDialog {
    protected final Activity activity;

    protected NoticeDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    protected abstract String title();

    protected abstract String content();

    protected abstract void onConfirm();

    /** The cancel button shows only when this gives a label. */
    protected String cancelLabel() {
        return null;
    }

    /**
     * Does nothing by default. As with onConfirm, the dialog is not dismissed here, so a subclass
     * must do that itself.
     */
    protected void onCancel() {
    }

    protected String confirmLabel() {
        return "确认";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(activity, "yw_dialog_tip"));
        ((TextView) findViewById(ResourceUtil.getViewId(activity, "yw_tip_title"))).setText(title());
        ((TextView) findViewById(ResourceUtil.getViewId(activity, "yw_tip_content"))).setText(content());
        Button confirm = findViewById(ResourceUtil.getViewId(activity, "yw_tip_confirm"));
        Button cancel = findViewById(ResourceUtil.getViewId(activity, "yw_tip_cancel"));
        confirm.setText(confirmLabel());
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        // A null label hides the cancel button and leaves it without a listener. cancelLabel is
        // called again for the text, so it should return the same value both times.
        if (cancelLabel() == null) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelLabel());
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancel();
                }
            });
        }
    }
}
