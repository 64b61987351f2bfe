package com.zennora.reader.ad.bases.openbase;

/**
 * What an ad request asks the own ad SDK for.
 */
public class AdSlot {
    public static final int POLICY_TYPE_SDK = 1;

    private String slotId;
    private int policyType;
    private String userId;
    private String abTypeStatus;
    private String dedupKey;
    private Object requestPriorityConfig;
    private int totalCacheCount;
    private int biddingMinPrice;
    private int adCount = 1;

    public String getSlotId() {
        return slotId;
    }

    public int getAdCount() {
        return adCount;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setSlotId(String slotId) {
            slot.slotId = slotId;
            return this;
        }

        public Builder setPolicyType(int policyType) {
            slot.policyType = policyType;
            return this;
        }

        public Builder setUserID(String userId) {
            slot.userId = userId;
            return this;
        }

        public Builder setAbTypeStatus(String abTypeStatus) {
            slot.abTypeStatus = abTypeStatus;
            return this;
        }

        public Builder setDedupKey(String dedupKey) {
            slot.dedupKey = dedupKey;
            return this;
        }

        public Builder setRequestPriorityConfig(Object config) {
            slot.requestPriorityConfig = config;
            return this;
        }

        public Builder setTotalCacheCount(int count) {
            slot.totalCacheCount = count;
            return this;
        }

        public Builder setBiddingMinPrice(int price) {
            slot.biddingMinPrice = price;
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = count;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
