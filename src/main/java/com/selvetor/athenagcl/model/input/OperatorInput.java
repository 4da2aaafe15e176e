package com.selvetor.athenagcl.model.input;

/**
 * Operators cannot be edited. Delete clears the whole operator.
 */
public class OperatorInput extends InputItem {
	public OperatorInput(String startInput) {
		super(startInput);
	}

	@Override
	public boolean isNumber() {
		return false;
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

	/**
	 * Maps the nine basic, reciprocal and inverse trig names to their "d" degree forms, e.g.
	 * "asin" becomes "asind". Any other name, such as "sinh", is returned unchanged.
	 */
	public static String convertToDegOps(String op) {
		if ("sin".equals(op)) {
			op = "sind";
		} else if ("cos".equals(op)) {
			op = "cosd";
		} else if ("tan".equals(op)) {
			op = "tand";
		} else if ("asin".equals(op)) {
			op = "asind";
		} else if ("acos".equals(op)) {
			op = "acosd";
		} else if ("atan".equals(op)) {
			op = "atand";
		} else if ("csc".equals(op)) {
			op = "cscd";
		} else if ("sec".equals(op)) {
			op = "secd";
		} else if ("cot".equals(op)) {
			op = "cotd";
		}

		return op;
	}
}
