/*
 * Gives fragments one loading dialog, kept in the public dialog field, and a device-password error
 * flow. showPasswordError chooses a plain error dialog, a one-button notice or a password prompt
 * from the contact's add type, and keeps the caller's listener. The notice's confirm button and
 * the prompt's OK and cancel buttons report back through that listener. Each dialog kind lives in
 * its own field, so a repeat call while it is still showing opens no second copy.
 */
package com.landalia.fragment;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.InputPasswordDialog;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.PasswordErrorDialog;

/**
 * Base of the app's fragments: one shared loading dialog and the same device-password error
 * handling as BaseActivity.
 */
public class BaseFragment extends Fragment {
    /**
     * Public so subclasses can read the current loading dialog; each showLoadingDialog call
     * replaces it.
     */
    public NormalDialog dialog;
    private ConfirmDialog resetDialog;
    private ConfirmDialog unUseDialog;
    private InputPasswordDialog inputPwdDialog;
    private PasswordErrorDialog passwordErrorDialog;
    private pwdErrorClickListener listener;

    /**
     * Replaces the shared dialog field with a new loading dialog.
     */
    public void showLoadingDialog(NormalDialog.OnCustomCancelListner cancelListner, int mark) {
        // Closes the previous loading dialog first, since once the field is overwritten nothing
        // holds it to dismiss.
        hindLoadingDialog();
        dialog = new NormalDialog(getActivity());
        dialog.setOnCustomCancelListner(cancelListner);
        dialog.setLoadingMark(mark);
        dialog.showLoadingDialog();
    }

    /**
     * Loading dialog that closes itself after time milliseconds and then reports onTimeOut.
     */
    public void showLoadingDialog(int mark, NormalDialog.OnNormalDialogTimeOutListner timeOutListner,
                                  NormalDialog.OnCustomCancelListner cancelListner, long time) {
        hindLoadingDialog();
        dialog = new NormalDialog(getActivity());
        dialog.setOnNormalDialogTimeOutListner(timeOutListner);
        dialog.setTimeOut(time);
        dialog.setOnCustomCancelListner(cancelListner);
        dialog.setLoadingMark(mark);
        dialog.showLoadingDialog();
    }

    public void hindLoadingDialog() {
        // Null or already hidden dialogs are skipped, so this may be called before any dialog
        // exists.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The user gets the reset notice (add type 1), the invalid-share notice (add type 2)
     * or a password prompt (other types); a null contact gets the plain error. The listener hears
     * the buttons of these dialogs.
     */
    public void showPasswordError(Contact contact, pwdErrorClickListener listener) {
        // A null contact has no add type, so the reused plain error dialog is shown and the
        // listener is not stored.
        if (contact == null) {
            if (passwordErrorDialog == null) {
                passwordErrorDialog = new PasswordErrorDialog(getActivity());
            }
            if (!passwordErrorDialog.isShowing()) {
                passwordErrorDialog.show();
            }
        } else {
            // Replaced on each call with a contact, so only the latest caller hears the buttons.
            this.listener = listener;
            if (contact.getAddType() == 1) {
                showNoticeDialog(getResources().getString(R.string.insufficient_permissions) + "!\n" + getResources().getString(R.string.master_reset_device), true);
            } else if (contact.getAddType() == 2) {
                showNoticeDialog(getResources().getString(R.string.share_device_invalid), false);
            } else {
                showPasswordInput(contact);
            }
        }
    }

    private void showNoticeDialog(String title, boolean reset) {
        // Reset and invalid-share notices are tracked apart, so one kind showing does not block
        // the other.
        ConfirmDialog current = reset ? resetDialog : unUseDialog;
        if (current != null && current.isShowing()) {
            return;
        }
        // final so the click handler below can dismiss this same dialog.
        final ConfirmDialog notice = new ConfirmDialog(getActivity());
        notice.setTitle(title);
        notice.setGravity(Gravity.CENTER);
        notice.setTxButton(getResources().getString(R.string.i_get_it));
        notice.setOnComfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notice.dismiss();
                // A null listener just closes the notice.
                if (listener != null) {
                    listener.knowClick();
                }
            }
        });
        if (reset) {
            resetDialog = notice;
        } else {
            unUseDialog = notice;
        }
        notice.show();
    }

    private void showPasswordInput(Contact contact) {
        // An open prompt is left as it is and keeps its first contact id; a new one is built only
        // when none is showing.
        if (inputPwdDialog == null || !inputPwdDialog.isShowing()) {
            inputPwdDialog = new InputPasswordDialog(getActivity());
            inputPwdDialog.setInputPasswordClickListener(inputPwdClickListener);
            inputPwdDialog.setContactId(contact.contactId);
            inputPwdDialog.show();
        }
    }

    private InputPasswordDialog.InputPasswordClickListener inputPwdClickListener = new InputPasswordDialog.InputPasswordClickListener() {
        @Override
        public void onCancelClick() {
            if (inputPwdDialog != null) {
                inputPwdDialog.dismiss();
                // Cleared so the next error builds a fresh prompt.
                inputPwdDialog = null;
            }
            if (listener != null) {
                listener.cancleClick();
            }
        }

        @Override
        public void onOkClick(String contactId, String pwd) {
            // The dialog stays open; the listener closes it once the password is accepted.
            if (listener != null) {
                listener.inputPwdClick(inputPwdDialog, contactId, pwd);
            }
        }
    };

    /**
     * knowClick comes from a notice's confirm button, inputPwdClick from the prompt's OK, and
     * cancleClick from its cancel.
     */
    public interface pwdErrorClickListener {
        void knowClick();

        void inputPwdClick(InputPasswordDialog dialog, String contactId, String pwd);

        void cancleClick();
    }
}
