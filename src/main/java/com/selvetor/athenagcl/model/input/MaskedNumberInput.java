/*
 * Evaluates as a RawInput's value but shows its display text, and takes whether it is a number
 * from that RawInput.
 */
package com.selvetor.athenagcl.model.input;

import android.content.Context;

public class MaskedNumberInput extends FixedNumberInput {
	private RawInput src;

	public MaskedNumberInput(RawInput src) {
		super(src.value);
		this.src = src;
	}

	@Override
	public String getLabel(Context ctx) {
		return src.display;
	}

	@Override
	public boolean isNumber() {
		return src.isNumber;
	}
}
