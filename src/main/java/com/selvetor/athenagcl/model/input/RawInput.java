/*
 * Describes a key's input as three strings and a number flag: a label, the display text used in
 * the expression, and the value passed on for evaluation. Predefined operators and constants are
 * built with the create helpers, and saveTo and loadFrom carry one input through an Intent's
 * extras.
 */
package com.selvetor.athenagcl.model.input;

import android.content.Intent;
import android.text.TextUtils;

public class RawInput {
	/**
	 * Operator keys whose shown text and value may differ: POWER2 shows a superscript 2 but
	 * evaluates as ^2, ROOT shares SQRT's display but evaluates as ~, MOD evaluates as # and DIV
	 * as /.
	 */
	public interface OPERATORS {
		/**
		 * log(x)
		 */
		public static final RawInput LOG = createOperator("log", "log", "log"),
				/**
				 * ln(x)
				 */
				LN = createOperator("ln", "ln", "ln"),
				/**
				 * log<sub><small>2</small></sub>(x)
				 */
				LOG2 = createOperator("log<sub><small>2</small></sub>",
						"log<sub><small>2</small></sub>", "log2"),
				/**
				 * &#8730;x
				 */
				SQRT = createOperator("\u221ax", "\u221a", "\u221a"),
				/**
				 * <sup><small>3</small></sup>&#8730;x
				 */
				CBRT = createOperator("<sup><small>3</small></sup>\u221ax",
						"<sup><small>3</small></sup>\u221a", "cbrt"),
				/**
				 * <sup><small><i>n</i></small></sup>&#8730;x
				 */
				ROOT = createOperator(
						"<sup><small>n</small></sup>\u221ax", "\u221a", "~"),
				/**
				 * x<sup><small><i>n</i></small></sup>
				 */
				POWER = createOperator("x<sup><small>n</small></sup>", "^", "^"),
				/**
				 * x<sup><small>2</small></sup>
				 */
				POWER2 = createOperator("x<sup><small>2</small></sup>",
						"<sup><small>2</small></sup>", "^2"),
				/**
				 * x<sup><small>3</small></sup>
				 */
				POWER3 = createOperator("x<sup><small>3</small></sup>",
						"<sup><small>3</small></sup>", "^3"),
				/**
				 * x<sup><small>-1</small></sup>
				 */
				POWERMINUS1 = createOperator("x<sup><small>-1</small></sup>",
						"<sup><small>-1</small></sup>", "^-1"),
				/**
				 * sin(x)
				 */
				SIN = createOperator("sin", "sin", "sin"),
				/**
				 * cos(x)
				 */
				COS = createOperator("cos", "cos", "cos"),
				/**
				 * tan(x)
				 */
				TAN = createOperator("tan", "tan", "tan"),
				/**
				 * sin<sup><small>-1</small></sup>(x)
				 */
				ASIN = createOperator("sin<sup><small>-1</small></sup>",
						"sin<sup><small>-1</small></sup>", "asin"),
				/**
				 * cos<sup><small>-1</small></sup>(x)
				 */
				ACOS = createOperator("cos<sup><small>-1</small></sup>",
						"cos<sup><small>-1</small></sup>", "acos"),
				/**
				 * tan<sup><small>-1</small></sup>(x)
				 */
				ATAN = createOperator("tan<sup><small>-1</small></sup>",
						"tan<sup><small>-1</small></sup>", "atan"),
				/**
				 * sinh(x)
				 */
				SINH = createOperator("sinh", "sinh", "sinh"),
				/**
				 * cosh(x)
				 */
				COSH = createOperator("cosh", "cosh", "cosh"),
				/**
				 * tanh(x)
				 */
				TANH = createOperator("tanh", "tanh", "tanh"),
				/**
				 * sinh<sup><small>-1</small></sup>(x)
				 */
				ASINH = createOperator("sinh<sup><small>-1</small></sup>",
						"sinh<sup><small>-1</small></sup>", "asinh"),
				/**
				 * cosh<sup><small>-1</small></sup>(x)
				 */
				ACOSH = createOperator("cosh<sup><small>-1</small></sup>",
						"cosh<sup><small>-1</small></sup>", "acosh"),
				/**
				 * tanh<sup><small>-1</small></sup>(x)
				 */
				ATANH = createOperator("tanh<sup><small>-1</small></sup>",
						"tanh<sup><small>-1</small></sup>", "atanh"),
				/**
				 * csc(x)
				 */
				CSC = createOperator("csc", "csc", "csc"),
				/**
				 * sec(x)
				 */
				SEC = createOperator("sec", "sec", "sec"),
				/**
				 * cot(x)
				 */
				COT = createOperator("cot", "cot", "cot"),
				/**
				 * exp(x)
				 */
				EXP = createOperator("exp", "exp", "exp"),
				/**
				 * abs(x)
				 */
				ABS = createOperator("abs", "abs", "abs"),
				/**
				 * floor(x)
				 */
				FLOOR = createOperator("floor", "floor", "floor"),
				/**
				 * ceil(x)
				 */
				CEIL = createOperator("ceil", "ceil", "ceil"),
				/**
				 * x mod y
				 */
				MOD = createOperator("mod", "mod", "#"),
				/**
				 * x div y
				 */
				DIV = createOperator("div", "div", "/"),
				/**
				 * x!
				 */
				FACTORIAL = createOperator("x!", "!", "!");
	}

