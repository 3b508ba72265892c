/*
 * Base for the Robolectric tests. Before each test it starts a SeromaApi stub and points the
 * seroma.api property at it; LoginSignupActivity.api reads that property on every request. After
 * each test the stub is stopped. waitFor lets Volley's background answers reach the main thread,
 * and pickImage drives the cropper flow end to end with a generated image.
 */
package cert.my.seroma;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.SeromaApi;

/** Runs each test against a fresh stub API server, which the "seroma.api" setting points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    SeromaApi api;

    @Before
    public void startApi() throws IOException {
        // The address is read back from port() rather than assumed, since 0 is passed in.
        api = new SeromaApi(0);
        // Set before a test builds its activities; api() reads the property on every call rather
        // than caching it.
        System.setProperty("seroma.api", "http://127.0.0.1:" + api.port() + "/");
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** Runs the main looper, where the app's requests answer, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about ten seconds, before the final assert fails the test.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Volley delivers answers by posting to the main looper, which Robolectric runs only
            // when told to, so each round idles it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition that never held fails here.
        assertTrue(condition.getAsBoolean());
    }

    /** Taps image, which opens the cropper, picks a 4 x 3 red PNG there and hands the result back. */
    static void pickImage(Activity activity, View image) throws IOException {
        image.performClick();
        // Robolectric only records that the cropper was started, so the test builds the cropper
        // from that intent itself.
        Intent cropIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // The cropper asks for an image source, and the test answers that request with a file it
        // writes.
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        File png = new File(activity.getCacheDir(), "picked.png");
        // A 4 by 3 bitmap keeps the file tiny while still giving a real PNG that the cropper and
        // the decoder accept.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The cropper's own result code and intent are forwarded, so the activity's
        // onActivityResult sees what a real crop would return.
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }
}
