/*
 * Binds an already inflated view to WfMainBinding wherever a View-to-binding function is expected.
 */
package com.pelsavex.network.wire.ui.fragment

import android.view.View
import com.pelsavex.network.wire.databinding.WfMainBinding

private object WfMainBinder: (View) -> WfMainBinding {
    override fun invoke(p1: View): WfMainBinding {
       return WfMainBinding.bind(p1)
    }
}
