/*
 * Shows calculator results in a ViewSwitcher of two TextViews. setText writes into the hidden
 * child, shrinks its font until the text fits the width, and switches to it with a slide and fade
 * chosen by the scroll direction. Slide distances depend on the view's height, so the animation
 * sets are rebuilt in onSizeChanged. Both children use a thin typeface and an optional vertical
 * gradient from two theme attributes, and copy their text to the clipboard when tapped.
 */
package com.selvetor.athenagcl.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.selvetor.athenagcl.Config;
import com.selvetor.athenagcl.R;

public class CalculatorDisplay extends ViewSwitcher implements View.OnClickListener {

    /**
     * Direction of the switch animation; NONE switches without animating.
     */
    public enum Scroll {
        UP, DOWN, NONE;
    }

    private static final int ANIM_DURATION = 500;
    private static final int[] ATTRS = { R.attr.resultTextShaderStart, R.attr.resultTextShaderEnd };

    /**
     * Each set is created once and refilled in onSizeChanged; all four share the 500 ms duration.
     */
    private AnimationSet inAnimUp = new AnimationSet(true);
    private AnimationSet outAnimUp = new AnimationSet(true);
    private AnimationSet inAnimDown = new AnimationSet(true);
    private AnimationSet outAnimDown = new AnimationSet(true);
    /**
     * These two fades are shared, and each instance sits in two sets at once.
     */
    private AlphaAnimation fadeIn = new AlphaAnimation(.0f, 1.0f);
    private AlphaAnimation fadeOut = new AlphaAnimation(1.0f, .0f);

    /**
     * Held in scaled units rather than pixels, because setTextSize(float) takes sp and the
     * measuring paint multiplies it back by density.
     */
    private float mDefaultTextSize = 0f;
    private Paint mTextMeasurePaint = new Paint();
    private Typeface mThinFont;
    /**
     * Start and end gradient colors; a missing attribute reads as 0, which turns the gradient off.
     */
    int mShaderSrc[] = new int[2];

    public CalculatorDisplay(Context ctx, AttributeSet set) {
        super(ctx, set);

        inAnimUp.setDuration(ANIM_DURATION);
        outAnimUp.setDuration(ANIM_DURATION);
        inAnimDown.setDuration(ANIM_DURATION);
        outAnimDown.setDuration(ANIM_DURATION);

        mThinFont = Config.getThinFont(ctx);
        mDefaultTextSize = getResources().getDimension(
                Config.getDisplayMode(ctx) == Config.MODE.FULL ? R.dimen.display_text_size_full
                        : R.dimen.display_text_size);
        // Dividing pixels by density gives dp, which matches sp at the default font scale.
        mDefaultTextSize /= getResources().getDisplayMetrics().density;

        mTextMeasurePaint.setTypeface(mThinFont);

        TypedArray a = ctx.obtainStyledAttributes(set, ATTRS);
        mShaderSrc[0] = a.getColor(0, 0);
        mShaderSrc[1] = a.getColor(1, 0);
        a.recycle();
    }

    /**
     * Every child is cast to TextView, so the switcher must hold only TextViews.
     */
    @Override
    public TextView getChildAt(int index) {
        return (TextView)super.getChildAt(index);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Expects the layout to inflate at least two children; both start out showing "0" at the
        // default size.
        getChildAt(0).setTypeface(mThinFont);
        getChildAt(1).setTypeface(mThinFont);
        getChildAt(0).setText("0");
        getChildAt(1).setText("0");
        getChildAt(0).setTextSize(mDefaultTextSize);
        getChildAt(1).setTextSize(mDefaultTextSize);
        getChildAt(0).setOnClickListener(this);
        getChildAt(1).setOnClickListener(this);

        applyShaderIfNeeded(getChildAt(0), mDefaultTextSize);
        applyShaderIfNeeded(getChildAt(1), mDefaultTextSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // Old translations are removed before new ones are added; otherwise each resize would
        // stack another slide into the sets.
        inAnimUp.getAnimations().clear();
        outAnimUp.getAnimations().clear();
        inAnimDown.getAnimations().clear();
        outAnimDown.getAnimations().clear();

        // UP slides the new text in from one height below and the old text out to one height
        // above; DOWN mirrors this.
        inAnimUp.addAnimation(new TranslateAnimation(0, 0, h, 0));
        outAnimUp.addAnimation(new TranslateAnimation(0, 0, 0, -h));
        inAnimDown.addAnimation(new TranslateAnimation(0, 0, -h, 0));
        outAnimDown.addAnimation(new TranslateAnimation(0, 0, 0, h));

        inAnimUp.addAnimation(fadeIn);
        outAnimUp.addAnimation(fadeOut);
        inAnimDown.addAnimation(fadeIn);
        outAnimDown.addAnimation(fadeOut);
    }

    public void setText(CharSequence text, Scroll dir) {
        // Setup animations
        if (dir == Scroll.UP) {
            setInAnimation(inAnimUp);
            setOutAnimation(outAnimUp);
        } else if (dir == Scroll.DOWN) {
            setInAnimation(inAnimDown);
            setOutAnimation(outAnimDown);
        } else {
            setInAnimation(null);
            setOutAnimation(null);
        }

        // Adjust text size
        TextView tView = (TextView)getNextView();
        // The space available is the switcher's width minus both its own and the child's
        // horizontal padding.
        int viewSize = getWidth() - tView.getPaddingLeft() - tView.getPaddingRight()
                - getPaddingLeft() - getPaddingRight();
        float textSize = mDefaultTextSize;
        mTextMeasurePaint.setTextSize(getResources().getDisplayMetrics().density * textSize);
        // The size drops by 2 per step until the text's pixel width fits. A string about 300 px
        // wide at size 40, with 260 px available, measures roughly 285 at 38, 270 at 36 and 255 at
        // 34, where the loop stops.
        while (mTextMeasurePaint.measureText(text.toString()) > viewSize) {
            textSize -= 2f;
            mTextMeasurePaint.setTextSize(getResources().getDisplayMetrics().density * textSize);
        }
        tView.setTextSize(textSize);

        // The size is fitted to the raw text, but empty text is shown as "0".
        tView.setText(TextUtils.isEmpty(text) ? "0" : text);
        // The gradient height follows the fitted size, so it spans the shrunken glyphs.
        applyShaderIfNeeded(tView, textSize);

        // Switches to the view just filled, and the previous text leaves with the chosen out
        // animation.
        showNext();
    }

    @Override
    public void onClick(View v) {
        TextView t = (TextView)v;

        ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(
                Context.CLIPBOARD_SERVICE);
        // The clip is labelled with the app's launcher name and holds the tapped child's current
        // text.
        ClipData clip = ClipData.newPlainText(getResources().getString(R.string.launcher_name),
                t.getText());
        clipboard.setPrimaryClip(clip);

        Toast.makeText(getContext(), R.string.result_copied_msg, Toast.LENGTH_SHORT).show();
    }

    private void applyShaderIfNeeded(TextView t, float height) {
        // The gradient is applied only when both theme colors are nonzero.
        if (mShaderSrc[0] != 0 && mShaderSrc[1] != 0) {
            // The gradient runs vertically from y 0 to the text size in pixels and clamps beyond
            // it, so anything lower keeps the end color.
            Shader textShader = new LinearGradient(0, 0, 0, height
                    * getResources().getDisplayMetrics().density, new int[] {
                    mShaderSrc[0], mShaderSrc[1]
            },
                    null, Shader.TileMode.CLAMP);

            t.getPaint().setShader(textShader);
        }
    }

}
