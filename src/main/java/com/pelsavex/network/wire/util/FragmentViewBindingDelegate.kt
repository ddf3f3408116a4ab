package com.pelsavex.network.wire.util

import android.os.SystemClock
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavController
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Binds the fragment's current view once and hands out that binding until the view is destroyed;
 * a new view gets a new binding.
 */
class FragmentViewBindingDelegate<T>(
    val fragment: Fragment,
    val viewBindingFactory: (View) -> T
) : ReadOnlyProperty<Fragment, T> {
    private var binding: T? = null
    private var boundView: View? = null

    init {
        fragment.viewLifecycleOwnerLiveData.observeForever { owner ->
            owner?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    binding = null
                    boundView = null
                }
            })
        }
    }

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        val view = thisRef.requireView()
        val cached = binding
        if (cached != null && view === boundView) return cached
        return viewBindingFactory(view).also {
            binding = it
            boundView = view
        }
    }
}

fun <T> Fragment.viewBinding(bind: (View) -> T) = FragmentViewBindingDelegate(this, bind)

/**
 * One click handler for every click helper: a click within [interval] ms of the last accepted one
 * is dropped.
 */
fun View.clickDebounce(interval: Long = 500L, action: () -> Unit) {
    var lastClick = -interval
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= interval) {
            lastClick = now
            action()
        }
    }
}

/**
 * Navigates to an action or destination id; an id the current destination can't reach (such as a
 * second tap after the screen has already changed) is logged instead of crashing.
 */
fun NavController.safeNavigate(@IdRes resId: Int, args: Bundle? = null) {
    try {
        navigate(resId, args)
    } catch (e: IllegalArgumentException) {
        Log.w("safeNavigate", "cannot navigate to $resId from ${currentDestination?.label}", e)
    }
}

fun NavController.navigateWithArgs(@IdRes resId: Int, args: Bundle?) = safeNavigate(resId, args)
