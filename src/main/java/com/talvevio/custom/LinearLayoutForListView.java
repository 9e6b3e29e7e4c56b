package com.talvevio.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/** A vertical list that lays out all its adapter's rows, for lists inside a scrolling page. */
public class LinearLayoutForListView extends LinearLayout {
	protected BaseAdapter adapter;
	protected View.OnClickListener onClickListener;

	public LinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		fillLinearLayout();
	}

	/** Rows get the listener, with their position as the tag. */
	public void setOnclickLinstener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void fillLinearLayout() {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, this);
			if (onClickListener != null) {
				row.setOnClickListener(onClickListener);
			}
			row.setTag(i);
			addView(row);
		}
	}
}
