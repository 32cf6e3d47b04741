/*
 * Decides where the app goes at launch, based on two saved flags. Without privacy consent it shows
 * a consent dialog that cannot be cancelled; on a first run it opens the guide screen; otherwise
 * it waits three seconds before routing. startNextActivity does the final routing: it picks the
 * main or login screen by whether the application token is empty, then finishes this activity. The
 * timer subscription is the only state kept across calls, and onDestroy cancels it so a late tick
 * cannot start a screen after the splash is gone.
 */
package com.veltato.pet.owner.ui.activity

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.fennovel.basesevice.view.NavigationView
import com.fennovel.basesevice.view.dialog.BaseDialog
import com.fennovel.basesevice.view.round.RoundTextView
import com.veltato.pet.owner.MainApplication
import com.veltato.pet.owner.R
import com.veltato.pet.owner.ui.activity.user.PrivacyActivity
import com.veltato.pet.owner.utils.SharedPre
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class SplashActivity : BaseActivity() {
    private lateinit var mTimer: Subscription


    override fun getContentViewId(): Int = R.layout.activity_app_splash

    override fun initNavigationBar(): NavigationView? {
        return null
    }

    override fun initData() {
    }

    override fun initView() {
        // The checks run in order, so consent comes first. AGREE_PRIVACY false shows the dialog
        // whatever USED_BEFORE holds; AGREE_PRIVACY true with USED_BEFORE false opens the guide;
        // both true take the delayed path.
        if (!SharedPre.getInstance(this).getBoolean("AGREE_PRIVACY")) {
            showPrivacyDialog()
        } else if (!SharedPre.getInstance(this).getBoolean("USED_BEFORE")) {
            startActivity(GuideBannerActivity::class.java)
            finish()
        } else {
            goNext()
        }
    }

    private fun showPrivacyDialog() {
        val mDialog =
            object : BaseDialog(this@SplashActivity.getActivity(), R.layout.dialog_web_view) {
                override fun initView(rootView: View) {
                    val clickPrivacy =
                        SpannableString("\u8bf7\u4f60\u52a1\u5fc5\u5ba1\u614e\u9605\u8bfb\u3001\u5145\u5206\u7406\u89e3\u300a\u7528\u6237\u534f\u8bae\u300b\u548c\u300a\u9690\u79c1\u653f\u7b56\u300b\u7684\u5404\u6761\u6b3e\uff0c\u5982\u4f60\u540c\u610f\uff0c\u8bf7\u70b9\u51fb\u540c\u610f\u5f00\u59cb\u63a5\u53d7\u6211\u4eec\u7684\u670d\u52a1\u3002")
                    // The two spans cover the bracketed agreement titles in the text above
                    clickPrivacy.setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            // The first span opens PrivacyActivity through its start helper with
                            // an agreement URL, while the second span starts PrivacyActivity with
                            // no extras.
                            PrivacyActivity.start(
                                    this@SplashActivity.getActivity(),
                                    "http://app.petcare.example/api/share?ver=2&method=traceAgreement"
                            )
                        }

                        // Both spans colour their range with click_span_blue and drop the default
                        // underline.
                        override fun updateDrawState(ds: TextPaint?) {
                            super.updateDrawState(ds)
                            ds?.color = rootView.resources.getColor(R.color.click_span_blue)
                            ds?.isUnderlineText = false
                        }
                    }, 13, 19, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                    clickPrivacy.setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            startActivity(
                                    PrivacyActivity::class.java
                                )
                        }

                        override fun updateDrawState(ds: TextPaint?) {
                            super.updateDrawState(ds)
                            ds?.color = rootView.resources.getColor(R.color.click_span_blue)
                            ds?.isUnderlineText = false
                        }
                    }, 20, 26, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)


                    // Without LinkMovementMethod the TextView does not pass touches to the
                    // ClickableSpans, so neither range would respond. The transparent highlight
                    // hides the background drawn on a pressed span.
                    rootView.findViewById<TextView>(R.id.dialog_privacy_tv).movementMethod =
                        LinkMovementMethod.getInstance()
                    rootView.findViewById<TextView>(R.id.dialog_privacy_tv).highlightColor =
                        rootView.resources.getColor(android.R.color.transparent)
                    rootView.findViewById<TextView>(R.id.dialog_privacy_tv).text = clickPrivacy

                    // Consent is saved before routing, so the dialog is not shown again on later
                    // launches. A returning user goes straight to startNextActivity here, skipping
                    // the three-second wait in goNext.
                    rootView.findViewById<RoundTextView>(R.id.btn_right).setOnClickListener {
                        SharedPre.getInstance(this@SplashActivity.getActivity())
                            .saveBoolean("AGREE_PRIVACY", true)
                        dismiss()
                        if (!SharedPre.getInstance(this@SplashActivity.getActivity())
                                .getBoolean("USED_BEFORE")
                        ) {
                            startActivity(
                                    GuideBannerActivity::class.java
                                )
                            finish()
                        } else {
                            startNextActivity()
                        }

                    }
                    // Declining saves nothing and closes the splash, so the same dialog appears
                    // again on the next launch.
                    rootView.findViewById<RoundTextView>(R.id.btn_left).setOnClickListener {
                        dismiss()
                        finish()
                    }
                }
            }
        // Back presses and outside taps do not dismiss the dialog, so the two buttons are the only
        // ways out.
        mDialog.setCancelable(false)
        mDialog.show()
    }


    private fun goNext() {
        MainApplication.get().token = MainApplication.get().token
        // Emits once after three seconds. Observing on the main thread lets the callback start an
        // activity. The subscription is kept in mTimer so onDestroy can cancel it.
        mTimer = Observable.timer(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<Long> {
                    override fun call(aLong: Long?) {
                        // Skips the navigation if the subscription was already cancelled when the
                        // tick arrives.
                        if (!mTimer.isUnsubscribed) {
                            startNextActivity()
                        }
                    }
                })
    }

    fun startNextActivity() {
        // A non-empty token goes to MainActivity; a null or empty token opens LoginActivity with
        // an empty Bundle. In both cases finish removes the splash from the back stack.
        if (!TextUtils.isEmpty(MainApplication.get().token)) {
            startActivity(MainActivity::class.java)
        } else {
            startActivity(
                    LoginActivity::class.java,
                    Bundle()
                )
        }
        finish()
    }

    override fun onDestroy() {
        // mTimer is set only on the goNext path. After the dialog or guide route it is still
        // uninitialized, and reading it without this check would throw
        // UninitializedPropertyAccessException.
        if (::mTimer.isInitialized && !mTimer.isUnsubscribed) {
            mTimer.unsubscribe()
        }
        super.onDestroy()
    }

}
