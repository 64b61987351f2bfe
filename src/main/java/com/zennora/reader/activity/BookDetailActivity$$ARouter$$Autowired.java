/*
 * Fills a BookDetailActivity's fields from its launching intent. Each field keeps its current
 * value when its extra is absent, and the extra keys differ from the field names: "bookid" fills
 * bookId and "closedetail" fills closeDetailFlag. String fields check getExtras() for null first.
 * Int and boolean fields use the Intent getters directly, and those return the given default when
 * the extra is missing.
 */
package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class BookDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    BookDetailActivity substitute = (BookDetailActivity)target;
    // Uses the field's existing value as the default, so an intent without "bookid" leaves the
    // value set in BookDetailActivity in place.
    substitute.bookId = substitute.getIntent().getIntExtra("bookid", substitute.bookId);
    // The null check on the extras bundle guards the Bundle.getString call when the intent carries
    // no extras.
    substitute.bookName = substitute.getIntent().getExtras() == null ? substitute.bookName : substitute.getIntent().getExtras().getString("name", substitute.bookName);
    substitute.closeDetailFlag = substitute.getIntent().getIntExtra("closedetail", substitute.closeDetailFlag);
    substitute.userVoucherId = substitute.getIntent().getExtras() == null ? substitute.userVoucherId : substitute.getIntent().getExtras().getString("user_voucher_id", substitute.userVoucherId);
    substitute.upackRecId = substitute.getIntent().getExtras() == null ? substitute.upackRecId : substitute.getIntent().getExtras().getString("upack_rec_id", substitute.upackRecId);
    substitute.cpackUniRecId = substitute.getIntent().getExtras() == null ? substitute.cpackUniRecId : substitute.getIntent().getExtras().getString("cpack_uni_rec_id", substitute.cpackUniRecId);
    substitute.fromSource = substitute.getIntent().getExtras() == null ? substitute.fromSource : substitute.getIntent().getExtras().getString("from", substitute.fromSource);
    substitute.webUrl = substitute.getIntent().getExtras() == null ? substitute.webUrl : substitute.getIntent().getExtras().getString("weburl", substitute.webUrl);
    substitute.webType = substitute.getIntent().getIntExtra("webtype", substitute.webType);
    substitute.isRecommend = substitute.getIntent().getBooleanExtra("is_recommend", substitute.isRecommend);
  }
}
