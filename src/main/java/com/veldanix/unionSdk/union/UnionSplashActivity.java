/*
 * Splash screen that shows its layout, reads the class name of the next activity from
 * configuration, and fades a logo in over 2000 ms. When the fade ends it starts that class and
 * finishes itself. The class name is read in onCreate before the animation is set up, so it is
 * ready when the animation-end callback runs.
 */
package com.veldanix.unionSdk.union;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veldanix.unionSdk.union.utils.DeviceUtils;

public class UnionSplashActivity extends Activity {
    private String mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutID = UnionSDKTools.getResourceId(this, "yw_splash", "layout");
        setContentView(layoutID);

        // The value must be a fully qualified activity class name, because startGameActivity loads
        // it by reflection.
        mainActivity =  DeviceUtils.getConfigValue(this, "ywsdk.union.intent.main");
        appendAnimation();
    }

    private void appendAnimation() {
        AlphaAnimation aa = new AlphaAnimation(0.0f,1.0f);
        aa.setRepeatMode(Animation.REVERSE);
        // With a repeat count of 0 the fade plays once, so the reverse repeat mode never applies.
        aa.setRepeatCount(0);
        aa.setDuration(2000);

        ImageView imageLogo = (ImageView) findViewById(UnionSDKTools.getResourceId(this, "splash_img", "id"));
        if (imageLogo == null) {
            // This fallback inflates a separate layout with no parent and takes its first child,
            // which must be an ImageView; that layout is not added to the content view.
            int layoutID = UnionSDKTools.getResourceId(this,"activity_splash", "layout");
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(layoutID,null);
            imageLogo = (ImageView)relativeLayout.getChildAt(0);
        }
        // setAnimation does not start the fade at once; it begins when the view is next drawn.
        imageLogo.setAnimation(aa);

        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the fade is the only route out of this screen.
                startGameActivity();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void startGameActivity() {
        try {
            // If the name is null or matches no class, forName throws, the catch prints the error
            // and the splash activity stays open.
            Class<?> mainCls = Class.forName(mainActivity);
            Intent mainIntent = new Intent(this, mainCls);
            startActivity(mainIntent);
            // Finishing removes the splash from the back stack, so Back from the game does not
            // return here.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
