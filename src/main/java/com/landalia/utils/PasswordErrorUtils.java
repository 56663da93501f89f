/*
 * Shows the dialog that fits a device password failure and forwards the user's choices to one
 * ClickListener. The contact's add type decides the route: 1 shows a reset notice and 2 a
 * shared-device-invalid notice. Any other type shows a password-entry dialog, or a generic error
 * dialog in the overload without a listener. A null contact gets the generic error dialog unless
 * one is already showing. Each dialog is rebuilt only when none of its kind is showing, and the
 * singleton keeps the last context and listener in fields the dialogs read later.
 */
package com.landalia.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.InputPasswordDialog;
import com.landalia.widget.PasswordErrorDialog;

public class PasswordErrorUtils {
    /**
     * Created on the first getInstance call, with no locking.
     */
    private static PasswordErrorUtils utils;
    PasswordErrorDialog passwordErrorDialog;
    private InputPasswordDialog inputPwdDialog;
    ConfirmDialog resetDialog;
    ConfirmDialog unUseDialog;
    public ClickListener listener;
    /**
     * Holds the last context passed in. showResetDialog builds from it, so it must first be set by
     * a showPasswordError or showInputPassword call.
     */
    private Context context;

    public static PasswordErrorUtils getInstance() {
        if (utils == null) {
            utils = new PasswordErrorUtils();
        }
        return utils;
    }

    public void showPasswordError(Context ct, Contact contact, ClickListener listener) {
        if (contact == null) {
            // Rebuilt with the context passed in whenever none is showing.
            if (passwordErrorDialog == null || !passwordErrorDialog.isShowing()) {
                passwordErrorDialog = new PasswordErrorDialog(ct);
                passwordErrorDialog.show();
            }
        } else {
            // Stored before any dialog is shown so that its buttons reach this listener; the other
            // overload leaves an earlier listener in place.
            this.listener = listener;
            this.context = ct;
            // Example: add type 2 goes to showUnUseDialog, and type 0 goes to the password-entry
            // dialog.
            if (contact.getAddType() == 1) {
                showResetDialog();
            } else if (contact.getAddType() == 2) {
                showUnUseDialog(ct);
            } else {
                showInputPassword(ct, contact);
            }
        }

    }

    public void showPasswordError(Context ct, Contact contact) {
        this.context = ct;
        if (contact == null) {
            if (passwordErrorDialog == null || !passwordErrorDialog.isShowing()) {
                passwordErrorDialog = new PasswordErrorDialog(ct);
                passwordErrorDialog.show();
            }
        } else {

            if (contact.getAddType() == 1) {
                showResetDialog();
            } else if (contact.getAddType() == 2) {
                showUnUseDialog(ct);
            } else {
                if (passwordErrorDialog == null || !passwordErrorDialog.isShowing()) {
                    passwordErrorDialog = new PasswordErrorDialog(ct);
                    passwordErrorDialog.show();
                }
            }
        }

    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public interface ClickListener {
        public void cancleClick();

        public void knowClick();

        public void inputPwdClick(InputPasswordDialog dialog, String contactId, String newPwd);
    }

    /**
     * Reads the context field, so calling it before any context is stored fails on a null context.
     */
    public void showResetDialog() {
        if (resetDialog == null || (resetDialog != null && !resetDialog.isShowing())) {
            resetDialog = new ConfirmDialog(context);
            resetDialog.setTitle(context.getResources().getString(R.string.insufficient_permissions) + "!\n" + context.getResources().getString(R.string.master_reset_device));
            resetDialog.setGravity(Gravity.CENTER);
            resetDialog.setTxButton(context.getResources().getString(R.string.i_get_it));
            resetDialog.setOnComfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (resetDialog != null)
                        resetDialog.dismiss();
                    if (listener != null)
                        listener.knowClick();
                }
            });
            resetDialog.show();
        }
    }

    /**
     * 背景密码错误dialog是否显示
     *
     * @return
     */
    public boolean isShowResetDialog() {
        // True only while a reset notice built here is on screen.
        if (resetDialog != null && resetDialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * One shared handler serves every input dialog. Cancel closes and forgets the dialog, while OK
     * leaves it open and hands it to the listener, which decides when to dismiss it.
     */
    InputPasswordDialog.InputPasswordClickListener inputPwdClickListener = new InputPasswordDialog.InputPasswordClickListener() {
        @Override
        public void onCancelClick() {
            if (inputPwdDialog != null) {
                inputPwdDialog.dismiss();
                inputPwdDialog = null;
            }
            if (listener != null) {
                listener.cancleClick();
            }
        }

        @Override
        public void onOkClick(String pwd, String confirmPwd) {
            if (listener != null) {
                listener.inputPwdClick(inputPwdDialog, pwd, confirmPwd);
            }
        }
    };

    /**
     * contact must not be null, as its contactId is read; the passed context also becomes the
     * stored one.
     */
    public void showInputPassword(Context ctx, Contact contact) {
        if (inputPwdDialog == null || (inputPwdDialog != null && !inputPwdDialog.isShowing())) {
            context = ctx;
            inputPwdDialog = new InputPasswordDialog(ctx);
            inputPwdDialog.setInputPasswordClickListener(inputPwdClickListener);
            inputPwdDialog.setContactId(contact.contactId);
            inputPwdDialog.show();
        }
    }

    /**
     * Unlike showResetDialog, this uses the passed context, and a null one shows nothing.
     */
    public void showUnUseDialog(Context ctx) {
        if (ctx != null) {
            if (unUseDialog == null || (unUseDialog != null && !unUseDialog.isShowing())) {
                unUseDialog = new ConfirmDialog(ctx);
                unUseDialog.setTitle(ctx.getResources().getString(R.string.share_device_invalid));
                unUseDialog.setGravity(Gravity.CENTER);
                unUseDialog.setTxButton(ctx.getResources().getString(R.string.i_get_it));
                unUseDialog.setOnComfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (unUseDialog != null)
                            unUseDialog.dismiss();
                        if (listener != null)
                            listener.knowClick();
                    }
                });
                unUseDialog.show();
            }
        }
    }


    /**
     * Dismisses whatever is showing and clears all four references, so the next show builds new
     * dialogs; the stored context and listener are kept.
     */
    public void dismissAllDialog() {
        if (resetDialog != null) {
            if (resetDialog.isShowing())
                resetDialog.dismiss();
        }
        if (unUseDialog != null) {
            if (unUseDialog.isShowing())
                unUseDialog.dismiss();
        }
        if (inputPwdDialog != null) {
            if (inputPwdDialog.isShowing())
                inputPwdDialog.dismiss();
        }
        if (passwordErrorDialog != null) {
            if (passwordErrorDialog.isShowing())
                passwordErrorDialog.dismiss();
        }

        resetDialog = null;
        unUseDialog = null;
        inputPwdDialog = null;
        passwordErrorDialog = null;
    }
}
