/*
 * Binds History entries to rows of the history list, reusing row views through a holder stored in
 * each view's tag. Each row shows the entry's label, or its expression parsed as HTML when the
 * label is empty, with the formatted result. The row background is chosen by the row's place in
 * the list and tinted with the result's text color.
 */
package com.selvetor.athenagcl.model;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvetor.athenagcl.Config;
import com.selvetor.athenagcl.R;
import com.selvetor.athenagcl.utils.NumberFormat;

/**
 * An ArrayAdapter for the history list. Uses a different custom list item
 * view, R.layout.list_item_history.
 */
public class HistoryAdapter extends ArrayAdapter<HistoryEntry> {

	private LayoutInflater mInflater;

	/**
	 * Caches a row's child views so recycled rows skip findViewById; mHintView, when set, is an
	 * extra child that must be removed before the row is reused.
	 */
	private static class ViewHolder {
		TextView mBase;
		TextView mResult;
		View mBg;
		View mHintView;
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Reference to the current context
	 * @param base
	 *            The array to back the list
	 */
	public HistoryAdapter(Context context, History base) {
		super(context, 0, base);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from HistoryEntry.getId, which is what lets hasStableIds return true.
		return getItem(position).getId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// If there's no view to re-use, inflate a brand new view for the row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_history, parent,
					false);

			holder = new ViewHolder();
			holder.mBase = (TextView) convertView.findViewById(R.id.historyExpr);
			holder.mResult = (TextView) convertView
					.findViewById(R.id.historyResult);
			holder.mBg = convertView.findViewById(R.id.bg_holder);

			convertView.setTag(holder);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				holder.mResult.setTypeface(Config.getThinFont(getContext()));
			}
		}
		else {
			holder = (ViewHolder) convertView.getTag();

			// A recycled row may still hold an added hint view; removing it keeps the hint from
			// showing on another entry.
			if (holder.mHintView != null) {
				((ViewGroup) convertView).removeView(holder.mHintView);
				holder.mHintView = null;
			}
		}

		// Bind the data
		final HistoryEntry current = getItem(position);
		holder.mBase.setText(TextUtils.isEmpty(current.getLabel())? Html.fromHtml(current.getExpression()) : current.getLabel());
		holder.mResult.setText(NumberFormat.formatResult(getContext(),
				current.getResult()));

		int bgResource;
		// A lone row gets the single shape; otherwise the first row is top, the last is bottom and
		// the rest are middle, e.g. with 3 rows, positions 0, 1 and 2 get top, middle and bottom.
		if (this.getCount() == 1) {
			bgResource = R.drawable.history_item_bg_single;
		}
		else if (position == 0) {
			bgResource = R.drawable.history_item_bg_top;
		}
		else if (position == this.getCount() - 1) {
			bgResource = R.drawable.history_item_bg_bottom;
		}
		else {
			bgResource = R.drawable.history_item_bg_middle;
		}

		// mutate() gives this row its own drawable state, so the color filter does not change the
		// shared drawable that other rows load.
		final Drawable replacer = getContext().getResources()
				.getDrawable(bgResource).mutate();
		replacer.setColorFilter(holder.mResult.getTextColors()
				.getDefaultColor(), PorterDuff.Mode.SRC_IN);

		holder.mBg.setBackgroundDrawable(replacer);

		return convertView;
	}
}
