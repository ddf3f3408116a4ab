/*
 * Mutable status, payload and message holder; with no annotations, JSON keys match the property
 * names.
 */
package com.pelsavex.network.wire.api.data

class RxBaseResponse<T>(
    var status: Int = 0,
    var data: T?= null,
    var message: String? = ""
)
