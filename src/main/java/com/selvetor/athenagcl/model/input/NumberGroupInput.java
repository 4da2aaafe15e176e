/*
 * Groups consecutive number inputs into one expression item. Edits and accept checks go to the
 * last input; the label joins the inputs with spaces, and the evaluated input joins them with the
 * multiplication sign.
 */
package com.selvetor.athenagcl.model.input;

import android.content.Context;

import java.util.ArrayList;

public class NumberGroupInput extends InputItem {
	private ArrayList<NumberInput> mInputs = new ArrayList<NumberInput>();
	private NumberInput mLast = null;

	public NumberGroupInput() {
		super("");
	}

	public void insert(NumberInput input) {
		mInputs.add(input);

		mLast = input;
	}

	/**
	 * The input that edits and accept checks go to, such as a FixedNumberInput result.
	 */
	public NumberInput getLastInput() {
		return mLast;
	}

	@Override
	public boolean isNumber() {
		return true;
	}

	@Override
	public String delete() {
		// Deletes from the last input; when that empties it (a FixedNumberInput, or a NumberInput
		// erased to nothing), it is removed and the previous input becomes the edit target.
		mLast.delete();

		// check if we could remove last input
		if (mLast.isEmpty()) {
			mInputs.remove(mInputs.size() - 1);

			if (!mInputs.isEmpty()) {
				mLast = mInputs.get(mInputs.size() - 1);
			}
		}

		return getInput();
	}

	@Override
	public boolean isEmpty() {
		return mInputs.isEmpty();
	}

	@Override
	public void insert(String delta) {
		mLast.insert(delta);
	}

	@Override
	public boolean accept(String delta) {
		return mLast.accept(delta);
	}

	@Override
	public String getLabel(Context ctx) {
		final StringBuilder buf = new StringBuilder();

		boolean first = true;
		for (InputItem current : mInputs) {
			if (first) {
				first = false;
			} else {
				buf.append(' ');
			}

			buf.append(current.getLabel(ctx));
		}

		return buf.toString();
	}

	@Override
	public String getInput() {
		final StringBuilder buf = new StringBuilder();

		boolean first = true;
		InputItem last = null;
		for (InputItem current : mInputs) {
			if (first) {
				first = false;
			} else {
				// Adjacent inputs multiply, so 2 then π gives 2×π; after an input equal to the
				// minus sign (U+2212), nothing is inserted.
				if (!last.getInput().equals("\u2212")) {
					buf.append('\u00d7');
				}
			}

			buf.append(current.getInput());
			last = current;
		}

		return buf.toString();
	}
}
