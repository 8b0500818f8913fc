package com.veldanix.unionSdk.union;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UnionSplashActivityTest {
    @Test
    public void splashFadesInThenStartsTheConfiguredActivity() {
        UnionSplashActivity splash = Robolectric.buildActivity(UnionSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.ixlalia.hotupdate.WthuActivity", next.getComponent().getClassName());
    }
}
