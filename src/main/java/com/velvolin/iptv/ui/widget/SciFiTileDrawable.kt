package com.velvolin.iptv.ui.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * Card background: a hexagonal tile with pointed left/right ends, a translucent gradient
 * fill and a violet→cyan "glow" outline. The look is stronger while the tile is focused,
 * pressed or selected.
 */
class SciFiTileDrawable(private val scale: Float) : Drawable() {

    private val path = Path()
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val border = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val glow = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private var focused = false

    private val purple = Color.parseColor("#9A6BFF")
    private val blue = Color.parseColor("#36B4F4")

    override fun onStateChange(state: IntArray): Boolean {
        val f = state.any {
            it == android.R.attr.state_focused || it == android.R.attr.state_pressed ||
                it == android.R.attr.state_selected
        }
        // Redraws and reports a change only when the combined flag flips, so moving between
        // focused, pressed and selected does not repaint.
        if (f != focused) { focused = f; invalidateSelf(); return true }
        return false
    }

    override fun onBoundsChange(bounds: Rect) = buildPath()

    private fun buildPath() {
        val w = bounds.width().toFloat()
        val h = bounds.height().toFloat()
        // The ends take 0.32 of the height on each side, so a 100 px tall tile needs more than 64
        // px of width or the top edge crosses itself.
        val skew = h * 0.32f                 // slant of the left/right edges
        path.reset()
        path.moveTo(skew, 0f)                // top-left
        path.lineTo(w - skew, 0f)            // top-right
        path.lineTo(w, h / 2f)               // right point
        path.lineTo(w - skew, h)             // bottom-right
        path.lineTo(skew, h)                 // bottom-left
        path.lineTo(0f, h / 2f)              // left point
        path.close()
    }

    override fun draw(canvas: Canvas) {
        // Covers a draw before any bounds change, when the path is still empty.
        if (path.isEmpty) buildPath()
        val w = bounds.width().toFloat()
        val h = bounds.height().toFloat()

        fill.shader = LinearGradient(
            0f, 0f, 0f, h,
            Color.parseColor(if (focused) "#CC2A2456" else "#B31E1A40"),
            Color.parseColor(if (focused) "#CC101A3C" else "#B30B1230"),
            Shader.TileMode.CLAMP
        )
        canvas.drawPath(path, fill)

        // The glow is stroked wider than the border and drawn first, so the thin opaque border
        // sits centred on top of it.
        glow.strokeWidth = (if (focused) 6f else 3f) * scale
        glow.shader = LinearGradient(0f, 0f, w, 0f, purple, blue, Shader.TileMode.CLAMP)
        // Set after the shader, so the gradient colours are drawn at this alpha; the border resets
        // to 255.
        glow.alpha = if (focused) 130 else 55
        canvas.drawPath(path, glow)

        border.strokeWidth = (if (focused) 2f else 1.3f) * scale
        border.shader = LinearGradient(0f, 0f, w, 0f, purple, blue, Shader.TileMode.CLAMP)
        border.alpha = 255
        canvas.drawPath(path, border)
    }

    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    @Deprecated("Deprecated in Java", ReplaceWith("PixelFormat.TRANSLUCENT"))
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    /**
     * Must return true, or the framework never calls onStateChange and the tile never switches to
     * its focused look.
     */
    override fun isStateful(): Boolean = true
}
