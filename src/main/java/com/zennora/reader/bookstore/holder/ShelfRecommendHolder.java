package com.zennora.reader.bookstore.holder;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.adapter.BookStoreAdapter2;
import com.zennora.reader.bean.LocalShelfBookBean;
import com.zennora.reader.bean.NovelRecordInfo;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.fragment.BookStoreRecommendFragment;
import com.zennora.reader.fragment.ShelfRecommendFragment;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The book store row of two pages: the books on the user's shelf, and the section's recommended
 * books.
 */
public class ShelfRecommendHolder extends RecyclerView.ViewHolder {

    private final Fragment fragment;
    private final ViewPager viewPager;
    private long pageIdBase;

    public ShelfRecommendHolder(View itemView, Fragment fragment, BookStoreAdapter2.BookStoreActionListener listener,
                                RecyclerView recyclerView) {
        super(itemView);
        this.fragment = fragment;
        viewPager = itemView.findViewById(R.id.viewPager);
        viewPager.setId(View.generateViewId());
    }

    public void bind(final NewBookStoreListRespBean.DataBean dataBean, int position) {
        if (dataBean == null || fragment == null || !fragment.isAdded()) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        List<NovelRecordInfo> records = new ArrayList<>();
        for (BookShelfModel book : BookShelfDao.getInstance().getAllBooks()) {
            records.add(new NovelRecordInfo(book.book_id, book.book_name, book.cover));
        }
        final LocalShelfBookBean shelf = new LocalShelfBookBean(records);
        final FragmentManager manager = fragment.getChildFragmentManager();
        final long idBase = pageIdBase += 2;
        viewPager.setAdapter(new FragmentPagerAdapter(manager) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? ShelfRecommendFragment.newInstance(shelf) : BookStoreRecommendFragment.newInstance(dataBean);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public long getItemId(int position) {
                return idBase + position;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // A page replaced by a later bind is removed, not detached, so old pages don't pile up.
                manager.beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
            }
        });
    }
}
