/*
 * Copies launch-intent extras into the public routed fields of DeepChargeActivity, each under the
 * key named in that field's @Autowired annotation. Every read passes the field's current value as
 * the default, so a missing extra leaves the declared initial value in place.
 */
package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class DeepChargeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  /**
   * Called from DeepChargeActivity.parseIntent, and only when the intent carries the extra that
   * method checks for; otherwise none of these fields are set from the intent.
   */
  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    DeepChargeActivity substitute = (DeepChargeActivity)target;
  // Bundle typed getters return the default when the key is missing or holds another type, so an
  // amount sent as an int reads as the field's current value (0.0 unless set), which makes
  // initContent finish at once.
  substitute.amount = substitute.getIntent().getDoubleExtra("amount", substitute.amount);
    substitute.buyVip = substitute.getIntent().getIntExtra("buy_vip", substitute.buyVip);
    substitute.chargeItemId = substitute.getIntent().getIntExtra("charge_item_id", substitute.chargeItemId);
    substitute.actionType = substitute.getIntent().getIntExtra("action_type", substitute.actionType);
    // getExtras() returns null for an intent with no extras, hence the check before each string
    // read; the primitive getters on Intent need no such guard.
    substitute.payWay = substitute.getIntent().getExtras() == null ? substitute.payWay : substitute.getIntent().getExtras().getString("pay_way", substitute.payWay);
    substitute.requestCode = substitute.getIntent().getExtras() == null ? substitute.requestCode : substitute.getIntent().getExtras().getString("request_code", substitute.requestCode);
    substitute.sourceId = substitute.getIntent().getIntExtra("sourceid", substitute.sourceId);
    substitute.chargeSourceId = substitute.getIntent().getIntExtra("charge_source_id", substitute.chargeSourceId);
    // With no extra, show_charge_result stays at its declared 1, so the success dialog is shown.
    substitute.showChargeResult = substitute.getIntent().getIntExtra("show_charge_result", substitute.showChargeResult);
    substitute.chargeSuccessTag = substitute.getIntent().getExtras() == null ? substitute.chargeSuccessTag : substitute.getIntent().getExtras().getString("charge_success_tag", substitute.chargeSuccessTag);
    // With no extra, from_book_id stays at its declared -1.
    substitute.fromBookId = substitute.getIntent().getIntExtra("from_book_id", substitute.fromBookId);
    substitute.optionType = substitute.getIntent().getIntExtra("option_type", substitute.optionType);
    substitute.lastOrderId = substitute.getIntent().getLongExtra("last_order_id", substitute.lastOrderId);
    substitute.rateAmount = substitute.getIntent().getDoubleExtra("rate_amount", substitute.rateAmount);
    substitute.fromItemCode = substitute.getIntent().getExtras() == null ? substitute.fromItemCode : substitute.getIntent().getExtras().getString("fromitemcode", substitute.fromItemCode);
    substitute.deepChargeParams = substitute.getIntent().getExtras() == null ? substitute.deepChargeParams : substitute.getIntent().getExtras().getString("deep_charge_params", substitute.deepChargeParams);
    substitute.useParams = substitute.getIntent().getIntExtra("use_params", substitute.useParams);
  }
}
