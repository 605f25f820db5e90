package com.velvolin.iptv.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import androidx.core.graphics.PathParser

/**
 * Animated transfer mark: a device outline labelled TREX, a screen showing the REX
 * outline path, and a purple block moving along the link between them.
 */
class TrexTransferDrawable : Drawable(), Animatable, Runnable {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var running = false
    /**
     * Animation start time in uptime milliseconds, used as the zero point of the block's phase.
     */
    private var started = 0L
    /**
     * Outline path in the 600x210 design space, drawn filled inside the screen rectangle.
     */
    private val rex: Path = PathParser.createPathFromPathData(
        "M416 84l-8-8 4-12 18-6 22 8 9 18 17 15 24 13 43 12-35 2-32-8-6 15 " +
            "11 15-4 6h-17l1-8-10-16-16-6-3 17 8 10-3 5h-18l1-12-5-21-8-12 5-10-2-9-9 1-8-6 1-6 15 1z"
    )
    private val gray = Color.rgb(180, 186, 196)
    private val purple = Color.rgb(167, 139, 250)
    private var alphaValue = 255

    override fun getIntrinsicWidth() = 600
    override fun getIntrinsicHeight() = 210
    override fun draw(canvas: Canvas) {
        if (bounds.isEmpty) return
        // Uniform scale that fits the 600x210 design into the bounds, e.g. 300x210 bounds give s =
        // 0.5.
        val s = minOf(bounds.width() / 600f, bounds.height() / 210f)
        // The whole mark is drawn through a layer at the drawable's alpha, since each shape below
        // sets an opaque paint colour.
        val c = canvas.saveLayerAlpha(null, alphaValue)
        // Centres the scaled design; with s = 0.5 in 300x210 bounds the vertical offset is (210 -
        // 105) / 2 = 52.5.
        canvas.translate(
            bounds.left + (bounds.width() - 600 * s) / 2,
            bounds.top + (bounds.height() - 210 * s) / 2
        )
        canvas.scale(s, s)
        paint.color = gray
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 3f
        paint.strokeCap = Paint.Cap.ROUND
        // The shapes below use fixed design coordinates; they stay aligned only while the 600x210
        // size and the scale above agree.
        canvas.drawRoundRect(30f, 47f, 138f, 169f, 10f, 10f, paint)
        canvas.drawRoundRect(43f, 88f, 125f, 114f, 4f, 4f, paint)
        canvas.drawRoundRect(43f, 126f, 125f, 152f, 4f, 4f, paint)
        canvas.drawCircle(113f, 101f, 2f, paint)
        canvas.drawCircle(113f, 139f, 2f, paint)
        canvas.drawRoundRect(362f, 31f, 570f, 170f, 5f, 5f, paint)
        canvas.drawLine(383f, 171f, 370f, 188f, paint)
        canvas.drawLine(547f, 171f, 560f, 188f, paint)
        paint.color = Color.rgb(65, 70, 81)
        paint.strokeWidth = 4f
        // Link between the device's right edge and the screen's left edge at y = 110, along which
        // the block moves.
        canvas.drawLine(138f, 110f, 362f, 110f, paint)
        paint.style = Paint.Style.FILL
        paint.color = gray
        paint.textSize = 18f
        paint.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("TREX", 84f, 75f, paint)
        canvas.drawPath(rex, paint)
        paint.color = purple
        // One loop every 1500 ms; e.g. 750 ms after start the phase is 0.5, putting the block at x
        // = 240. When stopped the block rests at x = 145.
        val phase = if (running) (SystemClock.uptimeMillis() - started) % 1500L / 1500f else 0f
        val x = 145f + phase * 190f
        canvas.drawRoundRect(x, 106f, x + 18f, 114f, 4f, 4f, paint)
        canvas.drawCircle(455f, 107f, 4f, paint)
        // Restores the canvas saved at the start so translate and scale don't leak to the caller.
        canvas.restoreToCount(c)
    }

    override fun start() {
        // A second start() would schedule a second frame loop, so it is ignored while running.
        if (running) return
        running = true
        started = SystemClock.uptimeMillis()
        run()
    }

    override fun stop() {
        running = false
        // Drops the pending frame so no callback arrives after stopping.
        unscheduleSelf(this)
    }

    override fun isRunning() = running

    override fun run() {
        // Guards against a frame already queued when stop() ran.
        if (!running) return
        invalidateSelf()
        // Redraws about 20 times a second until stopped.
        scheduleSelf(this, SystemClock.uptimeMillis() + 50)
    }

    /**
     * Alpha applies to the layer draw() paints in, and the color filter lands on the shared paint,
     * so both apply to every shape drawn.
     */
    override fun setAlpha(alpha: Int) { alphaValue = alpha; invalidateSelf() }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter; invalidateSelf() }
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
