package com.zennora.reader.mvp.presenter;

import java.util.HashMap;

/**
 * Before a batch or whole-book purchase, asks which of the user's vouchers fit the book; the
 * list is posted as VoucherListByFieldRespBean tagged with the caller's tag.
 */
public class BatchBuyManager {
    private static final int PAGE_SIZE = 20;
    private static BatchBuyManager instance;

    public static synchronized BatchBuyManager getInstance() {
        if (instance == null) {
            instance = new BatchBuyManager();
        }
        return instance;
    }

    /**
     * fieldType 2 asks for the vouchers of a purchase of the book.
     */
    public void startBatchBuy(String tag, int fieldType, int bookId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("book_id", String.valueOf(bookId));
        params.put("field_type", String.valueOf(fieldType));
        BookRepository.getInstance().fetchVoucherFitBookList(tag, 0, PAGE_SIZE, params);
    }
}
