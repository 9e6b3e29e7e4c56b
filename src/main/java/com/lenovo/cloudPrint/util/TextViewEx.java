package com.lenovo.cloudPrint.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The printer lists' row text: a TextView that stays focused, so a long name scrolls. */
public class TextViewEx extends TextView {

	public TextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
