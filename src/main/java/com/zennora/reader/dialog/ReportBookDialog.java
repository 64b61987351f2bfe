/*
 * Collects a book name and an author name for a report and passes both, trimmed, to a
 * ReportBookListener. Views are created in onCreate, so a name given to setBookName earlier is
 * stored and applied there. OK is clickable only while the trimmed book name is non-empty. The
 * cancel button, back and outside taps all report onReportCancel. Neither OK nor cancel dismisses
 * the dialog here.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.tianman.R;

public class ReportBookDialog extends Dialog implements View.OnClickListener
{
    private EditText bookNameInput;
    private ImageView clearBookNameButton;

    private EditText authorNameInput;
    private ImageView clearAuthorNameButton;

    private TextView okButton;
    private TextView cancelButton;

    private View nightModeView;

    private ReportBookListener listener;

    private String presetBookName;

    public interface ReportBookListener
    {
        void onReportSubmit(String bookName, String authorName);
        void onReportCancel();
    }

    public ReportBookDialog(@NonNull Context context)
    {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(true);
        // Fires on cancel, which includes back presses and outside taps; a plain dismiss does not
        // trigger it.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null){
                    listener.onReportCancel();
                }
            }
        });
    }

    public ReportBookDialog setBookName(String bookName){
        presetBookName = bookName;
        // The name is written into the field only once views exist and only if it is non-empty,
        // with the cursor placed at the end.
        if (bookNameInput != null && !TextUtils.isEmpty(bookName)){
            bookNameInput.setText(presetBookName);
            bookNameInput.setSelection(presetBookName.length());
        }
        return this;
    }

    public ReportBookDialog setListener(ReportBookListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v)
    {
        // Without a listener every click is ignored, including the clear buttons.
        if (listener == null){
            return;
        }
        switch (v.getId()){
            case R.id.tv_ok:
                // Guards against a click reaching onClick while the watcher has OK disabled.
                if (okButton.isClickable()){
                    String bookName  = bookNameInput.getText().toString().trim();
                    String authName = authorNameInput.getText().toString().trim();
                    listener.onReportSubmit(bookName, authName);
                }
                break;
            case R.id.tv_cancel:
                listener.onReportCancel();
                break;
            case R.id.iv_clear_book_name:
                bookNameInput.setText("");
                break;
            case R.id.iv_clear_author_name:
                authorNameInput.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report_book);

        bookNameInput = findViewById(R.id.et_book_name);
        clearBookNameButton = findViewById(R.id.iv_clear_book_name);
        clearBookNameButton.setOnClickListener(this);

        authorNameInput = findViewById(R.id.et_author_name);
        clearAuthorNameButton = findViewById(R.id.iv_clear_author_name);
        clearAuthorNameButton.setOnClickListener(this);


        okButton = findViewById(R.id.tv_ok);
        okButton.setOnClickListener(this);
        // Must come after setOnClickListener, which makes the view clickable again.
        okButton.setClickable(false);
        cancelButton = findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);
        nightModeView = findViewById(R.id.night_model);
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModeView.setVisibility(View.VISIBLE);
        } else {
            nightModeView.setVisibility(View.GONE);
        }

        bookNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The book name is trimmed, so "  " keeps OK disabled. The author watcher uses the
                // raw length and only toggles its clear button.
                String text = s.toString().trim();
                if (text.length() > 0){
                    clearBookNameButton.setVisibility(View.VISIBLE);
                    okButton.setClickable(true);
                }else{
                    clearBookNameButton.setVisibility(View.GONE);
                    okButton.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        authorNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
               if (s.length() > 0){
                   clearAuthorNameButton.setVisibility(View.VISIBLE);
               } else {
                   clearAuthorNameButton.setVisibility(View.GONE);
               }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs after the watchers are attached, so a non-empty preset name enables OK and shows
        // the clear button through onTextChanged.
        setBookName(presetBookName);
    }

    @Override
    public void show()
    {
        // Before the first onCreate the view is null and onCreate applies night mode; later shows
        // refresh it here.
        if (nightModeView != null){
            if (ReaderConfig2.getInstance().isNightMode()) {
                nightModeView.setVisibility(View.VISIBLE);
            } else {
                nightModeView.setVisibility(View.GONE);
            }

        }
        super.show();
    }
}
