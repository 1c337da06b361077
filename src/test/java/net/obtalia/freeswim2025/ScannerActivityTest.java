/*
 * Robolectric tests for ScannerActivity that make their own preview frames. frame writes a ZXing
 * QR code into the luminance plane of an NV21 buffer, and scan builds the activity, fires its
 * surface callbacks and feeds frames to onPreviewFrame. One test checks blank and coded frames;
 * the other follows the main menu's camera permission request to the scanner and back to a student
 * card.
 */
package net.obtalia.freeswim2025;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    /** An NV21 preview frame of the camera's preview size, showing a QR code of text (or nothing). */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width*height luminance bytes followed by half as many chroma bytes, so a
        // 640x480 preview needs 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        // A null text gives an all-false matrix, which is a blank white frame; otherwise the
        // writer scales the code to the full preview size.
        BitMatrix code = text == null ? new BitMatrix(size.width, size.height)
                : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become 0 and light ones 255, row by row; with width 640, pixel (3,
                // 2) lands at byte 2*640+3 = 1283.
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    /** Scans as the host shows the screen: the surface is created, then the preview gives frames. */
    private static ScannerActivity scan(Intent intent, String... texts) throws Exception {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
        SurfaceView preview = (SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Calling surfaceCreated on the registered callbacks runs the activity's camera setup, as
        // a real surface appearing would.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = Camera.open();
        for (String text : texts) {
            scanner.onPreviewFrame(frame(camera, text), camera);
        }
        return scanner;
    }

    @Test
    public void frameWithQrCodeReturnsItsText() throws Exception {
        // A blank frame makes decode throw ReaderException, so the scanner stays open.
        assertFalse(scan(null, (String) null).isFinishing());

        ScannerActivity scanner = scan(null, null, "5930246");
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("5930246", shadowOf(scanner).getResultIntent().getStringExtra("QRCODE"));
    }

    @Test
    public void scanFromMainMenuAsksForCameraThenChecksTheCode() throws Exception {
        MainMenuActivity menu = MainMenuActivityTest.openMenu("c91d0e");
        menu.findViewById(R.id.scanview).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // The permission request shows up as a started activity and is taken off the queue, so the
        // next lookup finds the scanner.
        shadowOf(menu).getNextStartedActivityForResult(); // the host's permission screen

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is made on the application and the result is delivered by hand, as a user's
        // answer would be.
        menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scanIntent = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(ScannerActivity.class.getName(), scanIntent.getComponent().getClassName());

        ScannerActivity scanner = scan(scanIntent, "5930246");
        // The scanner's result goes back as the menu's activity result; the menu then checks the
        // code with the service and shows its card.
        shadowOf(menu).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        MainMenuActivityTest.assertCard(menu, "Tomas Lind", "Age: 14", "Hilltop High School", "Post Code: HT2 8LP");
    }
}
