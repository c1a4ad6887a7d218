/*
 * Starts the app from its splash screen under Robolectric, follows each activity start by idling
 * the main looper, and prints the final screen's class and its visible texts. launch calls follow
 * once after the splash and, when it fills in and submits the login form from system properties,
 * once more after the Login tap. Each follow call moves on by one activity start, so launch moves
 * through at most two. print then walks the final window's view tree.
 */
package grc.srtek.com.smartgrc;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric from its launcher and prints which screen shows and its texts.
 * Not part of the test run (README: "Start the app"). With -Dsmartgrc.key, -Dsmartgrc.user and
 * -Dsmartgrc.password it also types them into the login screen and taps Login, as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Activity lScreen = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        // If no activity starts within three seconds, the splash screen itself is the one printed.
        lScreen = follow(lScreen, 3000);
        String lKey = System.getProperty("smartgrc.key", "");
        // Typing happens only when the login screen was reached and a key was given; an empty user
        // or password is still typed as empty text.
        if (lScreen instanceof Login_Activity && !lKey.isEmpty()) {
            ((EditText) lScreen.findViewById(R.id.RegistrationET)).setText(lKey);
            ((EditText) lScreen.findViewById(R.id.EmailET)).setText(System.getProperty("smartgrc.user", ""));
            ((EditText) lScreen.findViewById(R.id.PasswordET)).setText(System.getProperty("smartgrc.password", ""));
            lScreen.findViewById(R.id.LoginBT).performClick();
            // If no activity starts within 20 seconds, the login screen and its texts are printed.
            lScreen = follow(lScreen, 20000);
        }
        System.out.println("Screen: " + lScreen.getClass().getSimpleName());
        print(lScreen.getWindow().getDecorView(), "  ");
    }

    /** Idles the main looper until the screen starts another activity (or the time runs out). */
    private Activity follow(Activity pScreen, long pMillis) throws Exception {
        long lEnd = System.currentTimeMillis() + pMillis;
        while (System.currentTimeMillis() < lEnd) {
            // idleFor advances the looper's clock by 100 ms a pass, so posted delays fire without
            // waiting that long in real time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // getNextStartedActivity consumes the recorded intent; an intent without a component
            // is passed over and the loop keeps waiting.
            Intent lNext = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (lNext != null && lNext.getComponent() != null) {
                Class<? extends Activity> lClass = Class.forName(lNext.getComponent().getClassName()).asSubclass(Activity.class);
                // The intent is passed on so its extras reach the new activity, and the idle then
                // runs what its setup posted.
                Activity lActivity = Robolectric.buildActivity(lClass, lNext).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                return lActivity;
            }
            // The real sleep gives background threads time to post their results back between
            // passes.
            Thread.sleep(50);
        }
        return pScreen;
    }

    private void print(View pView, String pIndent) {
        // Returning here also skips the whole subtree, so children of a hidden container are never
        // printed.
        if (pView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (pView instanceof TextView) {
            TextView lText = (TextView) pView;
            // The hint is shown in brackets only when the text is empty, e.g. an empty field with
            // hint Email prints [Email]; with neither, nothing prints.
            String lLabel = lText.getText().length() > 0 ? lText.getText().toString() : (lText.getHint() == null ? "" : "[" + lText.getHint() + "]");
            if (!lLabel.isEmpty()) {
                System.out.println(pIndent + pView.getClass().getSimpleName() + ": " + lLabel);
            }
        }
        if (pView instanceof ViewGroup) {
            ViewGroup lGroup = (ViewGroup) pView;
            for (int i = 0; i < lGroup.getChildCount(); i++) {
                // Children keep the parent's indent, so the output is a flat list in tree order.
                print(lGroup.getChildAt(i), pIndent);
            }
        }
    }
}
