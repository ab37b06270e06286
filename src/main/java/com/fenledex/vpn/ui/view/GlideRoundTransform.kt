/*
 * Redraws an image inside a margin with rounded corners, makes the corners left out of the mask
 * square again, and strokes an optional border. The constructor turns the dp sizes into pixels
 * once and transform draws with them. equals, hashCode and updateDiskCacheKey let Glide tell one
 * configuration from another in its caches.
 */
package com.fenledex.vpn.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Rounds the corners of an image and draws a border around it.
 * radius, margin and borderWidth are in dp; corners is a mask of the rounded corners
 * (1 top-left, 2 top-right, 4 bottom-left, 8 bottom-right; 15 rounds all four).
 */
class GlideRoundTransform(
    context: Context,
    radius: Int,
    margin: Int,
    borderWidth: Int,
    private val borderColor: Int,
    private val corners: Int
) : BitmapTransformation() {

    /**
     * Sizes are converted from dp to pixels here, so at density 2 a radius of 8 becomes 16 px.
     */
    private val density = context.resources.displayMetrics.density
    private val radius = radius * density
    private val margin = margin * density
    private val borderWidth = borderWidth * density

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val w = toTransform.width
        val h = toTransform.height
        // The output has the source's size, not outWidth by outHeight, and the pool may hand back
        // a reused bitmap of that size.
        val result = pool.get(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // With this shader, every shape drawn with this paint shows the source pixels at the same
        // place, so the square patches below repaint image rather than a colour.
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // A margin of 2 dp at density 2 on a 100 by 100 image gives a rectangle from 4 to 96 on
        // both axes.
        val rect = RectF(margin, margin, w - margin, h - margin)
        canvas.drawRoundRect(rect, radius, radius, paint)
        // Corners left out of the mask are painted square again.
        if (corners and 1 == 0) canvas.drawRect(rect.left, rect.top, rect.left + radius, rect.top + radius, paint)
        // With corners 5 (bits 1 and 4), the two right-hand corners are painted square.
        if (corners and 2 == 0) canvas.drawRect(rect.right - radius, rect.top, rect.right, rect.top + radius, paint)
        if (corners and 4 == 0) canvas.drawRect(rect.left, rect.bottom - radius, rect.left + radius, rect.bottom, paint)
        if (corners and 8 == 0) canvas.drawRect(rect.right - radius, rect.bottom - radius, rect.right, rect.bottom, paint)
        if (borderWidth > 0) {
            val border = Paint(Paint.ANTI_ALIAS_FLAG)
            border.style = Paint.Style.STROKE
            border.strokeWidth = borderWidth
            border.color = borderColor
            // A stroke is centred on its path, so insetting by half its width keeps the whole
            // border inside the image rectangle.
            rect.inset(borderWidth / 2, borderWidth / 2)
            canvas.drawRoundRect(rect, radius, radius, border)
        }
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Key.CHARSET))
        // The buffer holds 20 bytes: three floats and two ints of four bytes each, so any change
        // to them gives a different disk key.
        messageDigest.update(
            ByteBuffer.allocate(20).putFloat(radius).putFloat(margin).putFloat(borderWidth)
                .putInt(borderColor).putInt(corners).array()
        )
    }

    override fun equals(other: Any?): Boolean =
        other is GlideRoundTransform && other.radius == radius && other.margin == margin &&
                other.borderWidth == borderWidth && other.borderColor == borderColor && other.corners == corners

    override fun hashCode(): Int =
        (((ID.hashCode() * 31 + radius.hashCode()) * 31 + borderWidth.hashCode()) * 31 + borderColor) * 31 + corners

    companion object {
        private const val ID = "com.fenledex.vpn.ui.view.GlideRoundTransform"
    }
}
