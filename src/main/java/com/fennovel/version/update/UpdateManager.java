package com.fennovel.version.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apk更新类
 * */
public class UpdateManager {
    private static final String TAG = "version";
    private Context mContext;
    private Dialog mDialog;                              //升级对话框,
    private Dialog mProDialog;                           //下载对话框
    private TextView mLoadPercent;                       //下载百分比
    private ProgressBar mDownloadPer;                    //下载条

    /**
     * Called from the notice dialog's back-key handler on the second back press within one second,
     * and handed that dialog.
     */
    public ICallBack mICallBack;                         //双击退出主界面的接口
    private ICloseDialoger mICloseDialoger;

    private boolean mIsUpdateVersion = false;            //是否升级
    private boolean mIsShowToast = false;                //是否弹出Toast
    /**
     * Set by the first back press on a non-forced prompt and cleared one second later by a delayed
     * runnable, so a second press inside that window counts as a double press.
     */
    private boolean flag = false;
    private Handler handler = new Handler();
    /**
     * Installed versionCode, filled in by isUpdate; it stays 0 if the package lookup fails, so any
     * positive server code then looks newer.
     */
    private int mLocalVersion;                           //版本号
    /**
     * Compared with 1 in both showNoticeDialog and its back-key handler; 1 means the prompt offers
     * only the update button and ignores back.
     */
    private int mUpgradeldentity;                        //是否强制升级

    private String mVersionNo;                           //版本名称
    private String mVersionCode;
    private String mVersionName;                         //最新版本名称
    private String mContent;                             //更新内容
    private String mCreationTime;                        //更新时间
    private String mVersionUrl;                         //新版本下载路径
    private String mFileName;                          //文件名称
    /**
     * Version code read from UpdateShare in isUpdate; a server code equal to it is not prompted
     * automatically, though a manual check can still prompt.
     */
    private int mIgnoreVersionCode;

    /**
     * Id returned by DownloadManager.enqueue, used both by the progress poll and by the cancel
     * button to remove the download.
     */
    private long mDownloadId;                 //下载id
    private DownloadManager mManager;
    private DownloadChangeObserver downloadObserver;
    private DownloadCompleteReceiver mCompleteReceiver;

    /**
     * Message codes handled by downLoadHandler; HANDLE_DOWNLOAD carries bytes so far in arg1 and
     * total bytes in arg2.
     */
    public static final int HANDLE_DOWNLOAD = 11;
    public static final int HANDLE_NETWORK_ERROR = 12;
    public static final int HANDLE_LATEST_VERSION = 13;
    public static final int SHOW_DIALOG = 14;
    private InstallListener mInstall;

    public static final String DOWNLOAD_FOLDER_NAME = Environment.DIRECTORY_DOWNLOADS; // setDestinationInExternalPublicDir takes only a standard folder
    /**
     * Created anew by each DownloadChangeObserver and shut down by dismissDialog, which is what
     * ends the progress poll.
     */
    private ScheduledExecutorService scheduledExecutorService;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    public UpdateManager(Context context, boolean isShowToast) {
        this.mContext = context;
        this.mIsShowToast = isShowToast;
    }

    /**
     * Use this constructor when a loading dialog should be closed as soon as the version request
     * finishes or fails.
     */
    public UpdateManager(Context context, ICloseDialoger mICloseDialoger) {
        this.mContext = context;
        this.mICloseDialoger = mICloseDialoger;
    }


    /**
     * @param mICloseDialoger
     * listener:关闭 loading Dialog
     */
    public void setStopDialog(ICloseDialoger mICloseDialoger) {
        this.mICloseDialoger = mICloseDialoger;
    }

    /**
     * @param mICallBack
     * listener:更新界面关闭直接退出app
     */
    public void setCallBack(ICallBack mICallBack) {
        this.mICallBack = mICallBack;
    }

