/*
 * Sets up an EditText in password input type that starts read-only and masked. An ACTION_UP
 * landing on the right-hand compound drawable switches between masked and plain text and swaps the
 * icon; every other touch goes to normal EditText handling. showPwd keeps isShowPwd, the
 * transformation and the icon in step.
 */
package com.landalia.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.valtatro.R;

/**
 * Password field, hidden by default; a tap on the eye at its right end shows or hides the text.
 * Read-only until setChangeAble(true).
 */
public class PwdTextView extends EditText {
    private boolean isShowPwd = false;

    public PwdTextView(Context context) {
        this(context, null);
    }

    public PwdTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Runs in the constructor, so a new field cannot take focus or show a cursor until a
        // caller passes true.
        setChangeAble(false);
        showPwd(false);
    }

    /**
     * true: the user may type the password; false: it is only shown.
     */
    public void setChangeAble(boolean changeAble) {
        setFocusable(changeAble);
        setFocusableInTouchMode(changeAble);
        setCursorVisible(changeAble);
        setLongClickable(changeAble);
    }

    private void showPwd(boolean show) {
        isShowPwd = show;
        setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        setCompoundDrawablesWithIntrinsicBounds(0, 0, show ? R.drawable.ic_pwd_visible : R.drawable.ic_pwd_invisible, 0);
        // Puts the cursor back at the end after the transformation changes; the length is a valid
        // index even for empty text.
        setSelection(getText().length());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable eye = getCompoundDrawables()[2];
        // The hit zone is the icon's width measured in from the right padding; for example, width
        // 300, paddingRight 20 and a 48 px icon give x >= 232. Returning true consumes that touch,
        // so the field does not also handle it.
        if (eye != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - eye.getBounds().width()) {
            showPwd(!isShowPwd);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
