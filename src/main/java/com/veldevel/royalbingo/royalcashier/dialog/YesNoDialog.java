/*
 * Asks a yes/no question with a caller-supplied title, message and button labels. It reports the
 * choice to a listener before dismissing. Either button dismisses the dialog; outside taps are
 * ignored.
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

public class YesNoDialog extends Dialog implements OnClickListener {

    private OnDialogButtonClickListener listener;
    private TextView messageTextView;
    private TextView titleTextView;
    private Button yesButton;
    private Button noButton;
    private String message;
    private String title;
    private String yesText;
    private String noText;

    /**
     * The listener may be null, in which case both buttons only dismiss.
     */
    public YesNoDialog(Context context, String title, String message, String yesText, String noText, OnDialogButtonClickListener listener)
    {
        super(context);
        this.message = message;
        this.title = title;
        this.listener = listener;
        this.yesText = yesText;
        this.noText = noText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.yes_no_dialog_layout);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        messageTextView = findViewById(R.id.message_textview);
        titleTextView = findViewById(R.id.title_textview);
        yesButton = findViewById(R.id.yes_button);
        // The "no" button reuses the close_button id, and onClick checks that id to take the "no"
        // branch.
        noButton = findViewById(R.id.close_button);

        messageTextView.setText(message);
        titleTextView.setText(title);
        yesButton.setText(yesText);
        noButton.setText(noText);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The view id decides the branch. Each branch calls exactly one listener method and then
        // dismisses.
        if(v.getId() == R.id.close_button){
            if(listener != null){
                listener.onNoButtonClick();
            }
            dismiss();
        }else if(v.getId() == R.id.yes_button){
            if(listener != null){
                listener.onYesButtonClick();
            }
            dismiss();
        }
    }
    /**
     * One method is called per button tap; a back press cancels the dialog and calls neither.
     */
    public interface OnDialogButtonClickListener{
        void onYesButtonClick();
        void onNoButtonClick();
    }
}
