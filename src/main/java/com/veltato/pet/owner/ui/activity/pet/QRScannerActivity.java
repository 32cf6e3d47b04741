/*
 * Scans a QR code for a 15-character IMEI and returns it to the calling activity, with a popup for
 * typing the IMEI by hand instead. The isInputImei flag is shared between the popup and the decode
 * callback: while the popup is open, decoded frames are dropped, and cancelling clears the flag
 * and restarts decoding. Both the scan path and the manual path put the IMEI under the
 * "codedContent" extra, set RESULT_OK and finish. The activity registers itself with the
 * application on create and removes itself on destroy.
 */
package com.veltato.pet.owner.ui.activity.pet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.Result;
import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.basesevice.utils.EditTextHelper;
import com.fennovel.basesevice.utils.ToastUtil;
import com.fennovel.basesevice.view.ClearEditText;
import com.veltato.comm.popupwindow.CommonPopupWindow;
import com.veltato.comm.popupwindow.MyCommonPop;
import com.veltato.pet.owner.MainApplication;
import com.veltato.pet.owner.R;
import com.yzq.zxinglibrary.android.CaptureActivity;

public class QRScannerActivity extends CaptureActivity {

    private MyCommonPop mPopAddMac;
    private ClearEditText mEditMac;
    /**
     * True only while the manual-entry popup is shown; handleDecode returns early while it is set.
     */
    private boolean isInputImei = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.Companion.get().addActivity(this);

        initScanner();

        initMyCommPop();

        mAddMac.setText("手动输入设备上的IMEI添加");

        ImmersionBar.with(this)
                .statusBarColor(R.color.common_white)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true).init();

    }

    /**
     * 初始化扫描控件
     */
    private void initScanner() {
        setAddMacOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //处理手动添加逻辑
                showPopAddMac();
            }
        });
    }

    /**
     * 初始化手动输入框
     */
    private void initMyCommPop() {
        // The popup is anchored to a freshly inflated capture layout, and its views are only wired
        // up inside this onCreate callback, so mEditMac stays null until the popup content is
        // created.
        mPopAddMac = new MyCommonPop(this, getLayout(R.layout.activity_capture), R.layout.comm_input_pop, true, new CommonPopupWindow.ViewInterface() {
            @Override
            public void onCreate(View contentView) {
                mEditMac = contentView.findViewById(R.id.clear_edit);
                mEditMac.setEditInputDigits(1);
                Button mmBtnCancel = contentView.findViewById(R.id.btn_cancel);
                Button mBtnConfirm = contentView.findViewById(com.fennovel.basesevice.R.id.btn_confirm);
                mBtnConfirm.setText(R.string.str_add);

                mmBtnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the flag before restarting decoding lets the next decoded frame
                        // reach handleDecode again.
                        isInputImei = false;
                        mPopAddMac.dismiss();
                        if (null != handler) {
                            handler.restartPreviewAndDecode();
                        }
                    }
                });
                mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String imei = mEditMac.getText().toString().trim();
                        // 长度校验
                        if (TextUtils.isEmpty(imei) || imei.length() != 15) {
                            Toast.makeText(QRScannerActivity.this, R.string.str_input_imei_error, Toast.LENGTH_SHORT).show();
                        } else {
                            // 隐藏手输入界面
                            mPopAddMac.dismiss();

                            Intent intent = new Intent();
                            intent.putExtra("codedContent", imei);
                            // Only the manual path sets isCheck to false; the scan path adds no
                            // isCheck extra.
                            intent.putExtra("isCheck", false);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取一个指定资源layout文件指定的最外层视图
     * Inflate a new view hierarchy from the specified xml resource.
     *
     * @param resourceId ID for an XML layout resource to load (e.g.,
     *                   <code>R.layout.main_page</code>)
     * @return The root View of the inflated XML file.
     */
    public View getLayout(int resourceId) {
        // Inflating with a null parent means the root view's layout parameters from the XML are
        // not applied.
        return ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resourceId, null);
    }

    /**
     * 弹出手动添加框
     */
    private void showPopAddMac() {
        // The flag is set before the popup appears, so frames decoded during typing are ignored.
        isInputImei = true;
        mPopAddMac.showAtCenter();
        EditTextHelper.requestOnClick(mEditMac);
    }

    /**
     * 回调结果
     */
    @Override
    public void handleDecode(Result obj) {
        if (isInputImei) {
            return;
        }
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        String result = obj.getText();
        // A result shorter than 15 characters shows a toast and restarts decoding after 2000 ms;
        // handler is checked again inside the runnable because it may be null by the time the
        // runnable runs.
        if (result.length() < 15) {
            ToastUtil.showToast(this, "请扫描正确的二维码");
            if(null != handler){
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != handler) {
                            handler.restartPreviewAndDecode();
                        }
                    }
                }, 2000);
            }
            return;
        }
        // Longer results keep only their last 15 characters; for example, a 20-character string
        // keeps characters 5 through 19.
        if (result.length() > 15) {
            result = result.substring(result.length() - 15);
        }

        // 回传二维码结果
        Intent intent = getIntent();
        intent.putExtra("codedContent", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.Companion.get().removeActivity(this);
    }

}
