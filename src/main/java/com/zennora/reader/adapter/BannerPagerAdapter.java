package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.BannerInfoBean;

import java.util.List;

/**
 * Pages of banner images, repeated round so the pager can go on in either direction; a click on a
 * banner goes to the banner click listener.
 */
public class BannerPagerAdapter extends PagerAdapter {

    public interface BannerClickListener {
        void onBannerClick(BannerInfoBean bannerInfoBean);
    }

    private final Context context;
    private final List<BannerInfoBean> banners;
    private BannerClickListener bannerClickListener;

    public BannerPagerAdapter(Context context, List<BannerInfoBean> banners) {
        this.context = context;
        this.banners = banners;
    }

    public void setBannerClickListener(BannerClickListener listener) {
        this.bannerClickListener = listener;
    }

    @Override
    public int getCount() {
        return banners == null || banners.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final BannerInfoBean banner = banners.get(position % banners.size());
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GlideUtils.loadImgFromUrl(context, banner.getCover(), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerClickListener != null) {
                    bannerClickListener.onBannerClick(banner);
                }
            }
        });
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
