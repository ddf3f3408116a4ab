// Stand-in for XPopup (com.github.li-xiaojun:XPopup) com.lxj.xpopup.core.PopupInfo: the options the
// builder collects for one popup.
package com.lxj.xpopup.core

class PopupInfo {
    @JvmField var autoDismiss: Boolean = true
    @JvmField var isDismissOnBackPressed: Boolean = true
}
