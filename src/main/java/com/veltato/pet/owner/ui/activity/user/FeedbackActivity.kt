/*
 * Lets the user write a feedback remark and send it as a FeedbackReq through
 * NetwrokApiOpertesImpl. Each edit of the remark field updates the save button's enabled state and
 * a character counter. A successful response shows a success message and closes the activity once
 * its progress dialog is dismissed.
 */
package com.veltato.pet.owner.ui.activity.user

import android.widget.EditText
import android.widget.TextView
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.utils.RxEditStateHelper
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.FeedbackReq
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity

class FeedbackActivity : BaseActivity() {

    override fun initNavigationBar(): NavigationView? {
        return findViewById(R.id.nav_bar)
    }

    override fun initView() {
        RxEditStateHelper.listenEditState(findViewById<EditText>(R.id.edit_edit_remark))
                .subscribe {
                    val content = findViewById<EditText>(R.id.edit_edit_remark).text.toString()
                    // Chars up to and including space are trimmed, so a field holding only spaces
                    // leaves the save button disabled.
                    val isEnable = content.trim { it <= ' ' }.isNotEmpty()
                    findViewById<TextView>(R.id.feedback_save).isEnabled = isEnable
                    "${content.trim { it <= ' ' }.length}/80".apply {
                        findViewById<TextView>(R.id.tv_word_left_count).text = this
                    }
                }
        findViewById<TextView>(R.id.feedback_save).setOnClickListener {
            // This compares the untrimmed text, so it only blocks a completely empty field.
            if (findViewById<EditText>(R.id.edit_edit_remark).text.toString() != "") {
                submitFeedback(findViewById<EditText>(R.id.edit_edit_remark).text.toString())
            }
        }
    }

    private fun submitFeedback(content: String) {
        NetwrokApiOpertesImpl.get()
                .submitFeedback(FeedbackReq(content),
                        object : ResponseInterceListener<Any>(this) {
                            override fun onResponseData(reponse: ResponseObject<Any>?) {
                                showSuccessMessage(R.string.feedback_success)
                                // The activity stays open until mProgressDialog is dismissed, and
                                // then finish runs.
                                mProgressDialog.setOnDismissListener {
                                    finish()
                                }
                            }

                            override fun onErrorData(error: Exception?) {

                            }
                        })
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_feedback
    }

    override fun initData() {
    }

}
