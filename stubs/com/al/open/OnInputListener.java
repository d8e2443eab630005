package com.al.open;

/**
 * Stand-in for {@code com.al.open.OnInputListener} of the SplitEditTextView library (not served):
 * told the whole code once every box of a {@link SplitEditTextView} is filled.
 */
public interface OnInputListener {
    void onInputFinished(String content);
}
