package com.zennora.reader.start;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zennora.reader.activity.BookRankActivity;
import com.zennora.reader.activity.BookRankV2Activity;
import com.zennora.reader.adapter.BaseRecyclerAdapter2;
import com.zennora.reader.fragment.RankChannelFragment;
import com.zennora.reader.mvp.model.RespBean.RankListRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rank channels: loaded from the backend, shown by the rank screen (one channel's ranks and
 * the books of the linked rank) and as the rank tabs of the category pages.
 */
public class RankJoinTest extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void rankLinkShowsTheChannelsRanksAndTheLinkedRanksBooks() throws Exception {
        IntentUtil.openUrl(app, "wkwfreader://app/go/rank?channel=1&rank_tabkey=new");
        Intent routed = shadowOf(app).getNextStartedActivity();
        ActivityController<BookRankActivity> controller = Robolectric.buildActivity(BookRankActivity.class, routed).setup();
        AppHost.settle();
        BookRankActivity activity = controller.get();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertTrue(shown instanceof RankChannelFragment);
        // Channel 1 has two ranks; the link's rank is the one checked.
        RadioGroup ranks = activity.findViewById(R.id.book_rankgroup);
        assertEquals(2, ranks.getChildCount());
        assertTrue(((RadioButton) ranks.getChildAt(1)).isChecked());
        assertEquals("新书榜", ((RadioButton) ranks.getChildAt(1)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.book_ranklist);
        BaseRecyclerAdapter2<RankListRespBean.DataBean.ItemsBean> adapter = (BaseRecyclerAdapter2<RankListRespBean.DataBean.ItemsBean>) list.getAdapter();
        // Its books of the channel's categories, in the new rank's order.
        assertEquals(6, adapter.getItemCount());
        assertEquals(108, adapter.getItem(0).getId());

        // Picking the other rank replaces the list with that rank's books.
        ranks.getChildAt(0).performClick();
        AppHost.settle();
        assertEquals(6, adapter.getItemCount());
        assertEquals(101, adapter.getItem(0).getId());
        controller.pause().stop().destroy();
    }

    @Test
    public void categoryPageShowsTheChannelsRankTabs() throws Exception {
        IntentUtil.openUrl(app, "wkwfreader://app/go/rankv2?channel=1");
        Intent routed = shadowOf(app).getNextStartedActivity();
        ActivityController<BookRankV2Activity> controller = Robolectric.buildActivity(BookRankV2Activity.class, routed).setup();
        AppHost.settle();

        // The synthetic "all categories" tab, then channel 1's two ranks.
        RadioGroup tabs = controller.get().findViewById(R.id.book_rankgroup);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(3, tabs.getChildCount());
        assertEquals("热读榜", ((RadioButton) tabs.getChildAt(1)).getText().toString());
        controller.pause().stop().destroy();
    }
}
