/*
 * A WebView whose three constructors all route the caller's context through getFixedContext before
 * the superclass sees it.
 */
package com.fennovel.basesevice.view

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

class WebViewC : WebView {
    constructor(context: Context) : super(getFixedContext(context)) {}
    constructor(context: Context, attrs: AttributeSet?) : super(getFixedContext(context), attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(getFixedContext(context), attrs, defStyleAttr) {}

    companion object {
        private fun getFixedContext(context: Context): Context {
            // Below API level M the view gets a context built from a new, empty Configuration;
            // from M on, the caller's context passes through unchanged.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                context.createConfigurationContext(Configuration())
            } else context
        }
    }
}