    /**
     * @param mUrl
     * @param pMode
     * @param installListener
     * 检测是否更新 mUrl接口地址 pMode 1.手动检测更新
     */
    public void checkUpdat(String mUrl, final int pMode, InstallListener installListener) {
        // The listener is kept so initApkData can pass it to the completion receiver later.
        mInstall = installListener;
        final String url = mUrl;

        final OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder().url(url).build();
        Call call = okHttpClient.newCall(request);
        // Both callbacks run on an OkHttp worker thread, so every toast and dialog is posted
        // through downLoadHandler instead of touching views here.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mICloseDialoger != null) mICloseDialoger.closeDialog();
                Log.d(TAG, "onErrorResponse: " + e.toString());
                // Only a manual check (pMode 1) reports network failure; automatic checks fail
                // silently.
                if (pMode == 1) {
                    downLoadHandler.sendEmptyMessage(HANDLE_NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (body == null) {
                    return;
                }

                // The loading dialog is closed before parsing, so it goes away whether or not the
                // JSON is valid.
                if (mICloseDialoger != null) mICloseDialoger.closeDialog();
                Log.e("UpdateManager","--response--: "+body.toString());
                try {
                    JSONObject object = new JSONObject(body);
                    int code = object.getInt("code");

                    // Code 0 means an update record is present; all its fields are copied into
                    // instance state that showNoticeDialog and startDownload read later.
                    if (code == 0) {
                        JSONObject data = object.getJSONObject("data");
                        mVersionName = data.getString("appName");
                        mCreationTime = data.getString("creationDate");
                        mContent = data.getString("newContent");
                        mFileName = data.getString("fileName");
                        mVersionNo = data.getString("versionNo");
                        mVersionCode = data.getString("versionCode");
                        mVersionUrl = data.getString("downUrl");
                        mUpgradeldentity = data.getInt("upgradeIdentity");
                        Log.e("UpdateManager","--mVersionUrl--: "+mVersionUrl);
                    } else if (code == 1003 && mIsShowToast) {//当前已是最新版本
                        downLoadHandler.sendEmptyMessage(HANDLE_LATEST_VERSION);
                    }

                    String localVersionName = null;
                    try {
                        PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                        // Holds the package name, not a version name; isUpdate uses it to look up
                        // the installed versionCode.
                        localVersionName = packageInfo.packageName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Runs for any response code. If no record was ever parsed, isUpdate returns
                    // its last stored result; the finishing check avoids showing a dialog on an
                    // Activity that is closing.
                    if (isUpdate(localVersionName, pMode) && !((Activity) mContext).isFinishing()) {
                        Message msg = new Message();
                        msg.what = SHOW_DIALOG;
                        msg.obj = pMode;
                        downLoadHandler.sendMessage(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body is reported like a network error, again only for manual
                    // checks.
                    if (pMode == 1) {
                        downLoadHandler.sendEmptyMessage(HANDLE_NETWORK_ERROR);
                    }
                }
            }
        });
    }

    /**
     * handler更新
     */
    public Handler downLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (HANDLE_DOWNLOAD == msg.what) {
                // arg1 or arg2 is -1 when the download row was not found and the total can be
                // unknown early on, so those ticks are skipped rather than dividing by zero.
                if (msg.arg1 < 0 || msg.arg2 <= 0) return;
                // Example: 512 of 2048 bytes gives 0.25, shown as 25 on the bar and "25%"; at 2048
                // of 2048 the ratio is exactly 1 and the dialog closes.
                float percent = (float) msg.arg1 / msg.arg2;
                mDownloadPer.setProgress((int) (percent * 100));
                mLoadPercent.setText(((int) (percent * 100)) + "" + "%");
                if (percent == 1) {
                    // Closing here also unregisters the observer and shuts down the poll, so no
                    // further progress messages are sent.
                    dismissDialog();
                }
            } else if (HANDLE_NETWORK_ERROR == msg.what) {
                Toast.makeText(mContext, R.string.version_operation_failed, Toast.LENGTH_SHORT).show();
            } else if (HANDLE_LATEST_VERSION == msg.what) {//当前版本是最新版本
                Toast.makeText(mContext, R.string.latest_version, Toast.LENGTH_SHORT).show();
            } else if (SHOW_DIALOG == msg.what) {
                showNoticeDialog((int) msg.arg1, mUpgradeldentity);
            }
        }
    };

    /**
     * @param localVersionName 包名
     * @param mode 1.手动检测更新
     * @return 是否更新
     * 判断是最新版本/新版本是否需要升级
     */
    protected boolean isUpdate(String localVersionName, int mode) {
        // Without a parsed record there is nothing to compare, so the previous decision is
        // returned unchanged (false on a fresh manager).
        if (mVersionCode == null) {
            return mIsUpdateVersion;
        }

        // A non-numeric versionCode from the server throws here; it is not caught in this method.
        int newVersionCode = Integer.parseInt(mVersionCode);
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(localVersionName, 0);
            mLocalVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mIgnoreVersionCode = UpdateShare.getInstance(mContext).getVersionCode();
        // Example: server 12, installed 10, ignored 0 gives true. Server 12, installed 10, ignored
        // 12 gives false for an automatic check but true for a manual one via the branch below.
        if (newVersionCode > mLocalVersion && newVersionCode != mIgnoreVersionCode) { //服务版本>本地版本&& !=忽略版本
            mIsUpdateVersion = true;
        } else {//手动
            if (mode == 1) {
                // With installed 12 and server 12, a manual check shows the latest-version toast
                // only when toasts are enabled; otherwise neither branch runs and the earlier
                // value of mIsUpdateVersion is returned.
                if (mLocalVersion >= newVersionCode && mIsShowToast) {//本地版本>=服务版本
                    mIsUpdateVersion = false;
                    downLoadHandler.sendEmptyMessage(HANDLE_LATEST_VERSION);
                } else if (mLocalVersion < newVersionCode) {
                    mIsUpdateVersion = true;
                }
            } else {//自动
                mIsUpdateVersion = false;
            }
        }
        return mIsUpdateVersion;
    }


