package com.veldanix.yx.model.ui.Activity;

import android.app.Activity;

/**
 * The pay-channel screen that pay7 starts with the server's channel keys in the extra "payChannel".
 * Its screen is the yx pay issue's part.
 */
public class PayActivity extends Activity {
}
