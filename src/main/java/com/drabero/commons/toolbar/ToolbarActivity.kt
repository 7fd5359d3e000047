package com.drabero.commons.toolbar

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.drabero.commons.R
import com.drabero.commons.toolbar.header.HeaderProvider

/**
 * 自定义Toolbar的AppCompatActivity
 */
open class ToolbarActivity : AppCompatActivity() {

    /**
     * Runs before super.onPostCreate. It clears fitsSystemWindows on the decor's first child and
     * on action_bar_root, so only the header set in setContentView pads for system windows.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        var decorView = window.decorView
        //取消 decorView 第一个子视图对系统窗口的适配
        decorView = (decorView as ViewGroup).getChildAt(0)
        decorView!!.fitsSystemWindows = false
        //取消 action_bar_root 对系统窗口的适配
        val mDecorView = findViewById<View>(R.id.action_bar_root)
        mDecorView?.fitsSystemWindows = false
        super.onPostCreate(savedInstanceState)
    }

    override fun setContentView(layoutResID: Int) {
        // Inflating with a null parent drops the root's layout params. The view is re-parented in
        // setContentView(View).
        val view = layoutInflater.inflate(layoutResID, null)
        setContentView(view)
    }
    override fun setContentView(view: View) {
        val headerProvider = getHeaderProvider()
        if (headerProvider != null) {
            // The header sits on top at wrap_content height. The content fills the rest, since -1
            // is MATCH_PARENT.
            val headerContainer = LinearLayout(this)
            headerContainer.orientation = LinearLayout.VERTICAL
            val headerView = headerProvider.headerView()
            // Only the header fits system windows, so the status bar inset pads the header rather
            // than the content.
            headerView.fitsSystemWindows = true
            headerContainer.addView(
                headerView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            headerContainer.addView(view, ViewGroup.LayoutParams(-1, -1))
            super.setContentView(headerContainer)
        } else {
            super.setContentView(view)
        }
        if (Build.VERSION.SDK_INT < 19) {
            val actionbar = supportActionBar
            actionbar?.i()
        }
    }

    /**
     * 获取标题栏
     */
    open fun getHeaderProvider(): HeaderProvider? {
        // Null means no header, and the content view is set unwrapped.
        return null
    }
}
