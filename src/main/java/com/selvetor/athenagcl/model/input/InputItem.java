/*
 * Base of all expression items: each holds its input string, says whether it is a number, and
 * supports delete, insert and accept for editing. CREATE picks a NumberInput for digits or a
 * decimal mark and an OperatorInput for anything else.
 */
package com.selvetor.athenagcl.model.input;

import android.content.Context;
import android.text.TextUtils;

public abstract class InputItem {
	protected String mInput = "";

	public static InputItem CREATE(String input) {
		return (TextUtils.isDigitsOnly(input) || ".".equals(input) || ",".equals(input)) ? new NumberInput(
				input) : new OperatorInput(input);
	}

	public InputItem(String startInput) {
		mInput = startInput;
	}

	public abstract boolean isNumber();

	public String getInput() {
		return mInput;
	}

	public String getLabel(Context ctx) {
		return mInput;
	}

	public boolean isEmpty() {
		return TextUtils.isEmpty(mInput);
	}

	@Override
	public boolean equals(Object o) {
		// Equal to another item or to a plain String with the same input, e.g. item.equals("^").
		return o instanceof InputItem ? getInput().equals(
				((InputItem) o).getInput()) : o instanceof String ? getInput()
				.equals(o) : super.equals(o);
	}

	public abstract String delete();

	public abstract void insert(String delta);

	public abstract boolean accept(String delta);
}
