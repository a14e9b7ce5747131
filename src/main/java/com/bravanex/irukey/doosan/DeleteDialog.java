/*
 * Shows a confirmation message with two buttons in a full-screen translucent dialog, with the
 * content behind it dimmed. The constructors only store the message and the listeners. onCreate,
 * which runs when the dialog is first shown, inflates the layout and attaches them. With both
 * listeners each button gets its own; with only the top one, the bottom button is left without a
 * listener.
 */
package com.bravanex.irukey.doosan;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class DeleteDialog extends Dialog {
    private TextView mContentView;
    private Button mTopButton, mBottomButton;

    private String mContent;
    private View.OnClickListener mTopClickListener, mBottomClickListener;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh LayoutParams is applied, in which only the dim flag and a dim amount of 0.8 are
        // set explicitly.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_delete_check);

        mContentView = findViewById(R.id.text_delete);
        mTopButton = findViewById(R.id.btn_delete_ok);
        mBottomButton = findViewById(R.id.btn_delete_cancle);

        mContentView.setText(mContent);

        // If the top listener is null, neither button gets a listener.
        if(mTopClickListener != null && (mBottomClickListener != null)) {
            mTopButton.setOnClickListener(mTopClickListener);
            mBottomButton.setOnClickListener(mBottomClickListener);
        } else if(mTopClickListener != null && mBottomClickListener == null) {
            mTopButton.setOnClickListener(mTopClickListener);
        }
    }

    public DeleteDialog(Context context, String content, View.OnClickListener topClickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mContent = content;
        this.mTopClickListener = topClickListener;
    }

    public DeleteDialog(Context context, String content, View.OnClickListener topClickListener, View.OnClickListener bottomClickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mContent = content;
        this.mTopClickListener = topClickListener;
        this.mBottomClickListener = bottomClickListener;
    }
}
