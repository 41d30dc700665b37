/*
 * Saves a signed-up user with a QR code, a valid flag and an expiry, opens MainTabActivity and
 * taps the QR icon to show QRCodeDialog. The dialog's bitmap is read back with the ZXing QR reader
 * to prove it encodes the saved string. Its expiry label is compared with the format of
 * Global.getExpiredLabel, and the close icon dismisses the dialog. A second test calls
 * getExpiredLabel directly with offsets from the current time.
 */
package com.privilia.healthworks.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.privilia.healthworks.R;
import com.privilia.healthworks.StandIn;
import com.privilia.healthworks.activity.MainTabActivity;
import com.privilia.healthworks.model.User;
import com.privilia.healthworks.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The QR pass of the saved code, its expiry label and its close icon. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeDialogTest {

    @Test
    public void passShowsTheSavedCodeAndItsExpiryAndCloses() throws Exception {
        User user = StandIn.signedUpUser();
        user.setQrCode("PASS-U1001-7f3a");
        user.setValid(true);
        // The expiry is 2 days, 2 hours and 30 seconds ahead. The extra 30 s has no whole minute
        // in it, so the label reads "2 days 2 hrs" with no minutes part.
        user.setExpireAt(System.currentTimeMillis() + 2 * 24 * 3600 * 1000L + 2 * 3600 * 1000L + 30_000);
        // The user is saved before MainTabActivity is built so the dialog can show the saved code
        // and expiry.
        user.save();
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        activity.findViewById(R.id.iv_qr_code).performClick();
        QRCodeDialog dialog = (QRCodeDialog) ShadowDialog.getLatestDialog();

        Bitmap code = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are passed to ZXing as a luminance source and binarized, so the
        // test checks the encoded text rather than the image bytes.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals("PASS-U1001-7f3a", new QRCodeReader().decode(image).getText());
        assertEquals("Expires in 2 days 2 hrs", ((TextView) dialog.findViewById(R.id.tv_expires_in)).getText().toString());

        dialog.findViewById(R.id.iv_close).performClick();
        // The main looper is drained so queued dismissal work has run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void expiryLabelCountsWholeUnitsAndSaysExpiredAfterwards() {
        long now = System.currentTimeMillis();
        // 90,061,000 ms is 1 day (86,400 s) plus 1 hour (3,600 s) plus 1 minute (60 s) plus 1 s.
        // Each unit of 1 uses its singular name, and the leftover seconds are not shown.
        assertEquals("Expires in 1 day 1 hr 1 min", Global.getExpiredLabel(now + 90_061_000L + 20_000));
        // Units that are zero, here days and hours, are left out of the label.
        assertEquals("Expires in 5 min", Global.getExpiredLabel(now + 5 * 60_000L + 20_000));
        // Any time in the past gives "Expired". 30 s ahead holds no whole minute, so only the bare
        // prefix remains.
        assertEquals("Expired", Global.getExpiredLabel(now - 1000));
        assertEquals("Expires in", Global.getExpiredLabel(now + 30_000));
    }
}
