/*
 * Shows a list of DrawsResponse.Draw entries in recycler_view_drawlist_row rows; bind fills each
 * row's text views. The price is picked from a per-draw price map keyed by the draw's distance,
 * and prizes come from a map keyed "1", "2" and "3". The row's button opens DrawActivity, passing
 * the texts currently shown in the row as string extras. The next screen therefore gets formatted
 * display strings, not the raw numbers.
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

import com.veldevel.royalbingo.royalcashier.DrawActivity;
import com.veldevel.royalbingo.royalcashier.R;
import com.veldevel.royalbingo.royalcashier.model.api.response.DrawsResponse;
import com.veldevel.royalbingo.royalcashier.utility.Helper;

import java.util.List;

public class DrawList_RecyclerViewAdapter extends RecyclerView.Adapter<DrawList_RecyclerViewAdapter.ViewHolder>{

    /**
     * Kept by reference, not copied; size and order come straight from the caller's list, and
     * changes need an adapter notify call to appear.
     */
    private List<DrawsResponse.Draw> drawList;
    private Context context;

    public DrawList_RecyclerViewAdapter(Context context, List<DrawsResponse.Draw> drawList) {
        this.drawList = drawList;
        this.context = context;
    }

    @Override
    public DrawList_RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_view_drawlist_row, parent,
                false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The position must be a valid index into drawList, which holds as long as the list
        // matches getItemCount().
        DrawsResponse.Draw draw = drawList.get(position);

        holder.bind(draw);
    }

    @Override
    public int getItemCount() {
        return drawList.size();
    }

    /**
     * Unlike the result adapter, this holder keeps no reference to the bound draw; the views
     * themselves carry the data the click handler forwards.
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

            mButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Log.d("RecyclerViewStuffs", "onClick: "+mTextDrawId.getText().toString());
                    // Obtenez o contexto do itemView
                    Context context = itemView.getContext();

                    // Crie uma Intent para abrir a nova Activity
                    Intent intent = new Intent(context, DrawActivity.class);
                    // Each extra is read from a view's text, so it carries bind's formatting, for
                    // example "12,50" for the card price; changing the display format changes what
                    // DrawActivity receives.
                    intent.putExtra("draw_id", mTextDrawId.getText().toString());
                    intent.putExtra("prize1", mTextPrize1.getText().toString());
                    intent.putExtra("prize2", mTextPrize2.getText().toString());
                    intent.putExtra("prize3", mTextPrize3.getText().toString());
                    intent.putExtra("event_hour", mEventHour.getText().toString());
                    intent.putExtra("event_date", mEventDate.getText().toString());
                    // All seven keys are plain strings, and each must match the key used when
                    // DrawActivity reads it.
                    intent.putExtra("card_price", mTextCardPrice.getText().toString());

                    // Inicie a nova Activity usando o contexto
                    context.startActivity(intent);
                }
            });

        }

        public void bind(DrawsResponse.Draw draw){
            mTextDrawId.setText(String.valueOf(draw.getId()));
            // getCardPrices() is looked up with the draw's distance as the key, so each draw shows
            // the price for its own distance; the value is then formatted to two decimals and its
            // dot swapped for a comma, as in "7.5" to "7,50".
            mTextCardPrice.setText(String.format("%.2f",draw.getCardPrices().get(draw.getDistance())).replace(".", ","));
            // Prize keys are the strings "1", "2" and "3"; String.valueOf turns a null lookup into
            // the text "null" before it reaches the helper.
            mTextPrize1.setText(Helper.convertToCurrency(String.valueOf(draw.getPrizes().get("1")), ""));
            mTextPrize2.setText(Helper.convertToCurrency(String.valueOf(draw.getPrizes().get("2")), ""));
            mTextPrize3.setText(Helper.convertToCurrency(String.valueOf(draw.getPrizes().get("3")), ""));
            // Expects eventOn as date and time separated by a space; index 1 throws when there is
            // no space.
            mEventDate.setText(draw.getEventOn().split(" ")[0]);
            mEventHour.setText(draw.getEventOn().split(" ")[1]);
        }
    }
}
