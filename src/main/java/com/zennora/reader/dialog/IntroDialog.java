package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;

public class IntroDialog extends Dialog implements View.OnClickListener {

    private ImageView closeIv;
    private TextView introTv;
    private TextView copyrightTv;
    public IntroDialog(@NonNull Context context) {
        super(context, R.style.MoreIntroSDialogStyle);
        initView(context);
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_read_all_intro);
        Window dlgWin = getWindow();
        WindowManager.LayoutParams lp = dlgWin.getAttributes();
        // 90% of the screen width, e.g. 1080 px gives 972.
        lp.width = (int) (DensityUtil.getScreenWidth(context) * (0.9));
        dlgWin.setAttributes(lp);
        copyrightTv = dlgWin.findViewById(R.id.copyright_tv);
        introTv = dlgWin.findViewById(R.id.intro_tv);
        closeIv = dlgWin.findViewById(R.id.close_iv);
        ScrollView scrollView = dlgWin.findViewById(R.id.read_metro_sv);
        LinearLayout scrollLl = dlgWin.findViewById(R.id.intro_ll);
        closeIv.setOnClickListener(this);
    }

    public void bindModel(BookDetailModel model){
        // A null model leaves the text views as inflated.
        if(model != null){
            introTv.setText(model.description);
            String copyrightTxt = String.format(getContext().getResources().getString(R.string.copyright_style2),model.provider);
            copyrightTv.setText(copyrightTxt);
        }
    }
    @Override
    public void onClick(View v) {
        // Only the close icon is wired to this listener.
        if(v.getId() == R.id.close_iv){
            dismiss();
        }
    }
}
