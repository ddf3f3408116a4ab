// Stand-in for XPopup (com.github.li-xiaojun:XPopup) com.lxj.xpopup.core.BasePopupView: a view that
// show() lays over the whole activity window, with the layout getImplLayoutId() names inside it;
// onCreate runs once, after that layout is inflated; dismiss() takes it off the window again.
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class BasePopupView(context: Context) : FrameLayout(context) {
    @JvmField var popupInfo: PopupInfo = PopupInfo()
    private var created = false

    protected abstract fun getImplLayoutId(): Int

    protected open fun onCreate() {}

    private fun activity(): Activity {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        throw IllegalStateException("XPopup needs an Activity context")
    }

    open fun show(): BasePopupView {
        if (parent != null) return this
        if (!created) {
            LayoutInflater.from(context).inflate(getImplLayoutId(), this, true)
            isClickable = true
            isFocusableInTouchMode = true
            created = true
            onCreate()
        }
        val decor = activity().window.decorView as ViewGroup
        decor.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        requestFocus()
        return this
    }

    open fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            if (popupInfo.isDismissOnBackPressed) dismiss()
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
