/*
 * Runs a feedback form: the user picks a category from a drop-down that opens and closes in place,
 * types a message and submits. Submitting checks both values, shows a loading overlay and sends
 * them with WireApiCommon.logFeedback from a coroutine on appScope. Every callback outcome goes
 * through showSendResult, which hides the overlay and shows a toast once the fragment is resumed.
 * The message field clears its hint while focused and keeps the text in its tag until focus
 * leaves.
 */
package com.pelsavex.network.wire.ui.fragment

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.navigation.fragment.findNavController
import com.pelsavex.network.wire.R
import com.pelsavex.network.wire.api.WireApiCommon
import com.pelsavex.network.wire.base.BaseFragment
import com.pelsavex.network.wire.databinding.WfFeedbackBinding
import kotlinx.coroutines.launch
import unnamed.appScope
import unnamed.clickWithDelay
import unnamed.fragmentViewBinding
import unnamed.hide
import unnamed.onClick
import unnamed.show
import unnamed.toast

class WfFeedback : BaseFragment(), View.OnFocusChangeListener {
    /**
     * Bound to the inflated view, so it is only read from lazyInitView and the callbacks that
     * follow it.
     */
    private val viewBind by fragmentViewBinding(WfFeedbackBinding::bind)

    override fun fBack() {
        findNavController().popBackStack()
    }

    override fun layoutView(): View = getLayoutView(R.layout.du)

    override fun lazyInitView() {
        viewBind.ivBack.clickWithDelay {
            fBack()
        }

        viewBind.etContact.onFocusChangeListener = this

        viewBind.layoutSelectTrigger.onClick {
            // GONE and INVISIBLE both count as closed, and any other state hides the menu, so each
            // tap on the trigger flips it.
            if (viewBind.layoutSelectMenu.visibility == View.GONE || viewBind.layoutSelectMenu.visibility == View.INVISIBLE) {
                viewBind.layoutSelectMenu.show()
            } else {
                viewBind.layoutSelectMenu.hide()
            }
        }

        // Each option writes its own string into tvSelectedType, which submit later reads as the
        // category, and then closes the menu.
        viewBind.tvOption1.clickWithDelay {
            viewBind.tvSelectedType.setText(getString(R.string.ig))
            viewBind.layoutSelectMenu.hide()
        }
        viewBind.tvOption2.clickWithDelay {
            viewBind.tvSelectedType.setText(getString(R.string.ih))
            viewBind.layoutSelectMenu.hide()
        }
        viewBind.tvOption3.clickWithDelay {
            viewBind.tvSelectedType.setText(getString(R.string.ii))
            viewBind.layoutSelectMenu.hide()
        }
        viewBind.tvOption4.clickWithDelay {
            viewBind.tvSelectedType.setText(getString(R.string.ij))
            viewBind.layoutSelectMenu.hide()
        }
        viewBind.tvOption5.clickWithDelay {
            viewBind.tvSelectedType.setText(getString(R.string.ik))
            viewBind.layoutSelectMenu.hide()
        }

        viewBind.btnSubmit.clickWithDelay {
            // Both the selected type and the message are required
            val selectedType = viewBind.tvSelectedType.text.toString().trim { it <= ' ' }
            val message = viewBind.etContact.text.toString().trim { it <= ' ' }

            if (TextUtils.isEmpty(message) || TextUtils.isEmpty(selectedType)) {
                toast(getString(R.string.feedback_toast_failed))
            } else {
                viewBind.flLoading.show()
                appScope.launch {
                    // If the fragment has no context when this runs, logFeedback is not called.
                    context?.let {
                        WireApiCommon.logFeedback(it, message, selectedType, "",
                            object : WireApiCommon.ApiCallback<String> {
                                override fun onSuccess(data: String) =
                                    showSendResult(R.string.feedback_toast_success)

                                override fun onError(e: Throwable?) =
                                    showSendResult(R.string.feedback_toast_send_failed)

                                // Called when no token could be had, so nothing was sent.
                                override fun onComplete() = onError(null)
                            })
                    }
                }
            }
        }
    }

    /**
     * Takes a string resource id, so success and both failure paths share one way to end the
     * loading state.
     */
    private fun showSendResult(message: Int) {
        lifecycleScope.launch {
            // The callback may arrive while the fragment is not resumed, so hiding the overlay and
            // the toast wait until it reaches RESUMED, and are done once.
            withResumed {
                viewBind.flLoading.hide()
                toast(getString(message))
            }
        }
    }

    /**
     * Nothing is observed or loaded ahead of time, because all the work starts from the submit
     * button.
     */
    override fun observeData() {}

    override fun requestData() {}

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        (v as EditText).apply {
            if (hasFocus) {
                // For example, a hint of "Your message" moves into tag on focus and goes back into
                // hint on blur.
                tag = this.hint?.toString().toString()
                this.hint = ""
            } else this.hint = tag?.toString().toString()
        }
    }
}
