package com.pelsavex.network.wire.api.data

import java.io.Serializable

import unnamed.FieldKey

/**
 * Outside code can only read these fields, because the setters are private and message is a val.
 */
class WireResponse<T> : Serializable {
    @field:FieldKey("data") var data: T? = null
        private set

    @field:FieldKey("status") var status: Int = 0
        private set

    @field:FieldKey("message") val message: String? = ""
}
