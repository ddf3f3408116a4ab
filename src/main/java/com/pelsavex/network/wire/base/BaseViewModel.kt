/*
 * Common ViewModel parent with no members of its own.
 */
package com.pelsavex.network.wire.base

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
