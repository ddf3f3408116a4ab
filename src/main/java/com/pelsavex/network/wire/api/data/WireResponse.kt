/*
 * Generic envelope shaped like WireLogData, but read from the data, status and message keys.
 */
package com.pelsavex.network.wire.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable


class WireResponse<T> : Serializable {
    /**
     * Private setters leave the fields to deserialization.
     */
    @field:SerializedName("data") var data: T? = null
        private set

    @field:SerializedName("status") var status: Int = 0
        private set

    @field:SerializedName("message") val message: String? = ""
}
