package com.zennora.reader.start;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.zennora.reader.activity.BookRankActivity;
import com.zennora.reader.activity.BookStoreMustSeeActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.RewardRankActivity;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ConfigCacheUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Store pages that the app's links open: the must-see page's book cards, a rank named by the link,
 * a channel of the store, and the ranks of a book's rewards, whose reward button answers the
 * rewarding page.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StoreJoinsTest extends AppTest {

    @Test
    public void theMustSeeLinkListsItsTabsBooksAsCards() throws Exception {
        Activity mustSee = follow(launch("wkwfreader://app/bookmall/page?tab_key=featured&page_title=%E5%BF%85%E7%9C%8B").get());
        shot(mustSee, "must_see");
        assertEquals(BookStoreMustSeeActivity.class, mustSee.getClass());
        List<String> shown = texts(mustSee);
        assertEquals("必看", shown.get(0));
        assertTrue(shown.toString(), shown.indexOf("灯火长路") < shown.indexOf("果园来信") && shown.contains("立即阅读"));
    }

    @Test
    public void aRankLinkOpensTheRankItNames() throws Exception {
        Activity ranks = follow(launch("wkwfreader://app/go/rank?channel=1&rank_tabkey=new").get());
        shot(ranks, "rank_link");
        assertEquals(BookRankActivity.class, ranks.getClass());
        // The new books' rank, the last first, where the hot rank has them the other way.
        List<String> shown = texts(ranks);
        assertTrue(shown.toString(), shown.indexOf("旧城新事") < shown.indexOf("灯火长路"));
    }

    @Test
    public void aLinkToAStoreChannelOpensThatChannel() throws Exception {
        MainActivity main = launch("wkwfreader://app/go/bookstore?channelkey=mystery").get();
        Fragment store = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_BOOKSTORE);
        ViewPager channels = store.getView().findViewById(R.id.viewPager);
        assertEquals(4, channels.getAdapter().getCount());
        assertEquals(2, channels.getCurrentItem());
    }

    @Test
    public void theRewardRanksRewardButtonAnswersTheRewardingPage() throws Exception {
        Activity reward = follow(launch("wkwfreader://app/go/rewardauthor?book_id=101").get());
        // The server's switch for the month ranks, on: the tip page's ranks open the rank page.
        ConfigCacheUtil.save(new JSONObject("{\"month_rank_switch\":1}"));
        tap(reward, "未上榜");
        Activity ranks = follow(reward);
        assertTrue(ranks instanceof RewardRankActivity);
        tap(ranks, "粉丝榜");
        shot(ranks, "reward_rank");

        // The fans' rank's 打赏 goes back to the rewarding page, telling it where the reward came from.
        tap(ranks, "打赏");
        assertTrue(ranks.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ranks).getResultCode());
        assertEquals("wkr1010101_tr", shadowOf(ranks).getResultIntent().getStringExtra("wkwfreader.intent.extra.FROM_ITEM_CODE"));
    }
}
