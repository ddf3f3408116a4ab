/*
 * Yields the host activity's ViewModelStore so a fragment can share ViewModels scoped to that
 * activity.
 */
package com.pelsavex.network.wire.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

private class ActivityViewModelStoreProvider(val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
