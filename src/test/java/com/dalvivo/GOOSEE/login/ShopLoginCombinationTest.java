/*
 * Drives the shop-entry screen under Robolectric against the stub server. Each test reaches it
 * through drawer row 1 of the top screen, then enters a shop either by typing an ID or by feeding
 * a generated QR image through the capture flow. The public scan helper plays both the capture
 * screen and the camera, then routes the decoded result back to whichever activity asked for it,
 * so other tests reuse it. The success paths check the ID sent to shoplogin and stored under
 * projectId. The check test collects the message of each rejecting dialog.
 */
package com.dalvivo.GOOSEE.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Entering a shop by typed ID or scanned QR code, and the checks on both. */
@RunWith(RobolectricTestRunner.class)
public class ShopLoginCombinationTest {

    /**
     * Handle from Device.install, read after each action for the parameters the app last sent to a
     * given endpoint.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Device.install();
        // Both arguments are null here, where member tests pass a mail and a password.
        Device.used(null, null);
    }

    /** The drawer's "change shop" row of the entered shop's top screen. */
    private static Activity changeShop() {
        Activity top = Device.launch();
        ((ListView) top.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        // Drawer row 1 is clicked with a null view. The activity the top screen starts next must
        // be the shop-entry screen.
        Activity login = Device.next(top);
        assertTrue(login instanceof ShopLoginActivity);
        return login;
    }

    /** Plays the camera app: CaptureActivity gets a picture of a QR code holding text. */
    public static void scan(Activity from, String text) throws Exception {
        // Takes the for-result start that the QR button left on from and starts it as the capture
        // screen. The same intent is reused at the end to route the answer back, so this must be
        // read first.
        ShadowActivity.IntentForResult capture = shadowOf(from).getNextStartedActivityForResult();
        Activity reader = Device.start(capture.intent);
        // The capture screen must in turn ask for a picture with the image-capture action.
        Intent camera = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Encodes text as a 200 by 200 QR matrix and paints it pixel by pixel: a set bit at (x, y)
        // becomes opaque black 0xFF000000, a clear one opaque white 0xFFFFFFFF.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                picture.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // Returns the bitmap as the "data" extra of an OK camera result. The reader must finish
        // once it has decoded the picture.
        shadowOf(reader).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertTrue(reader.isFinishing());
        // Empties from's queue of plain starts, so a later read of that queue finds only what the
        // scan result leads to.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // CaptureActivity and the camera app are done with
        }
        // Hands the reader's result code and intent back to from as the answer to the original
        // capture request.
        shadowOf(from).receiveResult(capture.intent, shadowOf(reader).getResultCode(),
                shadowOf(reader).getResultIntent());
    }

    /**
     * Runs the app until an alert dialog is showing, dismisses it so the next check can raise a
     * fresh one, and returns its message as text. The isShowing condition keeps an earlier,
     * already dismissed dialog from being taken.
     */
    private static String message() {
        Device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void typedIdEntersShop() {
        Activity login = changeShop();
        ((EditText) login.findViewById(R.id.shop_id_Text)).setText(" Bakery02 ");
        // The padded, mixed-case input " Bakery02 " must arrive at shoplogin and in the projectId
        // preference as "bakery02".
        login.findViewById(R.id.union_loginBtn).performClick();
        assertTrue(Device.next(login) instanceof TopActivity);
        assertEquals("bakery02", server.lastParams("shoplogin").get("projectId"));
        assertEquals("bakery02", SPUtil.get(login, "projectId", ""));
    }

    @Test
    public void scannedQrEntersShop() throws Exception {
        Activity login = changeShop();
        login.findViewById(R.id.union_QrBtn).performClick();
        // A share-page link on the stub server carries the shop only as its psid parameter, and
        // scanning it alone must enter bakery02.
        scan(login, "http://127.0.0.1:" + server.port() + "/page/share/102?psid=bakery02");
        assertTrue(Device.next(login) instanceof TopActivity);
        assertEquals("bakery02", SPUtil.get(login, "projectId", ""));
    }

    /**
     * Types id, presses login and returns the resulting dialog's message. message waits for a
     * dialog, so only inputs that raise one are passed.
     */
    private static String typed(Activity login, String id) {
        ((EditText) login.findViewById(R.id.shop_id_Text)).setText(id);
        login.findViewById(R.id.union_loginBtn).performClick();
        return message();
    }

    /**
     * Same as typed but through the QR button and scan, returning the dialog raised by the scanned
     * text.
     */
    private static String scanned(Activity login, String qr) throws Exception {
        login.findViewById(R.id.union_QrBtn).performClick();
        scan(login, qr);
        return message();
    }

    @Test
    public void checksIdAndQr() throws Exception {
        // All rejections run on one screen in turn: an empty ID, the malformed "cafe-01", an ID
        // the server does not know, a shop answering with a maintenance text, a link without psid,
        // and a link whose psid is refused.
        Activity login = changeShop();
        assertEquals(login.getString(R.string.input_message_empty), typed(login, ""));
        assertEquals(login.getString(R.string.input_projectid_error), typed(login, "cafe-01"));
        assertEquals(login.getString(R.string.input_projectid_error), typed(login, "nosuch9"));
        // The unknown ID did reach shoplogin, so its error follows the server's answer.
        assertEquals("nosuch9", server.lastParams("shoplogin").get("projectId"));
        assertTrue(typed(login, "closed03").contains("The shop page is under maintenance."));
        assertEquals(login.getString(R.string.qr_error_message), scanned(login, "https://example.com/app?id=bakery02"));
        assertEquals(login.getString(R.string.qr_error_app_exist), scanned(login, "https://example.com/app?psid=00000000"));
        // After every rejection projectId still reads empty, so none of them stored a shop.
        assertEquals("", SPUtil.get(login, "projectId", ""));
    }
}
