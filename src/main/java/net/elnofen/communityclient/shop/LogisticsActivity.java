/*
 * Shows a vertical list of logistics entries whose rows come from LogisticsAdapter, and the back
 * icon closes the screen.
 */
package net.elnofen.communityclient.shop;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.BaseActivity;
import net.elnofen.communityclient.shop.adapter.LogisticsAdapter;

public class LogisticsActivity extends BaseActivity {
    private Context context;
    private ImageView img_back;
    RecyclerView logistics_list;
    LogisticsAdapter logisticsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);
        context = this;
        init();
        initList();
    }

    public void init() {
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initList() {
        logistics_list = findViewById(R.id.logistics_list);
        // This activity passes no data to the adapter; the adapter receives only the context and
        // the RecyclerView it is attached to. The view is looked up here rather than in init, so
        // initList must run after setContentView.
        logisticsAdapter = new LogisticsAdapter(context, logistics_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        logistics_list.setAdapter(logisticsAdapter);
        logistics_list.setLayoutManager(linearLayoutManager);
    }
}
