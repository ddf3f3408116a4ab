package com.pelsavex.network.wire.api.data

import unnamed.JsonKey

class WireAd {

    @JsonKey("adsense")
    var adsPosition: Int = 0

    @JsonKey("adsPlaceTitle")
    var adsPositionName: String? = null

    @JsonKey("breed")
    var adsType: Int = 0

    @JsonKey("adPatternName")
    var adsTypeName: String? = null

    @JsonKey("state")
    var isShow: Int = 0

    @JsonKey("adsDefinition")
    var adsName: String? = null

    @JsonKey("adPallet")
    var adsPlatform: String? = null

    @JsonKey("appId")
    var appId: String? = null

    /**
     * Non-null, so it starts as an empty string.
     */
    @JsonKey("advertiseKey")
    var adsId: String = ""

    /**
     * The rate fields are strings, so parse them before any numeric comparison.
     */
    @JsonKey("advRatio")
    var adButtonRate: String? = null

    @JsonKey("showRate")
    var adsShowRate: String? = null

    @JsonKey("advButton")
    var adButtonRateSwitch: String? = null

    @JsonKey("advbuttionCondition")
    var adButtonStatus: Int = 2

    /**
     * Click and show caps default to 5 and 100 unless the payload overrides them.
     */
    @JsonKey("totalClickAmount")
    var maxClickNum: Int = 5

    @JsonKey("totalCount")
    var maxShowNum: Int = 100

    var id: String? = null
}
