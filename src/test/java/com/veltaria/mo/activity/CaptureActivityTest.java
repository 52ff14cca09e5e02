package com.veltaria.mo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veltaria.mo.AppRunner;
import com.veltaria.mo.utils.ShortCutUtils;

import moserver.MoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private static final int SIZE = 240;
    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() throws Exception {
        MoServer.start();
    }

    /** A camera preview frame (NV21: luminance plane, then chroma) showing this text as a QR code. */
    private static byte[] frame(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        byte[] data = new byte[SIZE * SIZE * 3 / 2];
        java.util.Arrays.fill(data, (byte) 128);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                data[y * SIZE + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return data;
    }

    private static Camera camera() {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(SIZE, SIZE);
        camera.setParameters(parameters);
        return camera;
    }

    private CaptureActivity scan(Intent intent, String text) throws Exception {
        CaptureActivity capture = (CaptureActivity) runner.launch(intent.setClass(AppRunner.app(), CaptureActivity.class));
        capture.onPreviewFrame(frame(text), camera());
        for (int i = 0; i < 40 && !capture.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return capture;
    }

    @Test
    public void webScanOpensTheScannedAddressInTheWebPage() throws Exception {
        CaptureActivity capture = scan(new Intent().putExtra("type", 1).putExtra("isShow", false),
                "http://www.app.example/h5/weather");
        assertTrue(capture.isFinishing());
        Intent page = shadowOf(capture).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.app.example/h5/weather", page.getStringExtra("url"));
        assertFalse(page.getBooleanExtra("isShow", true));
    }

    @Test
    public void aFrameWithoutACodeIsNotAResult() {
        assertEquals(null, CaptureActivity.decode(new byte[SIZE * SIZE * 3 / 2], SIZE, SIZE));
    }

    @Test
    public void aScannedSerialIsRefusedByTheLicenceServerAndLeadsBackToTheScanScreen() throws Exception {
        CaptureActivity capture = scan(new Intent(), "SERIAL-123");
        for (int i = 0; i < 40 && !capture.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(capture.isFinishing());
        Intent back = shadowOf(capture).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(2, back.getIntExtra("mode", 0));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("SERIAL-123"));
        assertFalse(ShortCutUtils.isActdZero(capture));
    }
}
