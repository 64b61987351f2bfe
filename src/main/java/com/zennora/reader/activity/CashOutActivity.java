/*
 * Shows a withdrawal page with the balance, a three-column grid of withdrawal options, a rule link
 * and an invite link, and starts a withdrawal for the option tapped. Each onResume asks
 * AccountManager for cash-out info, and the reply arrives as a CashOutRespBean event on the main
 * thread. That event stores the balance, rule text, invite link and read-task fields and rebuilds
 * the grid. A tap passes status, balance and read-task checks, then is routed by transfer type to
 * an authorization request, a binding page or confirm dialog, or a direct wallet withdrawal.
 * Results return as WithDrawRespBean events tagged with this class name.
 */
package com.zennora.reader.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.adapter.CashOutAdapter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.BaseCashOutBean;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.cashout.AlipayCashOutDialog;
import com.zennora.reader.dialog.cashout.IncomeCashOutDialog;
import com.zennora.reader.dialog.cashout.NoBalanceDialog;
import com.zennora.reader.dialog.cashout.ReadNotEnoughDialog;
import com.zennora.reader.event.WeiXinCashOutEvent;
import com.zennora.reader.mvp.model.RespBean.CashOutRespBean;
import com.zennora.reader.mvp.model.RespBean.WithDrawRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.MoneyUtils;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.WeChatAuthHelper;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Listens for item taps, view clicks and retry requests from the state view, and receives
 * AccountManager replies through EventBus subscriptions.
 */
@Route(path = "/go/cashout")
public class CashOutActivity extends BaseActivity implements CashOutAdapter.CashOutItemListener, View.OnClickListener, StateView.StateListener {

    private TextView tvCashOutAmount;

    private RecyclerView rvCashOutList;

    private TextView tvCashOutRule;

    private TextView tvTips;
    private TextView tvInviteFriend;
    private  StateView stateView;
    private CashOutAdapter adapter;

    /**
     * Backing list handed to the adapter; it is cleared and refilled on every response rather than
     * replaced.
     */
    private List<BaseCashOutBean> cashOutItems;

    private String cashOutRule;
    /**
     * 可提现余额
     */
    private int onlineAmount;
    /**
     * 阅读任务提示语
     */
    private String notEnoughMsg;

    /**
     * Link opened by the read-task dialog's confirm button; when empty, the dialog opens the
     * bookstore link instead.
     */
    private String notEnoughAction;
    /**
     * 邀请链接
     */
    private String inviteUrl;


    /**
     * Created on the first showLoading call and reused after that, so it stays null until a
     * confirmed transfer starts.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * 本次操作提现金额(用于微信授权的时候传递回来使用)
     */
    private int pendingMoney;

