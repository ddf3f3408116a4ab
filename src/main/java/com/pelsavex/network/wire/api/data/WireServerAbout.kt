package com.pelsavex.network.wire.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable


class WireServerAbout<T> : Serializable {
    @field:SerializedName("enName") var enSimpleName: String? = null
    @field:SerializedName("locationIp") var serverIp: String? = null
    @field:SerializedName("nodeTitle") var serverNames: T? = null
    /**
     * id is -1 until a value is set.
     */
    @field:SerializedName("proveNo") var id: Long = -1

    /**
     * delay has no SerializedName and starts at 460 on every instance.
     */
    var delay = 460
}
