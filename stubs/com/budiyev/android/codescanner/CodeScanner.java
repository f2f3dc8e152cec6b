// Stand-in for the code-scanner library's CodeScanner (not served by a Maven registry), called
// members only: startPreview() opens the camera (android.hardware.Camera) and decodes each preview
// picture (NV21; its luminance plane) with zxing, on a thread of its own, for the formats asked
// for; a code goes to the decode callback, a camera failure to the error callback. Focus and flash
// settings are kept only.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CodeScanner {
    private final MultiFormatReader reader = new MultiFormatReader();
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private ScanMode scanMode = ScanMode.SINGLE;
    private DecodeCallback decodeCallback;
    private ErrorCallback errorCallback;
    private Camera camera;

    public CodeScanner(Context context, CodeScannerView view) {
    }

    public void setFormats(List<BarcodeFormat> formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
    }

    public void setAutoFocusMode(AutoFocusMode mode) {
    }

    public void setAutoFocusInterval(long interval) {
    }

    public void setAutoFocusEnabled(boolean enabled) {
    }

    public void setTouchFocusEnabled(boolean enabled) {
    }

    public void setFlashEnabled(boolean enabled) {
    }

    public void setScanMode(ScanMode mode) {
        scanMode = mode;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    public void setErrorCallback(ErrorCallback callback) {
        errorCallback = callback;
    }

    public boolean isPreviewActive() {
        return camera != null;
    }

    public void startPreview() {
        if (camera != null) return;
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getPreviewSize() == null) {
                parameters.setPreviewSize(640, 480);
                camera.setParameters(parameters);
            }
            Camera.Size size = parameters.getPreviewSize();
            camera.setPreviewCallback((data, c) -> decoder.execute(() -> decode(data, size.width, size.height)));
            camera.startPreview();
        } catch (RuntimeException e) {
            camera = null;
            if (errorCallback != null) errorCallback.onError(e);
        }
    }

    public void stopPreview() {
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public void releaseResources() {
        stopPreview();
        decoder.shutdown();
    }

    private void decode(byte[] nv21, int width, int height) {
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false))));
        } catch (ReaderException | IllegalArgumentException e) {
            return;
        } finally {
            reader.reset();
        }
        if (scanMode == ScanMode.SINGLE) stopPreview();
        if (decodeCallback != null) decodeCallback.onDecoded(result);
    }
}
