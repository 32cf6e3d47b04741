/*
 * Hosts one web page in a WebView and connects it to native features: sharing an image, closing,
 * locating the device, picking a photo, opening another page and launching a navigation app. The
 * start URL and an optional title come from the intent extras that the companion start functions
 * set. The start URL's host also decides which links stay inside the WebView. Page scripts call
 * JsToAndroid through the "android" object, and results go back by running page functions such as
 * getLocation.onSuccess and chooseImg.onSuccess, so the page must define them.
 */
package com.veltato.pet.owner.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.fennovel.basesevice.comm.BasePermissionConfig
import com.fennovel.basesevice.http.response.ResponseListener
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.utils.CommonUtils
import com.fennovel.basesevice.utils.FileUtil
import com.fennovel.basesevice.utils.LogUtil
import com.fennovel.basesevice.view.NavigationView
import com.fennovel.map.sdk.BaiduLocation
import com.fennovel.map.sdk.JMLatLng
import com.fennovel.map.sdk.Util
import com.fennovel.map.sdk.listener.ILocationListener
import com.veltato.comm.dialog.MyAlertDialog
import com.veltato.comm.popupwindow.CommBottmPop
import com.veltato.comm.popupwindow.CommonPopupWindow
import com.veltato.comm.popupwindow.MyCommonPop
import com.veltato.pet.owner.PermissionConfig
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.bean.MapAppEntity
import com.veltato.pet.owner.entitys.resp.UploadImgResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.adapter.NavigationAppAdapter
import com.veltato.pet.owner.utils.FileUtilK
import com.veltato.pet.owner.utils.GlobalData
import com.veltato.pet.owner.utils.MapUtil
import com.veltato.pet.owner.utils.PhotoUtils
import com.tbruyelle.rxpermissions.RxPermissions

import java.io.File

import kotlinx.android.synthetic.main.activity_web.*

import rx.functions.Action1

/**
 * Screen whose layout supplies nav_bar, mWebView and web_progress_bar. photoUri, mLatitude,
 * mLongitude and the location client are kept as fields so that callbacks arriving later can find
 * them.
 */
