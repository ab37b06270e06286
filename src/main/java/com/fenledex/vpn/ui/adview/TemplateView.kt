/*
 * Builds its views once in init: a padded column holding a row of icon and texts, then the body
 * and the button, wrapped in a UnifiedNativeAdView. setStyles sizes the headline, hides the body
 * for the small type and sets the button width. setNativeAd fills the texts and registers each
 * view as its ad asset. It ends by handing the ad to the UnifiedNativeAdView. Call setStyles
 * before setNativeAd, because the body is bound only if the type in styles at that moment is not
 * 3.
 */
package com.fenledex.vpn.ui.adview

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

/**
 * Native ad template: icon, headline, store/advertiser line or star rating, body and a
 * call-to-action button inside a UnifiedNativeAdView. The child views are built in code.
 */
class TemplateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Starts from the builder's defaults (button style 2, type 0) until setStyles replaces it.
     */
    private var styles: NativeTemplateStyle = NativeTemplateStyle.Builder().build()
    private val adView = UnifiedNativeAdView(context, null)
    private val icon = ImageView(context)
    private val headline = TextView(context)
    private val secondary = TextView(context)
    private val ratingBar = RatingBar(context, null, android.R.attr.ratingBarStyleSmall)
    private val body = TextView(context)
    private val callToAction = Button(context)

    init {
        // dp truncates: at density 2.75, dp(8) is 22 px and dp(40) is 110 px.
        val pad = dp(8)
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.setPadding(pad, pad, pad, pad)
        val row = LinearLayout(context)
        row.gravity = Gravity.CENTER_VERTICAL
        row.addView(icon, LinearLayout.LayoutParams(dp(40), dp(40)))
        val texts = LinearLayout(context)
        texts.orientation = LinearLayout.VERTICAL
        texts.setPadding(pad, 0, 0, 0)
        headline.setTypeface(headline.typeface, Typeface.BOLD)
        headline.maxLines = 1
        headline.ellipsize = TextUtils.TruncateAt.END
        texts.addView(headline)
        texts.addView(secondary)
        texts.addView(ratingBar, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Width 0 with weight 1 gives the text column all the row width left after the 40 dp icon.
        row.addView(texts, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        column.addView(row)
        body.maxLines = 2
        body.ellipsize = TextUtils.TruncateAt.END
        column.addView(body)
        column.addView(callToAction)
        adView.addView(column)
        addView(adView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Disabled so the rating bar only shows the ad's stars and cannot be changed by touch.
        ratingBar.isEnabled = false
        ratingBar.numStars = 5
    }

    fun setStyles(styles: NativeTemplateStyle) {
        this.styles = styles
        // Type 3 is the small banner: no body and a 14 sp headline instead of 16 sp.
        val small = styles.getAdType() == 3
        body.visibility = if (small) View.GONE else View.VISIBLE
        headline.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (small) 14f else 16f)
        // Style 2 stretches the button across the column; otherwise it wraps its text and gravity
        // END keeps it at the end.
        val width = if (styles.getAdButtonStyle() == 2) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT
        callToAction.layoutParams = LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.END
        }
    }

    fun setNativeAd(nativeAd: UnifiedNativeAd?) {
        // A null ad leaves the views as they were.
        if (nativeAd == null) return
        headline.text = nativeAd.headline
        adView.headlineView = headline
        callToAction.text = nativeAd.callToAction
        adView.callToActionView = callToAction
        // Store when there is no advertiser, otherwise the advertiser; a rating replaces the line.
        val store = nativeAd.store
        val advertiser = nativeAd.advertiser
        // Example: store set and no advertiser fills the line with the store as storeView. When
        // both are set, the advertiser wins. With neither, the line is an empty advertiserView.
        if (!TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser)) {
            secondary.text = store
            adView.storeView = secondary
        } else {
            secondary.text = advertiser ?: ""
            adView.advertiserView = secondary
        }
        val rating = nativeAd.starRating
        // A positive rating hides the store/advertiser line and shows stars. A null or zero rating
        // shows the line and registers no rating view.
        if (rating != null && rating > 0) {
            secondary.visibility = View.GONE
            ratingBar.visibility = View.VISIBLE
            ratingBar.rating = rating.toFloat()
            adView.starRatingView = ratingBar
        } else {
            secondary.visibility = View.VISIBLE
            ratingBar.visibility = View.GONE
        }
        val image = nativeAd.icon
        if (image != null) {
            icon.visibility = View.VISIBLE
            icon.setImageDrawable(image.drawable)
        } else {
            icon.visibility = View.GONE
        }
        // The small type never binds the body, matching the view hidden in setStyles.
        if (styles.getAdType() != 3) {
            body.text = nativeAd.body
            adView.bodyView = body
        }
        // Called last, after all asset views are assigned, so the ad view knows every view it
        // tracks.
        adView.setNativeAd(nativeAd)
    }

    /**
     * Converts dp to pixels with the screen density, dropping the fraction.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
