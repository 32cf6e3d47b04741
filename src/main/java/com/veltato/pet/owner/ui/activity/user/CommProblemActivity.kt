/*
 * Shows a help page from ServerAddressUtil.problemUrl in a WebView that is built in code and added
 * to frame_web. loadUrl runs on start and again from the loading view's retry listener, each time
 * discarding any earlier WebView and creating a fresh one with its own clients. Page errors bring
 * back the loading view in its network-error state, and progress updates drive the progress bar.
 * The back key steps through the page history before leaving the screen.
 */
package com.veltato.pet.owner.ui.activity.user

import android.annotation.SuppressLint
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.fennovel.basesevice.utils.LogUtil
import com.fennovel.basesevice.view.LoadingView
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.operates.ServerAddressUtil
import com.veltato.pet.owner.ui.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_problem.*

/**
 *@Describe:常见问题
 */
class CommProblemActivity : BaseActivity() {
    // Created by loadUrl, which initView calls, so it is set before onKeyDown or onDestroy use it.
    private lateinit var mWebView: WebView
    override fun getContentViewId(): Int = R.layout.activity_problem

    override fun initData() {
    }

    override fun initNavigationBar(): NavigationView? {
        return nav_bar
    }


    override fun initView() {
        loadingView.setCurrentMode(101)
        LogUtil.e("url:" + ServerAddressUtil.problemUrl)
        loadUrl(ServerAddressUtil.problemUrl)
        loadingView.setNetworkRetryListener(object : LoadingView.onNetworkRetryListener{
            override fun onNetworkRetryEvent() {
                loadUrl(ServerAddressUtil.problemUrl)
            }
        })
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadUrl(url: String) {
        loadingView.dismissDialog()
        loadingView.visibility = View.GONE
        if (::mWebView.isInitialized) {
            frame_web.removeView(mWebView)
            mWebView.destroy()
        }
        mWebView = WebView(this)
        val webSettings = mWebView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        mWebView.loadUrl(url)
        //设置一下加载监听
        mWebView.webViewClient = object : WebViewClient() {
            // Returning true after loading the URL in the same view keeps link navigation inside
            // this WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                view.loadUrl(url)

                return true

            }
            override fun onReceivedError(
                view: WebView, errorCode: Int, description: String, failingUrl: String) {
                LogUtil.i("打印日志","网页加载失败")
                loadingView.visibility = View.VISIBLE
                loadingView.showNetworkError()
            }

        }
        //加载的时候顺便把加载的进度也搞点事情
        mWebView.webChromeClient = object : WebChromeClient(){
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                /**
                 * 这是H5进度改变的监听
                 * 当newProgress==100的时候说明加载完成
                 * 加载的过程中可以对进度条进行操作
                 * 我这里简单的更新UI
                 * */
                if (newProgress==100){
                    LogUtil.i("打印日志","加载完成")
                    progress.visibility = View.GONE
                }else{
                    progress.visibility = View.VISIBLE
                    progress.progress = newProgress
                }

            }

        }

        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        mWebView.layoutParams = params
        frame_web.addView(mWebView)
    }

    override fun onDestroy() {
        super.onDestroy()//释放资源
        mWebView.destroy()
    }
    //监听返回键，这里不这样做按返回键会退到上个界面，而我是想网页返回
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        //点击返回按钮的时候判断有没有上一页
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack() // goBack()表示返回WebView的上一页面
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
