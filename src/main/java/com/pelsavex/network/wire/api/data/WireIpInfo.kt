package com.pelsavex.network.wire.api.data

import unnamed.FieldKey

/**
 * Every field is a nullable String that defaults to null, so a missing key stays null. Match
 * payloads on the FieldKey string, since it differs from the property name (cityName is tagged
 * "abad").
 */
data class WireIpInfo(
    @field:FieldKey("country") var ctyName: String? = null,
    @field:FieldKey("nationCode") var ctyCode: String? = null,
    @field:FieldKey("abad") var cityName: String? = null,
    @field:FieldKey("IP") var ipAddress: String? = null,
    @field:FieldKey("altitude") var latitude: String? = null,
    @field:FieldKey("longitude") var longitude: String? = null,
    @field:FieldKey("timezone") var timezone: String? = null,
    @field:FieldKey("isp") var isp: String? = null,
    @field:FieldKey("earthCode") var regionName: String? = null,
    @field:FieldKey("mailNum") var postalCode: String? = null
)
