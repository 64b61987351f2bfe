/*
 * Shows a dialog that summarises today's read-to-earn progress. The constructor inflates the
 * layout and collects six step views, then compares the day's read time from the response data
 * with the stored grade steps. Each step is marked earned or not on its view, and the gold of
 * earned steps is summed into the title. The body names either the minutes left and the gold for
 * the next step, or says that earning resumes tomorrow. initViews must run before updateEarnInfo,
 * because updateEarnInfo writes into the views that initViews finds.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.bean.EarnCoinsGradeStepBean;
import com.zennora.reader.mvp.model.RespBean.ReadEarnCoinsRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.view.EarnMinuteLayout;

import java.util.ArrayList;
import java.util.List;

public class BookShelfEarnDialog extends Dialog {
    private View closeButton;
    private TextView titleView;
    private TextView contentView;
    private List<EarnMinuteLayout> minuteLayouts;
    private ReadEarnCoinsRespBean.DataBean data;

    public BookShelfEarnDialog(@NonNull Context context,ReadEarnCoinsRespBean.DataBean data) {
        super(context, R.style.IOSDialogStyle);
        this.data = data;
        initViews();
        updateEarnInfo();
    }

    private void updateEarnInfo() {
        List<EarnCoinsGradeStepBean> list = PrefsHelper.getEarnCoinsGradeSteps();
        // With no stored steps the method returns before touching any view, so the views keep
        // their layout defaults.
        if (list == null||list.isEmpty()) {
            return;
        }

        // A null response counts as zero read time, so no step is earned.
        long readTimeMs = data == null ? 0 : data.getRead_book_time_day();
        EarnCoinsGradeStepBean step = null;
        int todayCoins = 0;
        boolean finished = false;
        for (int i = 0; i < list.size(); i++) {
            boolean canGetAward = false;
            // A step counts as earned only when read time strictly exceeds its threshold; equal
            // time does not qualify.
            canGetAward = list.get(i).getMillisecondTime() < readTimeMs;

            // Only the first six steps get a view, one per layout; later steps still add to the
            // coins and can still become the next target.
            if(i<minuteLayouts.size()){
                minuteLayouts.get(i).bindStep(canGetAward,list.get(i));
            }

            if (!canGetAward) {
                // Keeps the first unearned step as the next target.
                if (step == null) {
                    step = list.get(i);
                }
            }else{
                todayCoins += list.get(i).getGold();
                // finished ends true only when the last step is earned, and that step then becomes
                // the one shown.
                if (i == list.size() - 1) {
                    step = list.get(i);
                    finished = true;
                }else{
                    finished = false;
                }

            }
        }
        if(step==null){
            step = list.get(0);
        }
        titleView.setText(getContext().getResources().getString(R.string.earn_coins_book_shelf_dialog_title, todayCoins));
        if (finished) {
            contentView.setText("明天还可继续赚取");
        }else{
            // Read time is cut to whole minutes before the subtraction. For example, 125000 ms
            // gives 2, so a step time of 5 leaves 3; zero or less is raised to 1.
            int minute = (int) (step.getTime() - readTimeMs / 1000 / 60);
            if(minute<=0){
                minute = 1;
            }

            contentView.setText(getContext().getResources().getString(R.string.earn_coins_book_shelf_dialog_content, minute, step.getGold()));
        }



    }

    private void initViews() {
        setContentView(R.layout.dialog_bookshelf_earn_coins);
        closeButton = findViewById(R.id.mBookShelfEarnDialogClose);
        titleView = findViewById(R.id.mBookShelfEarnDialogTitle);
        contentView = findViewById(R.id.mBookShelfEarnDialogContent);
        if (minuteLayouts == null) {
            minuteLayouts = new ArrayList<>();
        }

        minuteLayouts.add((EarnMinuteLayout) findViewById(R.id.mBookShelfEarnDialogMinute1));
        minuteLayouts.add((EarnMinuteLayout) findViewById(R.id.mBookShelfEarnDialogMinute2));
        minuteLayouts.add((EarnMinuteLayout) findViewById(R.id.mBookShelfEarnDialogMinute3));
        minuteLayouts.add((EarnMinuteLayout) findViewById(R.id.mBookShelfEarnDialogMinute4));
        minuteLayouts.add((EarnMinuteLayout) findViewById(R.id.mBookShelfEarnDialogMinute5));
        minuteLayouts.add((EarnMinuteLayout) findViewById(R.id.mBookShelfEarnDialogMinute6));

        // The close button only dismisses; nothing else is notified.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
