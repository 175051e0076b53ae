package com.veldevel.royalbingo.royalcashier.utility;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Treats digits typed into the field as cents. Typing 1234 gives 12.34, shown in pt-BR currency
 * with exactly two decimals.
 */
public class CurrencyTextWatcher implements TextWatcher {
    private final EditText editText;
    private final NumberFormat numberFormat;
    private String previousAmount;

    public CurrencyTextWatcher(EditText editText) {
        this.editText = editText;
        this.numberFormat = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
        this.numberFormat.setMaximumFractionDigits(2);
        this.numberFormat.setMinimumFractionDigits(2);
        this.previousAmount = "";
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Store the previous amount before any changes
        previousAmount = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Check if the text has changed
        if (!s.toString().equals(previousAmount)) {
            // The listener is detached so that setText below does not trigger onTextChanged again.
            // It is re-attached afterwards.
            editText.removeTextChangedListener(this);

            // Keep only the digits: the formatted value also holds the symbol, separators and a
            // no-break space
            String cleanAmount = s.toString().replaceAll("[^0-9]", "");
            if (cleanAmount.isEmpty()) {
                // A field emptied of digits stays empty
                editText.addTextChangedListener(this);
                return;
            }

            try {
                // Parse the input value as a number
                double parsedValue = Double.parseDouble(cleanAmount);
                // Divide the parsed value by 100 to get the correct decimal place
                parsedValue /= 100;
                // Format the parsed value as currency
                String formattedAmount = numberFormat.format(parsedValue);
                // Update the EditText with the formatted currency
                editText.setText(formattedAmount);
                // Move the cursor to the end of the EditText
                editText.setSelection(formattedAmount.length());
            } catch (NumberFormatException e) {
                // If the input value is not a number, revert to the previous amount
                editText.setText(previousAmount);
                // Move the cursor to the end of the EditText
                editText.setSelection(previousAmount.length());
            }

            editText.addTextChangedListener(this);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
