// Stand-in for the yzq zxing library's CaptureActivityHandler: decodes frames with zxing core
// (MultiFormatReader over an RGBLuminanceSource/HybridBinarizer); after a hit decoding pauses until
// restartPreviewAndDecode().
package com.yzq.zxinglibrary.android;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public final class CaptureActivityHandler extends Handler {
    private final CaptureActivity mActivity;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private boolean mDecoding = true;

    CaptureActivityHandler(CaptureActivity activity) {
        // Decoding runs on the main thread in this stub, whereas the library's handler sends
        // camera frames to a separate decode thread.
        super(Looper.getMainLooper());
        mActivity = activity;
    }

    public void restartPreviewAndDecode() {
        mDecoding = true;
    }

    void decode(Bitmap frame) {
        if (!mDecoding) {
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Result result;
        try {
            result = mReader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (NotFoundException e) {
            return; // no code in this frame: keep decoding
        } finally {
            mReader.reset();
        }
        mDecoding = false;
        mActivity.handleDecode(result);
    }
}