class WebActivity : BaseActivity() {
    /**
     * Current location client. getLocation stops it before making a new one and onDestroy stops
     * it, so at most one keeps reporting.
     */
    var location: BaiduLocation? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_web
    }

    override fun initNavigationBar(): NavigationView? {
        return nav_bar
    }

    override fun initStatusBar(view: View?) {
        ImmersionBar.with(this) //初始化
                .statusBarColor(R.color.common_white) //设置状态栏颜色
                .statusBarDarkFont(true)//设置亮黑色字体
                .fitsSystemWindows(true)
                .init()

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        // Optional fixed title. When it is empty the bar is hidden, so pages opened with the
        // one-argument start or by the page's newPage request show no bar.
        var webTitle = intent.getStringExtra("EXTRA_ACTIVITY1") ?: ""
        nav_bar.setNavTitle(webTitle)

        if (webTitle.isEmpty()) {
            nav_bar.visibility = View.GONE
        }

        // Caching is off, so every load fetches the page again. Wide viewport with overview mode
        // fits the page width to the screen, and zoom works by gesture with the on-screen buttons
        // hidden.
        mWebView.settings?.apply {
            //支持js交互
            javaScriptEnabled = true
            //缓存策略
            cacheMode = WebSettings.LOAD_NO_CACHE

            setUseWideViewPort(true)
            setLoadWithOverviewMode(true)

            //设置支持缩放
            setSupportZoom(true)
            setBuiltInZoomControls(true)
            setDisplayZoomControls(false) //隐藏原生的缩放控件

        }

        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                // A fixed title from the intent wins over the page's own title.
                nav_bar.setNavTitle(if (!TextUtils.isEmpty(webTitle)) webTitle else title)
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // The bar is shown on each progress step and hidden once a load reaches 100.
                val web_progress_bar = findViewById<ProgressBar>(R.id.web_progress_bar)
                web_progress_bar.visibility = View.VISIBLE
                web_progress_bar.progress = newProgress
                if (newProgress == 100) {
                    web_progress_bar.visibility = View.GONE
                }
            }

            override fun onJsAlert(view: WebView?, url: String?, message: String?,
                                   result: JsResult?): Boolean {
                LogUtil.i("onJsAlert  onJsAlert")
                // Only logs; the alert is still handled by the default behaviour.
                return super.onJsAlert(view, url, message, result)
            }
        }

        mWebView.setWebViewClient(object : WebViewClient() {

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Both overloads hand the decision to openOutside, and returning true stops the
                // WebView from loading the link itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return openOutside(request?.url.toString())
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return openOutside(url)
            }

        })

        // Downloads are not saved here: the URL goes to whatever app handles ACTION_VIEW, and a
        // missing handler is only logged.
        mWebView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            try {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Exposes JsToAndroid to page scripts under the name android, for example
        // android.jumpApp("back").
        mWebView.addJavascriptInterface(JsToAndroid(), "android")

        var url = intent.getStringExtra("EXTRA_ACTIVITY") ?: ""

        // With no URL extra the WebView stays blank.
        if (url.length > 0) {
            loadUrl(url)
        }
    }

    private fun loadUrl(url: String) {
        LogUtil.i("url $url")
        mWebView.loadUrl(url)
    }

    /** A link to another host than the page's opens in the browser, away from the JS bridge. */
    private fun openOutside(url: String): Boolean {
        // A link on the same host as the start URL is loaded by the WebView. Otherwise it goes to
        // an outside app, e.g. a start page on a.example with a link to b.example, or a tel: link,
        // which has no host.
        if (Uri.parse(url).host == Uri.parse(intent.getStringExtra("EXTRA_ACTIVITY") ?: "").host) return false
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Returns true even when no app could open the link, so the WebView never loads a page
        // from another host itself.
        return true
    }


    inner class JsToAndroid {

        // 定义与js交互的方法,供js调用
        //App Share 分享接口
        @JavascriptInterface
        fun share(data: String) {
            // Calls that CommonUtils.isFastClick reports as too quick are dropped.
            if (CommonUtils.isFastClick()) return
            runOnUiThread {

                // Storage permission is needed before the image is written. A denial and an error
                // in the permission request both end in the same retry toast.
                RxPermissions.getInstance(getActivity())
                        .request(*BasePermissionConfig.WRITE_EXTERNAL_STORAGE)
                        .subscribe(Action1<Boolean> { granted ->
                            if (granted) {
                                try {
                                    var fileDir = File(PhotoUtils.TEMPORARY_IMG_PATH)

                                    if (!fileDir.exists()) {
                                        fileDir.mkdirs()
                                    }

                                    // A timestamp name gives each shared image its own file.
                                    var currtime = System.currentTimeMillis().toString()
                                    var file = File(fileDir, "share_$currtime.png")
                                    // data is expected as a data URL such as
                                    // "data:image/png;base64,AAAA", and the text after the comma
                                    // is decoded into the file. Input without a comma throws, and
                                    // the catch turns that into the failure toast.
                                    FileUtil.decoderBase64File(data.split(",")[1], file.absolutePath)
                                    // The file is saved to the gallery first, then handed to the
                                    // share sheet.
                                    FileUtilK.saveImageToGallery(getActivity(), file)
                                    FileUtil.shareFile(getActivity(), file)

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    showToast("分享失败")
                                }

                            } else {
                                showToast("开启存储权限后重试")
                            }
                        }, Action1<Throwable> {
                            showToast("开启存储权限后重试")
                        })
            }
        }

        @JavascriptInterface
        fun jumpApp(data: String?) {
            // Ignored once the activity is finishing, so a late call cannot start location or
            // photo work on a closing screen.
            if (isFinishing) {
                return
            }
            runOnUiThread {
                LogUtil.i("jumpApp ${data} ")

                // Single-argument commands; any other value, including null, does nothing.
                when (data) {
                    "back" -> {
                        finish()
                    }

                    "location" -> {
                        // The result comes back to getLocation.onSuccess or getLocation.onFail in
                        // the page.
                        getLocation()
                    }

                    "uploadImg" -> {
                        // The image returns later through onActivityResult to chooseImg.onSuccess.
                        takePhoto()
                    }
                }
            }


        }

        @JavascriptInterface
        fun jumpApp(method: String?, data: String?) {
            if (CommonUtils.isFastClick()) return
            runOnUiThread {
                LogUtil.i("jumpApp method ${method} data ${data} ")
                when (method) {
                    "newPage" -> {
                        WebActivity.start(getActivity(), data ?: "")
                    }

                }
            }
        }

        @JavascriptInterface
        fun navigation(longitude: Double, latitude: Double) {
            LogUtil.i("latitude  ${latitude} longitude ${longitude} ")

            this@WebActivity.mLatitude = latitude
            this@WebActivity.mLongitude = longitude

            runOnUiThread {
                //BD09LL
                initAllPopup();
            }
        }
    }

    override fun onDestroy() {
        // Stops location updates so the listener no longer calls into the WebView being destroyed.
        this@WebActivity.location?.stop()

        mWebView.removeAllViews()
        // The WebView is detached from its parent before destroy is called, and super.onDestroy
        // runs last.
        var parent = mWebView.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(mWebView)
        }

        mWebView.destroy()

        super.onDestroy()
    }

    override fun onBackPressed() {
        if (mWebView != null) {
            var url: String = mWebView.url ?: ""
            LogUtil.i("mWebView.url $url")
            // Pages whose URL contains "index/Map" or "FontPrompt" close the screen at once
            // instead of stepping back through the page history.
            if (url.contains("index/Map") || url.contains("FontPrompt")) {
                super.onBackPressed()
                return
            }

            // Otherwise Back walks the page history first and closes the screen only when no
            // earlier page remains.
            if (mWebView.canGoBack()) {
                mWebView.goBack()
                return
            }

        }
        super.onBackPressed()
    }

    override fun initData() {
    }

    companion object {
        /**
         * Opens a page with no title, so the nav bar is hidden.
         */
        fun start(context: Context, url: String) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("EXTRA_ACTIVITY", url)
            context.startActivity(intent)
        }

        /**
         * Opens a page with a fixed title that overrides the page's own.
         */
        fun start(context: Context, url: String, title: String) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("EXTRA_ACTIVITY", url)
            intent.putExtra("EXTRA_ACTIVITY1", title)
            context.startActivity(intent)
        }
    }

    /**
     * 拍照后路径
     */
    private var photoUri: Uri? = null
    /**
     * File path of the last taken or picked image, set in onActivityResult.
     */
    private var mStrlocalOldPath: String? = null
    private var newFile: File? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 93 runs getLocation again whatever the result code, and returns before any photo
        // handling.
        if (requestCode == 93) {
            LogUtil.i("onActivityResult +getMyLocation ");
            getLocation()
            return
        }

        var uri: Uri? = null

        // 21 is the camera request, whose image sits at photoUri; 22 is the picker, whose image
        // URI is in the result intent. A cancel or any other request leaves uri null and ends
        // here.
        if (requestCode == 21 && resultCode == RESULT_OK) {
            uri = photoUri
        } else if (requestCode == 22 && resultCode == RESULT_OK) {
            uri = data?.data
        }
        if (uri == null) return
        mStrlocalOldPath = PhotoUtils.uriToPath(getActivity(), uri)
        if (!TextUtils.isEmpty(mStrlocalOldPath)) {
            val oldFile = File(mStrlocalOldPath!!)
            if (oldFile.exists()) {
                // transImage yields a second file, which is sent to the page as a data URL inside
                // a javascript: URL and then deleted. The source file is kept.
                val compressedFile = FileUtilK.transImage(oldFile)

                val base64 = "data:image/png;base64," + FileUtil.fileToBase64(compressedFile)
                mWebView.loadUrl("javascript:chooseImg.onSuccess(\"" + base64 + "\")")

                if (compressedFile != null) {
                    compressedFile.delete()
                }
            }
        }
    }


    //  上传到网络
    private fun uploadImg(files: File?) {
        // The progress dialog is closed in both callbacks. On success the result JSON is parsed
        // into UploadImgResp and its result URL goes to chooseImg.onSuccess; a response that is
        // not OK only closes the dialog and does not tell the page.
        showProgressDialog("上传中…")
        NetwrokApiOpertesImpl.get().upload(files!!, object : ResponseListener<String> {
            override fun onResponse(reponse: ResponseObject<String>?) {
                closeProgressDialog()
                if (ResponseObject.isOk(reponse)) {
                    var gson = Gson()
                    val uploadResp = gson.fromJson<UploadImgResp>(reponse!!.result, UploadImgResp::class.java)
                    var url = uploadResp.result
                    LogUtil.i("upload $url")

                    mWebView.loadUrl("javascript:chooseImg.onSuccess(\"" + url + "\")")
                }
            }

            override fun onError(error: Exception?) {
                closeProgressDialog()
                showToast(R.string.upload_img_error)
            }
        })
    }


    internal fun getLocation() {
        // Any open dialog is dismissed first so that a repeated call cannot stack it.
        if (mLocationDialog != null) {
            mLocationDialog?.dismiss()
        }

        var context: Context = this
        // With location services off, the dialog is built once and reused on later calls. Confirm
        // opens the location settings and the left button reports getLocation.onFail to the page.
        // The dialog cannot be cancelled, so the user must choose one of the two.
        if (!BaiduLocation.isGpsOpen(context)) {
            if (mLocationDialog == null) {
                mLocationDialog = MyAlertDialog(context,
                        "请打开位置信息后重试",
                        MyAlertDialog.OnConfirmListener {
                            BaiduLocation.goGpsActivity(this)
                            mLocationDialog?.dismiss()
                        })
                mLocationDialog?.setOnLeftClickListener {
                    mWebView.evaluateJavascript("javascript:getLocation.onFail()", ValueCallback<String> {})
                    mLocationDialog?.dismiss()
                }
                mLocationDialog?.setCannotCanceled()
            }
            mLocationDialog?.show()

            return
        }

        // Stops any earlier client so only the new one reports.
        this@WebActivity.location?.stop()

        RxPermissions.getInstance(context)
                .request(*PermissionConfig.LOCATION_PERMISSION).subscribe(object : Action1<Boolean> {
                    override fun call(aBoolean: Boolean) {
                        // A denied permission reports getLocation.onFail to the page.
                        if (!aBoolean) {
                            mWebView.evaluateJavascript("javascript:getLocation.onFail()", ValueCallback<String> {})
                            return
                        }
                        this@WebActivity.location = BaiduLocation(this@WebActivity, object : ILocationListener {
                            override fun onLocationResult(qq: JMLatLng, address: String) {
                                qq.address = address

                                // The point is converted with Util.convertBaiduToHX and kept in
                                // GlobalData.latLng for selectMap. The page, however, receives the
                                // unconverted qq as JSON, with the address included.
                                val ll = Util.convertBaiduToHX(JMLatLng(qq.latitude, qq.longitude))

                                ll.address = address

                                GlobalData.latLng = ll

                                var gson: Gson = Gson()
                                var nowLoc: String = gson.toJson(qq)

                                LogUtil.i("location ${nowLoc}")

                                mWebView.evaluateJavascript("javascript:getLocation.onSuccess($nowLoc)",
                                        ValueCallback<String> { })
                            }

                        })

                        // The location type is set before onLocation starts the request.
                        this@WebActivity.location?.setLocationTypeBD()
                        this@WebActivity.location?.onLocation()
                    }
                })
    }

    internal fun takePhoto() {
        // Asks for camera and album permission. When it is denied nothing is shown and the page is
        // not told.
        RxPermissions.getInstance(this)
                .request(*BasePermissionConfig.PERMISSIONS_ALBUM_CAMERA).subscribe(object : Action1<Boolean> {
                    override fun call(aBoolean: Boolean) {
                        LogUtil.i("PERMISSIONS_ALBUM_CAMERA ${aBoolean}")
                        if (aBoolean) initPhotoPop()
                    }
                })

    }

    private fun initPhotoPop() {
        var items = arrayOf(getString(R.string.common_camera), getString(R.string.common_album))

        CommBottmPop(this, mWebView, items, object : CommBottmPop.OnClickListener {
            override fun Click(position: Int) {
                // Position 1 starts the camera and 2 the picker; any other position does nothing.
                if (position == 1) {
                    // 创建拍摄照片文件路径
                    val mTempPhotoFile = File(PhotoUtils.TEMPORARY_IMG_PATH)
                    if (!mTempPhotoFile.exists()) {
                        mTempPhotoFile.mkdirs()
                    }
                    var currtime = System.currentTimeMillis().toString()
                    val file = File(mTempPhotoFile, "$currtime.jpeg")
                    // The camera writes its image to this file URI, which onActivityResult reads
                    // back for request 21.
                    photoUri = Uri.fromFile(file)
                    val openCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    openCameraIntent.putExtra("orientation", 0)
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                    this@WebActivity.startActivityForResult(openCameraIntent, 21)

                } else if (position == 2) {
                    val openAlbumIntent = Intent(
                            Intent.ACTION_GET_CONTENT)
                    // Any image type is accepted, and the chosen URI returns with request 22.
                    openAlbumIntent.type = "image/*"
                    this@WebActivity.startActivityForResult(openAlbumIntent, 22)
                }
            }
        }).show()
    }


    /**
     * Built once in getLocation and reused for as long as the activity lives.
     */
    private var mLocationDialog: MyAlertDialog? = null

    /**
     * Point to navigate to, set by navigation from the page; it stays 0.0 until then.
     */
    private var mLatitude = 0.0
    private var mLongitude = 0.0

    private fun captureWebView(webView: WebView): Bitmap {
        // The bitmap covers the full page height, not only the visible part: contentHeight 2000 at
        // scale 1.5 gives 3000 rows. RGB_565 uses 2 bytes per pixel and has no alpha.
        val bitmap = Bitmap.createBitmap(webView.width,
                (webView.contentHeight * webView.scale).toInt(),
                Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        webView.draw(canvas)
        return bitmap

    }


    internal fun initAllPopup() {
        val vList = MapUtil.getMapDatas(this)
        // If no map apps are found, no popup is shown.
        if (vList != null && vList.size > 0) {
            initNaviMapPopup(vList)
        }
    }

    /**
     * Rebuilt on each initNaviMapPopup call. Item clicks and root clicks dismiss the current
     * instance.
     */
    var mPopupNaviMap: MyCommonPop? = null


    private fun initNaviMapPopup(vList: List<MapAppEntity>) {

        mPopupNaviMap = MyCommonPop(this, getContentView(), R.layout.home_track_map_picker, true,
                CommonPopupWindow.ViewInterface { view ->
                    val popupTitle = view.findViewById<TextView>(R.id.popup_title)
                    popupTitle.setText(getString(R.string.track_select_nav_map))
                    val lvMap = view.findViewById<ListView>(R.id.lv_map_list)
                    // Tapping the root layout closes the popup.
                    view.findViewById<RelativeLayout>(R.id.popup_root).setOnClickListener { mPopupNaviMap!!.dismiss() }
                    val mAdapter = NavigationAppAdapter(getActivity())
                    mAdapter.setData(vList)
                    lvMap.adapter = mAdapter
                    lvMap.setDivider(resources.getDrawable(R.drawable.divider_list_comm))
                    lvMap.setDividerHeight(1)
                    lvMap.setOnItemClickListener { parent, view, position, id ->
                        val mapId = vList[position].id
                        selectMap(mapId)
                        mPopupNaviMap!!.dismiss()
                    }
                })
        mPopupNaviMap?.showAtCenter()
    }

    internal fun selectMap(mapId: Int) {
        // Ids 0, 2 and 3 get the converted point, while id 1 uses the stored raw mLongitude and
        // mLatitude.
        var latLng = Util.convertBaiduToHX(JMLatLng(mLatitude, mLongitude))
        val latitude = latLng.latitude
        val longitude = latLng.longitude
        // Any id outside 0 to 3 does nothing.
        when (mapId) {
            0 -> {
                MapUtil.goToGoogleMapNavigation(longitude, latitude)
                val message = getString(R.string.track_to_google_map)
                showToast(message)
            }
            1 -> {
                MapUtil.goToBaiduMapNavigation(mLongitude, mLatitude, "", getString(R.string.track_navi))
                val message1 = getString(R.string.track_to_baidu_map)
                showToast(message1)
            }
            2 -> {
                MapUtil.goToGaodeMapNavigation(getString(R.string.app_name), "",
                        "" + latitude, "" + longitude, "0", "2")
                val message2 = getString(R.string.track_to_gaode_map)
                showToast(message2)
            }
            3 -> {
                //这里一定要先判断是否已经获取到手机当前的坐标，再进入腾讯地图导航。
                if (GlobalData.latLng != null) {
                    MapUtil.goToTenXunMapNavigation(GlobalData.latLng!!.latitude, GlobalData.latLng!!.longitude, latitude, longitude)
                    showToast(R.string.track_to_tencent_map)
                } else getLocation()
            }
        }
    }

}
