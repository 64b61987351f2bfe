package com.zennora.reader.audioreader;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.adapter.BookRecommendAdapter2;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audio.PlaybackRequest;
import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.audioreader.model.PlaybackProgress;
import com.zennora.reader.audioreader.model.SpeedItem;
import com.zennora.reader.audioreader.model.ValueHolder;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.dialog.AudioChapterListDialog;
import com.zennora.reader.dialog.AudioSpeedDialog;
import com.zennora.reader.dialog.AudioTimingDialog;
import com.zennora.reader.dialog.AudioVoiceDialog;
import com.zennora.reader.dialog.FreeAudioBookDialog;
import com.zennora.reader.event.GetFreeAudioBookEvent;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.AudioVoiceNameBean;
import com.zennora.reader.mvp.model.RespBean.RecommendBookRespBean;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.ChapterDataManager;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.player.PlaybackStatus;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DateUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.StringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio book player screen: the chapter playing, its progress and the controls, with the
 * chapter list, speed, sleep timer and voice dialogs. It plays the book of its "book_id" extra,
 * from "chapter_id" when given, unless that book is already loaded.
 */
public class AudioReaderActivity extends BaseActivity implements View.OnClickListener {

    private static final int[] SPEED_LEVELS = {2, 3, 4, 5, 6, 8};
    private static final int[] TIMER_MINUTES = {15, 30, 60, 90};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView coverView;
    private TextView bookNameView;
    private TextView chapterNameView;
    private TextView playView;
    private TextView positionView;
    private TextView durationView;
    private SeekBar progressBar;
    private BookRecommendAdapter2 recommendAdapter;
    private int bookId;

