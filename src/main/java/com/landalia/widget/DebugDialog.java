/*
 * Builds a dialog with three text inputs and two text buttons, inflated from dialog_debug, and
 * reports the trimmed input text to one optional DebugDialogClickListner. A caller constructs it,
 * sets the button labels and initial field text through the setters, registers the listener, then
 * calls debugDialogShow. The confirm button only reports, and closing after a confirm is left to
 * the listener through the Dialog it receives. The cancel button reports, hides the soft keyboard
 * for every field and dismisses.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.utils.Utils;

/**
 * 调试界面
 */

public class DebugDialog extends Dialog {

    private Context context;
    private TextView btnSure;
    private TextView btnCancel;
    /**
     * Holds this instance so the anonymous click listeners can hand the dialog itself to
     * onYesClick.
     */
    private DebugDialog dialog;
    private TextView txTitleOne, txTitleTwo;
    private EditText etOne, etTwo, etThree;
    private DebugDialogClickListner debugDialogClickListner;

    public DebugDialog(Context context) {
        super(context, R.style.CustomnewDialog);
        this.context = context;
        initUI();
    }

    protected DebugDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initUI();
    }

    private void initUI() {
        dialog = this;
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_debug, null);
        this.setContentView(contentView);

        etOne = (EditText) contentView.findViewById(R.id.input_one);
        etTwo= (EditText) contentView.findViewById(R.id.input_two);
        etThree= (EditText) contentView.findViewById(R.id.input_three);
        txTitleOne = (TextView) contentView.findViewById(R.id.title_one_text);
        txTitleTwo = (TextView) contentView.findViewById(R.id.title_two_text);
        btnCancel = (TextView) contentView.findViewById(R.id.button_two_text);
        btnSure = (TextView) contentView.findViewById(R.id.button_one_text);


        txTitleOne.setInputType(InputType.TYPE_CLASS_TEXT);


        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(debugDialogClickListner!=null){
                    // Texts are trimmed before delivery, so an input of "  abc " arrives as "abc".
                    // With no listener set the tap does nothing and the dialog stays open.
                    debugDialogClickListner.onYesClick(dialog, v,etOne.getText().toString().trim(),etTwo.getText().toString().trim(),etThree.getText().toString().trim());
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(debugDialogClickListner!=null){
                    debugDialogClickListner.onNoClick(v,etOne.getText().toString().trim(),etTwo.getText().toString().trim(),etThree.getText().toString().trim());
                }
                // Keyboard hiding runs whether or not a listener is set, and before dismissal. It
                // is done for all three fields since any of them may hold focus.
                Utils.hindKeyBoard(etOne);
                Utils.hindKeyBoard(etTwo);
                Utils.hindKeyBoard(etThree);
                debugDialogDismiss();
            }
        });


    }


    public void debugDialogShow(){
        this.show();
    }

    public void debugDialogDismiss(){
        this.dismiss();
    }


    public void setInputType(){


    }

    public void setYes(String txt){
        btnSure.setText(txt);
    }

    public void setNo(String txt){
        btnCancel.setText(txt);
    }

    public void setEdtOneText(String txt){
        etOne.setText(txt);
        // Puts the cursor after the new text, so setting "192" leaves it at index 3. A null
        // argument fails here on length().
        etOne.setSelection(txt.length());
    }

    public void setEdtTwoText(String txt){
        etTwo.setText(txt);
        etTwo.setSelection(txt.length());
    }

    public void setEdtThreeText(String txt){
        etThree.setText(txt);
        etThree.setSelection(txt.length());
    }


    /**
     * Replaces any earlier listener. With null, neither button reports anything, though cancel
     * still hides the keyboard and dismisses.
     */
    public void setDebugDialogClickListner(DebugDialogClickListner debugDialogClickListner){
        this.debugDialogClickListner=debugDialogClickListner;
    }

    public interface DebugDialogClickListner {
        void onYesClick(Dialog dialog,View v,String etOneTxt,String etTwoTxt,String etThreeTxt);
        void onNoClick(View v, String etOneTxt, String etTwoTxt, String etThreeTxt);
    }

}
