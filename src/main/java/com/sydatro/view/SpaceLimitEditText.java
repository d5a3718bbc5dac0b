/*
 * An EditText whose input filter strips spaces from every typed or pasted insertion before it is
 * applied.
 */
package com.sydatro.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 不能输入空格的输入框
 */
public class SpaceLimitEditText extends EditText {

	public SpaceLimitEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setFilters replaces any filters set earlier, including one from an XML maxLength
		// attribute.
		setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String text = source.subSequence(start, end).toString();
				// Returning null keeps the insertion as it is, while returning the stripped text
				// replaces it; only the plain space character is removed.
				return text.contains(" ") ? text.replace(" ", "") : null;
			}
		} });
	}
}
