/*
 * Shows the bookmarks of one book in a pull-to-refresh list. Tapping a row opens the reader at
 * that spot, and a long-press menu deletes the row. Requests go to BookRepository, and results
 * come back as three EventBus events handled on the main thread: a local-load event, a delete
 * response and a sync response. The first local load after onActivityCreated also starts a server
 * sync, while a successful delete only reloads the local data. All three handlers share the
 * bookmarks list and sortOrder, and every redisplay goes through showBookmarks, which posts its
 * work to the list view.
 */
package com.zennora.reader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zennora.reader.adapter.BookmarkAdapter;
import com.zennora.reader.adapter.ItemDividerDecoration;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.database.model.BookmarkModel;
import com.zennora.reader.event.BookmarkLoadEvent;
import com.zennora.reader.mvp.model.RespBean.BookMarkRespBean;
import com.zennora.reader.mvp.model.RespBean.BookSyncRespBean;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.StateView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 书签
 */
public class BookmarkFragment extends BaseFragment implements BookmarkAdapter.OnBookmarkClickListener, OnRefreshListener {

    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private StateView stateView;
    private Activity activity;
    private BookmarkAdapter adapter;
    //书签数据
    private List<BookmarkModel> bookmarks = null;

    /**
     * Set from the "book_id" argument in onCreate. It stays 0 when there is no arguments bundle
     * and becomes -1 when the bundle lacks the key; onActivityCreated rejects negative values.
     */
    private int bookId = 0;

    /**
     * Set to true in onActivityCreated and cleared before the reload that follows a successful
     * delete. While it is true, the next local-load result also starts a server sync.
     */
    private boolean needSync;

    /**
     * Holds 1 or 2 and is flipped by the sort action view. With 1, loaded lists are shown in the
     * order they arrive, and an explicit sort puts later create_dt values first. With 2, rows are
     * sorted by ascending create_dt.
     */
    private int sortOrder = 1;
    private Comparator<BookmarkModel> comparator = new Comparator<BookmarkModel>() {
        @Override
        public int compare(BookmarkModel model, BookmarkModel model1) {
            // The sign factor reverses the natural order when sortOrder is 1. For a < b, compareTo
            // is negative, and multiplied by -1 it becomes positive, so b sorts before a. With 2
            // the sign is kept, so a comes first.
            return (sortOrder == 1 ? -1 : 1) *  model.create_dt.compareTo(model1.create_dt);
        }
    };


    /**
     * The position comes from the context menu. Rows whose model is null or whose id is below 1
     * are ignored. The list is not changed here; handleDeleteMark reloads it when a
     * BookMarkRespBean for this book arrives with code 0.
     */
    private void deleteBookmark(int position) {
        BookmarkModel model = adapter.getBookmark(position);
        if (model != null && model.id >= 1) {
            BookRepository.getInstance().deleteBookmark(model.book_id, model.chapter_id, model.offset, "delete_from_list");
        }
    }

    private void initRecyclerView() {
        refreshLayout.setOnRefreshListener(this);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        // Makes this fragment the context-menu creator, so a long press yields the single delete
        // entry built in onCreateContextMenu.
        recyclerView.setOnCreateContextMenuListener(this);
        recyclerView.addItemDecoration(new ItemDividerDecoration(getContext()));
    }

    private void findViews() {
        refreshLayout = rootView.findViewById(R.id.srl_mark);
        recyclerView = rootView.findViewById(R.id.rv_mark);
        stateView = rootView.findViewById(R.id.stateView);
    }

