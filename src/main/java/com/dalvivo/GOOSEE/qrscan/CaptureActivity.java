package com.dalvivo.GOOSEE.qrscan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;

import java.util.EnumMap;
import java.util.Map;

/**
 * QRコードを読み取る。Started for result: asks the device's camera app for a picture
 * (ACTION_IMAGE_CAPTURE, whose thumbnail Bitmap comes back in the "data" extra), reads the QR code
 * in it and returns RESULT_OK with the code's text in the "scan_result" extra, or RESULT_CANCELED
 * when there is no camera app, the user cancels, or no QR code is found. It has no screen of its
 * own.
 */
public class CaptureActivity extends Activity {

    private static final String TAG = CaptureActivity.class.getSimpleName();
    private static final int CAMERA_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the camera app is already open and its result still comes back here.
        if (savedInstanceState == null) {
            openCamera();
        }
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            startActivityForResult(intent, CAMERA_CODE);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, e.getMessage());
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAMERA_CODE) {
            return;
        }
        String scanResult = null;
        if (resultCode == RESULT_OK && data != null) {
            Bitmap bitmap = data.getParcelableExtra("data");
            if (bitmap != null) {
                scanResult = decode(bitmap);
            }
        }
        if (scanResult == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            intent.putExtra("scan_result", scanResult);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * @return the text of the QR code in the picture, or null when none is found
     */
    private String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            LogUtil.i(TAG, "no QR code : " + e);
            return null;
        }
    }
}
