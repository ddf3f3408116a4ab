package com.pelsavex.network.wire.api.data

import java.io.Serializable

import unnamed.FieldKey

/**
 * Same shape as WireResponse, but status and message carry the keys "turnBack" and "footNote".
 */
class WireLogData<T> : Serializable {
    @field:FieldKey("data") var data: T? = null
        private set

    @field:FieldKey("turnBack") var status: Int = 0
        private set

    @field:FieldKey("footNote") val message: String? = ""
}
