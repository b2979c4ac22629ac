package com.nd.up91.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A frame holding one EditText made from the same XML attributes (input type, hint and so on).
 */
public class CustomEditText extends FrameLayout {

	private EditText mEditText;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mEditText = new EditText(context, attrs);
		// The id belongs to this frame, not to the inner field.
		mEditText.setId(View.NO_ID);
		addView(mEditText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public EditText getEditText() {
		return mEditText;
	}
}
