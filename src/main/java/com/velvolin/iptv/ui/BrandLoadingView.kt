package com.velvolin.iptv.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar

import coil.Coil
import coil.request.CachePolicy
import coil.request.Disposable
import coil.request.ImageRequest
import coil.target.Target

import com.velvolin.iptv.core.BrandMedia

/**
 * Loading view branded by BrandMedia: a TrexTransferDrawable for the Trex brand,
 * otherwise the brand's loader image fetched through Coil.
 */
class BrandLoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ProgressBar(context, attrs) {

    /**
     * Pending Coil load for a non-Trex loader image; disposed on detach so a late result can't
     * touch a detached view.
     */
    private var request: Disposable? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!BrandMedia.enabled(context)) return
        // Clearing the tint keeps the brand image in its own colours instead of the theme's
        // progress tint.
        indeterminateTintList = null
        isIndeterminate = true
        if (BrandMedia.isTrex(context)) {
            indeterminateDrawable = TrexTransferDrawable()
            // Starts or stops the new drawable to match current visibility; setting it alone
            // leaves its animation state unchanged.
            updateAnimation()
            return
        }
        val loader = Coil.imageLoader(context)
        request = loader.enqueue(ImageRequest.Builder(context)
            .data(BrandMedia.loader(context))
            .size(192)
            .crossfade(false)
            .memoryCachePolicy(CachePolicy.DISABLED)
            .target(object : Target {
                override fun onSuccess(result: Drawable) {
                    // Swapping the drawable here only happens while attached, since the request is
                    // disposed on detach.
                    indeterminateDrawable = result
                    updateAnimation()
                }
                override fun onError(error: Drawable?) {}
                override fun onStart(placeholder: Drawable?) {}
            })
            .build())
    }

    private fun updateAnimation() {
        // Static images are not Animatable and need no start or stop.
        val anim = indeterminateDrawable as? Animatable ?: return
        if (isShown && windowVisibility == VISIBLE && isAttachedToWindow) anim.start()
        else anim.stop()
    }

    override fun onDraw(canvas: Canvas) {
        // With branding off, the stock ProgressBar drawing is used unchanged.
        if (!BrandMedia.enabled(context)) { super.onDraw(canvas); return }
        val d = indeterminateDrawable ?: return
        if (BrandMedia.isTrex(context)) {
            // The Trex drawable fills the whole padded box; other images stay square and centred.
            d.setBounds(paddingLeft, paddingTop,
                width - paddingRight, height - paddingBottom)
        } else {
            // Largest square that fits the padded box, e.g. 300x200 with 10 padding gives 180,
            // placed at (60,10)-(240,190).
            val avail = minOf(width - paddingLeft - paddingRight,
                height - paddingTop - paddingBottom)
            val left = (width - avail) / 2
            val top = (height - avail) / 2
            d.setBounds(left, top, (width + avail) / 2, (height + avail) / 2)
        }
        d.draw(canvas)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateAnimation()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        updateAnimation()
    }

    override fun onDetachedFromWindow() {
        // Dispose before the superclass detach so no success callback arrives afterwards.
        request?.dispose(); request = null
        (indeterminateDrawable as? Animatable)?.stop()
        super.onDetachedFromWindow()
    }
}
