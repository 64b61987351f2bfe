package com.zennora.reader.start;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.zennora.reader.activity.BookRankActivity;
import com.zennora.reader.activity.BookStoreMustSeeActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.tianman.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Store pages that the app's links open: the must-see page's book cards, a rank named by the link,
 * and a channel of the store.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StoreLinksTest extends AppTest {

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
}
