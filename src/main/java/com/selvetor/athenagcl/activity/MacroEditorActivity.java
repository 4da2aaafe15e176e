/*
 * Lets the user build a named constant for a calculator grid slot, either by typing a value on a
 * small keypad or by picking one from a pull-down drawer of built-in constants, and returns it to
 * the calling activity as a result. Keypad taps go through EditorInput, which filters each
 * character before it is inserted, and every change is redrawn by refreshInput, which shrinks the
 * display text until it fits. The drawer holds a ViewPager of four lists; tapping an entry returns
 * it at once, while a long press copies its value into the keypad for editing. The grid index
 * passed in by start is carried back unchanged with every result.
 */
package com.selvetor.athenagcl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.RotateDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetor.athenagcl.Config;
import com.selvetor.athenagcl.R;
import com.selvetor.athenagcl.model.input.NumberInput;
import com.selvetor.athenagcl.model.input.RawInput;
import com.selvetor.athenagcl.themes.ThemeHelper;
import com.selvetor.athenagcl.utils.AdHelper;
import com.selvetor.athenagcl.utils.AnimUtils;
import com.selvetor.athenagcl.utils.AppAnalytics;
import com.selvetor.athenagcl.utils.NumberFormat;
import com.selvetor.athenagcl.view.ColorButton;
import com.selvetor.athenagcl.view.PagerSlidingTabStrip;
import com.selvetor.athenagcl.view.dragview.VerticalDrawerLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MacroEditorActivity extends DragToEndActivity
		implements DrawerLayout.DrawerListener, View.OnClickListener
{

	/**
	 * Drawable levels run from 0 to 10000, so a fully open drawer (percent 1.0) sets level 5000,
	 * turning the indicator halfway between the rotations the drawable defines.
	 */
	private static final int ROTATION_MAX = 5000;

	private EditText mNameEdit;
	private TextView mValueHolder;
	private EditorInput mInput = new EditorInput();
	/**
	 * Grid slot taken from the launching intent, or -1 when the extra is absent; it is echoed back
	 * in every result so the caller knows which slot to fill.
	 */
	private int mRequestIndex;
	private VerticalDrawerLayout mDragView;
	private RotateDrawable mRotationIndic;
	private TextView mChangeModeBtn;
	/**
	 * Display text size in density-independent units, read once in onCreate and used as the
	 * starting point each time refreshInput shrinks the text.
	 */
	private float mDefaultTextSize = 0f;
	private Paint mTextMeasurePaint = new Paint();

	/**
	 * Launches the editor for a result; gridIndex travels as an extra and comes back with the
	 * chosen constant under the same key.
	 */
	public static void start(Activity caller, int gridIndex, int requestCode)
	{
		caller.startActivityForResult(new Intent(caller,
				MacroEditorActivity.class).putExtra(Calculator.EXTRA_GRID_INDEX,
				gridIndex), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_const);
		findViewById(R.id.digit0).setOnClickListener(this);
		findViewById(R.id.digit1).setOnClickListener(this);
		findViewById(R.id.digit2).setOnClickListener(this);
		findViewById(R.id.digit3).setOnClickListener(this);
		findViewById(R.id.digit4).setOnClickListener(this);
		findViewById(R.id.digit5).setOnClickListener(this);
		findViewById(R.id.digit6).setOnClickListener(this);
		findViewById(R.id.digit7).setOnClickListener(this);
		findViewById(R.id.digit8).setOnClickListener(this);
		findViewById(R.id.digit9).setOnClickListener(this);
		findViewById(R.id.dot).setOnClickListener(this);
		findViewById(R.id.percent).setOnClickListener(this);
		findViewById(R.id.del).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.toggle_negative).setOnClickListener(this);
		mNameEdit = (EditText) findViewById(R.id.edit_name);
		mNameEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		mValueHolder = (TextView) findViewById(R.id.text_value);
		// Runs before layout, so the value view's width is still 0 and refreshInput only sets the
		// text without resizing it.
		refreshInput();
		findViewById(R.id.btn_back).setOnClickListener(this);
		mRequestIndex = getIntent().getIntExtra(Calculator.EXTRA_GRID_INDEX, -1);
		ViewPager pager = (ViewPager) findViewById(R.id.pager_builtin_const);
		pager.setAdapter(new BuiltInPagerAdapter());
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(pager);
		mChangeModeBtn = (TextView) findViewById(R.id.btn_show_builtin_consts);
		mChangeModeBtn.setOnClickListener(this);
		mDragView = (VerticalDrawerLayout) findViewById(R.id.view_root);
		// The drawer's edge area is made as tall as the theme's action bar.
		mDragView.setEdgeSize(getResources().getDimensionPixelSize(
				ThemeHelper.getThemeResourceId(this, android.R.attr.actionBarSize)));
		mDragView.setDrawerListener(this);
		mRotationIndic = (RotateDrawable) getResources().getDrawable(
				R.drawable.rotated_expand_ic);
		mChangeModeBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,
				mRotationIndic, null);
		Typeface thinFont = Config.getThinFont(this);
		// getDimension returns pixels and TextView.setTextSize takes scaled units, so the value is
		// divided by density: a 96px dimension on a density-2.0 screen becomes 48.
		mDefaultTextSize = getResources().getDimension(
				R.dimen.display_text_size);
		mDefaultTextSize /= getResources().getDisplayMetrics().density;
		mTextMeasurePaint.setTypeface(thinFont);
		mValueHolder.setTypeface(thinFont);
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "calcu.ttf");
		TextView myTextView = (TextView) findViewById(R.id.del);
		myTextView.setTypeface(myTypeface);
		AdHelper.setupAds(this, (FrameLayout) findViewById(R.id.layout_ad_container));
		
		TextView dot = (TextView)findViewById(R.id.dot);
		// The dot key shows the locale's decimal mark, so the text it sends through onClick
		// matches the character EditorInput.accept compares against.
		dot.setText(Character.toString(NumberFormat.DECIMAL_MARK));
	}

	/**
	 * Keypad buffer that edits the protected mInput string of NumberInput directly; accept must be
	 * called before insert so its checks and fix-ups run first.
	 */
	private static class EditorInput extends NumberInput
	{
		public EditorInput()
		{
			super("");
		}

		@Override
		public boolean accept(String string)
		{
			// Only the first character of the key text is checked; each keypad label is one
			// character.
			final char ch = string.charAt(0);
			if (isEmpty())
			{
				// A leading zero or percent is refused on an empty buffer; a leading decimal mark
				// first puts "0" in the buffer so the value does not begin with the mark.
				if (ch == '0' || ch == '%')
					return false;
				if (ch == NumberFormat.DECIMAL_MARK)
					mInput = "0";
			}
			if (ch == '%' || ch == NumberFormat.DECIMAL_MARK)
			{
				// A value may hold at most one percent sign and one decimal mark.
				if (mInput.indexOf(ch) != -1)
					return false;
			}
			// A trailing percent is dropped before anything else is accepted, so typing 3 after
			// "5%" works on "5" instead.
			if (!isEmpty() && mInput.charAt(mInput.length() - 1) == '%')
				mInput = mInput.substring(0, mInput.length() - 1);
			return super.accept(string);
		}

		void toggleNegative()
		{
			if (isEmpty())
				return;
			// Negation uses the Unicode minus sign, not an ASCII hyphen, and adds or removes it at
			// the front; an empty buffer is left unsigned.
			if (mInput.charAt(0) == '−')
				mInput = mInput.substring(1);
			else
				mInput = "−" + mInput;
		}

		void clear()
		{
			mInput = "";
		}

		/**
		 * Replaces the whole buffer with a picked constant's raw value, such as "π" or a decimal
		 * using the locale mark, so later keys edit that text.
		 */
		void set(RawInput input)
		{
			clear();
			mInput = input.value;
		}
	}

	/**
	 * Built-in list entry whose symbol serves as both display and label, always flagged as a
	 * number.
	 */
	private static class ConstInput extends RawInput
	{
		String fullName;
		String unit;

		public ConstInput(String name, String value)
		{
			display = name;
			label = name;
			this.value = value;
			isNumber = true;
		}

		public ConstInput(String fullName, String name, String value,
				String unit)
		{
			// The four-argument form swaps '.' for the locale decimal mark, so "1.414213562" is
			// stored with ',' where that is the mark; the two-argument form stores its value
			// unchanged.
			this(name, value.replace('.', NumberFormat.DECIMAL_MARK));
			this.fullName = fullName;
			this.unit = unit;
		}

		/**
		 * HTML for the list row: the symbol in bold followed by the full name, or the bare symbol
		 * when there is no full name.
		 */
		public String genName()
		{
			return TextUtils.isEmpty(fullName) ? display : "<strong>"
					+ display + "</strong> - " + fullName;
		}
	}

	private void returnResultAndFinish(RawInput input)
	{
		// Packs the constant into a fresh intent through RawInput.saveTo and adds the grid index
		// before closing.
		setResult(RESULT_OK,
				RawInput.saveTo(input, new Intent()).putExtra(
						Calculator.EXTRA_GRID_INDEX, mRequestIndex));
		finish();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_back)
		{
			finish();
		} else if (v.getId() == R.id.btn_ok)
		{
			AppAnalytics.sendAnalytics(this, "USAGE",
					"Add new custom constant");
			// The constant is named from the name field and takes the keypad text as it stands,
			// even when empty.
			RawInput input = RawInput.createConst(mNameEdit.getText()
					.toString(), mInput.getInput());
			returnResultAndFinish(input);
		} else if (v.getId() == R.id.btn_show_builtin_consts)
		{
			if (mDragView.isDrawerOpen(Gravity.TOP))
				mDragView.closeDrawers();
			else
				mDragView.openDrawer(Gravity.TOP);
		} else if (v.getId() == R.id.toggle_negative)
		{
			mInput.toggleNegative();
			refreshInput();
			Config.vibrate(this);
		} else if (v.getId() == R.id.del)
		{
			mInput.delete();
			refreshInput();
			Config.vibrate(this);
		} else if (v.getId() == R.id.clear)
		{
			mInput.clear();
			refreshInput();
			Config.vibrate(this);
		} else
		{
			// Every other registered key is a ColorButton whose label is the character to add; the
			// phone vibrates even when accept refuses it.
			String text = ((ColorButton) v).getText().toString();
			if (mInput.accept(text))
			{
				mInput.insert(text);
				refreshInput();
			}
			Config.vibrate(this);
		}
		
	}

	private void refreshInput()
	{
		// An empty or unformattable value shows as "0", giving the measuring loop text to size.
		String value = NumberFormat.format(this, mInput.getInput());
		if (TextUtils.isEmpty(value))
			value = "0";
		float textSize = mDefaultTextSize;
		// skip resizing until the view has been laid out
		if (mValueHolder.getWidth() > 0)
		{
			// Paint measures in pixels, so the scaled size is turned back into pixels with
			// density; each pass takes 2 units off, so a 48 start tries 46, 44 and so on until the
			// text fits.
			mTextMeasurePaint.setTextSize(getResources().getDisplayMetrics().density
					* textSize);
			// The room for text is the view width minus its horizontal padding.
			int viewSize = mValueHolder.getWidth()
					- mValueHolder.getPaddingLeft()
					- mValueHolder.getPaddingRight();
			while (mTextMeasurePaint.measureText(value) > viewSize)
			{
				textSize -= 2;
				mTextMeasurePaint.setTextSize(getResources().getDisplayMetrics().density
						* textSize);
			}
			mValueHolder.setTextSize(textSize);
		}
		mValueHolder.setText(value);
	}

	@Override
	public void onBackPressed()
	{
		// Back closes an open drawer first and leaves the activity only when the drawer is already
		// closed.
		if (mDragView.isDrawerOpen(Gravity.TOP))
		{
			mDragView.closeDrawers();
		} else
			finish();
	}

	@Override
	public void onDrawerClosed(View drawerView)
	{
		AnimUtils.fadeIn(findViewById(R.id.btn_back));
		mChangeModeBtn.setText(R.string.built_in);
		// The drag-to-end gesture inherited from DragToEndActivity is allowed again once the
		// drawer is shut and locked while it is open, so the two gestures do not overlap.
		lockDragToEnd(false);
	}

	@Override
	public void onDrawerOpened(View drawerView)
	{
		AnimUtils.fadeOutAndGone(findViewById(R.id.btn_back));
		// While the drawer shows built-in constants, the button offers the way back to custom
		// entry.
		mChangeModeBtn.setText(R.string.custom);
		lockDragToEnd(true);
	}

	@Override
	public void onDrawerSlide(View drawerView, float percent)
	{
		// percent runs from 0 (closed) to 1 (open), so the level moves from 0 to ROTATION_MAX as
		// the drawer is dragged.
		int level = (int) (ROTATION_MAX * percent);
		mRotationIndic.setLevel(level);
	}

	@Override
	public void onDrawerStateChanged(int newState)
	{
	}

	/**
	 * Caches a row's three text views in its tag so recycled rows skip findViewById.
	 */
	private static class ConstHolder
	{
		TextView value;
		TextView unit;
		TextView display;
	}

	/**
	 * One instance backs each drawer page and also handles that list's taps and long presses.
	 */
	private class ConstListAdapter extends ArrayAdapter<ConstInput>
			implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
	{

		public ConstListAdapter(Context context, List<ConstInput> objects)
		{
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ConstHolder holder = null;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.list_item_const, null);
				holder = new ConstHolder();
				holder.display = (TextView) convertView
						.findViewById(R.id.text_const_display);
				holder.value = (TextView) convertView
						.findViewById(R.id.text_const_value);
				holder.unit = (TextView) convertView
						.findViewById(R.id.text_const_unit);
				convertView.setTag(holder);
				// Rows get the thin font here only below API 17.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					holder.value
							.setTypeface(Config.getThinFont(getContext()));
				}
			} else
			{
				holder = (ConstHolder) convertView.getTag();
			}
			ConstInput item = getItem(position);
			holder.display.setText(Html.fromHtml(item.genName()));
			holder.value.setText(NumberFormat.formatResult(getContext(),
					item.value));
			// Units are HTML for superscripts and subscripts; rows without a unit hide the unit
			// view so it takes no space.
			if (!TextUtils.isEmpty(item.unit))
			{
				holder.unit.setText(Html.fromHtml(item.unit));
				holder.unit.setVisibility(View.VISIBLE);
			} else
			{
				holder.unit.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			AppAnalytics.sendAnalytics(MacroEditorActivity.this, "USAGE",
					"Add new built-int constant");
			// A tap returns the built-in constant as it is, without touching the keypad buffer.
			RawInput input = getItem(position);
			returnResultAndFinish(input);
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			// A long press loads the value into the keypad for editing, closes the drawer and
			// returns true so the tap handler does not also fire.
			RawInput input = getItem(position);
			mInput.set(input);
			refreshInput();
			mDragView.closeDrawers();
			return true;
		}

	}

	/**
	 * Pager over the four built-in lists; the lists are filled once in the constructor using
	 * localized names from getString.
	 */
	private class BuiltInPagerAdapter extends PagerAdapter
	{

		private ArrayList<ConstInput> PERCENTS = new ArrayList<MacroEditorActivity.ConstInput>();

		private ArrayList<ConstInput> MATHEMATICS = new ArrayList<MacroEditorActivity.ConstInput>();

		private ArrayList<ConstInput> PHYSICS = new ArrayList<MacroEditorActivity.ConstInput>();

		private ArrayList<ConstInput> OTHERS = new ArrayList<MacroEditorActivity.ConstInput>();

		public BuiltInPagerAdapter()
		{
			PERCENTS.add(new ConstInput("10%", "10%"));
			PERCENTS.add(new ConstInput("20%", "20%"));
			PERCENTS.add(new ConstInput("30%", "30%"));
			PERCENTS.add(new ConstInput("40%", "40%"));
			PERCENTS.add(new ConstInput("50%", "50%"));
			PERCENTS.add(new ConstInput("60%", "60%"));
			PERCENTS.add(new ConstInput("70%", "70%"));
			PERCENTS.add(new ConstInput("80%", "80%"));
			PERCENTS.add(new ConstInput("90%", "90%"));
			MATHEMATICS.add(new ConstInput(
					getString(R.string.constant_pi), "π", "π", ""));
			MATHEMATICS.add(new ConstInput(
					getString(R.string.constant_euler), "e", "e", ""));
			MATHEMATICS.add(new ConstInput(
					getString(R.string.constant_pythagoras), "√2", "1.414213562", ""));
			MATHEMATICS.add(new ConstInput(
					getString(R.string.constant_golden_ratio), "φ", "1.618033988", ""));
			PHYSICS.add(new ConstInput(
					getString(R.string.constant_atomic_mass_unit), "u",
					"1.660538782e-27", "kg"));
			PHYSICS.add(new ConstInput(getString(R.string.constant_avogadro),
					"N", "6.02214129e23", "mol<sup><small>-1</small></sup>"));
			PHYSICS.add(new ConstInput(getString(R.string.constant_bohr_radius),
					"a<sub><small>0</small></sub>", "5.291772086e-11", "m"));
			PHYSICS.add(new ConstInput(getString(R.string.constant_boltzmann),
					"k", "1.3806488e-23", "J/K"));
			PHYSICS.add(new ConstInput(
					getString(R.string.constant_earth_gravity), "g", "9.80665",
					"m/s<sup><small>2</small></sup>"));
			PHYSICS.add(new ConstInput(
					getString(R.string.constant_electron_classical_radius),
					"r<sub><small>e</small></sub>", "2.81794033e-15", "m"));
			PHYSICS.add(new ConstInput(
					getString(R.string.constant_electron_mass),
					"m<sub><small>e</small></sub>", "9.10938215e-31", "kg"));
			PHYSICS.add(new ConstInput(
					getString(R.string.constant_electron_volt), "eV",
					"1.60217657e-19", "J"));
			PHYSICS.add(new ConstInput(getString(R.string.constant_faraday),
					"F", "96485.3365", "C/mol"));
			PHYSICS.add(new ConstInput(
					getString(R.string.constant_fine_structure), "α",
					"7.29735257e-3", ""));
			PHYSICS.add(new ConstInput(getString(R.string.constant_gas), "R",
					"8.3144621", "J/mol K"));
			PHYSICS.add(new ConstInput(getString(R.string.constant_gravity),
					"G", "6.67428e-11", "N (m/kg)<sup><small>2</small></sup>"));
			PHYSICS.add(new ConstInput(
					getString(R.string.constant_neutron_mass),
					"m<sub><small>n</small></sub>", "1.674927351e-27", "kg"));
			PHYSICS.add(new ConstInput(getString(R.string.constant_planck),
					"<i>h</i>", "6.62606957e-34",
					"m<sup><small>2</small></sup> kg/s"));
			PHYSICS.add(new ConstInput(
					getString(R.string.constant_proton_mass),
					"m<sub><small>p</small></sub>", "1.672621637e-27", "kg"));
			PHYSICS.add(new ConstInput(getString(R.string.constant_rydberg),
					"R∞", "10973731.6", "m<sup><small>-1</small></sup>"));
			PHYSICS.add(new ConstInput(
					getString(R.string.constant_speed_of_light), "c",
					"299792458", "m/s"));
			OTHERS.add(new ConstInput(
					getString(R.string.constant_thousands), "k", "1000", ""));
			OTHERS.add(new ConstInput(
					getString(R.string.constant_millions), "M", "1000000", ""));
			OTHERS.add(new ConstInput(getString(R.string.constant_billions),
					"G", "1000000000", ""));
			OTHERS.add(new ConstInput(
					getString(R.string.constant_android_ldpi), "ldpi", "0.75",
					""));
			OTHERS.add(new ConstInput(
					getString(R.string.constant_android_mdpi), "mdpi", "1", ""));
			OTHERS.add(new ConstInput(
					getString(R.string.constant_android_hdpi), "hdpi", "1.5",
					""));
			OTHERS.add(new ConstInput(
					getString(R.string.constant_android_xhdpi), "xhdpi", "2", ""));
			OTHERS.add(new ConstInput(
					getString(R.string.constant_android_xxhdpi), "xxhdpi", "3",
					""));
			OTHERS.add(new ConstInput(
					getString(R.string.constant_android_xxxhdpi), "xxxhdpi",
					"4", ""));
			OTHERS.add(new ConstInput("Over 9000", "9001"));
		}

		@Override
		public int getCount()
		{
			// Must match the cases in instantiateItem and getPageTitle; a position with no case
			// would leave a null adapter or title.
			return 4;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the ListView itself as the page key, so identity is the
			// match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			ListView list = (ListView) getLayoutInflater().inflate(
					R.layout.list_const, null);
			ConstListAdapter adapter = null;
			// Page order is Mathematics, Physics, Percents, Others, which differs from the order
			// the lists are declared and filled.
			switch (position)
			{
			case 0:
				adapter = new ConstListAdapter(MacroEditorActivity.this,
						MATHEMATICS);
				break;
			case 1:
				adapter = new ConstListAdapter(MacroEditorActivity.this, PHYSICS);
				break;
			case 2:
				adapter = new ConstListAdapter(MacroEditorActivity.this, PERCENTS);
				break;
			case 3:
				adapter = new ConstListAdapter(MacroEditorActivity.this, OTHERS);
				break;
			}
			list.setAdapter(adapter);
			list.setOnItemClickListener(adapter);
			list.setOnItemLongClickListener(adapter);
			// The list has to be added to the container here; destroyItem removes that same view.
			container.addView(list);
			return list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			String s = null;
			switch (position)
			{
			case 0:
				// Titles are upper-cased with Locale.US so the result does not depend on the
				// device locale's casing rules.
				s = getString(R.string.mathematics).toUpperCase(Locale.US);
				break;
			case 1:
				s = getString(R.string.physics).toUpperCase(Locale.US);
				break;
			case 2:
				s = getString(R.string.percents).toUpperCase(Locale.US);
				break;
			case 3:
				s = getString(R.string.others).toUpperCase(Locale.US);
				break;
			}
			return s;
		}
	}
}
