/*
 * Collects a start and end date and a start and end time through four picker buttons, then passes
 * them to a listener as strings. Each button opens a platform picker. The picker's callback stores
 * the formatted value in a field and shows it on the button, so earlier choices persist between
 * clicks while the dialog lives. Confirm does nothing until all four fields are filled, then
 * reports them and dismisses. Dates are formatted dd/MM/yyyy and times HH:mm:00.
 */
package com.veldevel.royalbingo.royalcashier.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.veldevel.royalbingo.royalcashier.R;

import java.util.Calendar;

public class DateTimeRangeDialog extends Dialog implements View.OnClickListener {
    private OnDialogButtonClickListener listener;

    private Button mDateButtonA;
    private Button mDateButtonB;
    private Button mTimeButtonA;
    private Button mTimeButtonB;
    private Button mButtonConfirm;

    /**
     * An empty string means "not yet picked", which is what the confirm check tests for.
     */
    private String initialDate = "";
    private String endDate = "";
    private String initialTime = "";
    private String endTime = "";

    /**
     * The listener may be null, in which case confirm only dismisses the dialog.
     */
    public DateTimeRangeDialog(Context context, OnDialogButtonClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.datetime_range_dialog_layout);
        // Tapping outside closes the dialog without calling the listener.
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDateButtonA = findViewById(R.id.date_button_a);
        mDateButtonB = findViewById(R.id.date_button_b);
        mTimeButtonA = findViewById(R.id.time_button_a);
        mTimeButtonB = findViewById(R.id.time_button_b);
        mButtonConfirm = findViewById(R.id.button_confirm);
        mDateButtonA.setOnClickListener(this);
        mDateButtonB.setOnClickListener(this);
        mTimeButtonA.setOnClickListener(this);
        mTimeButtonB.setOnClickListener(this);
        mButtonConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Today's date is read on every click and seeds both date pickers; the time pickers do not
        // use it.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        if (v.getId() == R.id.date_button_a) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int y, int m, int d) {
                    // DatePicker months are zero-based, hence m+1: d=5 and m=2 become "05/03/"
                    // followed by the four-digit year.
                    initialDate =  String.format("%02d", d) + "/" + String.format("%02d", m+1) + "/" + String.valueOf(y);
                    mDateButtonA.setText(initialDate);
                }
            }, year, month, day);
            datePickerDialog.show();
        }else if(v.getId() == R.id.date_button_b) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int y, int m, int d) {
                    endDate =  String.format("%02d", d) + "/" + String.format("%02d", m+1) + "/" + String.valueOf(y);
                    mDateButtonB.setText(endDate);
                }
            }, year, month, day);
            datePickerDialog.show();
        }else if(v.getId() == R.id.button_confirm) {
            // Returning here leaves the dialog open and keeps whatever has already been picked.
            if(initialDate.isEmpty() || initialTime.isEmpty() || endDate.isEmpty() || endTime.isEmpty()){
                return;
            }
            if(listener != null)
                listener.onDatetimeRangeSelected(initialDate, endDate, initialTime, endTime);
            dismiss();
        }else if(v.getId() == R.id.time_button_a) {
            TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int h, int m) {
                    // For example, h=9 and m=5 give "09:05:00"; the seconds are always zero.
                    initialTime = String.format("%02d", h) + ":" + String.format("%02d", m) + ":00";
                    mTimeButtonA.setText(initialTime);
                }
            },15,0,true);
            timePickerDialog.show();
        }else if(v.getId() == R.id.time_button_b) {
            TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int h, int m) {
                    endTime = String.format("%02d", h) + ":" + String.format("%02d", m) + ":00";
                    mTimeButtonB.setText(endTime);
                }
            },15,0,true);
            timePickerDialog.show();
        }
    }

    /**
     * Note the argument order: both dates come before both times.
     */
    public interface OnDialogButtonClickListener{
        void onDatetimeRangeSelected(String initialDate, String endDate, String initialTime, String endTime);
    }
}
