/*
 * Adapts a lambda into a lifecycle Observer whose equality and hash follow the lambda, so two
 * wrappers of one lambda match.
 */
package com.pelsavex.network.wire.ui.fragment

import androidx.lifecycle.Observer

private class FunctionObserver<T>(val function: (T) -> Unit): Observer<T>, FunctionDelegateHolder {
    override fun onChanged(value: T) {
        function(value)
    }

    override val functionDelegate: Function<*>
        get() = function

    /**
     * Equal only to observers that also hold a delegate, and only when the delegates are equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> &&
                other is FunctionDelegateHolder &&
                functionDelegate == other.functionDelegate
    }

    override fun hashCode(): Int = functionDelegate.hashCode()
}
