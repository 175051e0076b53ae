/*
 * Shows a list of DrawResultResponse.Draw entries, one row of recycler_view_drawresultlist_row per
 * entry. onBindViewHolder hands each entry to ViewHolder.bind, which fills the row's text views
 * and also remembers the entry in mDraw. The row's button serializes that remembered entry to JSON
 * with Gson and opens DrawResultActivity with it under the "drawInfo" extra. The next screen
 * therefore gets the whole entry rather than the formatted text.
 */
package com.veldevel.royalbingo.royalcashier.model.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldevel.royalbingo.royalcashier.DrawResultActivity;
import com.veldevel.royalbingo.royalcashier.R;
import com.veldevel.royalbingo.royalcashier.model.api.response.DrawResultResponse;
import com.veldevel.royalbingo.royalcashier.utility.Helper;
import com.google.gson.Gson;

import java.util.List;

public class DrawListResult_RecyclerViewAdapter extends RecyclerView.Adapter<DrawListResult_RecyclerViewAdapter.ViewHolder>{

    /**
     * Kept by reference, not copied, so the row count and contents follow the caller's list;
     * changes to it show only after the adapter is notified.
     */
    private List<DrawResultResponse.Draw> drawList;
    private Context context;

    public DrawListResult_RecyclerViewAdapter(Context context, List<DrawResultResponse.Draw> drawList) {
        this.drawList = drawList;
        this.context = context;
    }

    @Override
    public DrawListResult_RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_view_drawresultlist_row, parent,
                false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The position indexes straight into the list and must stay below getItemCount().
        DrawResultResponse.Draw draw = drawList.get(position);

        holder.bind(draw);
    }

    @Override
    public int getItemCount() {
        return drawList.size();
    }

    /**
     * Static, so it has no access to adapter state; the click handler works only from this
     * holder's own fields.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTextDrawId;
        TextView mTextCardPrice;
        TextView mTextPrize1;
        TextView mTextPrize2;
        TextView mTextPrize3;
        TextView mEventDate;
        TextView mEventHour;
        Button mButton;
        DrawResultResponse.Draw mDraw;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextDrawId = itemView.findViewById(R.id.textCardId);
            mTextCardPrice = itemView.findViewById(R.id.textCardPrice1);
            mTextPrize1 = itemView.findViewById(R.id.textPrize1);
            mTextPrize2 = itemView.findViewById(R.id.textPrize2);
            mTextPrize3 = itemView.findViewById(R.id.textPrize3);
            mEventDate = itemView.findViewById(R.id.textEventDate);
            mEventHour = itemView.findViewById(R.id.textEventHour);
            mButton = itemView.findViewById(R.id.button);

            // The listener is set once per holder, but holders are recycled across positions, so
            // it reads mDraw at click time instead of capturing a draw here.
            mButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Log.d("RecyclerViewStuffs", "onClick: "+mTextDrawId.getText().toString());
                    // Obtenez o contexto do itemView
                    Context context = itemView.getContext();

                    // Crie uma Intent para abrir a nova Activity
                    Intent intent = new Intent(context, DrawResultActivity.class);
                    // mDraw is whatever bind last stored, so the JSON always matches the row
                    // currently shown; the "drawInfo" key ties this to whatever reads the extra.
                    String drawJSON = new Gson().toJson(mDraw);
                    intent.putExtra("drawInfo", drawJSON);

                    // Inicie a nova Activity usando o contexto
                    context.startActivity(intent);
                }
            });

        }

        public void bind(DrawResultResponse.Draw draw){
            mDraw = draw;
            mTextDrawId.setText(String.valueOf(draw.getId()));
            // Formats the price to two decimals in the default locale, then swaps a dot for a
            // comma: 12.5 becomes "12.50" and then "12,50"; where the locale already writes a
            // comma the replace changes nothing.
            mTextCardPrice.setText(String.format("%.2f",draw.getCardPrices().getPrice()).
                    replace(".", ","));
            // Each prize is turned into text with String.valueOf and passed to
            // Helper.convertToCurrency with an empty symbol, so no currency sign is added here.
            mTextPrize1.setText(Helper.convertToCurrency(String.valueOf(draw.getPrizes().getPrize1()), ""));
            mTextPrize2.setText(Helper.convertToCurrency(String.valueOf(draw.getPrizes().getPrize2()), ""));
            mTextPrize3.setText(Helper.convertToCurrency(String.valueOf(draw.getPrizes().getPrize3()), ""));
            // eventOn must hold date and time separated by a space: for "D T", index 0 gives "D"
            // and index 1 gives "T"; a value with no space makes index 1 throw
            // ArrayIndexOutOfBoundsException.
            mEventDate.setText(draw.getEventOn().split(" ")[0]);
            mEventHour.setText(draw.getEventOn().split(" ")[1]);
        }
    }
}
