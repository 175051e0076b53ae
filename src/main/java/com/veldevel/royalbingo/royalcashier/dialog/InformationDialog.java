/*
 * Shows a title and message with a single close button. A tap notifies the optional listener and
 * then dismisses the dialog. Outside taps are ignored.
 */
package com.veldevel.royalbingo.royalcashier.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.veldevel.royalbingo.royalcashier.R;

public class InformationDialog extends Dialog implements OnClickListener {

    private OnDialogButtonClickListener listener;
    private TextView messageTextView;
    private TextView titleTextView;
    private Button closeButton;
    private String message;
    private String title;

    /**
     * Without a listener the button just dismisses; one can be added later through
     * setOnButtonClickListener.
     */
    public InformationDialog(Context context, String title, String message)
    {
        super(context);
        this.message = message;
        this.title = title;
        this.listener = null;
    }
    public InformationDialog(Context context, String title, String message, OnDialogButtonClickListener listener)
    {
        super(context);
        this.message = message;
        this.title = title;
        this.listener = listener;
    }
    /**
     * Replaces any listener passed to the constructor; null turns notification off.
     */
    public void setOnButtonClickListener(OnDialogButtonClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.information_dialog_layout);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        messageTextView = findViewById(R.id.message_textview);
        titleTextView = findViewById(R.id.title_textview);
        closeButton = findViewById(R.id.close_button);

        // The text comes from the constructor fields, so it cannot change after the dialog is
        // created.
        messageTextView.setText(message);
        titleTextView.setText(title);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.close_button){
            if(listener != null){
                // The listener runs before dismiss, while the dialog is still showing.
                listener.onCloseClicked();
            }
            dismiss();
        }
    }
    public interface OnDialogButtonClickListener{
        void onCloseClicked();
    }
}
