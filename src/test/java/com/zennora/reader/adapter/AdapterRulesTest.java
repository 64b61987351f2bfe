package com.zennora.reader.adapter;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zennora.reader.adapter.bookstore.MustSeeBookAdapter;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.SearchLocalHistoryBean;
import com.zennora.reader.bean.SearchRecommendBookBean;
import com.zennora.reader.database.model.SearchHistoryModel;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.UserLevelRespBean;
import com.zennora.reader.tianman.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the shared list pieces hold: a row is bound and reports its clicks by position, a
 * payload the screen does not handle binds the row in full, sections share a header id, and a
 * grid's cells keep the outer margin at the sides and the same width each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdapterRulesTest {

    private Activity activity;
    private RecyclerView recyclerView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        activity.setContentView(recyclerView, new FrameLayout.LayoutParams(400, 2000));
    }

    private void layOut() {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 400, 2000);
    }

    @Test
    public void rowsAreBoundByPositionAndFullyWhenAPayloadIsNotHandled() {
        final List<String> bound = new ArrayList<>();
        final BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>(activity, R.layout.item_section_title) {
            @Override
            public void convert(ViewHolder holder, int position, String item) {
                bound.add(position + ":" + item);
            }
        };
        final List<Integer> clicks = new ArrayList<>();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clicks.add(position);
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
        recyclerView.setAdapter(adapter);
        adapter.setData(Arrays.asList("a", "b"));
        layOut();
        assertEquals(Arrays.asList("0:a", "1:b"), bound);

        recyclerView.getChildAt(1).performClick();
        assertEquals(Collections.singletonList(1), clicks);

        // A payload the screen does not handle binds the row in full again.
        ViewHolder holder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(0);
        adapter.onBindViewHolder(holder, 0, Collections.<Object>singletonList("audio"));
        assertEquals("0:a", bound.get(bound.size() - 1));

        // Appended rows follow the ones held; a delete leaves the rest in order.
        adapter.addData(Collections.singletonList("c"));
        adapter.delete(0, 0);
        assertEquals(Arrays.asList("b", "c"), adapter.getData());
    }

    @Test
    public void rowsOfOneSectionShareItsHeaderId() {
        BaseRecyclerAdapter3<String> adapter = new BaseRecyclerAdapter3<String>(activity, 0,
                R.layout.item_charge_content_layout, R.layout.item_charge_title_layout) {
            @Override
            public long getHeaderId(int position, String item) {
                return item.substring(0, 10).hashCode();
            }
        };
        adapter.setData(Arrays.asList("2024-01-01 10:00", "2024-01-01 12:00", "2024-01-02 09:00"));
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertTrue(adapter.getHeaderId(1) != adapter.getHeaderId(2));
        assertEquals(-1, adapter.getHeaderId(3));
    }

    @Test
    @Config(application = WKRApplication.class)
    public void searchHistoryStaysAboveTheRecommendedBooks() {
        SearchResultAdapter adapter = new SearchResultAdapter();
        SearchHistoryModel word = new SearchHistoryModel();
        word.keyword = "灯火";
        adapter.updateHistory(Collections.singletonList(word));
        adapter.setRecommendBooks(Collections.singletonList(new SearchRecommendBookBean()), true);
        assertTrue(adapter.getItem(0) instanceof SearchLocalHistoryBean);
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void gridCellsKeepTheEdgeAtTheSidesAndShareTheWidth() {
        int edge = 16;
        int spacing = 10;
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        recyclerView.addItemDecoration(new GridSpacingDecoration(activity, spacing, edge) {
            @Override
            protected int getItemPosition(int position) {
                return position;
            }
        });
        recyclerView.setAdapter(new RecyclerView.Adapter<ViewHolder>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(activity, new View(activity));
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        });
        layOut();
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int[] left = new int[4];
        int[] right = new int[4];
        for (int i = 0; i < 4; i++) {
            View child = manager.findViewByPosition(i);
            left[i] = manager.getLeftDecorationWidth(child);
            right[i] = manager.getRightDecorationWidth(child);
        }
        assertEquals(edge, left[0]);
        assertEquals(edge, right[3]);
        for (int i = 0; i < 3; i++) {
            // Neighbours keep the spacing between them and every cell gives up the same width,
            // to the pixel.
            assertEquals(spacing, right[i] + left[i + 1]);
            assertTrue(Math.abs((left[i] + right[i]) - (left[i + 1] + right[i + 1])) <= 1);
        }
    }

    private static UserLevelRespBean.DataBean levelData(int tasks) {
        UserLevelRespBean.DataBean data = new UserLevelRespBean.DataBean();
        data.tasks = new ArrayList<>();
        for (int i = 0; i < tasks; i++) {
            data.tasks.add(new UserLevelRespBean.DataBean.TaskBean());
        }
        return data;
    }

    private static List<String> notes(RecyclerView.Adapter<?> adapter) {
        final List<String> notes = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                notes.add("+" + start + "," + count);
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notes.add("~" + start + "," + count);
            }
        });
        return notes;
    }

    @Test
    public void booksAppendedToTheLevelCenterAreInsertedBeforeTheSpacer() {
        LevelCenterAdapter adapter = new LevelCenterAdapter(activity, levelData(1), null);
        List<String> notes = notes(adapter);
        // Header 0, task title 1, task 2, spacer 3: the first page brings the books' title too.
        adapter.appendBooks(Arrays.asList(new BookInfoBean(), new BookInfoBean()));
        adapter.appendBooks(Collections.singletonList(new BookInfoBean()));
        assertEquals(Arrays.asList("+3,3", "+6,1"), notes);
        assertEquals(8, adapter.getItemCount());
    }

    @Test
    public void mustSeeBooksOfANextPageAreInserted() {
        MustSeeBookAdapter adapter = new MustSeeBookAdapter(activity, "", null);
        List<String> notes = notes(adapter);
        adapter.appendBooks(Arrays.asList(new BookInfoBean(), new BookInfoBean()));
        adapter.appendBooks(Collections.singletonList(new BookInfoBean()));
        assertEquals(Arrays.asList("+0,2", "+2,1"), notes);
    }

    @Test
    public void levelCenterBooksFollowTheTasksOfARefresh() {
        LevelCenterAdapter adapter = new LevelCenterAdapter(activity, levelData(3), null);
        adapter.appendBooks(Arrays.asList(new BookInfoBean(), new BookInfoBean()));
        // One task left: header 0, task title 1, task 2, book title 3, books 4-5, spacer 6.
        adapter.setData(levelData(1));
        assertEquals(4, adapter.bookOffset);
        assertTrue(adapter.getItemViewType(3) != adapter.getItemViewType(4));
        assertEquals(adapter.getItemViewType(4), adapter.getItemViewType(5));
        assertTrue(adapter.getItemViewType(5) != adapter.getItemViewType(6));
    }

    @Test
    @Config(application = WKRApplication.class)
    public void aStepTaskRowShowsNoStepsOfTheTaskBoundBefore() {
        UserLevelRespBean.DataBean data = levelData(2);
        for (int t = 0; t < 2; t++) {
            data.tasks.get(t).steps = new ArrayList<>();
            for (int i = 0; i < 3 - 2 * t; i++) {
                UserLevelRespBean.DataBean.TaskBean.StepBean step = new UserLevelRespBean.DataBean.TaskBean.StepBean();
                step.title = "第" + (i + 1) + "天";
                data.tasks.get(t).steps.add(step);
            }
        }
        LevelCenterAdapter adapter = new LevelCenterAdapter(activity, data, null);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
        LevelCenterAdapter.LevelUpStepTaskViewHolder holder = (LevelCenterAdapter.LevelUpStepTaskViewHolder)
                adapter.onCreateViewHolder(recyclerView, adapter.getItemViewType(2));
        adapter.onBindViewHolder(holder, 2);
        assertTrue(holder.step3Text.getText().toString().endsWith("第3天"));
        // The row is used again for the one-step task below it.
        adapter.onBindViewHolder(holder, 3);
        assertTrue(holder.step1Text.getText().toString().endsWith("第1天"));
        assertEquals("", holder.step2Text.getText().toString() + holder.step3Text.getText());
        assertEquals(null, holder.step3Icon.getDrawable());
    }
}
