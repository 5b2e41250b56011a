/*
 * A LinearLayout that lays its children out in a row; it can only be created from code with a
 * Context.
 */
package com.jaltevex.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 滑动菜单的一页，横向排列菜单项
 */
public class SlideMenuLayout extends LinearLayout {

	public SlideMenuLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}
}
