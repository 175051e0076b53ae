/*
 * Shows the report operations handed over by the starting activity in a vertically scrolling
 * RecyclerView, with a back button that returns to the previous screen.
 */
package com.veldevel.royalbingo.royalcashier;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevel.royalbingo.royalcashier.model.adapter.OperationsList_RecyclerViewAdapter;
import com.veldevel.royalbingo.royalcashier.model.api.response.ReportResponse;

import java.util.List;

public class OperationsActivity extends AppCompatActivity {
    private Button mBackButton;
    private RecyclerView recyclerView;
    private OperationsList_RecyclerViewAdapter adapter;
    private List<ReportResponse.Operations> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operations);

        recyclerView = findViewById(R.id.recyclerViewOperations);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mBackButton = findViewById(R.id.operations_back_button);
        // The list comes only from this intent extra and nothing is fetched here, so the caller
        // must put it under exactly the key "operations_list".
        dataList = getIntent().getParcelableArrayListExtra("operations_list");
        adapter = new OperationsList_RecyclerViewAdapter(dataList);
        recyclerView.setAdapter(adapter);
        mBackButton.setOnClickListener(v -> onBackPressed());
    }
}
