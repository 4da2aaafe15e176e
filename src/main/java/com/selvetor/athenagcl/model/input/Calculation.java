/*
 * Holds the items of the expression being typed, with a cursor and an exponent depth that add and
 * next keep up to date. getCalculation builds the string to evaluate, and toDisplayString walks
 * the items with next to mark exponents as superscript HTML, then restores the cursor.
 */
package com.selvetor.athenagcl.model.input;

import android.content.Context;

import com.selvetor.athenagcl.Config;

import java.util.ArrayList;

public class Calculation extends ArrayList<InputItem> {
	private static final long serialVersionUID = 1L;
	private int currentIndex = 0;
	private int inPower = 0;

	@Override
	public boolean add(InputItem object) {
		if (object.isNumber()) {
			// Consecutive numbers share one NumberGroupInput and leave the cursor where it is, so
			// 2 followed by π extends the same group.
			if (!isEmpty() && getLast() instanceof NumberGroupInput) {
				((NumberGroupInput) getLast()).insert((NumberInput) object);
			} else {
				NumberGroupInput group = new NumberGroupInput();
				group.insert((NumberInput) object);
				super.add(group);

				next();
			}
		} else {
			if (object.mInput.equals(")")) {
				// A ) with no open bracket prepends a ( and shifts the cursor so it stays on the
				// same item, e.g. [2,+,3] with cursor 2 becomes [(,2,+,3] with cursor 3, then the
				// ) lands at 4.
				if (!isOpen()) {
					// start with "("
					super.add(0, new OperatorInput("("));
					currentIndex++;
				}
			}

			super.add(object);

			next();
		}

		return true;
	}

	public InputItem getLast() {
		return isEmpty() ? null : get(size() - 1);
	}

	public InputItem removeLast() {
		return isEmpty() ? null : remove(size() - 1);
	}

	public String getCalculation(Context ctx) {
		final StringBuilder buf = new StringBuilder();

		boolean openBrackets = false, degrees = "DEG".equals(Config
				.getTrigUnit(ctx));

		InputItem last = null;

		for (int i = 0; i < size(); i++) {
			InputItem current = get(i);

			// Each run of numbers after a non-number is wrapped in brackets, so in DEG mode [sin,
			// 30] becomes sind(30) and [2,+,3] becomes 2+(3).
			if (last != null) {
				if (current.isNumber()) {
					if (!last.isNumber()) {
						buf.append('(');
						openBrackets = true;
					}
				} else if (openBrackets) {
					buf.append(')');
					openBrackets = false;
				}
			}

			if (current.isNumber() || !degrees) {
				buf.append(current.getInput());
			} else {
				buf.append(OperatorInput.convertToDegOps(current.getInput()));
			}

			last = current;
		}

		if (openBrackets) {
			buf.append(')');
		}

		return buf.toString().replace(" ", "");
	}

	public String toDisplayString(Context ctx) {
		// next() moves the shared cursor and exponent depth, so both are saved here and put back
		// before returning.
		final int saveIndex = currentIndex;
		final int savePower = inPower;
		reset();

		final StringBuilder buf = new StringBuilder();

		InputItem last = null;
		while (next()) {
			final InputItem current = getCurrent();

			if (last != null) {
				if (current.isNumber()) {
					if (!last.isNumber()) {
						buf.append(' ');
					}
				} else {
					buf.append(' ');
				}
			}
			last = current;

			final String txt = current.getLabel(ctx);
			// The ^ itself is not drawn; the items after it are drawn as superscript instead.
			if (txt.equals("^")) {
				continue;
			} else if (isInPower()) {
				buf.append("<sup><small>" + txt + "</small></sup>");
			} else {
				buf.append(txt);
			}
		}

		currentIndex = saveIndex;
		inPower = savePower;

		return buf.toString();
	}

	public boolean isInPower() {
		return inPower > 0;
	}

	public boolean next() {
		if (currentIndex >= size() - 1) {
			return false;
		}

		currentIndex++;

		if (currentIndex > 0) {
			final InputItem last = get(currentIndex - 1);

			// Trace for [2,^,(,1,+,1,),x]: after ^ the depth is 1, after ( it is 2, and after ) it
			// falls to 1 and straight to 0, so only x is back on the base line; for [2,^,3,+] the
			// depth drops to 0 right after the 3.
			if (isInPower()) {
				if (last.getInput().equals("(")) {
					inPower++;
				} else if (inPower > 1) {
					if (last.getInput().equals(")")) {
						inPower--;

						if (inPower == 1) {
							inPower--;
						}
					}
				} else if (inPower == 1) {
					inPower--;
				}
			} else if (last.getInput().equals("^")) {
				inPower++;
			}
		}

		return true;
	}

	public InputItem getCurrent() {
		return get(currentIndex);
	}

	public boolean isLast() {
		return currentIndex == size() - 1;
	}

	public void reset() {
		currentIndex = -1;
		inPower = 0;
	}

	public boolean isOpen() {
		final int size = size();

		int brackets = 0;
		for (int i = 0; i < size; i++) {
			final InputItem current = get(i);

			if (!current.isNumber() && current.mInput.length() == 1) {
				switch (current.mInput.charAt(0)) {
				case '(':
					brackets++;
					break;
				case ')':
					brackets--;
					break;
				}
			}
		}

		return brackets > 0;
	}
}
