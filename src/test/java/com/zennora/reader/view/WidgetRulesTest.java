package com.zennora.reader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zennora.reader.adapter.BannerAdapter;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.view.indicator.IndicatorBinder;
import com.zennora.reader.view.indicator.WKReaderIndicator;
import com.zennora.reader.view.indicator.commonnavigator.CommonNavigator;
import com.zennora.reader.view.indicator.commonnavigator.abs.CommonNavigatorAdapter;
import com.zennora.reader.view.indicator.commonnavigator.abs.IPagerIndicator;
import com.zennora.reader.view.indicator.commonnavigator.abs.IPagerTitleView;
import com.zennora.reader.view.indicator.commonnavigator.indicators.LinePagerIndicator;
import com.zennora.reader.view.indicator.commonnavigator.titles.BookChapterTitleView;
import com.zennora.reader.view.loadinghelper.LoadingHelper;
import com.zennora.reader.view.loadinghelper.callback.LoadingHelperCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of the app's own widgets that pages rely on: the state cover's switching, the
 * banner's looping and expanding, the tab strip's selection, endless loading and exposure reports.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root, new ViewGroup.LayoutParams(1080, 1920));
    }

    private void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void stateViewShowsOneStateAndRetriesOnceTheNetworkIsBack() {
        StateView view = new StateView(activity);
        root.addView(view);
        final int[] retries = {0};
        final int[] settingsRequest = {0};
        view.setStateListener(new StateView.StateListener() {
            @Override
            public void onRetry() {
                retries[0]++;
            }

            @Override
            public void openNetworkSettings(int requestCode) {
                settingsRequest[0] = requestCode;
            }
        });

        view.showLoading();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(StateView.STATE_LOADING, view.getState());

        // Without a network the failure offers the settings; coming back without one changes nothing.
        setNetwork(false);
        view.showRetry();
        assertEquals(StateView.STATE_NO_NETWORK, view.getState());
        view.onActivityResult(StateView.REQUEST_NETWORK_SETTING, Activity.RESULT_CANCELED, null);
        assertEquals(0, retries[0]);

        setNetwork(true);
        view.onActivityResult(StateView.REQUEST_NETWORK_SETTING - 1, Activity.RESULT_CANCELED, null);
        assertEquals(0, retries[0]);
        view.onActivityResult(StateView.REQUEST_NETWORK_SETTING, Activity.RESULT_CANCELED, null);
        assertEquals(1, retries[0]);
        assertEquals(StateView.STATE_LOADING, view.getState());

        // With a network a failure is a plain retry, and a tap on it retries.
        view.showRetry();
        assertEquals(StateView.STATE_RETRY, view.getState());
        ((ViewGroup) view).getChildAt(1).performClick();
        assertEquals(2, retries[0]);
        assertEquals(StateView.STATE_LOADING, view.getState());

        // A delayed loading never replaces a state shown before its delay ran out.
        view.showLoadingDelayed(500);
        view.showNoData("empty");
        idle(1000);
        assertEquals(StateView.STATE_NO_DATA, view.getState());

        view.hide();
        assertEquals(View.GONE, view.getVisibility());
        assertFalse(view.isShowing());
        assertEquals(0, settingsRequest[0]);
    }

    private static int dotColor(ViewGroup indicator, int index) {
        return ((GradientDrawable) indicator.getChildAt(index).getBackground()).getColor().getDefaultColor();
    }

    private static BannerInfoBean banner(String url) {
        return new Gson().fromJson("{\"url\":\"" + url + "\",\"interval\":3}", BannerInfoBean.class);
    }

    /** A banner view on screen, laid out with three banners through the adapter given. */
    private ExpandBannerView showBanners(BannerAdapter adapter) {
        ExpandBannerView view = new ExpandBannerView(activity);
        root.addView(view, new FrameLayout.LayoutParams(1080, 400));
        adapter.setBanners(Arrays.asList(banner("a"), banner("b"), banner("c")));
        view.setAdapter(adapter);
        layout(root, 1080, 1920);
        idle(0);
        return view;
    }

    @Test
    public void expandBannerLoopsOverItsEdgeCopiesAndExpandsOnlyWhenAllowed() {
        BannerAdapter adapter = new BannerAdapter(activity);
        ExpandBannerView view = showBanners(adapter);

        // [C, A, B, C, A]: the real first banner is shown first, the copies stand for their originals.
        assertEquals(5, adapter.getItemCount());
        assertEquals(3, view.getIndicator().getChildCount());
        assertEquals(0xFFFFFFFF, dotColor(view.getIndicator(), 0));
        view.scrollToPage(0);
        layout(root, 1080, 1920);
        idle(0);
        assertEquals(0xFFFFFFFF, dotColor(view.getIndicator(), 2));
        view.scrollToPage(4);
        layout(root, 1080, 1920);
        idle(0);
        assertEquals(0xFFFFFFFF, dotColor(view.getIndicator(), 0));

        final boolean[] allowed = {false};
        final List<String> calls = new ArrayList<>();
        view.setStateChangedListener(new ExpandBannerView.BannerStateListener() {
            @Override
            public boolean canExpand() {
                return allowed[0];
            }

            @Override
            public void onExpandStart() {
                calls.add("expand");
            }

            @Override
            public void onCollapseEnd() {
                calls.add("collapsed");
            }

            @Override
            public void onStateIdle() {
                calls.add("idle");
            }
        });
        view.expand();
        assertFalse(view.isExpanded());

        allowed[0] = true;
        view.expand();
        assertTrue(view.isExpanded());
        assertEquals(3, adapter.getItemCount());
        idle(1000);
        view.collapse();
        idle(1000);
        assertFalse(view.isExpanded());
        assertEquals(5, adapter.getItemCount());
        assertEquals(Arrays.asList("expand", "idle", "collapsed", "idle"), calls);
    }

    @Test
    public void expandBannerStepsOnByItselfFromItsFirstLayoutAndAfterACollapse() {
        ExpandBannerView view = showBanners(new BannerAdapter(activity));
        assertEquals(0xFFFFFFFF, dotColor(view.getIndicator(), 0));

        // Each banner stays three seconds, then the next one shows by itself.
        idle(4000);
        assertEquals(0xFFFFFFFF, dotColor(view.getIndicator(), 1));

        view.expand();
        idle(1000);
        view.collapse();
        idle(1000);
        layout(root, 1080, 1920);
        idle(0);
        assertEquals(0xFFFFFFFF, dotColor(view.getIndicator(), 0));
        idle(4000);
        assertEquals(0xFFFFFFFF, dotColor(view.getIndicator(), 1));
    }

    @Test
    public void tabStripFollowsThePagerAndMarksTheSelectedTitle() {
        final ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        final List<BookChapterTitleView> titles = new ArrayList<>();
        CommonNavigator navigator = new CommonNavigator(activity);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                BookChapterTitleView title = new BookChapterTitleView(context);
                title.setText("tab" + index);
                titles.add(title);
                return title;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                return new LinePagerIndicator(context);
            }
        });
        WKReaderIndicator indicator = new WKReaderIndicator(activity);
        indicator.setNavigator(navigator);
        root.addView(indicator, new FrameLayout.LayoutParams(1080, 120));
        root.addView(pager, new FrameLayout.LayoutParams(1080, 800));
        pager.setCurrentItem(1, false);
        IndicatorBinder.bind(indicator, pager);
        layout(root, 1080, 1920);

        assertEquals(0xFFD33C33, titles.get(1).getCurrentTextColor());
        pager.setCurrentItem(2, false);
        layout(root, 1080, 1920);
        assertEquals(0xFFD33C33, titles.get(2).getCurrentTextColor());
        assertEquals(0xFF666666, titles.get(1).getCurrentTextColor());
    }

    @Test
    public void endlessListAsksOncePerPageRetriesAfterFailureAndStopsAtTheEnd() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = plainRows(20);
        root.addView(list, new FrameLayout.LayoutParams(1080, 1000));
        final int[] loads = {0};
        LoadingHelper helper = new LoadingHelper(list, rows, new LoadingHelperCallback() {
            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        layout(root, 1080, 1920);

        list.scrollBy(0, 5000);
        layout(root, 1080, 1920);
        list.scrollBy(0, 100);
        assertEquals(1, loads[0]);
        assertEquals(21, list.getAdapter().getItemCount());

        helper.setLoadSuccess(false);
        layout(root, 1080, 1920);
        RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(20);
        assertEquals(activity.getString(com.zennora.reader.tianman.R.string.load_failed_retry), ((TextView) footer.itemView).getText().toString());
        footer.itemView.performClick();
        assertEquals(2, loads[0]);

        helper.setLoadSuccess(true);
        helper.showNoMore();
        list.scrollBy(0, -300);
        list.scrollBy(0, 300);
        assertEquals(2, loads[0]);
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void exposureReportsEachRowOnceUntilReset() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(plainRows(30));
        root.addView(list, new FrameLayout.LayoutParams(1080, 500));
        layout(root, 1080, 1920);
        final List<Integer> exposed = new ArrayList<>();
        ExposureScrollListener listener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
            @Override
            public void onItemExposed(int position) {
                exposed.add(position);
            }
        });
        listener.attachTo(list);
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), exposed);

        list.scrollBy(0, 200);
        list.scrollBy(0, -200);
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6), exposed);

        listener.resetExposure(list);
        assertEquals(12, exposed.size());
        assertEquals(Integer.valueOf(0), exposed.get(7));
    }

    /** A list's adapter of the count of empty rows, 100 px high. */
    private static RecyclerView.Adapter<RecyclerView.ViewHolder> plainRows(final int count) {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        };
    }
}
