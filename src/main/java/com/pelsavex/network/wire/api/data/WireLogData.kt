/*
 * Generic Gson envelope holding a typed payload, an integer status and a message.
 */
package com.pelsavex.network.wire.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable


class WireLogData<T> : Serializable {
    @field:SerializedName("data") var data: T? = null
        private set

    /**
     * Stays 0 when the turnBack key is absent.
     */
    @field:SerializedName("turnBack") var status: Int = 0
        private set

    @field:SerializedName("footNote") val message: String? = ""
}
