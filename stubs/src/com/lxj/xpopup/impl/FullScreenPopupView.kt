// Stand-in for XPopup (com.github.li-xiaojun:XPopup) com.lxj.xpopup.impl.FullScreenPopupView: a
// popup that fills the activity window (there is no outside to touch).
package com.lxj.xpopup.impl

import android.content.Context
import com.lxj.xpopup.core.BasePopupView

abstract class FullScreenPopupView(context: Context) : BasePopupView(context)
