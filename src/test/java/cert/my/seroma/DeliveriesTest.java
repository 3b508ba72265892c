/*
 * Tests the delivery list and the screens it leads to against the stub server. Each test stores
 * user id 1, opens HomePageActivity and waits until its two deliveries show. Helpers tap a row to
 * get its dialog, type a PIN, draw on a signature pad or open the document scanner. The tests then
 * check toasts, fragment changes, list counts and the files the stub saved. Several tests stop the
 * stub partway through to exercise the network-error path.
 */
package cert.my.seroma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fragment.SignitureFragment;
import fragment.SignitureSupplierFragment;

public class DeliveriesTest extends AppTest {
    ActivityController<HomePageActivity> controller;
    HomePageActivity home;
    RecyclerView list;

    @Before
    public void openHome() throws InterruptedException {
        // Written before the activity is built, because onCreate reads the user id only once.
        RuntimeEnvironment.getApplication().getSharedPreferences(ScannerActivity.MY_PREFS_NAME, 0).edit()
                .putString("seroma_user_id", "1").commit();
        // setup runs through onResume, which sends the first getdeliveries request.
        controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        home = controller.get();
        list = home.findViewById(R.id.recyclerView);
        // The tests below rely on the stub's two deliveries: position 0 is the delivery with id 1,
        // and position 1 the one with id 2.
        waitFor(() -> list.getChildCount() == 2);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps a delivery of the list and returns its dialog. */
    Dialog open(int position) {
        // Works only for rows that are laid out, which both rows are once openHome returns.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Taking the latest dialog assumes the click opened one synchronously.
        return ShadowDialog.getLatestDialog();
    }

    /** Enters pin in the PIN dialog and taps OK. */
    void enterPin(String pin) {
        // The PIN dialog is taken to be the most recent dialog, so call this right after the
        // button that opens it.
        Dialog pinDialog = ShadowDialog.getLatestDialog();
        ((EditText) pinDialog.findViewById(R.id.pinNumberEdit)).setText(pin);
        pinDialog.findViewById(R.id.okBtn).performClick();
        // Idling lets any fragment transaction committed by OK run before the test looks at
        // framelayout.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs on the pad of the fragment in framelayout and submits it. */
    void signAndSubmit(Fragment fragment) {
        View pad = fragment.getView().findViewById(R.id.signature_pad);
        // Down, move and up events at distinct points give the pad a stroke, so isEmpty becomes
        // false.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 90, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 120, 30, 0));
        fragment.getView().findViewById(R.id.submit).performClick();
    }

    Fragment framed() {
        // Null while no signature fragment is shown.
        return home.getSupportFragmentManager().findFragmentById(R.id.framelayout);
    }

    /**
     * Must match, character for character, the toast text in the app's error listeners.
     */
    static final String NETWORK_ERROR = "Slow or No internet Connection, Please check and Try again";
    Spinner spinner;

    /** Opens the document upload of delivery 1 from its dialog and waits for the types. */
    ScannerActivity openScanner(int types) throws InterruptedException {
        // The galleryBtn in delivery 1's dialog starts ScannerActivity; the started intent is
        // replayed into a built activity so its extras carry over.
        open(0).findViewById(R.id.galleryBtn).performClick();
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        spinner = scanner.findViewById(R.id.payitemspinner);
        // 3 is the placeholder plus the two types from the stub; 0 is what the server-down test
        // waits for.
        waitFor(() -> spinner.getCount() == types);
        return scanner;
    }

    @Test
    public void listShowsTheDriversDeliveries() {
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Cement", text(first.findViewById(R.id.title)));
        // In the stub's data this delivery starts with 0 of its 2 trips picked.
        assertEquals("0 / 2", text(first.findViewById(R.id.cart_badge)));
    }

    @Test
    public void dialogCountsAndLabelFollowNumstatus() {
        Dialog dialog = open(0);
        assertEquals("0 / 2", text(dialog.findViewById(R.id.cart_badge)));
        assertEquals("0 / 2", text(dialog.findViewById(R.id.cart_badgedel)));
        assertEquals("Make a Delivery", text(dialog.findViewById(R.id.ctextre)));
        dialog.findViewById(R.id.closeSBtn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void getProductsWithAllTripsPickedOnlyToasts() {
        Dialog dialog = open(1);
        // Every trip of delivery 2 is already picked, so the button only toasts; the latest dialog
        // is still this one, which shows no PIN dialog opened.
        dialog.findViewById(R.id.GetProducts).performClick();
        assertEquals("You have already Picked all the desired trips.", ShadowToast.getTextOfLatestToast());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPinClearsTheFieldAndToasts() {
        open(0).findViewById(R.id.GetProducts).performClick();
        // The stub does not accept 4320 here, unlike 4321 in the next test.
        enterPin("4320");
        assertEquals("", text(ShadowDialog.getLatestDialog().findViewById(R.id.pinNumberEdit)));
        assertEquals("Invalid Code provided", ShadowToast.getTextOfLatestToast());
        // A wrong PIN must not open a signature fragment.
        assertEquals(null, framed());
    }

    @Test
    public void supplierSignatureRaisesThePickedCount() throws InterruptedException {
        open(0).findViewById(R.id.GetProducts).performClick();
        enterPin("4321");
        Fragment fragment = framed();
        assertEquals(SignitureSupplierFragment.class, fragment.getClass());
        // An empty pad only toasts; the real stroke follows.
        fragment.getView().findViewById(R.id.submit).performClick();
        assertEquals("Please sign before submitting", ShadowToast.getTextOfLatestToast());
        signAndSubmit(fragment);
        // The upload's callback reloads the list, so the badge reading 1 / 2 shows that both the
        // upload and the refresh finished.
        waitFor(() -> text(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cart_badge)).equals("1 / 2"));
        // Checks the stub's own record, not only the screen.
        assertEquals("1", api.deliveries.get(0).get("pickedtrips"));
        assertEquals(null, framed());
        // The uploads folder holds just this one file, so its first entry is the signature just
        // sent.
        assertTrue(api.uploads.toFile().list()[0].matches("Sign_1_\\d+\\.png"));
    }

    @Test
    public void receiverSignatureRaisesTheDeliveredCount() throws InterruptedException {
        open(0).findViewById(R.id.cameraBtn).performClick();
        enterPin("1234");
        assertEquals(SignitureFragment.class, framed().getClass());
        signAndSubmit(framed());
        // The dialog is reopened on each round so that it reflects the reloaded list.
        waitFor(() -> text(open(0).findViewById(R.id.cart_badgedel)).equals("1 / 2"));
        assertEquals("Attach Proof Photos", text(ShadowDialog.getLatestDialog().findViewById(R.id.ctextre)));
    }

    @Test
    public void callReceiverAsksForThePermissionThenCalls() {
        open(0).findViewById(R.id.viewImageBtn).performClick();
        // The first tap only asks for CALL_PHONE, with request code 100, and places no call.
        assertEquals(100, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With the permission granted, the same button starts a call to the delivery's contact
        // number.
        open(0).findViewById(R.id.viewImageBtn).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+254712000111", call.getDataString());
    }

    @Test
    public void proofPhotoCompletesTheDelivery() throws InterruptedException, IOException {
        open(1).findViewById(R.id.cameraBtn).performClick();
        // For delivery 2 the camera button starts ImageActivity directly, passing the delivery id
        // as an extra.
        Intent proof = shadowOf(home).getNextStartedActivity();
        assertEquals("2", proof.getStringExtra("id"));
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, proof).setup().get();
        image.findViewById(R.id.save).performClick();
        assertEquals("Please attach a photo before saving", ShadowToast.getTextOfLatestToast());
        assertFalse(image.isFinishing());
        pickImage(image, image.findViewById(R.id.image));
        image.findViewById(R.id.save).performClick();
        // The screen finishes through onBackPressed once the server has answered.
        waitFor(image::isFinishing);
        assertTrue(api.uploads.toFile().list()[0].matches("Proof_2_\\d+\\.png"));
        // Pausing and resuming runs onResume, which fetches the list again; after the proof
        // upload, the stub's data hides the camera button for delivery 2.
        controller.pause().resume();
        waitFor(() -> open(1).findViewById(R.id.cameraBtn).getVisibility() == View.GONE);
    }

    @Test
    public void spinnerOffersServerTypesAfterThePlaceholder() throws InterruptedException {
        ScannerActivity scanner = openScanner(3);
        assertEquals("Tap to Select Document type", spinner.getItemAtPosition(0));
        assertEquals("Invoice", spinner.getItemAtPosition(2));
        assertEquals("Online", ((TextView) scanner.findViewById(R.id.st)).getText().toString());
        scanner.findViewById(R.id.save).performClick();
        assertEquals("Please select a document before submitting", ShadowToast.getTextOfLatestToast());
        // Position 1 is the first real type; choosing a type without a photo still gets a toast.
        spinner.setSelection(1);
        scanner.findViewById(R.id.save).performClick();
        assertEquals("Please attach a photo before submitting", ShadowToast.getTextOfLatestToast());
        // cardelivered toggles the name field: the first tap hides it, the second shows it again.
        scanner.findViewById(R.id.cardelivered).performClick();
        assertEquals(View.GONE, scanner.findViewById(R.id.name).getVisibility());
        scanner.findViewById(R.id.cardelivered).performClick();
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.name).getVisibility());
    }

    @Test
    public void pickedDocumentIsUploadedAndTheScreenCloses() throws Exception {
        ScannerActivity scanner = openScanner(3);
        pickImage(scanner, scanner.findViewById(R.id.passport));
        spinner.setSelection(1);
        scanner.findViewById(R.id.save).performClick();
        waitFor(scanner::isFinishing);
        File[] saved = api.uploads.toFile().listFiles();
        assertTrue(saved[0].getName().matches("Doc_1_1_\\d+\\.png"));
        // The stored bytes must equal photo1 run through the same encoding, so the upload arrives
        // byte for byte as encoded.
        assertArrayEquals(scanner.getFileDataFromDrawable(scanner.photo1), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void serverDownToastsAndCloses() throws InterruptedException {
        // Stopped before the scanner opens, so its type request fails; the scanner then toasts,
        // finishes and leaves the spinner empty.
        api.stop();
        ScannerActivity scanner = openScanner(0);
        waitFor(scanner::isFinishing);
        assertEquals(NETWORK_ERROR, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadErrorToastsAndStays() throws Exception {
        ScannerActivity scanner = openScanner(3);
        pickImage(scanner, scanner.findViewById(R.id.passport));
        spinner.setSelection(2);
        // Stopped after the types have loaded, so only the upload fails; here the screen stays
        // open for another try.
        api.stop();
        scanner.findViewById(R.id.save).performClick();
        waitFor(() -> NETWORK_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scanner.isFinishing());
    }
}
