package me.brivolio.toniguy.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.Interpolator
import android.widget.ImageView

/**
 * The drawer button's listener: each click slides the content sheet down to show the drawer
 * behind it, or back up, and swaps the button's icon between openIcon and closeIcon.
 */
class NavigationIconClickListener(
    private val context: Context,
    private val sheet: View,
    private val interpolator: Interpolator? = null,
    private val openIcon: Drawable? = null,
    private val closeIcon: Drawable? = null
) : View.OnClickListener {

    private var drawerShown = false

    override fun onClick(view: View) {
        drawerShown = !drawerShown
        (view as ImageView).setImageDrawable(if (drawerShown) closeIcon else openIcon)
        // The sheet moves down until only a strip of it stays on screen.
        val translateY = if (drawerShown) sheet.height - PEEK_DP * context.resources.displayMetrics.density else 0f
        ObjectAnimator.ofFloat(sheet, "translationY", translateY).apply {
            duration = DURATION_MS
            interpolator?.let { this.interpolator = it }
            start()
        }
    }

    companion object {
        private const val PEEK_DP = 56
        private const val DURATION_MS = 500L
    }
}
