package com.zennora.reader.constant;

/**
 * buy_type 1 and 2 are e-books sold whole; they have no chapter purchase, auto-buy or
 * download-only offer.
 */
public class BuyTypeChecker {

    public static boolean isExcludedBuyType(int buyType) {
        return buyType == 1 || buyType == 2;
    }
}