    /**
     * Posting to the RecyclerView runs the update from the UI thread's queue, and the fragment may
     * be detached by then, so it returns early in that case. The adapter is built lazily only
     * once, and setAdapter is called only when the view holds a different adapter, so later calls
     * just replace the data.
     */
    private void showBookmarks(final List<BookmarkModel> bookmarks) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (isDetached()) {
                    return;
                }
                if (adapter == null) {
                    adapter = new BookmarkAdapter(activity);
                    adapter.setOnBookmarkClickListener(BookmarkFragment.this);
                }
                adapter.setBookmarks(bookmarks);
                if (recyclerView.getAdapter() != adapter) {
                    recyclerView.setAdapter(adapter);
                }
                // The empty state is chosen from the adapter's count rather than from the list
                // passed in, so an empty list shows the no-data view.
                if (adapter.getItemCount() > 0) {
                    stateView.hide();
                } else {
                    stateView.showNoData();
                }
            }
        });

    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // A pull-to-refresh always requests a server sync; handleSyncMark stops the refresh
        // indicator when the response arrives.
        BookRepository.getInstance().syncBookmarks(bookId);
    }

    @Override
    protected String getPageCode() {
        return "wkr24";
    }

    @Override
    protected String getFragmentName() {
        return BookmarkFragment.class.getSimpleName();
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public void onBookmarkClick(BookmarkModel model) {
        if (model == null) {
            return;
        }
        IntentUtil.startReader(getContext(), model.book_id, model.chapter_id, model.offset);
    }

    @Override
    protected int getBookId() {
        return bookId;
    }

    /**
     * Events for other books are dropped. Only a delete with code 0 reloads the local bookmarks,
     * and needSync is cleared first so that this reload only redisplays the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeleteMark(BookMarkRespBean respBean) {
        if (getBookId() != respBean.getBookId()) {
            return;
        }
        if (respBean.getCode() == 0) {
            needSync = false;
            BookRepository.getInstance().loadLocalBookmarks(bookId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLocalBookMarks(BookmarkLoadEvent event) {
        // Lists in the default order are shown as they arrive; only the reversed order re-sorts
        // them.
        bookmarks = event.getData();
        if (sortOrder != 1) {
            Collections.sort(bookmarks, comparator);
        }
        // Sync mode 0 also requires an available network before syncing; without a network it
        // falls back to showing the local list. Any other mode syncs whenever needSync is set. In
        // both branches, a pending sync shows the local list only when it is non-empty, so the
        // empty state is left to the sync result. When no sync is pending, the list is shown even
        // if it is empty.
        if (UserManager.getSyncMode() == 0) {
            if (needSync && NetworkUtils.isNetworkAvailable(getContext())) {
                if(bookmarks != null && !bookmarks.isEmpty()) {
                    showBookmarks(bookmarks);
                }
                BookRepository.getInstance().syncBookmarks(bookId);
            } else
                showBookmarks(bookmarks);
        } else {
            if (needSync) {
                if(bookmarks != null && !bookmarks.isEmpty()) {
                    showBookmarks(bookmarks);
                }
                BookRepository.getInstance().syncBookmarks(bookId);
            } else
                showBookmarks(bookmarks);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSyncMark(BookSyncRespBean respBean) {
        // Called on every sync response, including syncs that pull-to-refresh did not start.
        refreshLayout.finishRefresh();
        List<BookmarkModel> models = (List<BookmarkModel>) respBean.getCustomData();
        boolean hasData = models != null && !models.isEmpty();
        if (hasData) {
            if(bookmarks == null) {
                bookmarks = new ArrayList<>();
            }
            // Server rows replace the contents of the shared list in place, so the sort toggle
            // keeps working on the same instance.
            bookmarks.clear();
            bookmarks.addAll(models);

            if (sortOrder != 1) {
                Collections.sort(bookmarks, comparator);
            }
            showBookmarks(bookmarks);
        } else {
            // With no rows, code 0 shows the no-data view and any other code shows the retry view.
            // The toasts below are chosen separately: -3 gets the network message, and any other
            // nonzero code gets the generic failure message.
            if (respBean.getCode() == 0) {
                stateView.showNoData();
            } else {
                stateView.showRetry();
            }
        }
        if (respBean.getCode() == -3)
            ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
        else if (respBean.getCode() != 0) {
            ToastUtil.show(WKRApplication.getInstance(), R.string.load_failed_retry);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no arguments bundle, bookId is 0 and passes this check. A bundle without "book_id"
        // gives -1, which shows a toast and closes the host activity.
        if (bookId < 0) {
            ToastUtil.show(getContext(), "参数错误");
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        needSync = true;
        BookRepository.getInstance().loadLocalBookmarks(bookId);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item id 0 is the delete entry added in onCreateContextMenu. The menu info may be null;
        // in that case nothing is deleted, but the selection is still reported as handled.
        if (item.getItemId() == 0) {
            AdapterView.AdapterContextMenuInfo info =
                    (AdapterView.AdapterContextMenuInfo)
                            item.getMenuInfo();
            if (info != null) {
                deleteBookmark(info.position);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        activity = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            bookId = args.getInt("book_id", -1);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, 0, 0, getString(R.string.delete));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chapter_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_sort);
        // The sort entry's action view is treated as a TextView. If the menu lacks the item or its
        // action view, no sort toggle is wired up.
        if(menuItem != null && menuItem.getActionView() != null) {
            TextView sortTv = (TextView) menuItem.getActionView();
            sortTv.setText(sortOrder == 1? getString(R.string.positive_sort):getString(R.string.reverse_sort));
            menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between 1 and 2, relabels the view, then re-sorts the whole held
                    // list and redisplays it; nothing is fetched.
                    if(sortOrder == 1) {
                        sortOrder = 2;
                    } else {
                        sortOrder = 1;
                    }
                    TextView sortTv = (TextView) v;
                    sortTv.setText(sortOrder == 1? getString(R.string.positive_sort):getString(R.string.reverse_sort));
                    if (bookmarks != null) {
                        Collections.sort(bookmarks, comparator);
                        showBookmarks(bookmarks);
                    }
                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bookmark, container, false);
        findViews();
        initRecyclerView();
        return rootView;
    }
}
