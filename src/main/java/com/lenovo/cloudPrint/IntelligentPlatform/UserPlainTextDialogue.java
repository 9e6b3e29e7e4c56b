/*
 * A plain-text dialogue entry marked as coming from the user and shown with the
 * dialogue_right_txtview layout.
 */
package com.lenovo.cloudPrint.IntelligentPlatform;

import com.lenovo.cloudPrint.R;

public class UserPlainTextDialogue extends IntelAnswerPlainText{
    public UserPlainTextDialogue(String text) {
        super(text);
    }

    @Override
    public boolean isUserDialogueItem() {
        return true;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.dialogue_right_txtview;
    }
}
