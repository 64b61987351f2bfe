package com.zennora.reader.adapter;

import com.zennora.reader.mvp.model.GiftV2Bean;

/**
 * What the gift pages of the batch reward panel tell their screen.
 */
public class GiftAdapterEvents {

    public interface GiftAdapterListener {
        /** A gift was chosen: its page, its index in the page and the gift. */
        void onGiftChanged(int viewpagerPos, int pos, GiftV2Bean giftV2Bean);

        /** The chosen gift was tapped again while selected: send it. */
        void onGiftClicked(GiftV2Bean giftV2Bean);

        /** The pages were rebuilt. */
        void onRewardRefresh();

        void onFragmentVisible();
    }
}
