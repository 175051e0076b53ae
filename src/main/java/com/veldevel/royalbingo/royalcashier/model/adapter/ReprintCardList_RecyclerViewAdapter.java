/*
 * Lists cards returned for reprint and prints the card chosen with a row's button. bind copies
 * card fields into text views, and the click handler reads those texts back, so the printout
 * carries exactly the displayed values. A click first checks the battery against a stored
 * threshold. It then takes one of two print paths, chosen by the stored printer model. MODERNINHA
 * prints header, card and footer through one IPrinter; other models build byte arrays for each
 * section, send them through ReprintCardActivity.mService, and finish with six line feeds.
 */
package com.veldevel.royalbingo.royalcashier.model.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.veldevel.royalbingo.royalcashier.R;
import com.veldevel.royalbingo.royalcashier.ReprintCardActivity;
import com.veldevel.royalbingo.royalcashier.dialog.InformationDialog;
import com.veldevel.royalbingo.royalcashier.model.api.response.CardReprintResponse;
import com.veldevel.royalbingo.royalcashier.printer.PrinterCommand;
import com.veldevel.royalbingo.royalcashier.printer.PrinterManager;
import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;
import com.veldevel.royalbingo.royalcashier.utility.Helper;
import com.veldevel.royalbingo.royalcashier.utility.PrinterModel;
import com.pax.dal.IPrinter;
import com.pax.dal.exceptions.PrinterDevException;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class ReprintCardList_RecyclerViewAdapter extends RecyclerView.Adapter<ReprintCardList_RecyclerViewAdapter.ViewHolder>{

    /**
     * Kept by reference; rows follow the caller's list and need an adapter notify call after it
     * changes.
     */
    private List<CardReprintResponse.Card> cardList;
    private Context context;

    public ReprintCardList_RecyclerViewAdapter(Context context, List<CardReprintResponse.Card> cardList) {
        this.cardList = cardList;
        this.context = context;
    }

    @Override
    public ReprintCardList_RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_view_reprint_row, parent,
                false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        CardReprintResponse.Card card = cardList.get(position);

        holder.bind(card);
    }

    @Override
    public int getItemCount() {
        return cardList.size();
    }

    /**
     * Static holder whose click handler reaches static members of ReprintCardActivity (mService,
     * SendDataByte) and SharedPreferencesManager settings, not adapter state.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTextDrawId;
        TextView mTextPrize1;
        TextView mTextPrize2;
        TextView mTextPrize3;
        TextView mTextCardHash;
        TextView mTextCardNumbers;
        TextView mTextCardId;
        TextView mTextCardPrice;
        TextView mEventDate;
        TextView mEventHour;
        TextView mCardHour;
        TextView mCardDate;
        Button mButton;
        public CardReprintResponse.Card card;

        public ViewHolder(View view) {
            super(view);
            mTextDrawId = view.findViewById(R.id.textDrawId);
            mTextPrize1 = view.findViewById(R.id.textPrize1);
            mTextPrize2 = view.findViewById(R.id.textPrize2);
            mTextPrize3 = view.findViewById(R.id.textPrize3);
            mTextCardHash = view.findViewById(R.id.textCardHash);
            mTextCardNumbers = view.findViewById(R.id.textCardNumbers);
            mTextCardId = view.findViewById(R.id.textCardId);
            mTextCardPrice = view.findViewById(R.id.textCardPrice1);

            mEventDate = view.findViewById(R.id.textEventDate1);
            mEventHour = view.findViewById(R.id.textEventHour1);

            mCardHour = view.findViewById(R.id.textCardHour);
            mCardDate = view.findViewById(R.id.textCardDate);

            mButton = view.findViewById(R.id.button);

            mButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int i;
                    Log.d("RecyclerViewStuffs", "onClick: "+mTextCardId.getText().toString());

                    // The minimum battery level comes from stored settings; below it a dialog is
                    // shown and the handler returns before anything is sent to a printer.
                    if (!Helper.isBatteryLevelGood(view.getContext().getApplicationContext(),
                            SharedPreferencesManager.getLowBatteryPrint())){
                        InformationDialog customDialog = new InformationDialog(
                                view.getContext(),
                                view.getContext().getString(R.string.low_battery_title),
                                view.getContext().getString(R.string.low_battery_desc)
                        );
                        customDialog.show();
                        return;
                    }
                    // This path returns when it ends, so the six line feeds at the bottom are sent
                    // only on the byte-stream path.
                    if(SharedPreferencesManager.getPrinterModel() == PrinterModel.MODERNINHA) {
                        IPrinter printer = null;
                        try {
                            // The header call returns the IPrinter that the card and footer calls
                            // reuse, so the three calls must run in this order on that same
                            // object.
                            printer = PrinterManager.PrintReprintHeaderA930(
                                    mTextDrawId.getText().toString(),
                                    mTextPrize1.getText().toString(),
                                    mTextPrize2.getText().toString(),
                                    mTextPrize3.getText().toString(),
                                    mEventDate.getText().toString() + " " + mEventHour.getText().toString(),
                                    mCardDate.getText().toString() + " " + mCardHour.getText().toString(),
                                    mTextCardPrice.getText().toString()
                            );
                            // The numbers text is split back on "-", so the sequence shown in
                            // mTextCardNumbers must keep "-" between the numbers for the card to
                            // print correctly.
                            PrinterManager.PrintCardA930(printer,
                                    mTextCardNumbers.getText().toString().split("-"),
                                    mTextCardId.getText().toString(),
                                    SharedPreferencesManager.getCardBoxed(),
                                    true,
                                    mTextCardHash.getText().toString()
                            );
                            PrinterManager.PrintReprintFooterA930(printer,
                                    SharedPreferencesManager.getFantasy());
                        } catch (PrinterDevException e) {
                            Toast.makeText(view.getContext(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        return;
                    }
                    try {
                        // Each section is built as bytes and passed to splitBytesAndSendToPrinter
                        // with the activity's service, in header, card, footer order; date and
                        // hour are joined with one space, as they were split in bind.
                        PrinterManager.splitBytesAndSendToPrinter(PrinterManager.PrintReprintHeader(
                                mTextDrawId.getText().toString(),
                                mTextPrize1.getText().toString(),
                                mTextPrize2.getText().toString(),
                                mTextPrize3.getText().toString(),
                                mEventDate.getText().toString() + " " + mEventHour.getText().toString(),
                                mCardDate.getText().toString() + " " + mCardHour.getText().toString(),
                                mTextCardPrice.getText().toString()
                        ), ReprintCardActivity.mService);

                        // The printer model decides the card layout: isChinese() uses PrintCard,
                        // which also takes the boxed-card setting, and other models use
                        // PrintCardSmart without it.
                        if (SharedPreferencesManager.getPrinterModel().isChinese())
                            PrinterManager.splitBytesAndSendToPrinter(PrinterManager.PrintCard(
                                    mTextCardNumbers.getText().toString().split("-"),
                                    mTextCardId.getText().toString(),
                                    SharedPreferencesManager.getCardBoxed(),
                                    true,
                                    mTextCardHash.getText().toString()
                            ), ReprintCardActivity.mService);
                        else
                            PrinterManager.splitBytesAndSendToPrinter(PrinterManager.PrintCardSmart(
                                    mTextCardNumbers.getText().toString().split("-"),
                                    mTextCardId.getText().toString(),
                                    true,
                                    mTextCardHash.getText().toString()
                            ), ReprintCardActivity.mService);
                        PrinterManager.splitBytesAndSendToPrinter(PrinterManager.PrintReprintFooter(
                                SharedPreferencesManager.getFantasy()
                        ), ReprintCardActivity.mService);
                    } catch (UnsupportedEncodingException e)
                    {
                        // An encoding failure is rethrown unchecked, so it escapes onClick and the
                        // line feeds are not sent.
                        throw new RuntimeException(e);
                    }

                    // Six line-feed commands are sent one at a time through SendDataByte after the
                    // footer.
                    for (i=0; i<6; i++)
                        ReprintCardActivity.SendDataByte(PrinterCommand.POS_Set_LF());
                }
            });

        }

        public void bind(CardReprintResponse.Card card){
            Map<String,Double> prizes;

            // The sequence text set here is the same text the click handler later splits on "-"
            // for printing.
            mTextCardNumbers.setText(Helper.convertSequenceArrayToString(card.getSequence()));
            prizes = card.getPrizes();

            mTextCardId.setText(String.valueOf(card.getId()));
            // The price gets an empty currency symbol while the prizes below get "R$", and the
            // printed header repeats that difference.
            mTextCardPrice.setText(Helper.convertToCurrency(card.getCardPrice(), ""));

            mTextDrawId.setText(String.valueOf(card.getDrawId()));
            mTextCardHash.setText(String.valueOf(card.getHash()));


            // Event time and card time are each split on one space into date and hour; a value
            // without a space makes index 1 throw ArrayIndexOutOfBoundsException.
            mEventDate.setText(card.getEventOn().split(" ")[0]);
            mEventHour.setText(card.getEventOn().split(" ")[1]);

            mCardDate.setText(card.getTime().split(" ")[0]);
            mCardHour.setText(card.getTime().split(" ")[1]);

            // Prizes are looked up by the string keys "1", "2" and "3" and passed to the helper
            // with "R$" as the symbol.
            mTextPrize1.setText(Helper.convertToCurrency(prizes.get("1"), "R$"));
            mTextPrize2.setText(Helper.convertToCurrency(prizes.get("2"), "R$"));
            mTextPrize3.setText(Helper.convertToCurrency(prizes.get("3"), "R$"));
        }
    }
}
