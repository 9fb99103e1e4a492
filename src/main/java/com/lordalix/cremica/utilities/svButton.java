package com.lordalix.cremica.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Plain Button subclass; the three constructors let it be built from code or inflated from XML,
 * with or without a style.
 */
public class svButton extends Button {

	public svButton(Context context) {
		super(context);
	}

	public svButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public svButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
}
