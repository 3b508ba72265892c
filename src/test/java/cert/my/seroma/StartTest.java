/*
 * Robolectric tests of the app's start: the launcher opens a splash that hands over to login after
 * at least three seconds, PrefManager keeps its first-launch flag in storage, and logging in as
 * the seed driver either saves the id and name in the ScannerActivity.MY_PREFS_NAME preferences
 * and opens the home page, or shows the server's message in a toast and stays. The login tests
 * share logIn, which returns only after the loading dialog closes.
 */
package cert.my.seroma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import Extra.PrefManager;

public class StartTest extends AppTest {
    @Test
    public void launcherShowsSplashThenOpensLogin() throws InterruptedException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cert.my.seroma");
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        // A first activity loads the app's classes and resources, so the splash itself starts quickly.
        Robolectric.buildActivity(LoginSignupActivity.class).setup();
        long start = System.currentTimeMillis();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        Intent next = null;
        // Polls every 100 ms for about six seconds. getNextStartedActivity consumes the intent it
        // returns, so it is read only once. If nothing starts, next stays null and the test fails
        // below.
        for (int i = 0; i < 60 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // Passes only if login started no sooner than three seconds after the splash was built.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals(LoginSignupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchFlagIsTrueUntilSet() {
        PrefManager prefManager = new PrefManager(RuntimeEnvironment.getApplication());
        assertTrue(prefManager.isFirstTimeLaunch());
        prefManager.setFirstTimeLaunch(false);
        // A new PrefManager reads false, so the flag is stored rather than kept in one instance.
        assertFalse(new PrefManager(RuntimeEnvironment.getApplication()).isFirstTimeLaunch());
    }

    /** Logs in as the seed driver with password, the loading dialog showing until the answer. */
    static LoginSignupActivity logIn(String password) throws InterruptedException {
        // This phone belongs to the user seeded in SeromaApi, whose password is seroma123.
        LoginSignupActivity login = Robolectric.buildActivity(LoginSignupActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText("0712345678");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        // The dialog is up right after the click, so the answer arrives later; waitFor blocks
        // until the dialog closes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return login;
    }

    @Test
    public void rightLoginStoresDriverAndOpensHome() throws InterruptedException {
        LoginSignupActivity login = logIn("seroma123");
        SharedPreferences prefs = login.getSharedPreferences(ScannerActivity.MY_PREFS_NAME, 0);
        assertEquals("1", prefs.getString("seroma_user_id", null));
        assertEquals("Amina Driver", prefs.getString("seroma_name", null));
        assertEquals(HomePageActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws InterruptedException {
        LoginSignupActivity login = logIn("wrong");
        // This is the message of SeromaApi's failed login row.
        assertEquals("Wrong phone number or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // The empty default makes this pass only when no user id was saved.
        assertEquals("", login.getSharedPreferences(ScannerActivity.MY_PREFS_NAME, 0).getString("seroma_user_id", ""));
    }
}