	/**
	 * Constants flagged as numbers, so a MaskedNumberInput made from one counts as a number.
	 */
	public static final RawInput PI = create("\u03c0", "\u03c0", "\u03c0",
			true), E = create("e", "e", "e", true);

	/**
	 * This class represents an empty input.
	 * 
	 */
	public static class EmptyInput extends RawInput {
		/**
		 * Shows + but carries an empty value and is not a number.
		 */
		EmptyInput() {
			display = "+";
			label = display;
			value = "";
			isNumber = false;
		}
	}

	public static RawInput createEmpty() {
		return new EmptyInput();
	}

	public static RawInput createConst(String label, String value) {
		// An empty or null label falls back to the value, which then serves as both label and
		// display.
		label = TextUtils.isEmpty(label) ? value : label;
		return create(label, label, value, true);
	}

	/**
	 * Operators are never numbers; the two-argument form below uses the label as the display too.
	 */
	public static RawInput createOperator(String label, String display,
			String value) {
		return create(label, display, value, false);
	}

	public static RawInput createOperator(String label, String value) {
		return create(label, label, value, false);
	}

	/**
	 * Builds a plain RawInput from all four fields; every factory except createEmpty goes through
	 * it.
	 */
	public static RawInput create(String label, String display, String value,
			boolean isNumber) {
		final RawInput res = new RawInput();
		res.label = label;
		res.display = display;
		res.value = value;
		res.isNumber = isNumber;

		return res;
	}

	public static Intent saveTo(RawInput input, Intent out) {
		// The flag is stored as 1 or 0 under fixed extra keys that loadFrom reads back.
		out.putExtra("INPUT_ISNUMBER", input.isNumber ? 1 : 0);
		out.putExtra("INPUT_LABEL", input.label);
		out.putExtra("INPUT_DISPLAY", input.display);
		out.putExtra("INPUT_VALUE", input.value);

		return out;
	}

	public static RawInput loadFrom(Intent in) {
		final RawInput res = new RawInput();
		// A missing flag defaults to 1, so an Intent without these extras yields a number input
		// whose strings are null.
		res.isNumber = in.getIntExtra("INPUT_ISNUMBER", 1) == 1;
		res.label = in.getStringExtra("INPUT_LABEL");
		res.display = in.getStringExtra("INPUT_DISPLAY");
		res.value = in.getStringExtra("INPUT_VALUE");

		return res;
	}

	/**
	 * value is the text MaskedNumberInput evaluates and display the text it shows; label is
	 * carried along by saveTo and loadFrom.
	 */
	public String label, display, value;
	public boolean isNumber;
}
