/*
 * Fragment dialog that offers a coupon of a given amount, with a use button and a give-up button.
 * The static show method builds the arguments bundle, attaches the CouponListener and shows the
 * fragment. onCreate reads the book, chapter and amount back, and onViewCreated displays the
 * amount, sets the night-mode mask and reports a show statistic. Either button closes the dialog;
 * only the use button calls onUse and reports a click statistic, and each dismissal calls the
 * listener's onDismiss when a listener is set.
 */
package com.zennora.reader.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;

import org.json.JSONObject;

public class ChargeCouponDialog extends DialogFragment implements View.OnClickListener {
    private int bookId;
    private int chapterId;
    /**
     * Read only in onClick. When true, the use button also records the book with both
     * addHandledAutoBuyByUser and addHandledAutoBuy.
     */
    private boolean autoBuy=false;
    private int couponAmount;
    private CouponListener listener;

    /**
     * The listener is assigned to the instance directly rather than put in the arguments, so only
     * this instance holds it. The returned fragment can be kept for later use.
     */
    public static ChargeCouponDialog show(int bookId, int chapterId, int autoBuyLocal, int couponAmount, int autoBuy, @NonNull FragmentManager fragmentManager, @NonNull CouponListener listener) {
        ChargeCouponDialog chargeCouponDialog = new ChargeCouponDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("wkwfreader.intent.extra.BOOK_ID", bookId);
        bundle.putInt("wkwfreader.intent.extra.CHAPTER_ID", chapterId);
        bundle.putInt("wkwfreader.intent.extra.EXTRA_AUTO_BUY_LOCAL", autoBuyLocal);
        bundle.putInt("wkwfreader.intent.extra.EXTRA_COUPON", couponAmount);
        bundle.putInt("wkwfreader.intent.extra.EXTRA_AUTO_BUY", autoBuy);
        chargeCouponDialog.setArguments(bundle);
        chargeCouponDialog.listener = listener;
        chargeCouponDialog.show(fragmentManager, "charge_coupon_dialog");
        return chargeCouponDialog;
    }

    @Override
    public void onClick(View v) {
        // Any click closes the dialog. Allowing state loss stops a click that arrives after the
        // host has saved its state from throwing; give-up needs nothing more.
        dismissAllowingStateLoss();
        if (v.getId() == R.id.tv_use_now) {
            if(listener!=null){
                if(autoBuy){
                    ReaderConfig2.getInstance().addHandledAutoBuyByUser(bookId);
                    ReaderConfig2.getInstance().addHandledAutoBuy(bookId);
                }
                // Always passes 1 as the auto-buy value, matching the autobuy 1 in the statistic
                // below.
                listener.onUse(bookId,chapterId,1);
                JSONObject extParamsJsonObj = new JSONObject();
                try {
                    extParamsJsonObj.put("autobuy",1);
                    extParamsJsonObj.put("chapter_id",chapterId);
                    // Uses the same identifiers as the show report in onViewCreated, with the
                    // chapter in the extra JSON. A failure while building the JSON or reporting is
                    // only printed.
                    StatReporter.getInstance().reportNativeClick(null,"wkr25","wkr25095","wkr2509501",bookId,null,System.currentTimeMillis(),-1,extParamsJsonObj);
                }catch (Throwable throwable){
                    throwable.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the fragment builds its dialog.
        setStyle(DialogFragment.STYLE_NORMAL,R.style.CustomDialog);
        Bundle bundle = getArguments();
        // Without arguments, the ids and the amount stay 0.
        if (bundle != null) {
            bookId = bundle.getInt("wkwfreader.intent.extra.BOOK_ID");
            chapterId = bundle.getInt("wkwfreader.intent.extra.CHAPTER_ID");
            couponAmount = bundle.getInt("wkwfreader.intent.extra.EXTRA_COUPON");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_charge_incentive_coupon,container,false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(this.listener!=null){
            this.listener.onDismiss();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        // The title shows only the coupon amount, as a number.
        tvTitle.setText(String.valueOf(couponAmount));

        view.findViewById(R.id.tv_give_up).setOnClickListener(this);
        view.findViewById(R.id.tv_use_now).setOnClickListener(this);
        View nightModel = view.findViewById(R.id.night_model);
        // Night mode shows the overlay view and day mode hides it.
        if(ReaderConfig2.getInstance().isNightMode()){
            nightModel.setVisibility(View.VISIBLE);
        }else{
            nightModel.setVisibility(View.GONE);
        }

        JSONObject extParamsJsonObj = new JSONObject();
        try {
            extParamsJsonObj.put("autobuy",1);
            extParamsJsonObj.put("chapter_id",chapterId);
            StatReporter.getInstance().reportShow(null,"wkr25","wkr25095","wkr2509501",bookId,null,System.currentTimeMillis(),-1,extParamsJsonObj);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    public interface CouponListener{
        void onDismiss();
        void onUse(int bookId,int chapterId,int autoBuy);
    }
}
