/*
 * afterCreate needs setContentView to have run first: before that, android.R.id.content has no
 * child, and getChildAt(0) returns null.
 */
package com.prilavia.date;

import android.view.ViewGroup;

/**
 * 普通页面的基类：沿用 BaseFragmentActivity 的生命周期处理（context、app、入栈出栈、
 * 其他地方登录弹框），并在页面建好后给沉浸式状态栏留出空间。
 */
public class BaseActivity extends BaseFragmentActivity {

	/**
	 * 页面的视图建好之后调用：为内容根布局留出状态栏的高度
	 */
	protected void afterCreate() {
		initRootLayout(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
	}
}
