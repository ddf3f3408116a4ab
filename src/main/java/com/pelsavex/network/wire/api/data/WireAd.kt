/*
 * Gson model of one ad entry that maps server keys such as adsense, breed and advertiseKey to
 * readable property names. Every property has an initializer, so Gson builds the object through
 * the no-arg constructor and any absent key keeps the default shown.
 */
package com.pelsavex.network.wire.api.data

import com.google.gson.annotations.SerializedName

class WireAd {

    @SerializedName("adsense")
    var adsPosition: Int = 0

    @SerializedName("adsPlaceTitle")
    var adsPositionName: String? = null

    @SerializedName("breed")
    var adsType: Int = 0

    @SerializedName("adPatternName")
    var adsTypeName: String? = null

    @SerializedName("state")
    var isShow: Int = 0

    @SerializedName("adsDefinition")
    var adsName: String? = null

    @SerializedName("adPallet")
    var adsPlatform: String? = null

    @SerializedName("appId")
    var appId: String? = null

    @SerializedName("advertiseKey")
    var adsId: String = ""

    @SerializedName("advRatio")
    var adButtonRate: String? = null

    @SerializedName("showRate")
    var adsShowRate: String? = null

    @SerializedName("advButton")
    var adButtonRateSwitch: String? = null

    /**
     * If the key is missing, this stays 2, maxClickNum stays 5 and maxShowNum stays 100.
     */
    @SerializedName("advbuttionCondition")
    var adButtonStatus: Int = 2

    @SerializedName("totalClickAmount")
    var maxClickNum: Int = 5

    @SerializedName("totalCount")
    var maxShowNum: Int = 100

    /**
     * Without an annotation, Gson reads the JSON key id directly.
     */
    var id: String? = null
}
