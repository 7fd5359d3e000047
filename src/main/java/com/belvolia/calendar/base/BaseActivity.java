package com.belvolia.calendar.base;

import android.content.Context;
import android.os.Bundle;

import com.belvolia.calendar.base.toolbar.ToolbarActivity;

/**
 * 所有界面的基类
 */
public class BaseActivity extends ToolbarActivity {

    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }
}
