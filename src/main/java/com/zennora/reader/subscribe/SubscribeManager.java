package com.zennora.reader.subscribe;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.BatchSubscribeDiscountBean;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeOptions;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ReaderConfigUtil;

import java.util.List;

/**
 * The discount of a batch purchase: the configured discount whose chapter range holds the
 * option's chapter count, in percent of the price (100 without one).
 */
public class SubscribeManager {
    private static SubscribeManager instance;

    public static synchronized SubscribeManager getInstance() {
        if (instance == null) {
            instance = new SubscribeManager();
        }
        return instance;
    }

    /**
     * A max_count of 0 leaves the range open upwards.
     */
    public int getDiscountPercent(List<BatchSubscribeDiscountBean> discounts, int chapterCount) {
        if (discounts != null) {
            for (BatchSubscribeDiscountBean discount : discounts) {
                if (discount != null && chapterCount >= discount.min_count
                        && (discount.max_count == 0 || chapterCount <= discount.max_count)
                        && discount.discount > 0 && discount.discount < 100) {
                    return discount.discount;
                }
            }
        }
        return 100;
    }

    private String describe(int chapterCount) {
        int percent = getDiscountPercent(ReaderConfigUtil.getBatchSubscribeDiscounts(), chapterCount);
        if (percent >= 100) {
            return "";
        }
        String rate = percent % 10 == 0 ? String.valueOf(percent / 10) : String.valueOf(percent / 10f);
        return WKRApplication.getInstance().getString(R.string.batch_discount_describe, rate);
    }

    /**
     * "批量订阅8折" for an option that gets a discount, empty otherwise.
     */
    public String getDiscountDesc(ChapterSubscribeOptions option) {
        return option == null ? "" : describe(option.getChapter_count());
    }

    public String getOptionTag(ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean option) {
        return option == null ? "" : describe(option.getChapter_count());
    }
}
