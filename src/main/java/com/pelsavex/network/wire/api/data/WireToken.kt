/*
 * Token value and expiry time, read from the key and nullityTime keys.
 */
package com.pelsavex.network.wire.api.data

import com.google.gson.annotations.SerializedName

data class WireToken(
    @field:SerializedName("nullityTime") var expireTime: Long = 0,
    @field:SerializedName("key") var tokenValue: String? = null
)
