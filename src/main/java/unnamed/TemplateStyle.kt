package unnamed

import android.graphics.drawable.ColorDrawable

/**
 * How TemplateView draws a native ad: its background, and the ad-button status and style type the ad
 * position is configured with.
 */
class TemplateStyle private constructor(val mainBackgroundColor: ColorDrawable?) {
    private var buttonStatus: Int = 2
    private var styleType: Int = 0

    fun setButtonStatus(status: Int) { buttonStatus = status }
    fun setStyleType(type: Int) { styleType = type }

    class Builder {
        private var mainBackgroundColor: ColorDrawable? = null

        fun withMainBackgroundColor(color: ColorDrawable) = apply { mainBackgroundColor = color }

        fun build(): TemplateStyle = TemplateStyle(mainBackgroundColor)
    }
}
