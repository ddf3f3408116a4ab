package com.pelsavex.network.wire.api.data

import java.io.Serializable

import unnamed.FieldKey

class WireServerAbout<T> : Serializable {
    @field:FieldKey("enName") var enSimpleName: String? = null
    @field:FieldKey("locationIp") var serverIp: String? = null
    @field:FieldKey("nodeTitle") var serverNames: T? = null
    /**
     * id is -1 until a value is set.
     */
    @field:FieldKey("proveNo") var id: Long = -1

    /**
     * delay has no FieldKey and starts at 460 on every instance.
     */
    var delay = 460
}
