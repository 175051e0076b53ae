/*
 * Shows a success or failure animation with a title, and closes either from a button or on its own
 * after a countdown. In auto-close mode a background thread lowers progressStatus from 100 to 0.
 * It posts each value to the bar through the Handler and sleeps the given milliseconds between
 * steps, then posts dialogDismiss. The dialog therefore stays up for about 100 × milliseconds,
 * e.g. 100 × 23 = 2.3 s by default. Both close paths go through dialogDismiss, which notifies the
 * close listener before dismissing.
 */
package com.veldevel.royalbingo.royalcashier.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.veldevel.royalbingo.royalcashier.R;

public class HeatDialog extends Dialog implements OnClickListener {

    private OnDialogButtonClickListener listener;
    private TextView titleTextView;
    private Button closeButton;
    private LottieAnimationView mLottieAnimationView2;
    private ProgressBar progressBar;
    private String title;
    private boolean isSuccess;
    private boolean autoClose;
    /**
     * The countdown position is shared between the worker thread and the runnables it posts to the
     * UI thread.
     */
    private int progressStatus = 100;
    private int milliseconds;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the dialog, which
     * must have one; posted bar updates and the dismiss run there.
     */
    private Handler handler = new Handler();
    private OnDialogCloseListener closeListener = null;
    private View viewBottom;

    public HeatDialog(Context context, String title, boolean autoClose, boolean isSuccess)
    {
        super(context);
        this.autoClose = autoClose;
        this.title = title;
        // The default is 23 ms per step, or about 2.3 s across the 100 steps.
        this.milliseconds = 23;
        this.isSuccess = isSuccess;
        this.listener = null;
    }
    public HeatDialog(Context context, String title, boolean autoClose, boolean isSuccess, int milliseconds)
    {
        super(context);
        this.autoClose = autoClose;
        this.title = title;
        this.milliseconds = milliseconds;
        this.isSuccess = isSuccess;
        this.listener = null;
    }
    public HeatDialog(Context context, String title, boolean autoClose, boolean isSuccess, int milliseconds, OnDialogButtonClickListener listener)
    {
        super(context);
        this.title = title;
        this.autoClose = autoClose;
        this.milliseconds = milliseconds;
        this.isSuccess = isSuccess;
        this.listener = listener;
    }
    public HeatDialog(Context context, String title, boolean autoClose, boolean isSuccess, OnDialogButtonClickListener listener)
    {
        super(context);
        this.title = title;
        this.autoClose = autoClose;
        this.milliseconds = 23;
        this.isSuccess = isSuccess;
        this.listener = listener;
    }
    /**
     * dialogDismiss calls this listener on both the button path and the countdown path.
     */
    public void setOnCloseListener(OnDialogCloseListener listener)
    {
        closeListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.heat_dialog_layout);
        // Outside taps do not close the dialog, but a back press still cancels it without going
        // through dialogDismiss.
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        titleTextView = findViewById(R.id.title_textview);
        closeButton = findViewById(R.id.close_button);
        mLottieAnimationView2 = findViewById(R.id.lottieAnimationView2);

        titleTextView.setText(title);
        closeButton.setOnClickListener(this);

        progressBar = findViewById(R.id.progressBar);
        viewBottom = findViewById(R.id.bottomView);
        // The animation asset and the bar's tint colour both follow isSuccess.
        if (isSuccess) {
            mLottieAnimationView2.setAnimation("success.json");
            ColorStateList colorStateList = ColorStateList.valueOf(getContext().getColor(R.color.royal_green));
            progressBar.setProgressTintList(colorStateList);
        } else {
            mLottieAnimationView2.setAnimation("failure.json");
            ColorStateList colorStateList = ColorStateList.valueOf(getContext().getColor(R.color.royal_error));
            progressBar.setProgressTintList(colorStateList);
        }
        // Auto-close hides the button and bottom view and starts the countdown. Otherwise the bar
        // is hidden and the button is the on-screen way to close.
        if(autoClose) {
            viewBottom.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            updateProgress();
        } else {
            viewBottom.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The button listener runs first, then dialogDismiss calls the close listener and
        // dismisses.
        if(v.getId() == R.id.close_button){
            if(listener != null){
                listener.onCloseClicked();
            }
            dialogDismiss();
        }
    }
    private void updateProgress() {
        // A new thread starts on every call; it runs to zero regardless of how else the dialog is
        // closed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (progressStatus > 0) {
                    progressStatus -= 1;
                    // Update the progress bar on the UI thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the field when the runnable runs, so it shows the latest count
                            // rather than the value at posting time.
                            progressBar.setProgress(progressStatus);
                        }
                    });
                    try {
                        // Wait between steps so the progress counts down visibly
                        Thread.sleep(milliseconds);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Reached once the loop has run down to zero, so the auto-close happens exactly
                // once, posted like the bar updates so the close listener runs on the UI thread.
                if(progressStatus == 0) {
                    handler.post(HeatDialog.this::dialogDismiss);
                }
            }
        }).start();
    }
    /**
     * Shared by the button and the countdown so the close listener fires before dismissal on
     * either path.
     */
    private void dialogDismiss(){
        if(closeListener != null)
            closeListener.onClose();
        dismiss();
    }
    /**
     * Notified only by a tap on the close button, never by the auto-close countdown.
     */
    public interface OnDialogButtonClickListener{
        void onCloseClicked();
    }
    /**
     * Notified on both the button and the countdown close paths.
     */
    public interface OnDialogCloseListener{
        void onClose();
    }
}
