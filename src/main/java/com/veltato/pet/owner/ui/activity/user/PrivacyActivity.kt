package com.veltato.pet.owner.ui.activity.user

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.operates.ServerAddressUtil
import com.veltato.pet.owner.ui.activity.BaseActivity

/**
 * Shows the user agreement or the privacy policy page. Started without a url (also through
 * startActivity(PrivacyActivity::class.java)) it shows ServerAddressUtil.privacyUrl.
 */
class PrivacyActivity : BaseActivity() {

    companion object {
        fun start(context: Context, url: String = ServerAddressUtil.privacyUrl) {
            val intent = Intent(context, PrivacyActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    override fun getContentViewId(): Int = R.layout.activity_privacy

    override fun initNavigationBar(): NavigationView? = findViewById(R.id.nav_bar)

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        val webView = findViewById<WebView>(R.id.privacy_web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Links open inside this page rather than in a browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url") ?: ServerAddressUtil.privacyUrl)
    }

    override fun initData() {
    }
}
