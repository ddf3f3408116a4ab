/*
 * Hands out the host activity's default ViewModel factory on each call, so the fragment must be
 * attached by then.
 */
package com.pelsavex.network.wire.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

private class ActivityViewModelFactoryProvider(val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
