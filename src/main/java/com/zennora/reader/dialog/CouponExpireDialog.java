/*
 * Offers to spend soon-expiring coupons on a book and lets the reader set auto-subscribe at the
 * same time. showCouponExpireDialog stamps the book, chapter and local auto-subscribe value onto
 * the data, passes the data as a parcelable argument and keeps the listener in a field. onCreate
 * reads the data back. onViewCreated builds the highlighted message, sets the checkbox and sends a
 * show stat, and onClick hands the choice to the listener and sends a click stat. The listener
 * lives only in a field, so a dialog rebuilt by the framework has none and its button only closes
 * it.
 */
package com.zennora.reader.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.mvp.model.CouponExpireData;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;

import org.json.JSONObject;

public class CouponExpireDialog extends DialogFragment implements View.OnClickListener {
    private CouponExpireData couponData;
    private CheckBox autoSubscribeCheck;
    private CouponExpireListener listener;
    private boolean autoSubscribeChanged = false;
    /**
     * Returns null and shows nothing when couponData is null. Otherwise it writes the ids into the
     * caller's own couponData object before wrapping it.
     */
    public static CouponExpireDialog showCouponExpireDialog(int bookId, int chapterId,
                                                            int localAutoSubscribe,
                                                            @NonNull FragmentManager fragmentManager,
                                                            CouponExpireData couponData,
                                                            @NonNull CouponExpireListener listener) {
        if (couponData == null)
            return null;

        couponData.setBookId(bookId);
        couponData.setChapterId(chapterId);
        couponData.setLocalAutoSubscribe(localAutoSubscribe);
        CouponExpireDialog dialog = new CouponExpireDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("wkwfreader.intent.extra.COUPON_DATA", couponData);
        dialog.setArguments(bundle);
        dialog.listener = listener;
        dialog.show(fragmentManager, "coupon_expire_dialog");
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Every click closes the dialog. Only the remove-now button goes further, and only when a
        // listener and data are both present.
        dismiss();
        if (v.getId() == R.id.tv_remove_now && listener != null && couponData != null){
            // Only a real toggle marks the book as handled by the user and clears its expire
            // record. A later dialog for that book then starts from the local value rather than
            // the server's.
            if (autoSubscribeChanged) {
                ReaderConfig2.getInstance().addHandledAutoBuyByUser(couponData.getBookId());
                ReaderConfig2.getInstance().clearCouponExpireRecord(couponData.getBookId());
            }

            // The auto-buy flag is passed as 1 when checked and 0 otherwise, alongside the
            // expiring points and chapter count from the data.
            listener.onRemoveNow(couponData.getWill_expire_point(), couponData.getBuy_chapter_count(), autoSubscribeCheck.isChecked() ? 1 : 0);
            // Any JSON or reporting failure is caught, so statistics can never break the click.
            try {
                JSONObject extPSA = new JSONObject();
                extPSA.put("autobuy", autoSubscribeCheck.isChecked() ? 1 : 0);
                extPSA.put("chapter_id", couponData.getChapterId());
                StatReporter.getInstance().reportNativeClick(null, "wkr25", "wkr25078",
                        "wkr2507802", couponData.getBookId(), null, System.currentTimeMillis(),
                        -1, extPSA);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with theme 0 leaves the framing to the inflated layout.
        setStyle(STYLE_NO_FRAME, 0);
        Bundle bundle = getArguments();
        // Without this key couponData stays null, and onViewCreated then dereferences it. The
        // dialog therefore has to be built through showCouponExpireDialog.
        if (bundle != null && bundle.containsKey("wkwfreader.intent.extra.COUPON_DATA")){
            couponData = bundle.getParcelable("wkwfreader.intent.extra.COUPON_DATA");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_remove_ad_by_coupon, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView messageView = view.findViewById(R.id.tv_message);
        // The red span runs from index 2 to the count's digit length plus 4. For example, a count
        // of 15 colours characters 2 through 5.
        int couponUseCount = couponData.getWill_expire_point();
        SpannableString ss = new SpannableString(getString(R.string.coupon_expire_format, couponUseCount));
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red_main)),
                   2, String.valueOf(couponUseCount).length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setText(ss);
        autoSubscribeCheck = view.findViewById(R.id.cb_auto_subscribe);
        // For books the user has already handled, the checkbox starts from the local
        // auto-subscribe value passed in. Other books start from the server's auto_subscribe.
        if (ReaderConfig2.getInstance().isHandledAutoBuyByUser(couponData.getBookId())) {
            autoSubscribeCheck.setChecked(couponData.getLocalAutoSubscribe() == 1);
        } else {
            autoSubscribeCheck.setChecked(couponData.getAuto_subscribe() == 1);
        }
        // This listener is attached after the initial setChecked, so only a change the user makes
        // sets autoSubscribeChanged.
        autoSubscribeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoSubscribeChanged = true;
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.tv_remove_now).setOnClickListener(this);
        View maskView = view.findViewById(R.id.night_model);
        // Shows the dimming mask in night mode and removes it from layout otherwise.
        if (ReaderConfig2.getInstance().isNightMode()){
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
        }

        // Reports the show with the checkbox's starting state and the chapter id. Failures are
        // caught.
        try {
            JSONObject extPSA = new JSONObject();
            extPSA.put("autobuy", autoSubscribeCheck.isChecked() ? 1 : 0);
            extPSA.put("chapter_id", couponData.getChapterId());
            StatReporter.getInstance().reportShow(null, "wkr25", "wkr25078",
                    "wkr2507802", couponData.getBookId(), null, System.currentTimeMillis(),
                    -1, extPSA);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * onRemoveNow receives the expiring points, the chapter count and 1 or 0 for auto-buy.
     * onDismiss fires on every dismissal, including after onRemoveNow.
     */
    public interface CouponExpireListener {
        void onRemoveNow(int willExpirePoint, int buyChapterCount, int autoBuy);
        void onDismiss();
    }
}