    @Override
    protected boolean isToolbarVisible() {
        return true;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected String getPageCode() {
        return "wkr176";
    }



    @Override
    protected void setupContent() {
        // The content view must be set before initView and the toolbar lookup can find their
        // views.
        setContentView(R.layout.activity_cash_out);
        initView();
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        super.setSupportActionBar(toolbar);

        setToolbarTitle(getString(R.string.cash_out));
    }

    /**
     * Leaves the state view loading until handleCashList hides it.
     */
    private void initView() {

        stateView = findViewById(R.id.stateView);
        stateView.setStateListener(this);
        tvCashOutAmount = findViewById(R.id.tv_cash_out_amount);
        tvCashOutRule = findViewById(R.id.tv_cash_out_rule);
        tvTips = findViewById(R.id.tv_tips);
        tvInviteFriend = findViewById(R.id.tv_invite_friend);
        tvInviteFriend.setOnClickListener(this);
        rvCashOutList = findViewById(R.id.rv_cash_out_list);
        adapter = new CashOutAdapter(this);
        rvCashOutList.setLayoutManager(new GridLayoutManager(this, 3));

        // scrollListener is a field initializer, so it already exists when this runs.
        rvCashOutList.addOnScrollListener(scrollListener);

        rvCashOutList.setAdapter(adapter);
        adapter.setListener(this);
        tvCashOutRule.setOnClickListener(this);
        cashOutItems = new ArrayList<>();
        stateView.showLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the page comes to the front, so the balance and bound accounts stay
        // current after returning from the binding or result pages.
        requestCashOutInfo();
    }

    @Override
    public void onEmptyClick() {

    }

    private void requestCashOutInfo() {
        // The result is not returned here; it arrives later through handleCashList.
        AccountManager.getInstance().getCashOutInfo();
    }

    /**
     * Flattens the response into one list where each payment platform is a header followed by one
     * item per amount. For example, 2 platforms and 3 amounts give 8 entries: header, 3 items,
     * header, 3 items. Each item copies the transfer type and status of its platform.
     */
    private List<BaseCashOutBean> buildCashOutItems(CashOutRespBean.DataBean data) {
        List<BaseCashOutBean> dataList = new ArrayList<>();
        // If either list is null or empty, returns an empty list and leaves the tip's visibility
        // unchanged.
        if (data.getAmounts() != null && !data.getAmounts().isEmpty() && data.getPayment_items() != null && !data.getPayment_items().isEmpty()) {
            for (int platformIndex = 0; platformIndex < data.getPayment_items().size(); platformIndex++) {
                data.getPayment_items().get(platformIndex).setDataType(BaseCashOutBean.TYPE.CASH_OUT_PLATFORM);
                dataList.add(data.getPayment_items().get(platformIndex));
                for (int itemIndex = 0; itemIndex < data.getAmounts().size(); itemIndex++) {
                    CashOutRespBean.DataBean.CashOutBean bean = new CashOutRespBean.DataBean.CashOutBean();
                    bean.setTransfer_type(data.getPayment_items().get(platformIndex).getTransfer_type());
                    bean.setStatus(data.getPayment_items().get(platformIndex).getStatus());
                    // Only type 1 items copy the account and real name; onCashOutItemClick uses
                    // that account to choose between the binding page and the confirm dialog.
                    if(data.getPayment_items().get(platformIndex).getTransfer_type()==1)
                    {
                        bean.setAccount(data.getPayment_items().get(platformIndex).getAccount());
                        bean.setRealname(data.getPayment_items().get(platformIndex).getRealname());
                    }
                    bean.setDataType(BaseCashOutBean.TYPE.CASH_OUT_ITEM);
                    bean.setTips(data.getAmounts().get(itemIndex).getTips());
                    bean.setMoney(data.getAmounts().get(itemIndex).getMoney());
                    dataList.add(bean);
                }
            }
            //判断是否需要显示提示
            if (data.getAmounts().get(0) != null && data.getAmounts().get(0).getMoney() > onlineAmount)
            {
                // Reads onlineAmount, so the balance must be stored before this runs. For example,
                // a first amount of 100 with a balance of 50 shows the tip, and a balance of 100
                // hides it.
                tvTips.setVisibility(View.VISIBLE);
            }else
            {
                tvTips.setVisibility(View.GONE);
            }
        }
        return dataList;
    }

    /**
     * 回调接口:点击提现按钮回调
     * @param bean
     */
    @Override
    public void onCashOutItemClick(CashOutRespBean.DataBean.CashOutBean bean) {
        // Checks run in a fixed order: status, then balance, then the read-task rule, then routing
        // by transfer type. The first check that fails stops the flow.
        if (bean == null)
        {
            return;
        }
        // The click is reported before any check, so rejected taps are counted too.
        reportCashOutClick(true, bean.getTransfer_type(), MoneyUtils.formatAmount(bean.getMoney()));

        // Status 0 marks a platform that is not open; only a toast is shown.
        if (bean.getStatus() == 0)
        {
            ToastUtil.show("暂未开放，请使用连尚钱包提现");
            return;
        }

        if (bean.getMoney() > onlineAmount)
        {
            showInsufficientBalanceDialog();
            return;
        }

        // Only an amount of exactly 100 is subject to this rule, and only while the server sent a
        // non-empty message.
        if (bean.getMoney() == 100 && !StringUtils.isEmpty(notEnoughMsg))
        {
            showReadTaskDialog(notEnoughMsg);
            return;
        }

        switch (bean.getTransfer_type()) {
            case 0: {
                // Saved because the authorization result arrives later in handleWeChatAuthResult;
                // a second tap before that replaces the amount.
                pendingMoney = bean.getMoney();
                //先进行微信授权
                WeChatAuthHelper.getInstance().requestAuth();

                break;
            }
            case 1: {
                // With no bound account, the binding page receives the amount and type so it can
                // continue the withdrawal.
                if (StringUtils.isEmpty(bean.getAccount()))
                {
                    //跳转到绑定页面
                    IntentUtil.startBindAccount(this, bean.getMoney(), bean.getTransfer_type());
                }else
                {
                    //弹窗提示
                    showTransferConfirm(bean.getAccount(), bean.getMoney(), bean.getTransfer_type());
                }

                break;
            }
            case 2: {
                int money = bean.getMoney();
                // No loading dialog is shown on this path; the reply is picked up in
                // handleCashOutResult by its tag.
                AccountManager.getInstance().withdrawToWallet(money, bean.getTransfer_type(), "CashOutActivity");
                break;
            }
            // Unknown types do nothing beyond the click report already sent.
            default:
                break;
        }

    }

    /**
     * 回调接口
     * @param position
     */
    @Override
    public void openNetworkSettings(int position) {
        IntentUtil.openNetworkSetting(this, position, true);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCashList(CashOutRespBean respBean)
    {
        // Hides the loading view on every reply, including failures.
        stateView.hide();
        //处理更新列表
        if (respBean != null && respBean.hasData())
        {
            // Set before buildCashOutItems runs, because the tip check compares against it.
            onlineAmount = respBean.getData().getOnline_amount();
            tvCashOutAmount.setText(MoneyUtils.formatAmount(onlineAmount));
            if(cashOutItems ==null) {
                cashOutItems = new ArrayList<>();
            }
            cashOutItems.clear();
            cashOutItems.addAll(buildCashOutItems(respBean.getData()));
            adapter.setData(cashOutItems);

            cashOutRule = respBean.getData().getCash_out_rule();

            notEnoughAction = respBean.getData().getRead_not_enough_action();

            inviteUrl = respBean.getData().getInvite_url();

            notEnoughMsg = respBean.getData().getRead_not_enough_msg();
        }else {
            // Code 0 without data shows the empty view; any other code shows the retry view, whose
            // onRetry reloads.
            if (respBean.getCode() == 0) {
                stateView.showNoData();
            } else {
                stateView.showRetry();
            }
        }
        // Runs after both branches. Code -3 gives the network toast, and any other nonzero code
        // shows the server message or a generic retry text.
        if (respBean.getCode() == -3) {
            ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
        } else if (respBean.getCode() != 0) {
            ToastUtil.show(WKRApplication.getInstance(), TextUtils.isEmpty(respBean.getMessage()) ? getString(R.string.load_failed_retry) : respBean.getMessage());
        }
    }

    /**
     * 处理结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCashOutResult(WithDrawRespBean respBean) {
        // Dismisses the loading dialog for every withdrawal reply, even one meant for another
        // page.
        dismissLoading();
        //只接收本页面的返回结果
        if (respBean != null && "CashOutActivity".equals(respBean.getTag())) {
            // Only success with data opens the result page, passing the order id and transfer
            // type. Error codes fall through to the toasts below.
            if (respBean.hasData() && respBean.getCode() == 0) {
                IntentUtil.startCashOutResult(this,respBean.getData().getOrder_id(), respBean.getData().getTransfer_type());
            }

            if (respBean.getCode() == -3) {
                ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else if (respBean.getCode() != 0) {
                ToastUtil.show(WKRApplication.getInstance(), TextUtils.isEmpty(respBean.getMessage()) ? getString(R.string.load_failed_retry) : respBean.getMessage());
            }
        }
    }

    /**
     * 微信授权结果拿到之后处理
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeChatAuthResult(WeiXinCashOutEvent event)
    {
        // An empty code, such as from a cancelled authorization, ends here without a withdrawal.
        // Otherwise the amount from the last tap is sent.
        if (event != null)
        {
            String code = event.getWxCode();
            if (StringUtils.isEmpty(code))
            {
                return;
            }
            //请求微信三方提现
            AccountManager.getInstance().withdrawByWeChat(pendingMoney, code, "CashOutActivity");
        }
    }

    /**
     * The money and type are captured by the dialog callbacks, so each dialog acts on the item
     * that opened it.
     */
    private void showTransferConfirm(String account, int money, int type) {
        AlipayCashOutDialog alipayCashOutDialog = new AlipayCashOutDialog(this);
        alipayCashOutDialog.setAccount(account);
        alipayCashOutDialog.setListener(new AlipayCashOutDialog.CashOutListener() {
            @Override
            public void onCloseClick() {

            }

            @Override
            public void onCashOut() {
                //立即提现
                showLoading("");

                AccountManager.getInstance().withdraw(money, type, 1, "", "","", "CashOutActivity");
            }

            @Override
            public void onOtherAccountClick() {
                //跳转到编辑页面
                IntentUtil.startBindAccount(CashOutActivity.this, money, type);
            }
        });
        alipayCashOutDialog.show();
    }


    private void showRuleDialog(String title, String content)
    {
        // The server rule is null before the first response or may be sent empty; the built-in
        // text uses <br> breaks like the server text.
        if (StringUtils.isEmpty(content)) {
            content = "1.提现额度分为人民币1元、15元和30元三档，每次提现时您可以选择所需的一档提现额度，提现到您的微信、支付宝或连尚钱包账户，详见提现页面的相关说明，剩余金额可在下次满足前述提现额度时申请提现。每个用户可享受一次1元提现的功能，之后您仅能选择15元或30元的提现档。<br><br>2.通常情况下，提现金额将于在您提交提现申请后3~5个自然日内到账（您理解并同意如遇提现高峰，提现到账时间会延长）。<br><br>3.每个用户每个月的提现金额上限为人民币1000元。<br><br>4.为保证您顺利提现，您应按照提现页面规范操作，如您未按提现要求操作或不符合第三方支付平台的要求等原因导致不能收款（如未做实名认证或提现前与平台账号解绑等），您所获得的现金红包将无法提现，您将自行承担上述风险。";
        }
        IncomeCashOutDialog incomeCashOutDialog = new IncomeCashOutDialog(this);
        incomeCashOutDialog.setTitleAndContent(title, content);
        incomeCashOutDialog.setListener(new IncomeCashOutDialog.IncomeCashOutListener() {
            @Override
            public void onCloseClick() {

            }

            @Override
            public void onConfirmClick() {

            }
        });
        incomeCashOutDialog.show();
    }

    /**
     * Shown when the tapped amount exceeds the balance; the show event is reported after the
     * dialog opens and the confirm button reports a click.
     */
    private void showInsufficientBalanceDialog()
    {
        NoBalanceDialog noBalanceDialog = new NoBalanceDialog(this);
        noBalanceDialog.setContent("余额不足，快去福利页<br>做任务赚钱吧");
        noBalanceDialog.setListener(new NoBalanceDialog.NoBalanceListener() {
            @Override
            public void onConfirmClick() {
                StatReporter.getInstance().reportNativeClick(CashOutActivity.this.getExtSourceId(),
                        CashOutActivity.this.getPageCode(), "wkr17603", "wkr1760301", -1, CashOutActivity.this.query(),
                        System.currentTimeMillis(), -1, null);
            }
        });
        noBalanceDialog.show();
        StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr17603", "wkr1760301", -1, query(), System
                .currentTimeMillis(), -1, null);
    }

    /**
     * Reports a show event for each of the dialog's two buttons after it opens, and a click event
     * for whichever button is pressed.
     */
    private void showReadTaskDialog(String content)
    {
        ReadNotEnoughDialog readNotEnoughDialog = new ReadNotEnoughDialog(this);
        readNotEnoughDialog.setContent(content);
        readNotEnoughDialog.setListener(new ReadNotEnoughDialog.ReadNotEnoughListener() {
            @Override
            public void onConfirmClick() {
                //跳转到读书页
                StatReporter.getInstance().reportNativeClick(CashOutActivity.this.getExtSourceId(),
                        CashOutActivity.this.getPageCode(), "wkr17602", "wkr1760201", -1, CashOutActivity.this.query(),
                        System.currentTimeMillis(), -1, null);

                // A server-sent action takes priority; otherwise the bookstore link is opened.
                if (!StringUtils.isEmpty(notEnoughAction))
                {
                    //跳转到下发的界面
                    IntentUtil.openUrl(CashOutActivity.this, notEnoughAction);
                }else
                {
                    IntentUtil.openUrl(CashOutActivity.this, "wkwfreader://app/go/bookstore");
                }
            }

            @Override
            public void onCancelClick() {
                StatReporter.getInstance().reportNativeClick(CashOutActivity.this.getExtSourceId(),
                        CashOutActivity.this.getPageCode(), "wkr17602", "wkr1760202", -1, CashOutActivity.this.query(),
                        System.currentTimeMillis(), -1, null);
            }
        });
        readNotEnoughDialog.show();
        StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr17602", "wkr1760201", -1, query(), System
                .currentTimeMillis(), -1, null);

        StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr17602", "wkr1760202", -1, query(), System
                .currentTimeMillis(), -1, null);
    }


    @Override
    public void onClick(View view) {
        // Drops repeated taps in quick succession so a dialog or page is not opened twice.
        if (ClickUtils.isFastClick())
        {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.tv_cash_out_rule) {
            showRuleDialog(getString(R.string.cash_out_rule), cashOutRule);
        }else if (viewId == R.id.tv_invite_friend)
        {
            // Empty before the first response or when the server sends none; the tap is then
            // ignored.
            if (StringUtils.isEmpty(inviteUrl))
            {
                return;
            }
            IntentUtil.openUrl(this, inviteUrl);
        }
    }

    /**
     * isClick chooses between a click report and an exposure report with the same element codes.
     * Callers pass the transfer type as payway. A JSON failure is only printed, so reporting never
     * interrupts the flow.
     */
    private void reportCashOutClick(boolean isClick, int itemPosition, String money)
    {
        try {
            JSONObject object = new JSONObject();
            object.put("payway", itemPosition);
            object.put("amount", money);
            if (isClick)
            {
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr17601",
                        "wkr1760101", -1, query(), System.currentTimeMillis(), -1, object);
            }else
            {
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr17601",
                        "wkr1760101", -1, query(), System.currentTimeMillis(), -1, object);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 曝光监听回调（提现按钮）
     */
    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int position) {
            if (position >= 0)
            {
                if (adapter != null && adapter.getItemCount() > 0)
                {
                    BaseCashOutBean bean = adapter.getItem(position);
                    if (bean instanceof CashOutRespBean.DataBean.CashOutBean)
                    {
                        reportCashOutClick(false, ((CashOutRespBean.DataBean.CashOutBean)bean).getTransfer_type(), MoneyUtils.formatAmount(((CashOutRespBean.DataBean.CashOutBean)bean).getMoney()));
                    }
                }
            }
        }
    });

    private void dismissLoading() {
        // Skipped while the activity is finishing, since the dialog belongs to it.
        if (isFinishing()) {
            return;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading(String message) {
        // Does nothing while the activity is finishing. An empty message shows the plain loading
        // style; any other message is displayed with the spinner.
        if (isFinishing()) return;
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (TextUtils.isEmpty(message)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoadingWithMessage(message);
        }
    }

    @Override
    public void onRetry() {
        stateView.showLoading();
        requestCashOutInfo();
    }

}