    /**
     * @param mode 检测模式
     * @param upgradeIndenty 1.强制更新，其他.非强制更新
     * 弹出确认框，有强制更新和条件更新 (app版本更新)
     * (1).强制更新：确定//下载APK
     * (2).条件更新：取消//确认//下载
     */
    protected void showNoticeDialog(int mode, int upgradeIndenty) {
        // Both the two-button row and the single update button come from one layout; the upgrade
        // flag chooses which is visible.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.version_update_dialog, null);
        Button mBUpdate = (Button) view.findViewById(R.id.version_update_id_ok);             //确定
        Button mBNotUpdate = (Button) view.findViewById(R.id.version_update_id_cancel);      //取消
        TextView mContentView = (TextView) view.findViewById(R.id.version_update_content);   //内容
        TextView mVersion = (TextView) view.findViewById(R.id.version);                      //版本、时间
        Button updateBtn = (Button) view.findViewById(R.id.version_update_btn);              //确定
        LinearLayout buttomLine1 = (LinearLayout) view.findViewById(R.id.line_part_1);       //底部按钮

        // A forced update (1) hides the cancel row so the only way forward is the update button.
        if (upgradeIndenty == 1) {
            buttomLine1.setVisibility(View.GONE);
            updateBtn.setVisibility(View.VISIBLE);
        } else {
            buttomLine1.setVisibility(View.VISIBLE);
            updateBtn.setVisibility(View.GONE);
        }

        mDialog = new AlertDialog.Builder(mContext).create();

        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is swallowed on a forced prompt. Otherwise, with a callback set, the first
                // press arms the one-second flag and is consumed, and a second press within that
                // second calls the callback. Without a callback, back falls through and dismisses
                // the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {//4
                    // Checks the field, not the method's parameter, so the value from the latest
                    // server response decides.
                    if (mUpgradeldentity == 1) {
                        return true;
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flag = false;
                            }
                        }, 1000);
                        if (mICallBack != null) {
                            if (flag) {
                                mICallBack.callBack(mDialog);
                            }
                            flag = true;
                            return true;
                        } else {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            }
        });

        mDialog.show();
        // The custom view is set after show(), because AlertDialog installs its own layout when
        // first shown and would replace content set earlier.
        mDialog.getWindow().setContentView(view);
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        // Example: 270 dp at density 3.0 gives 810 px; the transparent background lets the
        // layout's own shape show at that width.
        int width = dip2px(mContext, 270);
        params.width = width;
        mDialog.getWindow().setAttributes(params);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setCanceledOnTouchOutside(false);
        if (mVersionNo != null && mCreationTime != null) {
            mVersion.setText(mContext.getString(R.string.app_version, mVersionNo, mCreationTime));
        }

        if (mContent != null) {
            // Update notes are treated as HTML markup, so tags in the server text are rendered
            // instead of shown literally.
            mContentView.setText(Html.fromHtml(mContent));
        }

        mBUpdate.setOnClickListener(new View.OnClickListener() {//更新
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                toDownloadService();
            }
        });

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                toDownloadService();
            }
        });

        mBNotUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * 打开下载服务
     */
    private void toDownloadService() {
        // The progress dialog is skipped for a finishing Activity, but the download is still
        // started.
        if (!((Activity) mContext).isFinishing()) {
            showDownLoadDialog();
        }
        initApkData();
    }

    /**
     * 下载apk的loading
     */
    private void showDownLoadDialog() {
        LinearLayout downLoad = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.version_download_dialog, null);
        mDownloadPer = (ProgressBar) downLoad.findViewById(R.id.download_progress);
        mLoadPercent = (TextView) downLoad.findViewById(R.id.load_percent);
        // The hide control only closes the dialog, so the download carries on with its system
        // notification; the cancel control also removes the download first.
        TextView hiddenBg = (TextView) downLoad.findViewById(R.id.fill_hidden);
        TextView cancleBg = (TextView) downLoad.findViewById(R.id.fill_cancle);

        mProDialog = new AlertDialog.Builder(mContext).create();
        hiddenBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        cancleBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mManager != null) mManager.remove(mDownloadId);
                dismissDialog();
            }
        });

        mProDialog.show();
        mProDialog.getWindow().setContentView(downLoad);
        mProDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Called from the hide and cancel buttons and on reaching 100%; it stops the observer and the
     * poll before closing the dialog.
     */
    private void dismissDialog() {
        unregisterContentObserver();
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        if (mProDialog.isShowing()) {
            mProDialog.dismiss();
        }
    }

    /**
     * Turns the first change notification for the downloads provider into a fixed-rate poll,
     * because change notifications alone carry no byte counts.
     */
    private class DownloadChangeObserver extends ContentObserver {
        private boolean mPolling;

        public DownloadChangeObserver() {
            // Passing downLoadHandler makes onChange run on that handler's thread.
            super(downLoadHandler);
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }

        @Override
        public void onChange(boolean selfChange) {
            // mPolling stops repeated notifications from scheduling more tasks, and the shutdown
            // check avoids scheduling on an executor that dismissDialog already stopped, which
            // would be rejected.
            if (!mPolling && !scheduledExecutorService.isShutdown()) {
                mPolling = true;
                // Polls immediately and then every 2 seconds until the executor is shut down.
                scheduledExecutorService.scheduleAtFixedRate(progressRunnable, 0, 2, TimeUnit.SECONDS);
            }
        }
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the executor thread and only forwards the counts; the handler does the UI
            // update.
            int[] bytesAndStatus = getBytesAndStatus(mDownloadId);
            downLoadHandler.sendMessage(downLoadHandler.obtainMessage(HANDLE_DOWNLOAD, bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]));
        }
    };

    public String getApkName() {
        // Used as the title of the download and its system notification.
        return mContext.getString(R.string.app_name);
    }

    private void initApkData() {
        if (mVersionUrl == null) return;
        // The completion receiver is registered before either branch, so it is also registered
        // when the URL is opened in a viewer instead.
        mCompleteReceiver = new DownloadCompleteReceiver();
        mCompleteReceiver.setInstall(mInstall);
        mContext.registerReceiver(mCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // When the system download provider is disabled, the URL goes to whatever app handles
        // ACTION_VIEW; NEW_TASK lets this start from a non-Activity context.
        if (!isDownloadManagerAvailable(mContext)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(mVersionUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(content_url);
            mContext.startActivity(intent);
        } else {
            startDownload();
        }
    }

    private void registerContentObserver() {
        if (downloadObserver != null) {
            // Watches the app's own rows in the downloads provider; the false argument means
            // changes to descendant URIs are not reported.
            mContext.getContentResolver().registerContentObserver(
                    Uri.parse("content://downloads/my_downloads"), false, downloadObserver);
        }
    }

    private void unregisterContentObserver() {
        if (downloadObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(downloadObserver);
        }
    }

    private void startDownload() {
        // Ensures the public Downloads folder exists before DownloadManager is told to write into
        // it.
        File folder = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME);
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdirs();
        }
        mManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // The observer is created and registered before enqueue so the first change for the new
        // download is not missed.
        downloadObserver = new DownloadChangeObserver();
        registerContentObserver();
        DownloadManager.Request down = new DownloadManager.Request(Uri.parse(mVersionUrl));
        down.setMimeType("application/vnd.android.package-archive");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            down.allowScanningByMediaScanner();
        }
        // Writes to Downloads under the file name from the server response.
        down.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME, mFileName);
        down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        down.setVisibleInDownloadsUi(true);
        down.setTitle(getApkName());
        mDownloadId = mManager.enqueue(down);
    }

    public boolean isDownloadManagerAvailable(Context context) {
        try {
            // Reads the enabled state of the system download provider package; any failure, such
            // as the package not existing, is treated as unavailable.
            int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                // Only the default or enabled state counts as available; any of the three disabled
                // states returns false.
                if (state != context.getPackageManager().COMPONENT_ENABLED_STATE_DISABLED_USER
                        && state != context.getPackageManager().COMPONENT_ENABLED_STATE_DISABLED
                        && state != context.getPackageManager().COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @param downloadid
     * @return 0下载的数量索引，1总数量的索引，2下载的状态
     */
    private int[] getBytesAndStatus(long downloadid) {
        // Defaults are -1 bytes so far, -1 total and status 0, returned as-is when the cursor is
        // null or has no row for this id; the cursor is closed in every case.
        int[] bytesAndStatus = new int[] { -1, -1, 0 };
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadid);
        Cursor c = null;
        try {
            c = mManager.query(query);
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    /**
     * dip转化为px
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncation rounds to the nearest pixel; for example 270 dp at density
        // 1.5 gives 405.5, which becomes 405.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public interface ICallBack {
        void callBack(Dialog dialog);
    }

    public interface InstallListener {
        /**
         * Handed to the download completion receiver through setInstall in initApkData.
         */
        void install(Context context, String downFilePath);
    }

}
