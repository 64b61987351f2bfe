package com.zennora.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.DividerDecoration;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.tianman.R;

import java.util.Arrays;

/**
 * Choosing the country or region of a phone number: a tap ends the screen with the region's
 * calling code (without the plus) as the "country_region_code" extra.
 */
public class CountryRegionActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_simple_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_country_region);
        final String[] regions = getResources().getStringArray(R.array.country_region_names);
        final String[] codes = getResources().getStringArray(R.array.country_region_codes);
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerDecoration(this));
        BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>(this, R.layout.item_tj_book) {
            @Override
            public void convert(ViewHolder holder, int position, String region) {
                holder.setVisibility(R.id.iv_cover, View.GONE);
                holder.setText(R.id.tv_book_name, region);
                holder.setText(R.id.tv_book_desc, "+" + codes[position]);
            }
        };
        adapter.setData(Arrays.asList(regions));
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                setResult(Activity.RESULT_OK, new Intent().putExtra("country_region_code", codes[position]));
                finish();
            }
        });
        list.setAdapter(adapter);
    }
}
