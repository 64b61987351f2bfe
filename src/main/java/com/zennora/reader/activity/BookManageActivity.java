package com.zennora.reader.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.zennora.reader.adapter.BookManagerAdapter;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;

/**
 * Managing the shelf: the books with a check each (the book of the "book_id" extra checked first);
 * the checked books can be taken off the shelf, or downloaded, which ends the screen with their
 * ids as "book_ids" (result 100).
 */
public class BookManageActivity extends BaseActivity implements View.OnClickListener {

    public static final int RESULT_DOWNLOAD = 100;

    private BookManagerAdapter adapter;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_book_manage);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_book_manage);
        RecyclerView list = findViewById(R.id.recyclerView);
        // The adapter lays its books out in three columns in the shelf's grid mode.
        list.setLayoutManager(ReaderConfig2.getInstance().isGridMode() ? new GridLayoutManager(this, 3) : new LinearLayoutManager(this));
        adapter = new BookManagerAdapter(this);
        list.setAdapter(adapter);
        adapter.setBooks(BookShelfDao.getInstance().getAllBooks());
        int bookId = getIntent().getIntExtra("book_id", 0);
        if (bookId > 0) {
            adapter.selectBook(bookId);
        }
        findViewById(R.id.tv_select_all).setOnClickListener(this);
        findViewById(R.id.tv_download).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_select_all) {
            if (adapter.getSelectedIds().size() == adapter.getItemCount()) {
                adapter.clearSelection();
            } else {
                adapter.selectAll();
            }
            return;
        }
        ArrayList<Integer> selected = new ArrayList<>(adapter.getSelectedIds());
        if (selected.isEmpty()) {
            return;
        }
        if (id == R.id.tv_download) {
            ArrayList<Integer> downloadable = new ArrayList<>();
            for (Integer bookId : selected) {
                if (adapter.getDownloadableIds().contains(bookId)) {
                    downloadable.add(bookId);
                }
            }
            setResult(RESULT_DOWNLOAD, new Intent().putIntegerArrayListExtra("book_ids", downloadable));
            finish();
        } else if (id == R.id.tv_delete) {
            PickupPresenter.getInstance().delete(selected);
            ArrayList<BookShelfModel> kept = new ArrayList<>();
            for (BookShelfModel book : BookShelfDao.getInstance().getAllBooks()) {
                if (!selected.contains(book.book_id)) {
                    kept.add(book);
                }
            }
            adapter.setBooks(kept);
        }
    }
}
