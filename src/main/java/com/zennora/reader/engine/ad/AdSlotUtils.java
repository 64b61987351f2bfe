package com.zennora.reader.engine.ad;

import com.zennora.reader.mvp.model.ReadConfigBean;

/**
 * The rules of the new-chapter slot: a screen ad shown at chapter starts from start_seq on, every
 * interval chapters, placed before the chapter's text or, for an insert-flow slot, after it.
 */
public class AdSlotUtils {

    public static boolean isSlotEnabled(int seqId, ReadConfigBean.NewChapterAdInfo slot) {
        if (slot == null || !AdController.isSlotAvailable(slot.slot_id) || seqId < slot.start_seq) {
            return false;
        }
        return slot.interval <= 1 || (seqId - slot.start_seq) % slot.interval == 0;
    }

    public static boolean shouldShowScreenAd(int seqId, ReadConfigBean.NewChapterAdInfo slot) {
        return isSlotEnabled(seqId, slot) && slot.hasAd();
    }

    public static boolean isInsertFlow(ReadConfigBean.NewChapterAdInfo slot) {
        return slot != null && slot.insert_type == 1;
    }

    public static boolean isPreloaded(ReadConfigBean.NewChapterAdInfo slot) {
        return slot != null && slot.preload == 1;
    }
}
