/*
 * Shows a message in a dialog with two buttons and passes their clicks to listeners given to the
 * constructor. The one-listener constructor wires only the top button, while the two-listener one
 * wires both. The text and listeners are stored at construction and applied in onCreate, after the
 * layout is set.
 */
package com.bravanex.irukey.lghausys;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class DeleteDialog extends Dialog {
    private String mContent;

    private TextView mContentView;
    private Button mTopButton;
    private Button mBottomButton;

    private View.OnClickListener mTopClickListener;
    private View.OnClickListener mBottomClickListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh LayoutParams replaces the window's attributes. It dims whatever is behind by 0.8
        // and, through its defaults, takes the full width and height.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_delete_check);

        mContentView = findViewById(R.id.text_delete);

        mTopButton = findViewById(R.id.btn_delete_ok);
        mBottomButton = findViewById(R.id.btn_delete_cancle);

        mContentView.setText(mContent);

        // When the top listener is null, neither button gets a listener, even if a bottom listener
        // was given.
        if(mTopClickListener!=null && mBottomClickListener != null){
            mTopButton.setOnClickListener(mTopClickListener);
            mBottomButton.setOnClickListener(mBottomClickListener);
        }
        else if(mTopClickListener != null
                && mBottomClickListener == null){
            mTopButton.setOnClickListener(mTopClickListener);
        }

    }
    public DeleteDialog(Context context, String content,
                        View.OnClickListener singleListener) {
        // The translucent no-title theme leaves only the custom layout drawn over the dimmed
        // screen.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mContent = content;
        this.mTopClickListener = singleListener;
    }


    public DeleteDialog(Context context, String content,
                        View.OnClickListener leftListener,
                        View.OnClickListener rightListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mContent = content;
        this.mTopClickListener = leftListener;
        this.mBottomClickListener = rightListener;
    }
}
