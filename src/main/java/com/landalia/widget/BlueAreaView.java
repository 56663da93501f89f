/*
 * LinearLayout that fills itself with the linearlayout_blue_area layout when inflated from XML;
 * the code-only constructor adds no children.
 */
package com.landalia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.valtatro.R;

public class BlueAreaView extends LinearLayout {
	public BlueAreaView(Context context) {
		super(context);
	}

	public BlueAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.linearlayout_blue_area, this);
	}
}
