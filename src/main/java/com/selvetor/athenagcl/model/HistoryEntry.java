/*
 * Holds one history record: the expression, its result and an optional label, which
 * History.convertToNote sets and HistoryAdapter shows in place of the expression.
 */
package com.selvetor.athenagcl.model;

public class HistoryEntry {
	protected long mId;
	protected String mExpression, mResult;
	protected String mLabel;

	public HistoryEntry(String expr, String result) {
		mExpression = expr;
		mResult = result;
	}

	public HistoryEntry(String expr, String result, String label) {
		mExpression = expr;
		mResult = result;
		mLabel = label;
	}

	/**
	 * The id is assigned after construction and stays 0 until then.
	 */
	public void setId(long id) {
		mId = id;
	}

	public long getId() {
		return mId;
	}

	public String getExpression() {
		return mExpression;
	}

	public String getResult() {
		return mResult;
	}

	public String getLabel() {
		return mLabel;
	}
}
