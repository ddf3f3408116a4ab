/*
 * Looks up the splash screen's single Lottie view by id when bind runs.
 */
package com.pelsavex.network.wire.databinding

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.pelsavex.network.wire.R

/** Binding for R.layout.e3, the splash screen. */
class WfWelcomeBinding private constructor(val root: View) {
    val splashView: LottieAnimationView = root.findViewById(R.id.splash_view)

    companion object {
        @JvmStatic
        fun bind(view: View): WfWelcomeBinding = WfWelcomeBinding(view)
    }
}
