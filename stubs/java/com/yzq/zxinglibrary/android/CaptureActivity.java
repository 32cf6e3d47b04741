// Stand-in for the yzq zxing library's CaptureActivity: the camera is a device, so frames come in
// as Bitmaps through decodeFrame(); the decode handler reads them with zxing core and hands a hit
// to handleDecode(). Shows the app's activity_capture layout with its manual-entry text mAddMac.
package com.yzq.zxinglibrary.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.Result;
import com.veltato.pet.owner.R;

public class CaptureActivity extends AppCompatActivity {
    protected CaptureActivityHandler handler;
    protected InactivityTimer inactivityTimer;
    protected BeepManager beepManager;
    protected TextView mAddMac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        mAddMac = findViewById(R.id.mAddMac);
        handler = new CaptureActivityHandler(this);
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
    }

    public void setAddMacOnclickListener(View.OnClickListener listener) {
        mAddMac.setOnClickListener(listener);
    }

    /** A camera frame (or a picked image): decoded unless decoding is paused after a hit. */
    public void decodeFrame(Bitmap frame) {
        if (handler != null) {
            handler.decode(frame);
        }
    }

    /** Returns the decoded text to the caller as "codedContent". */
    public void handleDecode(Result rawResult) {
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        Intent intent = getIntent();
        intent.putExtra("codedContent", rawResult.getText());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        handler = null;
        inactivityTimer.shutdown();
        beepManager.close();
        super.onDestroy();
    }
}
