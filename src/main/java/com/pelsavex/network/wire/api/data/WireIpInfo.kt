package com.pelsavex.network.wire.api.data

import com.google.gson.annotations.SerializedName

/**
 * Every field is a nullable String that defaults to null, so a missing key stays null. Match
 * payloads on the SerializedName string, since it differs from the property name (cityName is tagged
 * "abad").
 */
data class WireIpInfo(
    @field:SerializedName("country") var ctyName: String? = null,
    @field:SerializedName("nationCode") var ctyCode: String? = null,
    @field:SerializedName("abad") var cityName: String? = null,
    @field:SerializedName("IP") var ipAddress: String? = null,
    @field:SerializedName("altitude") var latitude: String? = null,
    @field:SerializedName("longitude") var longitude: String? = null,
    @field:SerializedName("timezone") var timezone: String? = null,
    @field:SerializedName("isp") var isp: String? = null,
    @field:SerializedName("earthCode") var regionName: String? = null,
    @field:SerializedName("mailNum") var postalCode: String? = null
)
