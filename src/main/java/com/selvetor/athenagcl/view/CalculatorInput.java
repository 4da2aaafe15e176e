/*
 * Renders the Calculation model as a row of TextViews, one per input item, and routes keypad input
 * into it. Each insert or delete changes mInput and then calls refresh. refresh walks the items
 * with reset and next, rebinds existing children by position, takes spare views from a small
 * recycler when more are needed and returns surplus children to it. Typing that extends the last
 * item skips the rebuild and instead fades the new characters in on the last child.
 */
package com.selvetor.athenagcl.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvetor.athenagcl.Config;
import com.selvetor.athenagcl.Logic;
import com.selvetor.athenagcl.R;
import com.selvetor.athenagcl.model.input.Calculation;
import com.selvetor.athenagcl.model.input.FixedNumberInput;
import com.selvetor.athenagcl.model.input.InputItem;
import com.selvetor.athenagcl.model.input.NumberGroupInput;
import com.selvetor.athenagcl.model.input.NumberInput;
import com.selvetor.athenagcl.model.input.OperatorInput;

import java.util.Stack;

public class CalculatorInput extends LinearLayout {

    private Calculation mInput = new Calculation();
    /**
     * Pool of detached item views; a push beyond ten entries returns null and the view is dropped
     * rather than kept.
     */
    private Stack<View> mRecycler = new Stack<View>() {
        private static final long serialVersionUID = 1L;

        private static final int LIMIT = 10;

        @Override
        public View push(View o) {
            if (size() >= LIMIT)
                return null;

            return super.push(o);
        }

    };

    /**
     * Base item padding of 4 dp converted to pixels.
     */
    private int mItemPadding = (int)(4 * getResources().getDisplayMetrics().density);

