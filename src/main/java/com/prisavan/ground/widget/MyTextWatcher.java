/*
 * Clears the error of one TextInputLayout on every text change, so a validation message disappears
 * as soon as the user edits the field. Only onTextChanged acts; the other two callbacks do
 * nothing.
 */
package com.prisavan.ground.widget;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Purpose - Clears a TextInputLayout's error as soon as its text changes
 */
public class MyTextWatcher implements TextWatcher {

    private TextInputLayout mTextInputLayout;

    public MyTextWatcher(TextInputLayout textInputLayout) {
        mTextInputLayout = textInputLayout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mTextInputLayout.setError(null);
        // Turning the error off also drops the space the layout reserves for error text.
        mTextInputLayout.setErrorEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
