/*
 * Robolectric tests that look up the launcher activity from the manifest and check three things:
 * it is StartActivity, its start button asks for an image and passes the picked Uri on to
 * EraseActivity, and back opens BackActivity and finishes.
 */
package com.jalnonia.autocutout.backgroundchanger.SplashExit.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.jalnonia.autocutout.backgroundchanger.Activity.EraseActivity;
import com.jalnonia.autocutout.backgroundchanger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** Builds the activity the manifest names as launcher. */
    static Activity launch() throws Exception {
        // The activity is found through the package's launch intent, not named directly, so the
        // first test checks the manifest's launcher entry; if there is no launcher, launcher is
        // null and the next line throws.
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity, so a bad
        // manifest entry fails here.
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start and resume, so the views exist and can take clicks.
        return Robolectric.buildActivity(cls, launcher).setup().get();
    }

    @Test
    public void appLaunchesOnStartActivity() throws Exception {
        assertTrue(launch() instanceof StartActivity);
    }

    @Test
    public void photoButtonOpensEraseWithThePickedImage() throws Exception {
        Activity activity = launch();
        activity.findViewById(R.id.btnStart).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The pick intent is read and checked before any result is sent back.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // receiveResult passes RESULT_OK and the chosen Uri to the activity's onActivityResult, as
        // if the picker had returned it.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent erase = shadow.getNextStartedActivity();
        assertEquals(EraseActivity.class.getName(), erase.getComponent().getClassName());
        assertEquals(picked, erase.getData());
    }

    @Test
    public void backOpensTheExitScreenAndFinishes() throws Exception {
        Activity activity = launch();
        activity.onBackPressed();
        assertEquals(BackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // isFinishing is true only once finish() has run, so it proves back closed this screen as
        // well as opening the exit one.
        assertTrue(activity.isFinishing());
    }
}
