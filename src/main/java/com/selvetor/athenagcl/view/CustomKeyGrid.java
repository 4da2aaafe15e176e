/*
 * Keeps each slot in step with the database: add and remove write the row first and then update
 * the button, and loadKeys rebuilds every slot from the table. Edit mode changes only which slots
 * are enabled. Every tap that passes goes to the setKeyListener listener with the slot's button as
 * the view, so it can read getValue and getIndexInGrid. The constructor reads the database, so
 * inflating the grid touches storage on the calling thread.
 */
package com.selvetor.athenagcl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.selvetor.athenagcl.R;
import com.selvetor.athenagcl.db.CalcDb;
import com.selvetor.athenagcl.model.input.RawInput;
import com.selvetor.athenagcl.utils.AnimUtils;

/**
 * The custom key page: a FixedGridView of SLOTS CustomizableColorButtons it creates itself, in the
 * theme's customKeyStyle, filled from the database on creation. Slot i shows the key stored under
 * index i, or an empty input ("+") that takes taps only while editing.
 */
public class CustomKeyGrid extends FixedGridView {

    /**
     * Enough for the 24 keys of CalcDb.autoSet.
     */
    private static final int SLOTS = 24;

    private View.OnClickListener mKeyListener;
    /**
     * Starts false, so empty slots begin disabled.
     */
    private boolean mEditing = false;

    /**
     * Hands a tap on to the key listener only while the slot is enabled (see refreshSlot), since
     * performClick reaches a disabled button's listener too.
     */
    private final View.OnClickListener mSlotListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mKeyListener != null && v.isEnabled()) {
                mKeyListener.onClick(v);
            }
        }
    };

    public CustomKeyGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < SLOTS; i++) {
            CustomizableColorButton btn = new CustomizableColorButton(context, null, R.attr.customKeyStyle);
            // This is the only place the slot number is set, and it equals the child index that
            // getSlot uses.
            btn.mIndexInGrid = i;
            btn.setOnClickListener(mSlotListener);
            addView(btn);
        }
        // Runs after all the children exist, because setSlot looks slots up by child index.
        loadKeys();
    }

    public void setKeyListener(View.OnClickListener listener) {
        mKeyListener = listener;
    }

    /**
     * Reads every slot again from the database. Slots with no row become empty.
     */
    public void loadKeys() {
        SparseArray<RawInput> keys = CalcDb.getInstance(getContext()).getAllCustomInputWithIndex();
        for (int i = 0; i < SLOTS; i++) {
            // The default keeps every slot non-null: an index with no row gets a fresh empty
            // input.
            setSlot(i, keys.get(i, RawInput.createEmpty()));
        }
    }

    /**
     * Stores input under index and shows it. An index of -1 means the first empty slot; with none
     * left, nothing changes.
     */
    public void add(int index, RawInput input) {
        // The loop stops once index is set, so the first empty slot wins: with slots 0 to 2 filled
        // and 3 empty, -1 becomes 3.
        for (int i = 0; index < 0 && i < SLOTS; i++) {
            if (getSlot(i).getValue() instanceof RawInput.EmptyInput) {
                index = i;
            }
        }
        if (index < 0) {
            return;
        }
        CalcDb db = CalcDb.getInstance(getContext());
        // Deleting first leaves at most one row per index when an occupied slot is replaced.
        db.deleteCustom(index);
        db.insertCustom(input, index);
        setSlot(index, input);
    }

    /**
     * Deletes the key stored under index and leaves its slot empty.
     */
    public void remove(int index) {
        CalcDb.getInstance(getContext()).deleteCustom(index);
        setSlot(index, RawInput.createEmpty());
    }

    public void startEdit() {
        mEditing = true;
        refreshSlots();
    }

    public void endEdit() {
        mEditing = false;
        refreshSlots();
    }

    public boolean isEditing() {
        return mEditing;
    }

    public void swag() {
        AnimUtils.swag(this);
    }

    private CustomizableColorButton getSlot(int index) {
        return (CustomizableColorButton) getChildAt(index);
    }

    private void setSlot(int index, RawInput input) {
        getSlot(index).setValue(input);
        // Refreshing after setValue is needed because the enabled state depends on the new value.
        refreshSlot(getSlot(index));
    }

    /**
     * An empty slot is enabled only while editing; a filled one always is.
     */
    private void refreshSlot(CustomizableColorButton btn) {
        btn.setEnabled(mEditing || !(btn.getValue() instanceof RawInput.EmptyInput));
    }

    private void refreshSlots() {
        for (int i = 0; i < SLOTS; i++) {
            refreshSlot(getSlot(i));
        }
    }
}
