/*
 * Builds a prompt dialog from the dialog_prompt2 layout with a title, a message and either one or
 * two text buttons, depending on which constructor runs. Both content constructors store their
 * strings in fields and then call init, which inflates the layout, applies only the non-empty
 * texts and wires the buttons to an optional onClickListener. The listener is read at click time,
 * so setOnClickListener can be called after construction. The theme-only constructor skips init
 * and leaves every view field null.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valtatro.R;

public class PromptDialog2 extends Dialog{
    private Context context;
    private onClickListener listener;
    /**
     * text1 and text2 are the button labels; only the two-button constructor sets them, and init
     * applies each only when it is non-empty, otherwise the layout's own label stays.
     */
    String title,content,text1,text2;
    private TextView tx_title,tx_content,tx1,tx2;

    /**
     * 带一个button的dialog
     * @param context
     * @param title
     * @param content
     */
    public PromptDialog2(Context context,String title,String content){
        super(context,R.style.dialog);
        this.context=context;
        this.title=title;
        this.content=content;
        init(1);
    }

    /**
     * 带两个button的dialog
     * @param context
     * @param title
     * @param content
     * @param text1
     * @param text2
     */
    public PromptDialog2(Context context, String title, String content, String text1, String text2){
        super(context,R.style.dialog);
        this.context=context;
        this.title=title;
        this.content=content;
        this.text1=text1;
        this.text2=text2;
        init(2);
    }
    public PromptDialog2(Context context,int theme){
        super(context,theme);
    }

    /**
     * type 1 hides the right button; any other value applies the labels, shows the right button
     * and wires it.
     */
    private void init(int type){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_prompt2, null);
        setContentView(view);
        tx_title=(TextView) view.findViewById(R.id.tx_title);
        tx_content=(TextView)view.findViewById(R.id.tx_content);
        tx1=(TextView) view.findViewById(R.id.tx1);
        tx2=(TextView) view.findViewById(R.id.tx2);

        if(!TextUtils.isEmpty(title))
            tx_title.setText(title);
        if(!TextUtils.isEmpty(content))
            tx_content.setText(content);

        tx1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The left button dismisses on every click, with or without a listener;
                // onLeftButtonClick then runs only when a listener has been set.
                dismiss();
                if(listener!=null){
                    dismiss();
                    listener.onLeftButtonClick();
                }
            }
        });
        if(type==1){
            tx2.setVisibility(View.GONE);
        }else{
            if(!TextUtils.isEmpty(text1))
                tx1.setText(text1);
            if(!TextUtils.isEmpty(text2))
                tx2.setText(text2);
            tx2.setVisibility(View.VISIBLE);
            tx2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The right button reacts only when a listener is set: it then dismisses the
                    // dialog and calls onRightButtonClick.
                    if(listener!=null){
                        dismiss();
                        listener.onRightButtonClick();
                    }
                }
            });
        }

    }

    /**
     * 设置高度
     * @param height
     */
    public void setHeight(int height){
        // height is written straight into the window's layout params, so it takes a pixel value or
        // one of the LayoutParams constants such as MATCH_PARENT.
        WindowManager.LayoutParams wl=getWindow().getAttributes();
        wl.height=height;
        getWindow().setAttributes(wl);
    }

    /**
     * 设置内容文字
     * @param content
     */
    public void setContentMsg(SpannableStringBuilder content){
        // A null builder is ignored and the current message stays; non-null text replaces whatever
        // init set.
        if(content!=null){
            tx_content.setText(content);
        }
    }

    public void setOnClickListener(onClickListener listener){
        this.listener=listener;
    }

    public interface onClickListener{
        void onLeftButtonClick();
        void onRightButtonClick();
    }

    public void setContentGravity(int g) {
        // The null check makes this a no-op on a dialog built with the theme-only constructor,
        // where init never ran.
        if (tx_content != null) {
            tx_content.setGravity(g);
        }
    }
}
