package grc.srtek.com.smartgrc;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void firstStartOpensLoginWithRegistrationField() {
        Robolectric.buildActivity(Splash_Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        Intent lNext = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(lNext);
        assertEquals(Login_Activity.class.getName(), lNext.getComponent().getClassName());
        assertEquals("True", lNext.getStringExtra("Registration"));

        Login_Activity lLogin = Robolectric.buildActivity(Login_Activity.class, lNext).setup().get();
        assertEquals(View.VISIBLE, lLogin.findViewById(R.id.RegistrationET).getVisibility());
    }
}
