/*
 * Lays out one native ad in code as a vertical column of headline, body, advertiser and a button,
 * then fills it from the ad given to setNativeAd. That call stores the ad, sets each text, hides
 * the views whose text is null or empty, and then calls recordImpression on the ad. Both the whole
 * view and the button call performClick on the stored ad, and they do nothing until an ad has been
 * set. setStyles applies only the background colour.
 */
package com.pelsavex.network.wire.admob.adview

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import unnamed.NativeAd
import unnamed.TemplateStyle

/**
 * Shows one native ad: headline, body, advertiser and the call-to-action button. Putting an ad in records its
 * impression; a click on the view or the button is the ad's click.
 */
class TemplateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Kept for getStyles; only mainBackgroundColor is read from it.
     */
    private var styles: TemplateStyle? = null
    /**
     * The click listeners read this field when a click happens, so a later setNativeAd sends
     * clicks to the new ad.
     */
    private var nativeAd: NativeAd? = null

    /**
     * Bold is applied on top of the view's own current typeface.
     */
    private val headlineView = TextView(context).apply { setTypeface(typeface, Typeface.BOLD) }
    private val bodyView = TextView(context)
    private val advertiserView = TextView(context)
    private val callToActionView = Button(context)

    init {
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.addView(headlineView)
        content.addView(bodyView)
        content.addView(advertiserView)
        content.addView(callToActionView)
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        setOnClickListener { nativeAd?.performClick() }
        callToActionView.setOnClickListener { nativeAd?.performClick() }
    }

    fun getStyles(): TemplateStyle? = styles

    fun setStyles(styles: TemplateStyle) {
        this.styles = styles
        // A null colour leaves the current background in place.
        styles.mainBackgroundColor?.let { background = it }
    }

    fun getNativeAd(): NativeAd? = nativeAd

    fun setNativeAd(nativeAd: NativeAd) {
        this.nativeAd = nativeAd
        showText(headlineView, nativeAd.headline)
        showText(bodyView, nativeAd.body)
        showText(advertiserView, nativeAd.advertiser)
        showText(callToActionView, nativeAd.callToAction)
        // Runs on every call, so setting the same ad twice records two impressions.
        nativeAd.recordImpression()
    }

    private fun showText(view: TextView, text: String?) {
        view.text = text
        // GONE rather than INVISIBLE, so a missing field takes up no space in the column.
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
