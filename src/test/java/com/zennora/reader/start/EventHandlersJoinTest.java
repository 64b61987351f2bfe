package com.zennora.reader.start;

import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.config.User;
import com.zennora.reader.event.BookShelfTabBadgeEvent;
import com.zennora.reader.event.UserMessageEvent;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.WKBadgeView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Events that first-commit screens post reach the screens that show them.
 */
public class EventHandlersJoinTest extends AppTest {

    /** The badge drawn over the tab at index, or null when the tab has none. */
    private static WKBadgeView badgeOf(MainActivity activity, int index) {
        View tab = ((ViewGroup) activity.findViewById(R.id.main_tab_bar)).getChildAt(index);
        if (tab instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) tab).getChildCount(); i++) {
                if (((ViewGroup) tab).getChildAt(i) instanceof WKBadgeView) {
                    return (WKBadgeView) ((ViewGroup) tab).getChildAt(i);
                }
            }
        }
        return null;
    }

    @Test
    public void shelfBadgeShowsOnTheShelfTabUntilTheShelfHidesIt() throws Exception {
        MainActivity activity = launch(null).get();

        EventBus.getDefault().post(new BookShelfTabBadgeEvent(true, 3));
        WKBadgeView badge = badgeOf(activity, 0);
        assertNotNull(badge);
        assertEquals(View.VISIBLE, badge.getVisibility());

        EventBus.getDefault().post(new BookShelfTabBadgeEvent(false, 0));
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void unreadMessagesDotTheAccountTabUntilOpened() throws Exception {
        MainActivity activity = launch(null).get();
        User.getInstance().setHasNewMessage(true);
        User.getInstance().setMessageCount(2);

        EventBus.getDefault().post(new UserMessageEvent(true));
        WKBadgeView badge = badgeOf(activity, 4);
        assertNotNull(badge);
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Opening the messages clears them and posts false, as the account page does.
        User.getInstance().setHasNewMessage(false);
        User.getInstance().setMessageCount(0);
        EventBus.getDefault().post(new UserMessageEvent(false));
        assertEquals(View.GONE, badge.getVisibility());
    }
}
