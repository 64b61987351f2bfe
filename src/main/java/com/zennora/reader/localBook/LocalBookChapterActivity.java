package com.zennora.reader.localBook;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters a local book was split into; a chapter picked opens the reader there.
 */
public class LocalBookChapterActivity extends BaseActivity {

    private final List<BookChapterModel> chapters = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String bookPath;
    private int bookId;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_local_book_chapter);
        bookPath = getIntent().getStringExtra("open_local_book_resources");
        bookId = getIntent().getIntExtra("book_id", 0);
        ListView listView = findViewById(R.id.local_chapter_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openChapter(chapters.get(position));
            }
        });
        loadChapters();
    }

    private void loadChapters() {
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final List<BookChapterModel> list = BookRepository.getInstance().getChapterList(bookId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || list == null) {
                            return;
                        }
                        chapters.clear();
                        chapters.addAll(list);
                        List<String> names = new ArrayList<>();
                        for (BookChapterModel chapter : list) {
                            names.add(chapter.name);
                        }
                        adapter.clear();
                        adapter.addAll(names);
                    }
                });
            }
        });
    }

    private void openChapter(BookChapterModel chapter) {
        Intent intent = new Intent(this, LocalTxtReadBookActivity.class);
        intent.putExtra("open_local_book_resources", bookPath);
        intent.putExtra("chapter_id", chapter.id);
        intent.putExtra("chapter_offset", 0);
        startActivity(intent);
        finish();
    }

    @Override
    public String getPageCode() {
        return "wkr184";
    }
}