    public CalculatorInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }

    private void refresh() {
        boolean empty = mInput.isEmpty();
        // An empty calculation is shown as a single "0". That placeholder exists only for display
        // and is removed again at the end, so callers still see an empty input.
        if (empty) {
            mInput.add(new FixedNumberInput("0"));
        }

        mInput.reset();

        int count = 0;
        while (mInput.next()) {
            InputItem item = mInput.getCurrent();

            if (count >= getChildCount()) {
                View view = mRecycler.isEmpty() ? null : mRecycler.pop();
                // A recycled view, or null so a new one is inflated, is bound to the item and
                // appended as the next child.
                addView(getView(item, mInput.isInPower(), view, mInput.isLast()));
            } else {
                getView(item, mInput.isInPower(), getChildAt(count), mInput.isLast());
            }

            count++;
        }

        // Remove remaining
        while (getChildCount() > count) {
            View child = getChildAt(getChildCount() - 1);
            removeView(child);
            mRecycler.push(child);
        }

        if (empty) {
            mInput.clear();
        }
    }

    public Calculation getInput() {
        return mInput;
    }

    public boolean insertResult(String s) {
        // The calculation is cleared first, and the result flag forces a new FixedNumberInput
        // instead of letting an existing item absorb the text.
        clear();
        return insert(s, true);
    }

    public boolean insert(String s) {
        return insert(s, false);
    }

    public boolean insert(InputItem item) {
        mInput.add(item);
        refresh();
        return true;
    }

    private boolean insert(String s, boolean isResultInsert) {
        InputItem last = mInput.getLast();

        // The text starts a new item when there is no item yet, when the last item refuses it, or
        // when it is a result; otherwise the last item absorbs it in the else branch.
        if (last == null || !last.accept(s) || isResultInsert) {
            int length = s.length();

            if (length == 1) {
                char ch = s.charAt(0);

                if (last == null) {
                    // On empty input the only operator allowed to start is the Unicode minus,
                    // which begins a negative number.
                    if (Logic.isOperator(ch) && ch != '\u2212')
                        return false;
                } else {
                    // Two inputs are rejected: a decimal mark after a number group whose last part
                    // is fixed or which already contains that mark, and a minus directly after a
                    // minus operator. The cast expects every number item to be a NumberGroupInput.
                    if ((((ch == '.') || (ch == ',')) && last.isNumber() && ((((NumberGroupInput) last).getLastInput() instanceof FixedNumberInput) || (last
                            .getInput().indexOf(ch) != -1)))
                            || ((ch == '\u2212') && (last instanceof OperatorInput) && last
                                    .equals("\u2212"))) {
                        return false;

                    } else if (Logic.isOperator(ch)) {
                        // Trailing operators are replaced by the new one. Any operator except
                        // minus removes all of them, while a minus removes only '+' items, so a
                        // minus typed after "×" keeps the "×" and starts a negative operand.
                        while (Logic.isOperator(last) && (ch != '\u2212' || last.equals("+"))) {
                            mInput.removeLast();
                            if (mInput.isEmpty())
                                break;

                            last = mInput.getLast();
                        }

                        boolean isNegative = false;
                        // A minus starts a NumberInput when it follows a one-character non-number
                        // other than ")", such as "(" or "×", or a longer non-number that does not
                        // end in a digit; otherwise it is created as an ordinary item.
                        if (ch == '\u2212' && !last.isNumber()) {
                            String lastStr = last.getInput();

                            if (lastStr.length() == 1 && !lastStr.equals(")")) {
                                isNegative = true;
                            } else if (lastStr.length() > 1
                                    && !TextUtils.isDigitsOnly(lastStr.substring(lastStr.length() - 1)))
                                isNegative = true;
                        }

                        if (isNegative) {
                            mInput.add(new NumberInput(s));
                        } else {
                            mInput.add(InputItem.CREATE(s));
                        }

                        refresh();
                        return true;
                    }
                }
            }

            // A lone decimal mark after anything that is not a number, including empty input,
            // starts a new number as "0." or "0,"; any other string becomes an item of its own.
            if ((!mInput.isEmpty() && mInput.getLast().isNumber())
                    || (!".".equals(s) && !",".equals(s))) {
                InputItem item;
                if (isResultInsert) {
                    item = new FixedNumberInput(s);
                } else {
                    item = InputItem.CREATE(s);
                }
                mInput.add(item);
            } else {
                mInput.add(new NumberInput("0" + s));
            }

            refresh();
            return true;
        } else {
            // The last item absorbs the text, so only the last child needs updating, except inside
            // an exponent, where the superscript markup needs a full refresh.
            last.insert(s);

            if (!mInput.isInPower()) {
                TextView v = (TextView)getChildAt(getChildCount() - 1);
                // The label is read after the insert, so it already ends with the new characters
                // that the animation fades in.
                animateInsertText(v, last.getLabel(getContext()), s);
            } else {
                refresh();
            }

            return true;
        }
    }

    private void animateDel(String removedChar) {
    }

    public void delete() {
        if (!mInput.isEmpty()) {
            InputItem last = mInput.getLast();
            // delete returns the removed text; an item left empty is dropped from the calculation
            // before the refresh.
            String removed = last.delete();

            if (last.isEmpty()) {
                mInput.removeLast();
                refresh();
            } else {
                refresh();
                animateDel(removed);
            }
        }
    }

    public void clear() {
        mInput.clear();
        refresh();
    }

    /**
     * Binds an item to a TextView, inflating the compact or regular item layout according to the
     * display mode when no view is supplied.
     */
    private View getView(InputItem input, boolean inPower, View convertView, boolean isLast) {
        TextView text;

        if (convertView == null) {
            int layout = Config.getDisplayMode(getContext()) == Config.MODE.FULL ? R.layout.item_input_small
                    : R.layout.item_input;

            text = (TextView)LayoutInflater.from(getContext()).inflate(layout, null);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            text.setLayoutParams(params);
        } else {
            text = (TextView)convertView;
        }

        String txt = input.getLabel(getContext());

        if (inPower) {
            // Exponent items get superscript and small markup, and half the horizontal padding, so
            // they sit close to their base.
            txt = "<sup><small>" + txt + "</small></sup>";
            text.setPadding(mItemPadding / 2, mItemPadding, mItemPadding / 2, mItemPadding);
        } else if (txt.equals("(")) {
            // Parentheses get no padding on their inner side, so they sit tight against the items
            // they enclose.
            text.setPadding(mItemPadding, mItemPadding, 0, mItemPadding);
        } else if (txt.equals(")")) {
            text.setPadding(0, mItemPadding, mItemPadding, mItemPadding);
        } else {
            text.setPadding(mItemPadding, mItemPadding, mItemPadding, mItemPadding);
        }

        text.setText(Html.fromHtml(txt));

        // A "^" item is shown only while it is the last item; once its exponent follows, the
        // superscript alone marks the power.
        text.setVisibility((isLast || !input.getInput().equals("^")) ? VISIBLE : GONE);

        return text;
    }

    @SuppressWarnings("deprecation")
    private void animateInsertText(final TextView v, String finalText, String str) {
        v.setText(finalText, TextView.BufferType.SPANNABLE);
        // The new characters are taken to be the label's last str.length() characters: the label
        // "123" after inserting "3" gives start 2.
        int start = finalText.length() - str.length();

        final Spannable spannable = (Spannable)v.getText();
        MutableForegroundColorSpan fgcSpan = new MutableForegroundColorSpan(0, v.getTextColors()
                .getDefaultColor());
        // The span starts at alpha 0, so the new characters stay transparent until the animator
        // raises them.
        spannable.setSpan(fgcSpan, start, str.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Alpha rises from 0 to 255 over 400 ms, and each update sets the spannable again so the
        // TextView redraws with the new color.
        ObjectAnimator animator = ObjectAnimator.ofInt(fgcSpan,
                MUTABLE_FOREGROUND_COLOR_SPAN_FC_PROPERTY, new int[] {
                        0, 255
                });
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.setText(spannable);
            }
        });
        animator.start();
    }

    /**
     * Foreground color span whose alpha can change after it is attached; the color it draws is the
     * stored RGB with the current alpha.
     */
    private static class MutableForegroundColorSpan extends ForegroundColorSpan {
        private int mAlpha = 255;
        private int mForegroundColor;

        public MutableForegroundColorSpan(int alpha, int argb) {
            super(argb);
            mAlpha = alpha;
            mForegroundColor = argb;
        }

        /**
         * Reads the parent state first and then the color and alpha, the same order in which
         * writeToParcel writes them.
         */
        public MutableForegroundColorSpan(Parcel src) {
            super(src);
            mForegroundColor = src.readInt();
            mAlpha = src.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mForegroundColor);
            dest.writeInt(mAlpha);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Goes through getForegroundColor, so the current alpha is applied at every draw.
            ds.setColor(getForegroundColor());
        }

        public void setAlpha(int alpha) {
            mAlpha = alpha;
        }

        public int getAlpha() {
            return mAlpha;
        }

        @Override
        public int getForegroundColor() {
            return Color.argb(mAlpha, Color.red(mForegroundColor), Color.green(mForegroundColor),
                    Color.blue(mForegroundColor));
        }
    }

    /**
     * Lets ObjectAnimator drive the span's alpha as an int.
     */
    private static final Property<MutableForegroundColorSpan, Integer> MUTABLE_FOREGROUND_COLOR_SPAN_FC_PROPERTY = new Property<MutableForegroundColorSpan, Integer>(
            Integer.class, "alpha") {
        @Override
        public void set(MutableForegroundColorSpan span, Integer value) {
            span.setAlpha(value.intValue());
        }

        @Override
        public Integer get(MutableForegroundColorSpan span) {
            return span.getAlpha();
        }
    };

}
