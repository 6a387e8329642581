/*
 * Follows the app's launch path through its first three screens under Robolectric. The launcher
 * intent must name SplashActivity. After the main looper is idled, the splash must have started
 * StartActivity and be finishing. Clicking the start button must then start Sol_Main_ActivitySol,
 * where the Camera, Gallery and My_Creation views are shown. Each screen is built from the intent
 * recorded by the screen before it, so whatever that screen put in the intent reaches the next
 * one.
 */
package com.galmevex.cut.paste.background.changer.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galmevex.cut.paste.background.changer.fs.splashdata.activity.SplashActivity;
import com.galmevex.cut.paste.background.changer.fs.splashdata.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The README's start command: the launcher path to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensStartWhoseButtonOpensMain() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        System.out.println("Screen: " + splash.getLocalClassName());
        // The main looper is paused in this mode, so the splash's posted or delayed work runs only
        // when this advances the clock by five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // This pops the earliest intent the shadow recorded, or null if nothing was started, in
        // which case the next line throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Activity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        System.out.println("Screen: " + start.getLocalClassName());

        // performClick runs the button's listener at once, so the started intent can be read right
        // after.
        start.findViewById(R.id.btn_start).performClick();
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(Sol_Main_ActivitySol.class.getName(), main.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(Sol_Main_ActivitySol.class, main).setup().get();
        System.out.println("Screen: " + home.getLocalClassName());
        // isShown also needs every ancestor to be visible, not only the view itself.
        for (int id : new int[]{R.id.Camera, R.id.Gallery, R.id.My_Creation}) {
            assertTrue(home.findViewById(id).isShown());
        }
    }
}
