package com.pelsavex.network.wire.api.data

import unnamed.FieldKey

/**
 * All parameters have defaults, so Kotlin also generates a no-argument constructor.
 */
data class WireToken(
    @field:FieldKey("nullityTime") var expireTime: Long = 0,
    @field:FieldKey("key") var tokenValue: String? = null
)
