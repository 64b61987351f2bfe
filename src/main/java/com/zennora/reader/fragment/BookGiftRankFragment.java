/*
 * Hosts two child rank fragments, week (tab 1) and month (tab 2), in one container and swaps
 * between them by hiding and showing instead of replacing them. onViewCreated wires both tab
 * views, recovers any child fragments the child fragment manager already holds under their tags,
 * and then opens the week tab. Later taps go from onClick to switchTab, which creates each child
 * once, keeps currentFragment pointing at the one shown and mirrors the choice in the tabs'
 * selected state. Stat reports share one position code, and getTabSuffix tells the two tabs apart.
 */
package com.zennora.reader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;

/**
 * Gift rank page with a week tab and a month tab.
 */
public class BookGiftRankFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout weekTab;
    private LinearLayout monthTab;

    private RewardBookRankFragment weekFragment;
    private RewardBookRankFragment monthFragment;
    private RewardBookRankFragment currentFragment;

    /**
     * Any value other than 1 takes the month branch. Each branch creates its child on first use
     * and hides the sibling if it exists. It adds the child under its tag only when it is not
     * added yet, so an instance that is already attached is not added twice, and then shows it and
     * commits.
     */
    private void switchTab(int tab) {
        if (1 == tab) {
            if (weekFragment == null) {
                weekFragment = RewardBookRankFragment.newInstance(tab);
            }
            currentFragment = weekFragment;

            weekTab.setSelected(true);
            monthTab.setSelected(false);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (monthFragment != null) {
                transaction.hide(monthFragment);
            }
            if (!currentFragment.isAdded()) {
                // This tag must match the one looked up in onViewCreated, so a rebuilt view finds
                // this instance again instead of creating a second copy.
                transaction.add(R.id.fl_fragment_container, currentFragment, "week_rank");
            }
            transaction.show(currentFragment).commit();
        } else {
            if (monthFragment == null) {
                monthFragment = RewardBookRankFragment.newInstance(tab);
            }
            currentFragment = monthFragment;
            weekTab.setSelected(false);
            monthTab.setSelected(true);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (weekFragment != null) {
                transaction.hide(weekFragment);
            }
            if (!currentFragment.isAdded()) {
                transaction.add(R.id.fl_fragment_container, currentFragment, "month_rank");
            }
            transaction.show(currentFragment).commit();
        }
    }

    public static BookGiftRankFragment newInstance() {
        return new BookGiftRankFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_gift_rank_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        weekTab = view.findViewById(R.id.ll_tab_week);
        weekTab.setOnClickListener(this);
        monthTab = view.findViewById(R.id.ll_tab_month);
        monthTab.setOnClickListener(this);

        // After recreation the child manager may already hold the rank fragments, and reusing them
        // by tag stops switchTab from adding duplicates on top of them.
        if (weekFragment == null) {
            weekFragment = (RewardBookRankFragment) getChildFragmentManager().findFragmentByTag("week_rank");
        }
        if (monthFragment == null) {
            monthFragment = (RewardBookRankFragment) getChildFragmentManager().findFragmentByTag("month_rank");
        }
        // The week tab opens on every view creation, whatever tab was shown before the view was
        // rebuilt.
        switchTab(1);
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        // Each time the page becomes visible, two show events go out, one per tab, with _wr and
        // then _mr appended to the shared position code.
        if (visible) {
            StatReporter.getInstance()
                    .reportShow(getExtSourceId(), getPageCode(),
                            "wkr10101", "wkr1020101"+getTabSuffix(1), getBookId(), query(),
                            System.currentTimeMillis(), -1, null);
            StatReporter.getInstance()
                    .reportShow(getExtSourceId(), getPageCode(),
                            "wkr10101", "wkr1020101"+getTabSuffix(2), getBookId(), query(),
                            System.currentTimeMillis(), -1, null);

        }
    }

    /**
     * Null until switchTab first runs, which happens in onViewCreated.
     */
    public RewardBookRankFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    protected String getFragmentTag() {
        return "NewAllBookGiftRankFragment";
    }

    @Override
    protected String getPageCode() {
        // These reports pass this null as their page code.
        return null;
    }

    @Override
    protected boolean needsStat() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tab_week:
                // Tapping the tab that is already selected does nothing, so it starts no
                // transaction and sends no click report.
                if (v.isSelected()) {
                    return;
                }
                switchTab(1);
                StatReporter.getInstance()
                        .reportNativeClick(getExtSourceId(), getPageCode(),
                                "wkr10101", "wkr1020101"+getTabSuffix(1), getBookId(), query(),
                                System.currentTimeMillis(), -1, null);
                break;
            case R.id.ll_tab_month:
                if (v.isSelected()) {
                    return;
                }
                switchTab(2);
                StatReporter.getInstance()
                        .reportNativeClick(getExtSourceId(), getPageCode(),
                                "wkr10101", "wkr1020101"+getTabSuffix(2), getBookId(), query(),
                                System.currentTimeMillis(), -1, null);
                break;
            default:
                break;
        }
    }

    /**
     * Only 2 maps to the month suffix; 1 and any other value give the week suffix.
     */
    private String getTabSuffix(int tab){
        if(tab == 2){
            return "_mr";
        }else{
            return "_wr";
        }
    }
}
