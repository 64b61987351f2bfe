package com.zennora.reader.start;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zennora.reader.activity.BookStoreMustSeeActivity;
import com.zennora.reader.activity.RewardRankActivity;
import com.zennora.reader.activity.SignInActivity;
import com.zennora.reader.adapter.BookListAdapter2;
import com.zennora.reader.adapter.bookstore.MustSeeBookAdapter;
import com.zennora.reader.fragment.RewardRankFragment2;
import com.zennora.reader.fragment.SignInFragment;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Parts of the store, sign-in and reward screens that their hosts now open: the books recommended
 * under the sign-in page, the must-see page's book cards, and the ranks of a book's rewards opened
 * from the rewarding page.
 */
public class StoreJoinsTest extends AppTest {

    @Test
    public void signInAndMustSeePagesListTheirBooks() throws Exception {
        IntentUtil.openUrl(app, "wkwfreader://app/go/signin");
        Intent routed = shadowOf(app).getNextStartedActivity();
        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class, routed).setup();
        AppHost.settle();
        SignInActivity activity = controller.get();

        Fragment signIn = activity.getSupportFragmentManager().findFragmentById(R.id.sign_in_fragment);
        assertTrue(signIn instanceof SignInFragment);
        RecyclerView list = activity.findViewById(R.id.rv_recommend_books);
        BookListAdapter2 adapter = (BookListAdapter2) list.getAdapter();
        // The stand-in recommends its eight books, under the header row.
        assertEquals(8, adapter.getBookCount());
        assertEquals(9, adapter.getItemCount());
        assertEquals(101, adapter.getBook(1).getId());
        controller.pause().stop().destroy();

        // The store's must-see page lists its tab's books as cards.
        IntentUtil.openUrl(app, "wkwfreader://app/bookmall/page?tab_key=featured&page_title=%E5%BF%85%E7%9C%8B");
        routed = shadowOf(app).getNextStartedActivity();
        ActivityController<BookStoreMustSeeActivity> mustSee = Robolectric.buildActivity(BookStoreMustSeeActivity.class, routed).setup();
        AppHost.settle();
        ViewGroup container = mustSee.get().findViewById(R.id.fl_container);
        RecyclerView cards = (RecyclerView) container.getChildAt(0);
        MustSeeBookAdapter cardAdapter = (MustSeeBookAdapter) cards.getAdapter();
        assertEquals(8, cardAdapter.getItemCount());
        assertEquals("灯火长路", cardAdapter.getBooks().get(0).book.getName());
        assertTrue(AppHost.visibleTexts(mustSee.get()).contains("灯火长路"));
        mustSee.pause().stop().destroy();
    }

    @Test
    public void rewardRankOfABookAnswersItsRewardButtonToTheRewardingPage() throws Exception {
        Activity rewarding = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.openRewardRank(rewarding, 101, 0, "tag");
        ShadowActivity.IntentForResult request = shadowOf(rewarding).getNextStartedActivityForResult();
        assertEquals(IntentUtil.REQUEST_REWARD_RANK, request.requestCode);

        ActivityController<RewardRankActivity> controller = Robolectric.buildActivity(RewardRankActivity.class, request.intent).setup();
        AppHost.settle();
        RewardRankActivity ranks = controller.get();
        assertTrue(ranks.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof RewardRankFragment2);

        ranks.findViewById(R.id.reward_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(ranks).getResultCode());
        assertEquals("wkr1010101_tr", shadowOf(ranks).getResultIntent().getStringExtra("wkwfreader.intent.extra.FROM_ITEM_CODE"));
        assertTrue(ranks.isFinishing());
    }
}
