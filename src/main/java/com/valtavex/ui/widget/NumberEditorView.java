/*
 * Compound view that inflates a minus button, an EditText and a plus button. Each click reads the
 * field, adds one or subtracts one, clamps the result to 1..max, and writes it back as text.
 */
package com.valtavex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valtavex.R;

/**
 * A number field between a minus and a plus button, which step it by one within 1..max.
 */
public class NumberEditorView extends LinearLayout implements View.OnClickListener {

    private final View mMinusButton;
    private final EditText mNumberEditText;
    /**
     * With the default of Integer.MAX_VALUE there is no upper bound until setMaxNumber is called.
     */
    private int mMaxNumber = Integer.MAX_VALUE;

    public NumberEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.number_editor, this, true);
        mMinusButton = findViewById(R.id.number_editor_minus);
        mNumberEditText = (EditText) findViewById(R.id.number_editor_text);
        mMinusButton.setOnClickListener(this);
        findViewById(R.id.number_editor_plus).setOnClickListener(this);
    }

    public void setMaxNumber(int maxNumber) {
        mMaxNumber = maxNumber;
    }

    public void setText(int number) {
        mNumberEditText.setText(String.valueOf(number));
    }

    /**
     * The number in the field; an emptied field counts as 1.
     */
    public int getEditTextNumber() {
        String text = mNumberEditText.getText().toString();
        // Any text that is not a decimal int makes parseInt throw NumberFormatException.
        return text.length() == 0 ? 1 : Integer.parseInt(text);
    }

    @Override
    public void onClick(View v) {
        // Only the minus and plus buttons have this listener, so any view other than minus means
        // plus.
        int step = v == mMinusButton ? -1 : 1;
        // min is applied before max, so 1 wins even when max is below 1. For example, with max 5,
        // plus on 5 gives 6 and stays 5, and minus on 1 gives 0 and stays 1.
        setText(Math.max(1, Math.min(mMaxNumber, getEditTextNumber() + step)));
    }
}
