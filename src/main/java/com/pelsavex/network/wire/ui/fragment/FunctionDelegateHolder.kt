/*
 * Exposes a wrapped function so wrappers can compare equal by their delegate.
 */
package com.pelsavex.network.wire.ui.fragment

internal interface FunctionDelegateHolder {
    val functionDelegate: Function<*>
}
