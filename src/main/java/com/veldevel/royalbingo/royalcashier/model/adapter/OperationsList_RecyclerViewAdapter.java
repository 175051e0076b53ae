/*
 * Shows cash-register operations from a report, one recycler_view_operations_item row per entry.
 * onBindViewHolder writes date/time, value, commission and sales as text prefixed with "R$". It
 * labels the row by operation code and colours the value by its sign. Both colours are set on
 * every bind so that recycled rows never keep a previous row's colours.
 */
package com.veldevel.royalbingo.royalcashier.model.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevel.royalbingo.royalcashier.R;
import com.veldevel.royalbingo.royalcashier.model.api.response.ReportResponse;

import java.util.List;

public class OperationsList_RecyclerViewAdapter extends RecyclerView.Adapter<OperationsList_RecyclerViewAdapter.MyViewHolder> {

    /**
     * Kept by reference; the adapter shows whatever the caller's list holds at bind time.
     */
    private List<ReportResponse.Operations> dataList;

    public OperationsList_RecyclerViewAdapter(List<ReportResponse.Operations> dataList) {
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context, so unlike the other adapters this one needs no
        // stored Context.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_operations_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ReportResponse.Operations currentItem = dataList.get(position);

        holder.textViewDatetime.setText(currentItem.getDatetime());
        // The value is shown exactly as received after "R$ ", with no number formatting.
        holder.textViewValue.setText("R$ "+currentItem.getValue());

        holder.textViewOperationsCommission.setText("Comissão: R$ "+ currentItem.getCommission());
        holder.textViewOperationsSells.setText("Vendas: R$ "+ currentItem.getSells());

        // A case-sensitive match on "FC" picks "Fundo de Caixa"; every other code, including
        // unknown ones, falls to "Fechamento", and a null operation throws NullPointerException.
        if(currentItem.getOperation().equals("FC")) {
            holder.textViewOperationType.setText("Fundo de Caixa");
            int color = ContextCompat.getColor(holder.itemView.getContext(), R.color.royal_bronze);
            holder.textViewOperationType.setTextColor(color);
        } else {
            holder.textViewOperationType.setText("Fechamento");
            holder.textViewOperationType.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.royal_light));
        }

        // The sign is found by looking for a '-' anywhere in the value text: "-50.00" gets the
        // error colour and "50.00" gets green.
        if (!currentItem.getValue().contains("-")) {
            // Se a string não conter o caractere "-":
            int color = ContextCompat.getColor(holder.itemView.getContext(), R.color.royal_green);
            holder.textViewValue.setTextColor(color);
        } else {
            // Se a string conter o caractere "-":
            int color = ContextCompat.getColor(holder.itemView.getContext(), R.color.royal_error);
            holder.textViewValue.setTextColor(color);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * The public view fields are looked up once in the constructor and written directly by
     * onBindViewHolder.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewDatetime;
        public TextView textViewValue;
        public TextView textViewOperationsSells;
        public TextView textViewOperationsCommission;
        public TextView textViewOperationType;

        public MyViewHolder(View view) {
            super(view);
            textViewDatetime = view.findViewById(R.id.textViewDatetime);
            textViewValue = view.findViewById(R.id.textViewValue);
            textViewOperationsSells = view.findViewById(R.id.textViewOperationsSells);
            textViewOperationsCommission = view.findViewById(R.id.textViewOperationsCommission);
            textViewOperationType = view.findViewById(R.id.textViewOperationType);
        }
    }
}
