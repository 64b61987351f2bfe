/*
 * Lets the user enter a name and an account to withdraw an amount passed in the launching intent,
 * then opens the result page. setUpContent checks the intent extras first and stops before
 * inflating the layout if they are bad. The confirm button stays disabled until both fields hold
 * non-blank text. A click sends a withdraw request through AccountManager tagged
 * "AliPayCashOutActivity". The outcome comes back later as a WithDrawRespBean event on the main
 * thread, where that tag filters out responses meant for other pages.
 */
package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.mvp.model.RespBean.WithDrawRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.MoneyUtils;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 支付宝提现转账页面
 **/
public class AliPayCashOutActivity extends BaseActivity implements View.OnClickListener {

  /**
   * 提现金额
   */
  private int cashOutAmount;
  /**
   * 转账类型
   */
  private int transferType;

  /**
   * 提现金额展示
   */
  private TextView amountText;

  /**
   * 名字输入框
   */
  private EditText nameInput;

  /**
   * 账号
   */
  private EditText accountInput;

  /**
   * 提示
   */
  private TextView reminderText;

  /**
   * 提交按钮
   */
  private TextView confirmButton;

  /**
   * loading
   */
  private LoadingDialog loadingDialog = null;

  @Override protected boolean hasActionBar() {
    return true;
  }

  @Override protected String getPageCode() {
    return null;
  }

  /**
   * Returns false when the page cannot go on. The amount defaults to -1 when the extra is absent,
   * so a missing, zero or negative amount fails the < 1 check, shows a toast and finishes the
   * page. A missing transfer type falls back to 1.
   */
  private boolean loadCashOutParams() {
    if (getIntent() == null) {
      return false;
    }
    cashOutAmount = getIntent().getIntExtra("cash_out_amount", -1);
    transferType =
      getIntent().getIntExtra("cash_out_transfer_type", 1);
    if (cashOutAmount < 1) {
      //请求传递参数错误
      ToastUtil.show(getApplicationContext(), R.string.missing_params);
      finish();
      return false;
    }
    return true;
  }


  /**
   * Shows the spinner before the request, and handleCashOutResult hides it when a response
   * arrives. The third argument is fixed at 0. The tag string must match the one checked in
   * handleCashOutResult, or the response is ignored.
   */
  private void submitCashOut(String name, String account) {
    showLoading("");
    AccountManager.getInstance().withdraw(cashOutAmount, transferType, 0, account, name, "", "AliPayCashOutActivity");
  }

  private void dismissLoading() {
    if (isFinishing()) {
      return;
    }
    if (null != loadingDialog) {
      loadingDialog.dismiss();
    }
  }

  /**
   * Creates the dialog lazily and reuses it for later submissions. An empty message shows the
   * plain spinner.
   */
  private void showLoading(String message) {
    if (isFinishing()) {
      return;
    }
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog(this);
    }
    if (TextUtils.isEmpty(message)) {
      loadingDialog.showLoading();
    } else {
      loadingDialog.showLoadingWithMessage(message);
    }
  }


  @Override protected boolean isStatusBarTransparent() {
    return true;
  }

  private void initView() {
    amountText = findViewById(R.id.tv_cash_out_amount);
    nameInput = findViewById(R.id.et_name);
    accountInput = findViewById(R.id.et_account);
    reminderText = findViewById(R.id.tv_reminder);
    confirmButton = findViewById(R.id.tv_confirm_cash_out);
    confirmButton.setOnClickListener(this);
    confirmButton.setEnabled(false);
    nameInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        String name = s.toString().trim();
        String account = accountInput.getText().toString().trim();
        // Both watchers apply the same rule from opposite sides. Each reads its own new text and
        // the other field's current text, both trimmed, so a field holding only spaces keeps the
        // button off.
        if (name.length() > 0 && account.length() > 0) {
          confirmButton.setEnabled(true);
        } else {
          confirmButton.setEnabled(false);
        }

      }
    });
    accountInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        String account = s.toString().trim();
        String name = nameInput.getText().toString().trim();
        if (account.length() > 0 && name.length() > 0) {
          confirmButton.setEnabled(true);
        } else {
          confirmButton.setEnabled(false);
        }
      }
    });
    // cashOutAmount is at least 1 here, because setUpContent returns before initView when
    // loadCashOutParams fails.
    amountText.setText(MoneyUtils.formatAmount(cashOutAmount));
    reminderText.setText(Html.fromHtml("温馨提示" + "<br><br>" + "1.使用支付宝提现需要您已注册支付宝并在支付宝中实名认证过。" + "<br><br>"
      + "2.支付宝帐号是您注册支付宝的手机号或者邮箱号，您可登陆支付宝查看。" + "<br><br>" + "3.我们不会保存您的姓名和支付宝帐号，每次提现都需要您重新输入相关信息。"));
  }

  @Override
  protected void setUpContent() {
    // Must run before setContentView, so that on bad extras the activity finishes without ever
    // inflating its views.
    if (!loadCashOutParams()) return;
    setContentView(R.layout.activity_alipay_cash_out);
    initView();
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    setToolbarTitle(getString(R.string.type_in_cash_out_account));
  }


  @Subscribe(threadMode = ThreadMode.MAIN) public void handleCashOutResult(WithDrawRespBean respBean) {
    // Hides the loading dialog for every withdraw response, including ones tagged for other pages,
    // because this runs before the tag check.
    dismissLoading();
    if (null == respBean || !"AliPayCashOutActivity".equals(respBean.getTag())) {
      return;
    }
    // Success needs both data and code 0. A code-0 response without data only closes the spinner,
    // since neither toast branch below fires for code 0.
    if (respBean.hasData() && respBean.getCode() == 0) {
      IntentUtil.startCashOutResult(AliPayCashOutActivity.this, respBean.getData().getOrder_id(), respBean.getData().getTransfer_type());
      finish();
    }
    // Code -3 gets the network error toast. Any other non-zero code shows the server message, or a
    // generic retry text when that message is empty.
    if (respBean.getCode() == -3) {
      ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
    } else if (respBean.getCode() != 0) {
      ToastUtil.show(WKRApplication.getInstance(),
          TextUtils.isEmpty(respBean.getMessage()) ? getString(R.string.load_failed_retry) : respBean.getMessage());
    }
  }


  @Override
  public void onClick(View v) {

    // Drops a tap that follows the previous one too quickly, so a double tap does not send two
    // withdraw requests.
    if (ClickUtils.isFastClick()) {
      return;
    }

    if (v.getId() == R.id.tv_confirm_cash_out) {
      String account = accountInput.getText().toString().trim();
      submitCashOut(nameInput.getText().toString().trim(), account);
    }
  }

  @Override protected int getStatusBarColor() {
    return R.color.transparent;
  }
}
