package com.drabero.commons.widget.fitwindows

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Insets
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import com.drabero.commons.R

class FitWindowsFrameLayout : FrameLayout {
    private var fitType = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle) {
        val ta = context.obtainStyledAttributes(
            attrs,
            R.styleable.FitWindowsFrameLayout
        )
        fitType = ta.getInt(R.styleable.FitWindowsFrameLayout_fitType, 0)
        ta.recycle()
    }

    /**
     * A fitType of 0 keeps every inset. STATUS (1) zeroes the bottom. OVERLAP (2) zeroes the top
     * so children draw under the status bar. For example, top 63 and bottom 126 with STATUS gives
     * top 63 and bottom 0.
     */
    private fun computeInsets(insets: WindowInsets): WindowInsets {
        val left: Int = insets.systemWindowInsetLeft
        val top: Int
        top = if (fitType == FIT_TYPE_OVERLAP) {
            0
        } else {
            insets.systemWindowInsetTop
        }
        val right: Int = insets.systemWindowInsetRight
        val bottom: Int
        bottom = if (fitType == FIT_TYPE_STATUS) {
            0
        } else {
            insets.systemWindowInsetBottom
        }
        var windowInsets = insets
        // Below Q the deprecated replaceSystemWindowInsets is used. From Q on,
        // WindowInsets.Builder builds the adjusted copy.
        windowInsets = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            @Suppress("DEPRECATION")
            insets.replaceSystemWindowInsets(left, top, right, bottom)
        } else {
            WindowInsets.Builder(insets)
                .setSystemWindowInsets(Insets.of(left, top, right, bottom)).build()
        }
        return windowInsets
    }

    override fun addView(child: View) {
        super.addView(child)
        // A child added later asks for insets again so it receives the adjusted values.
        child.requestApplyInsets()
    }

    @TargetApi(20)
    override fun dispatchApplyWindowInsets(insets: WindowInsets): WindowInsets {
        // Every child gets the same adjusted insets, so one child consuming them does not starve
        // the others. The parent gets the original insets back.
        val subWindowInsets = computeInsets(insets)
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            child.dispatchApplyWindowInsets(subWindowInsets)
        }
        return insets
    }

    fun setFitType(type: Int) {
        fitType = type
        // Insets are requested again so the new type takes effect.
        requestApplyInsets()
    }

    companion object {
        /** 只有状态栏 */
        private const val FIT_TYPE_STATUS = 1

        /** 没有状态栏 */
        private const val FIT_TYPE_OVERLAP = 2
    }
}
