package com.velvolin.iptv.ui

import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import coil.Coil
import coil.request.CachePolicy
import coil.request.Disposable
import coil.request.ImageRequest
import coil.target.Target

import com.velvolin.iptv.core.BrandMedia

/**
 * A text view showing a loading message with an optional animated icon beside it.
 * The icon's animation runs only while the view is shown, its window is visible and it is
 * attached; the icon is stopped and cleared when the text changes or the view detaches.
 */
class LoadingStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {
    private var request: Disposable? = null

    /**
     * Show [message] with the brand loading icon. The icon is loaded through Coil with the
     * memory cache disabled.
     */
    fun showLoading(message: CharSequence) {
        // Assigning text first clears any previous icon and pending request through onTextChanged.
        text = message
        // The app image toggle: turned off, loading shows plain text with NO icon.
        if (!BrandMedia.enabled(context)) return
        val density = this.resources.displayMetrics.density
        // Trex shows the transfer drawable above the text.
        if (BrandMedia.isTrex(context)) {
            val frame = TrexTransferDrawable()
            // Bounds are in pixels: at density 2.0 the frame is 480 by 168 and the padding 16.
            frame.setBounds(0, 0, (240 * density).toInt(), (84 * density).toInt())
            compoundDrawablePadding = (8 * density).toInt()
            setCompoundDrawablesRelative(null, frame, null, null)
            // The drawable is set synchronously, so animation state is checked right away rather
            // than in a load callback.
            updateAnimation()
            return
        }
        // Same pixel conversion: 64dp becomes 128px at density 2.0, used for both decode size and
        // bounds.
        val size = (64 * density).toInt()
        val loader = Coil.imageLoader(context)
        request = loader.enqueue(
            ImageRequest.Builder(context)
                .data(BrandMedia.loader(context))
                .size(size)
                .crossfade(false)
                .memoryCachePolicy(CachePolicy.DISABLED)
                .target(object : Target {
                    override fun onStart(placeholder: Drawable?) {}
                    override fun onError(error: Drawable?) {}
                    override fun onSuccess(result: Drawable) {
                        // Compound drawables need explicit bounds or they draw at zero size.
                        result.setBounds(0, 0, size, size)
                        compoundDrawablePadding = (8 * density).toInt()
                        setCompoundDrawablesRelative(result, null, null, null)
                        // The view may have been hidden or detached while loading, so animation is
                        // not started unconditionally.
                        updateAnimation()
                    }
                })
                .build()
        )
    }

    // Runs the icon's animation only while the view is shown, its window is visible and it
    // is attached to a window; stops it otherwise. Called on every show-state change.
    fun updateAnimation() {
        for (drawable in compoundDrawablesRelative) {
            val animatable = drawable as? Animatable ?: continue
            // All three checks are needed: isShown misses window hiding, and a detached view can
            // still report shown.
            if (isShown && windowVisibility == View.VISIBLE && isAttachedToWindow) {
                animatable.start()
            } else {
                animatable.stop()
            }
        }
    }

    // Any text change cancels a pending load and stops and clears the icon, so it doesn't
    // carry into the new message.
    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        // Setting text fires this callback, so the dispose here runs before the new load is
        // enqueued in showLoading; a late success from an older request can't attach its icon to
        // the new message.
        request?.dispose()
        request = null
        for (drawable in compoundDrawablesRelative) (drawable as? Animatable)?.stop()
        // Cleared before super so listeners see the text with no stale icon.
        setCompoundDrawablesRelative(null, null, null, null)
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateAnimation()
    }

    // Re-evaluate whenever this view's or an ancestor's visibility changes.
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateAnimation()
    }

    // Cover window show/hide too.
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        updateAnimation()
    }

    override fun onDetachedFromWindow() {
        // Cancel the pending load and stop the animation.
        request?.dispose()
        request = null
        // Drawables stay set, so reattaching restarts them through onAttachedToWindow.
        for (drawable in compoundDrawablesRelative) (drawable as? Animatable)?.stop()
        super.onDetachedFromWindow()
    }
}
