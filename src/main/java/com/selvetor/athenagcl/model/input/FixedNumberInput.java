/*
 * A number input that cannot be extended; delete clears it whole, so a NumberGroupInput drops it
 * in one step.
 */
package com.selvetor.athenagcl.model.input;

public class FixedNumberInput extends NumberInput {
	public FixedNumberInput(String startInput) {
		super(startInput);
	}

	@Override
	public String delete() {
		mInput = null;
		return "";
	}

	@Override
	public void insert(String delta) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean accept(String delta) {
		return false;
	}
}
