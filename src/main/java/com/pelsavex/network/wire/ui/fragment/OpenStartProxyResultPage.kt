package com.pelsavex.network.wire.ui.fragment

import com.pelsavex.network.wire.R
import com.pelsavex.network.wire.admob.base.AdsConfig

/**
 * Types 1 and 4 report to sg and switch to the connected UI; every other type reports to sf and
 * leaves the UI as is.
 */
internal fun openStartProxyResultPage(reportType: Int, home: WireHome) {
    when (reportType) {
        1 -> {
            WireHome.getMainViewModelFor(home).showAd(
                home.activity,
                AdsConfig.AdPosition.INNER_CONNECTED
            )
            WireHome.navigateToReportFor(home, R.id.sg, reportType)
            WireHome.showConnectedUi(home)
        }

        // State 4 shows a native ad instead of an interstitial, yet still at INNER_DISCONNECT.
        4 -> {
            WireHome.getMainViewModelFor(home).showNativeAd(
                home.activity,
                AdsConfig.AdPosition.INNER_DISCONNECT
            )
            WireHome.navigateToReportFor(home, R.id.sg, reportType)
            WireHome.showConnectedUi(home)
        }

        else -> {
            WireHome.getMainViewModelFor(home).showAd(
                home.activity,
                AdsConfig.AdPosition.INNER_DISCONNECT
            )
            WireHome.navigateToReportFor(home, R.id.sf, reportType)
        }
    }
}