    private final PlaybackRequest.AudioPlayerListener playerListener = new PlaybackRequest.AudioPlayerListener() {
        @Override
        public void onAudioChanged(AudioInfo audioInfo) {
            showAudio(audioInfo);
        }

        @Override
        public void onPlayStarted(AudioInfo audioInfo) {
            showState();
        }

        @Override
        public void onPause() {
            showState();
            if (AudioPlayerManager.isFreeTimeUsedUp() && !isFinishing()) {
                new FreeAudioBookDialog(AudioReaderActivity.this).show();
            }
        }

        @Override
        public void onPlayStopped() {
            showState();
        }

        @Override
        public void onPlayCompleted() {
            showState();
        }
    };

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            PlaybackStatus status = AudioPlayerManager.getStatus();
            progressBar.setMax((int) status.getDuration());
            progressBar.setProgress((int) status.getPosition());
            positionView.setText(DateUtils.formatCountDown(status.getPosition() / 1000));
            durationView.setText(DateUtils.formatCountDown(status.getDuration() / 1000));
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_audio_reader);
        coverView = findViewById(R.id.audio_reader_cover);
        bookNameView = findViewById(R.id.audio_reader_book_name);
        chapterNameView = findViewById(R.id.audio_reader_chapter_name);
        playView = findViewById(R.id.audio_reader_play);
        positionView = findViewById(R.id.audio_reader_position);
        durationView = findViewById(R.id.audio_reader_duration);
        progressBar = findViewById(R.id.audio_reader_progress);
        int[] buttons = {R.id.audio_reader_play, R.id.audio_reader_prev, R.id.audio_reader_next, R.id.audio_reader_chapters,
                R.id.audio_reader_speed, R.id.audio_reader_timing, R.id.audio_reader_voice};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    AudioPlayerManager.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        bookId = getIntent().getIntExtra("book_id", 0);
        initRecommendBooks();
        AudioPlayerManager.addListener(playerListener);
        AudioInfo current = AudioPlayerManager.getCurrentAudio();
        if (current == null || current.getBookId() != bookId) {
            AudioPlayerManager.play(AudioInfo.create(bookId, getIntent().getIntExtra("chapter_id", 0), null));
        } else {
            showAudio(current);
            showState();
        }
        handler.post(progressTick);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        AudioPlayerManager.removeListener(playerListener);
        super.onDestroy();
    }

    @Override
    public int getBookId() {
        return bookId;
    }

    @Override
    public String getPageCode() {
        return "wkr186";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFreeAudioBook(GetFreeAudioBookEvent event) {
        AudioPlayerManager.resume();
    }

    private void showAudio(AudioInfo audio) {
        if (audio == null) {
            return;
        }
        bookNameView.setText(audio.getBookName());
        chapterNameView.setText(audio.getChapterName());
        if (!StringUtils.isEmpty(audio.getCover())) {
            GlideUtils.loadImgFromUrl(this, audio.getCover(), coverView);
        }
    }

    private void showState() {
        playView.setText(AudioPlayerManager.isPlaying() ? "暂停" : "播放");
        recommendAdapter.notifyDataSetChanged();
    }

    /**
     * Books to listen to next, under the player: a tap plays one, or opens its detail page.
     */
    private void initRecommendBooks() {
        RecyclerView recommendList = findViewById(R.id.recyclerView);
        recommendList.setLayoutManager(new GridLayoutManager(this, 3));
        recommendAdapter = new BookRecommendAdapter2(this);
        recommendAdapter.setOnBookItemClickListener(new BookRecommendAdapter2.OnBookItemClickListener() {
            @Override
            public void onPlayClick(BookInfoBean book, int position) {
                IntentUtil.openAudioBook(AudioReaderActivity.this, book.getId());
            }

            @Override
            public void onItemClick(BookInfoBean book, int position) {
                IntentUtil.openBookDetail(AudioReaderActivity.this, book.getId(), book.getName());
            }
        });
        recommendList.setAdapter(recommendAdapter);
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                RecommendBookRespBean resp = BookService.getInstance().getRecommendBook(bookId, 0, 9);
                final ValueHolder<List<BookInfoBean>> books = new ValueHolder<>(resp.getCode(), resp.hasData() ? resp.getData().getItems() : null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (books.getCode() == 0 && books.getData() != null && !isFinishing()) {
                            recommendAdapter.setBooks(books.getData());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.audio_reader_play) {
            AudioPlayerManager.togglePlay();
            if (AudioPlayerManager.isFreeTimeUsedUp()) {
                new FreeAudioBookDialog(this).show();
            }
        } else if (id == R.id.audio_reader_prev) {
            AudioPlayerManager.playPrevious();
        } else if (id == R.id.audio_reader_next) {
            AudioPlayerManager.playNext();
        } else if (id == R.id.audio_reader_chapters) {
            showChapterList();
        } else if (id == R.id.audio_reader_speed) {
            showSpeeds();
        } else if (id == R.id.audio_reader_timing) {
            showTimings();
        } else if (id == R.id.audio_reader_voice) {
            showVoices();
        }
    }

    private void showChapterList() {
        final AudioChapterListDialog dialog = new AudioChapterListDialog(this);
        dialog.setListener(new AudioChapterListDialog.ChapterListListener() {
            @Override
            public void onChapterFocus(AudioInfo audioInfo) {
            }

            @Override
            public void onChapterSelected(AudioInfo audioInfo) {
                AudioInfo current = AudioPlayerManager.getCurrentAudio();
                AudioPlayerManager.play(AudioInfo.create(bookId, audioInfo.getChapterId(), current == null ? null : current.getVoiceType()));
            }

            @Override
            public void onSortChanged(int sortType) {
            }

            @Override
            public void onDismissed() {
            }

            @Override
            public void onStateRetry() {
                loadChapters(dialog);
            }
        });
        dialog.show();
        loadChapters(dialog);
    }

    private void loadChapters(final AudioChapterListDialog dialog) {
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // A book only listened to has no chapters kept yet: its catalogue comes from the
                // server first.
                if (!BookRepository.getInstance().hasLocalChapters(bookId)) {
                    ChapterDataManager.getInstance().syncChapterList(bookId);
                }
                List<BookChapterModel> chapters = BookRepository.getInstance().getChapterList(bookId);
                final List<AudioInfo> audios = new ArrayList<>();
                if (chapters != null) {
                    for (BookChapterModel chapter : chapters) {
                        audios.add(new AudioInfo.AudioInfoBuilder().withBookId(bookId).withChapterId(chapter.id)
                                .withChapterName(chapter.name).build());
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            dialog.setChapterData(null, AudioPlayerManager.getCurrentAudio(), audios);
                        }
                    }
                });
            }
        });
    }

    private void showSpeeds() {
        List<SpeedItem> items = new ArrayList<>();
        SpeedItem current = null;
        for (int level : SPEED_LEVELS) {
            SpeedItem item = new SpeedItem(level, level);
            items.add(item);
            if (level == AudioPlayerManager.getSpeedLevel()) {
                current = item;
            }
        }
        new AudioSpeedDialog(this).setData(current, items).setListener(new AudioSpeedDialog.SpeedSelectListener() {
            @Override
            public void onSpeedSelected(SpeedItem data) {
                AudioPlayerManager.setSpeedLevel(data.getSpeedLevel());
            }

            @Override
            public void onCloseClick() {
            }
        }).show();
    }

    private void showTimings() {
        List<PlaybackProgress> items = new ArrayList<>();
        items.add(new PlaybackProgress(0, AudioPlayerManager.TIMING_OFF, 0));
        items.add(new PlaybackProgress(1, AudioPlayerManager.TIMING_CHAPTER_END, 0));
        for (int i = 0; i < TIMER_MINUTES.length; i++) {
            items.add(new PlaybackProgress(i + 2, AudioPlayerManager.TIMING_DELAY, TIMER_MINUTES[i] * 60 * 1000L));
        }
        new AudioTimingDialog(this).setData(AudioPlayerManager.getTiming(), items).setListener(new AudioTimingDialog.TimingSelectListener() {
            @Override
            public void onTimingSelected(PlaybackProgress data) {
                AudioPlayerManager.setTiming(data);
            }

            @Override
            public void onCloseClick() {
            }
        }).show();
    }

    private void showVoices() {
        final AudioInfo current = AudioPlayerManager.getCurrentAudio();
        if (current == null || current.getVoiceInfos() == null || current.getVoiceInfos().isEmpty()) {
            return;
        }
        List<AudioVoiceNameBean.DataBean> voices = new ArrayList<>();
        AudioVoiceNameBean.DataBean selected = null;
        for (AudioInfo.VoiceInfo info : current.getVoiceInfos()) {
            AudioVoiceNameBean.DataBean voice = new AudioVoiceNameBean.DataBean(info.getDr(), info.getVt());
            voices.add(voice);
            if (info.getVt() != null && info.getVt().equals(current.getVoiceType())) {
                selected = voice;
            }
        }
        new AudioVoiceDialog(this).setData(selected, voices).setListener(new AudioVoiceDialog.AudioVoiceListener() {
            @Override
            public void onVoiceSelected(AudioVoiceNameBean.DataBean bean) {
                AudioPlayerManager.play(AudioInfo.create(current.getBookId(), current.getChapterId(), bean.getVoice_type()));
            }

            @Override
            public void onSpeedSelected(int position) {
            }

            @Override
            public void onCloseClick() {
            }
        }).show();
    }
}
