package com.zalmetor.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** The horizontal strip of an order's commodity pictures (OrderAdapter). */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
