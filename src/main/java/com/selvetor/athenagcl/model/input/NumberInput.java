/*
 * A typed number whose text grows one piece at a time and is shown through NumberFormat.
 */
package com.selvetor.athenagcl.model.input;

import android.content.Context;
import android.text.TextUtils;

import com.selvetor.athenagcl.utils.NumberFormat;

public class NumberInput extends InputItem {
	public NumberInput(String startInput) {
		super(startInput);
	}

	@Override
	public boolean isNumber() {
		return true;
	}

	@Override
	public boolean accept(String delta) {
		// After a % nothing more is accepted; the decimal mark, % and e may each appear once, and
		// any other delta must be digits, e.g. 3.5 rejects another decimal mark but takes 7.
		if (mInput.endsWith("%")) {
			return false;
		} else if (delta.length() == 1) {
			char c = delta.charAt(0);

			if (c == NumberFormat.DECIMAL_MARK) {
				return mInput.indexOf(NumberFormat.DECIMAL_MARK) == -1;
			} else if (c == '%') {
				return mInput.indexOf('%') == -1;
			} else if (c == 'e') {
				return mInput.indexOf('e') == -1;
			}
		}

		return TextUtils.isDigitsOnly(delta);
	}

	@Override
	public String delete() {
		// Removes and returns the last character, or returns an empty string when nothing is left.
		String deleted = "";
		if (!isEmpty()) {
			final char last = mInput.charAt(mInput.length() - 1);

			mInput = mInput.substring(0, mInput.length() - 1);

			deleted = String.valueOf(last);
		}

		return deleted;
	}

	@Override
	public void insert(String delta) {
		mInput += delta;
	}

	@Override
	public String getLabel(Context ctx) {
		return NumberFormat.format(ctx, mInput);
	}
}
