/*
 * Keeps the calculator history as a list capped at 50 entries, dropping the oldest when full, and
 * reports every change to one optional DataSetObserver.
 */
package com.selvetor.athenagcl.model;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.Collection;

public class History extends ArrayList<HistoryEntry> {
	private static final int MAX_ENTRIES = 50;
	private static final long serialVersionUID = 1L;
	/**
	 * The single listener; while it is null, changes are not reported.
	 */
	private DataSetObserver mObserver;

	public void setObserver(DataSetObserver observer) {
		mObserver = observer;
	}

	public void notifyChanged() {
		if (mObserver != null) {
			mObserver.onChanged();
		}
	}

	@Override
	public void clear() {
		super.clear();
		notifyChanged();
	}

	@Override
	public boolean addAll(Collection<? extends HistoryEntry> collection) {
		for (HistoryEntry entry : collection) {
			// Each add applies the cap and notifies on its own, so the list ends with at most 50
			// items, newest last, and one more notification follows the loop.
			add(entry);
		}

		notifyChanged();

		return true;
	}

	@Override
	public boolean add(HistoryEntry object) {
		// At the cap, the entry at index 0 (the oldest) is removed first, so size never grows past
		// 50.
		if (size() >= MAX_ENTRIES) {
			remove(0);
		}

		try {
			return super.add(object);
		} finally {
			notifyChanged();
		}
	}

	HistoryEntry getLast() {
		if (isEmpty()) {
			return null;
		}

		return get(size() - 1);
	}

	/**
	 * Only the first entry with a matching id gets the label; null is returned when no id matches.
	 */
	public HistoryEntry convertToNote(long id, String note) {
		for (HistoryEntry entry : this) {
			if (entry.getId() == id) {
				entry.mLabel = note;

				notifyChanged();

				return entry;
			}
		}

		return null;
	}
}
