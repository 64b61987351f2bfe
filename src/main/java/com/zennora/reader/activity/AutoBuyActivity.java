package com.zennora.reader.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.DividerDecoration;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.tianman.R;

import java.util.List;

/**
 * The books on the shelf with whether the next chapter of each is bought on its own when reached;
 * a switch changes it for its book.
 */
public class AutoBuyActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_simple_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_auto_buy);
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerDecoration(this));
        BaseRecyclerAdapter<BookShelfModel> adapter = new BaseRecyclerAdapter<BookShelfModel>(this, R.layout.item_auto_buy) {
            @Override
            public void convert(ViewHolder holder, int position, final BookShelfModel book) {
                holder.setText(R.id.tv_book_name, book.book_name);
                SwitchCompat autoBuy = holder.getView(R.id.sw_auto_buy);
                autoBuy.setOnCheckedChangeListener(null);
                BookReadStatusModel status = BookShelfDao.getInstance().getReadStatus(book.book_id);
                autoBuy.setChecked(status != null && status.auto_buy == 1);
                autoBuy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        BookRepository.getInstance().setAutoBuy(book.book_id, isChecked ? 1 : 0, true);
                    }
                });
            }
        };
        List<BookShelfModel> books = BookShelfDao.getInstance().getAllBooks();
        adapter.setData(books);
        list.setAdapter(adapter);
        TextView empty = findViewById(R.id.tv_empty_tips);
        empty.setText(R.string.auto_buy_empty);
        empty.setVisibility(books == null || books.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
