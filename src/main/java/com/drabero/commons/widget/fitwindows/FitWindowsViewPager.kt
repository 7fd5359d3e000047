package com.drabero.commons.widget.fitwindows

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager

class FitWindowsViewPager : ViewPager {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : super(context)


    override fun addView(child: View) {
        super.addView(child)
        ViewCompat.requestApplyInsets(child)
    }

    /**
     * When super leaves the insets unconsumed, each child gets the original insets. This way pages
     * other than the first see them too. The last non-null child result is returned.
     */
    override fun dispatchApplyWindowInsets(insets: WindowInsets?): WindowInsets {
        var result = super.dispatchApplyWindowInsets(insets)
        if (!result.isConsumed) {
            for (i in 0 until childCount) {
                result = getChildAt(i)?.dispatchApplyWindowInsets(insets) ?: result
            }

        }

        return result
    }
}
