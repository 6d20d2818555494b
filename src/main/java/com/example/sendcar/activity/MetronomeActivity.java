/*
 * Runs a metronome screen with two display modes. The eight time-signature buttons set the cell
 * count per bar (molecule), pick the mode (isFirst) and show the matching cells. The two radio
 * groups set the ticks per cell (beat) and which ticks stay silent (isEmpty). Play starts
 * playSound on a single background thread, which loops, sleeping one tick at a time and reading
 * these fields each pass. On each lit tick it sends a message to the main-thread handler, which
 * shows a cell's outer ring and schedules its hiding half a tick later.
 */
package com.example.sendcar.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.example.sendcar.R;
import com.example.sendcar.utils.SoundPoolUtil;
import com.example.sendcar.view.BubbleSeekBar;
import com.example.sendcar.view.TitleBarView;

import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles clicks from the play button and the eight time-signature buttons in one switch; the
 * other widgets get their own anonymous listeners.
 */
public class MetronomeActivity extends AppCompatActivity implements View.OnClickListener {
    private RadioButton rdb_1_4, rdb_2_4, rdb_3_4, rdb_4_4, rdb_3_8, rdb_6_8, rdb_9_8, rdb_12_8;
    private RadioGroup rdgBeat, rdgBeat2;
    private ImageView imgReduceProgress, imgAddProgress, imgPlay;
    private BubbleSeekBar seekbarSpeed;
    private LinearLayout layout1, layout2, layout3;
    private RelativeLayout layout_1, layout_2, layout_3, layout_4;
    private RelativeLayout layout_11, layout_12, layout_13;
    private RelativeLayout layout_21, layout_22, layout_23;
    private RelativeLayout layout_31, layout_32, layout_33;
    private RelativeLayout layout_41, layout_42, layout_43;

    private ImageView img_outer1, img_outer2, img_outer3, img_outer4;
    private ImageView img_outer11, img_outer12, img_outer13, img_outer21, img_outer22, img_outer23, img_outer31, img_outer32, img_outer33, img_outer41, img_outer42, img_outer43;
    private ImageView img_1, img_2, img_3, img_4;

    private ImageView img_11, img_12, img_13, img_21, img_22, img_23, img_31, img_32, img_33, img_41, img_42, img_43;


    /**
     * Outer rings of the four-cell mode, where slot i is cell i of the bar; playSound sends index
     * values that the handler uses directly as slots here.
     */
    private ImageView[] imageViews = new ImageView[4];
    /**
     * Outer rings of the twelve-cell mode, in rows of three, so slot = row * 3 + position
     * (layout_23's ring is slot 5).
     */
    private ImageView[] sencondImageViews = new ImageView[12];

    /**
     * The defaults give one cell per bar at 60000 / 60 / (4 / 4) / 1 = 1000 ms per tick. deno / 4
     * is integer division and every shown case keeps deno at 4, so that factor is 1.
     */
    private int molecule = 1, speed = 60, deno = 4, beat = 1;

    private ExecutorService mExecutors;
    private SoundPoolUtil mSoundPoolUtil;
    /**
     * isFirst selects the four-cell mode (true) or the rows-of-three mode (false). isPlaying keeps
     * the worker loop alive. isEmpty turns on the silent ticks that playSound checks.
     */
    private boolean isFirst = true, isPlaying, isEmpty;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, hence the runtime check despite the
        // annotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.acitvity_metronome);
        TitleBarView title = (TitleBarView) findViewById(R.id.title1);
        title.setTitleBackgroundColor(getResources().getColor(R.color.common));
        title.setTitleBar("节拍器", 0, View.GONE, View.GONE, false);
        title.getTitleTextView().setTextColor(Color.BLACK);
        title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
        title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The sound indexes 0 and 2 that playSound passes later refer to this helper after init.
        mSoundPoolUtil = SoundPoolUtil.getInstance(this);
        mSoundPoolUtil.init(this);
        // One worker thread, so two tick loops can never run at the same time.
        mExecutors = Executors.newSingleThreadExecutor();
        initView();
        registerLister();
    }

    /**
     * The order of the array assignments fixes the slot numbers that playSound and the handler
     * rely on.
     */
    private void initView() {
        rdb_1_4 = (RadioButton) findViewById(R.id.rdb_1_4);
        rdb_2_4 = (RadioButton) findViewById(R.id.rdb_2_4);
        rdb_3_4 = (RadioButton) findViewById(R.id.rdb_3_4);
        rdb_4_4 = (RadioButton) findViewById(R.id.rdb_4_4);

        rdb_3_8 = (RadioButton) findViewById(R.id.rdb_3_8);
        rdb_6_8 = (RadioButton) findViewById(R.id.rdb_6_8);
        rdb_9_8 = (RadioButton) findViewById(R.id.rdb_9_8);
        rdb_12_8 = (RadioButton) findViewById(R.id.rdb_12_8);

        rdgBeat = (RadioGroup) findViewById(R.id.rdg_beat);
        rdgBeat2 = (RadioGroup) findViewById(R.id.rdg_beat_2);

        imgReduceProgress = (ImageView) findViewById(R.id.img_reduce_progress);
        imgAddProgress = (ImageView) findViewById(R.id.img_add_progress);
        seekbarSpeed = (BubbleSeekBar) findViewById(R.id.seekbar_speed);
        imgPlay = (ImageView) findViewById(R.id.img_play);


        layout1 = (LinearLayout) findViewById(R.id.layout1);

        layout_1 = (RelativeLayout) findViewById(R.id.layout_1);
        layout_2 = (RelativeLayout) findViewById(R.id.layout_2);
        layout_3 = (RelativeLayout) findViewById(R.id.layout_3);
        layout_4 = (RelativeLayout) findViewById(R.id.layout_4);

        img_outer1 = (ImageView) findViewById(R.id.img_outer1);
        img_outer2 = (ImageView) findViewById(R.id.img_outer2);
        img_outer3 = (ImageView) findViewById(R.id.img_outer3);
        img_outer4 = (ImageView) findViewById(R.id.img_outer4);

        img_1 = (ImageView) findViewById(R.id.img_1);
        img_2 = (ImageView) findViewById(R.id.img_2);
        img_3 = (ImageView) findViewById(R.id.img_3);
        img_4 = (ImageView) findViewById(R.id.img_4);

        imageViews[0] = img_outer1;
        imageViews[1] = img_outer2;
        imageViews[2] = img_outer3;
        imageViews[3] = img_outer4;

        layout2 = (LinearLayout) findViewById(R.id.layout2);

        layout_11 = (RelativeLayout) findViewById(R.id.layout_11);
        img_outer11 = (ImageView) findViewById(R.id.img_outer11);
        img_11 = (ImageView) findViewById(R.id.img_11);
        sencondImageViews[0] = img_outer11;

        layout_12 = (RelativeLayout) findViewById(R.id.layout_12);
        img_outer12 = (ImageView) findViewById(R.id.img_outer12);
        img_12 = (ImageView) findViewById(R.id.img_12);
        sencondImageViews[1] = img_outer12;

        layout_13 = (RelativeLayout) findViewById(R.id.layout_13);
        img_outer13 = (ImageView) findViewById(R.id.img_outer13);
        img_13 = (ImageView) findViewById(R.id.img_13);
        sencondImageViews[2] = img_outer13;

        layout_21 = (RelativeLayout) findViewById(R.id.layout_21);
        img_outer21 = (ImageView) findViewById(R.id.img_outer21);
        img_21 = (ImageView) findViewById(R.id.img_21);
        sencondImageViews[3] = img_outer21;

        layout_22 = (RelativeLayout) findViewById(R.id.layout_22);
        img_outer22 = (ImageView) findViewById(R.id.img_outer22);
        img_22 = (ImageView) findViewById(R.id.img_22);
        sencondImageViews[4] = img_outer22;

        layout_23 = (RelativeLayout) findViewById(R.id.layout_23);
        img_outer23 = (ImageView) findViewById(R.id.img_outer23);
        img_23 = (ImageView) findViewById(R.id.img_23);
        sencondImageViews[5] = img_outer23;

        layout3 = (LinearLayout) findViewById(R.id.layout3);
        layout_31 = (RelativeLayout) findViewById(R.id.layout_31);
        img_outer31 = (ImageView) findViewById(R.id.img_outer31);
        img_31 = (ImageView) findViewById(R.id.img_31);
        sencondImageViews[6] = img_outer31;

        layout_32 = (RelativeLayout) findViewById(R.id.layout_32);
        img_outer32 = (ImageView) findViewById(R.id.img_outer32);
        img_32 = (ImageView) findViewById(R.id.img_32);
        sencondImageViews[7] = img_outer32;

        layout_33 = (RelativeLayout) findViewById(R.id.layout_33);
        img_outer33 = (ImageView) findViewById(R.id.img_outer33);
        img_33 = (ImageView) findViewById(R.id.img_33);
        sencondImageViews[8] = img_outer33;

        layout_41 = (RelativeLayout) findViewById(R.id.layout_41);
        img_outer41 = (ImageView) findViewById(R.id.img_outer41);
        img_41 = (ImageView) findViewById(R.id.img_41);
        sencondImageViews[9] = img_outer41;

        layout_42 = (RelativeLayout) findViewById(R.id.layout_42);
        img_outer42 = (ImageView) findViewById(R.id.img_outer42);
        img_42 = (ImageView) findViewById(R.id.img_42);
        sencondImageViews[10] = img_outer42;

        layout_43 = (RelativeLayout) findViewById(R.id.layout_43);
        img_outer43 = (ImageView) findViewById(R.id.img_outer43);
        img_43 = (ImageView) findViewById(R.id.img_43);
        sencondImageViews[11] = img_outer43;
    }


    /**
     * The eight time-signature buttons share this activity's onClick, so their ids must stay in
     * its switch.
     */
    private void registerLister() {
        rdb_1_4.setOnClickListener(this);
        rdb_2_4.setOnClickListener(this);
        rdb_3_4.setOnClickListener(this);
        rdb_4_4.setOnClickListener(this);

        rdb_3_8.setOnClickListener(this);
        rdb_6_8.setOnClickListener(this);
        rdb_9_8.setOnClickListener(this);
        rdb_12_8.setOnClickListener(this);

        imgPlay.setOnClickListener(this);

        // First-mode subdivision choices: beat is the number of ticks inside one cell, and isEmpty
        // silences some of them in playSound.
        rdgBeat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rdb_1:
                        beat = 1;
                        isEmpty = false;
                        break;

                    case R.id.rdb_2:
                        beat = 2;
                        isEmpty = false;
                        break;

                    case R.id.rdb_3:
                        beat = 3;
                        isEmpty = false;
                        break;

                    // Three ticks per cell with the middle one (second == 1) silent.
                    case R.id.rdb_3_2:
                        beat = 3;

                        isEmpty = true;
                        break;

                    case R.id.rdb_4:
                        beat = 4;
                        isEmpty = false;
                        break;

                    // Four ticks per cell with the second and third (second 1 and 2) silent, so
                    // only the first and last sound.
                    case R.id.rdb_4_2:
                        beat = 4;
                        isEmpty = true;
                        break;
                }
            }
        });

        // Second-mode sound patterns for each group of three cells. Here beat only selects which
        // playSound rule applies, because second mode ignores it in its sleep time. The light
        // drawable goes on exactly the positions that playSound keeps silent for the same choice.
        rdgBeat2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    // Only the first cell of each three sounds, since beat 1 with isEmpty silences
                    // second 1 and 2.
                    case R.id.rdb_21:
                        beat = 1;
                        isEmpty = true;

                        setSecondVisibility(R.drawable.metronome_light);
                        setThirdVisibility(R.drawable.metronome_light);

                        break;

                    // All three cells sound, because isEmpty is false.
                    case R.id.rdb_22:
                        beat = 3;
                        isEmpty = false;
                        setSecondVisibility(R.drawable.metronome_deep);
                        setThirdVisibility(R.drawable.metronome_deep);
                        break;

                    // The middle cell of each three is silent and the third sounds.
                    case R.id.rdb_23:
                        beat = 3;

                        isEmpty = true;

                        setSecondVisibility(R.drawable.metronome_light);
                        setThirdVisibility(R.drawable.metronome_deep);
                        break;

                }
            }
        });

        imgReduceProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is read back from the bar instead of the computed number, so speed
                // follows whatever progress the bar actually holds.
                seekbarSpeed.setProgress(seekbarSpeed.getProgress() - 1);
                speed = seekbarSpeed.getProgress();
            }
        });
        imgAddProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seekbarSpeed.setProgress(seekbarSpeed.getProgress() + 1);
                speed = seekbarSpeed.getProgress();
            }
        });
        seekbarSpeed.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

                Log.e("seekbarSpeed", progress + "");
                // Progress 0 is snapped to 1 because speed is a divisor in every sleep and hide
                // delay; 0 would throw ArithmeticException.
                if (progress == 0) {
                    seekbarSpeed.setProgress(1);
                }
                speed = seekbarSpeed.getProgress();
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });
    }

    /**
     * Restyles the third position of all four rows of three; the caller passes a drawable resource
     * id.
     */
    private void setThirdVisibility(int id) {
        img_13.setBackground(getResources().getDrawable(id));
        img_23.setBackground(getResources().getDrawable(id));
        img_33.setBackground(getResources().getDrawable(id));
        img_43.setBackground(getResources().getDrawable(id));
    }

    /**
     * Same as setThirdVisibility for the middle position of each row.
     */
    private void setSecondVisibility(int id) {
        img_12.setBackground(getResources().getDrawable(id));
        img_22.setBackground(getResources().getDrawable(id));
        img_32.setBackground(getResources().getDrawable(id));
        img_42.setBackground(getResources().getDrawable(id));
    }


    /**
     * Wraps playSound so it can be submitted to the executor.
     */
    private Runnable playTask = new Runnable() {
        @Override
        public void run() {
            playSound();
        }
    };

    /**
     * Runs on the executor thread until isPlaying turns false. It returns at once if isPlaying is
     * already false on entry. index is the lit cell. second is the
     * position inside the current beat (first mode) or inside the group of three (second mode).
     */
    private void playSound() {
        // A task queued behind a loop that was still running starts only after that loop ends, and
        // if play has been switched off by then, this return keeps it from sounding a tick.
        if (!isPlaying) {
            return;
        }
        int index = 0;
        int second = 0;
        do {
            if (isFirst) {
                // molecule can shrink while playing (4/4 to 2/4 with index 3), so the position is
                // restarted before index is used as an imageViews slot.
                if (index >= molecule) {
                    index = 0;
                    second = 0;
                }
                // Only the first tick of the bar's first cell uses sound 0; every other audible
                // tick uses sound 2.
                if (index == 0 && second == 0) {
                    mSoundPoolUtil.playSound(0);
                } else {
                    // the empty branches are ticks that stay silent
                    if (beat == 3 && second == 1 && isEmpty) {
                    } else if (beat == 4 && second == 1 && isEmpty) {
                    } else if (beat == 4 && second == 2 && isEmpty) {
                    } else {
                        mSoundPoolUtil.playSound(2);
                    }
                }
                // A cell lights once, on its first tick, not on each subdivision.
                if (second == 0) {
                    Message message = new Message();
                    message.what = 2;
                    message.arg1 = index;
                    handler.sendMessage(message);
                }
                // Trace with molecule 2, beat 2: (index 0, second 0) then (0, 1); second reaches
                // 2, so index moves to 1 and second resets; then (1, 0), (1, 1), and index wraps
                // to 0.
                second += 1;
                if (second >= beat) {
                    index += 1;
                    if (index >= molecule) {
                        index = 0;
                    }
                }
                if (second >= beat) {
                    second = 0;
                }
                try {
                    // Ticks per cell are spread across one cell's length: speed 60 and beat 2 give
                    // 60000 / 60 / 1 / 2 = 500 ms per tick, 1000 ms per cell.
                    Thread.sleep(60000 / speed / (deno / 4) / beat);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } else {
                // The bar start is index 0 with second 0, and index counts every tick here, so
                // only the first cell of the bar gets sound 0.
                if (index == 0 && second == 0) {
                    mSoundPoolUtil.playSound(0);
                } else {
                    // beat 3 with isEmpty silences the middle of each three; beat 1 with isEmpty
                    // silences both the second and third.
                    if (beat == 3 && second == 1 && isEmpty) {
                    } else if (beat == 1 && second == 1 && isEmpty) {
                    } else if (beat == 1 && second == 2 && isEmpty) {

                    } else {
                        mSoundPoolUtil.playSound(2);
                    }
                }

                // Every tick lights a cell in this mode, because each tick is one cell.
                Message message = new Message();
                message.what = 4;
                message.arg1 = index;
                handler.sendMessage(message);

                // index and second advance together, so with molecule a multiple of three, index
                // reaches molecule just as second reaches 3. With molecule 6, index runs 0 to 5,
                // then after the tick at index 5 it becomes 6 while second hits 3, and both reset.
                index += 1;
                second += 1;
                if (second >= 3) {
                    if (index >= molecule) {
                        index = 0;
                    }
                }
                if (second >= 3) {
                    second = 0;
                }
                try {
                    // One cell per tick regardless of beat: speed 120 gives 60000 / 120 / 1 = 500
                    // ms.
                    Thread.sleep(60000 / speed / (deno / 4));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } while (isPlaying);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The worker notices the cleared flag only at its loop check, so it may finish one more
        // sleep first; the icon is reset to match the stopped state.
        isPlaying = false;
        imgPlay.setImageResource(R.drawable.spar_content_re_start);
    }

    /**
     * Created on the main thread with the default constructor, so it runs on the main looper, and
     * all view changes from the worker pass through here. Codes 2 and 4 show a ring in the
     * four-cell or twelve-cell array and schedule codes 1 and 3, which hide it again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    imageViews[msg.arg1].setVisibility(View.GONE);
                    break;
                case 2:
                    imageViews[msg.arg1].setVisibility(View.VISIBLE);
                    // The hide delay is computed here on the main thread from the current speed
                    // and beat.
                    scheduleFuntion(msg.arg1);
                    break;
                case 3:
                    sencondImageViews[msg.arg1].setVisibility(View.GONE);
                    break;
                case 4:
                    sencondImageViews[msg.arg1].setVisibility(View.VISIBLE);
                    scheduleSecondFuntion(msg.arg1);
                    break;

            }
        }
    };

    /**
     * The TimerTask is only used as a Runnable, posted to the same handler, so it runs on the main
     * thread and sends the hide message for this slot.
     */
    private void scheduleFuntion(final int index) {

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.arg1 = index;
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // Half of one tick: speed 60 and beat 2 give 60000 / 60 / 1 / 2 / 2 = 250 ms, so the ring
        // is lit for the first half of the cell's first tick.
        handler.postDelayed(timerTask, 60000 / speed / (deno / 4) / beat / 2);
    }

    private void scheduleSecondFuntion(final int index) {

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.arg1 = index;
                message.what = 3;

                handler.sendMessage(message);
            }
        };
        // Half of one second-mode tick: speed 120 gives 60000 / 120 / 1 / 2 = 250 ms.
        handler.postDelayed(timerTask, 60000 / speed / (deno / 4) / 2);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_play:
                // Stopping only clears the flag; the running loop ends by itself at its next
                // check.
                isPlaying = !isPlaying;
                if (isPlaying) {
                    imgPlay.setImageResource(R.drawable.spar_content_re_stop);
                    // Submitted only when playing is switched on. The single-thread executor
                    // starts a new loop only after the previous one has seen isPlaying false and
                    // returned.
                    mExecutors.execute(playTask);
                } else {
                    imgPlay.setImageResource(R.drawable.spar_content_re_start);
                }
                break;
            case R.id.rdb_1_4:
                // checkFirst must run before isFirst is set, because it tests the old mode to
                // reset the subdivision choice only on a mode switch.
                checkFirst();
                deno = 4;
                molecule = 1;
                isFirst = true;
                // Each case checks its own button and unchecks the other seven by hand, so exactly
                // one of the eight shows as selected.
                rdb_1_4.setChecked(true);
                rdb_2_4.setChecked(false);
                rdb_3_4.setChecked(false);
                rdb_4_4.setChecked(false);

                rdb_3_8.setChecked(false);
                rdb_6_8.setChecked(false);
                rdb_9_8.setChecked(false);
                rdb_12_8.setChecked(false);

                // Cells 1 to molecule are shown and the rest removed, so the rings that playSound
                // lights are the visible ones.
                layout1.setVisibility(View.VISIBLE);
                layout_1.setVisibility(View.VISIBLE);
                layout_2.setVisibility(View.GONE);
                layout_3.setVisibility(View.GONE);
                layout_4.setVisibility(View.GONE);

                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);

                break;
            case R.id.rdb_2_4:
                checkFirst();
                deno = 4;
                molecule = 2;
                isFirst = true;
                rdb_1_4.setChecked(false);
                rdb_2_4.setChecked(true);
                rdb_3_4.setChecked(false);
                rdb_4_4.setChecked(false);

                rdb_3_8.setChecked(false);
                rdb_6_8.setChecked(false);
                rdb_9_8.setChecked(false);
                rdb_12_8.setChecked(false);

                layout1.setVisibility(View.VISIBLE);
                layout_1.setVisibility(View.VISIBLE);
                layout_2.setVisibility(View.VISIBLE);
                layout_3.setVisibility(View.GONE);
                layout_4.setVisibility(View.GONE);

                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);

                break;
            case R.id.rdb_3_4:
                checkFirst();
                deno = 4;
                molecule = 3;
                isFirst = true;
                rdb_1_4.setChecked(false);
                rdb_2_4.setChecked(false);
                rdb_3_4.setChecked(true);
                rdb_4_4.setChecked(false);

                rdb_3_8.setChecked(false);
                rdb_6_8.setChecked(false);
                rdb_9_8.setChecked(false);
                rdb_12_8.setChecked(false);

                layout1.setVisibility(View.VISIBLE);
                layout_1.setVisibility(View.VISIBLE);
                layout_2.setVisibility(View.VISIBLE);
                layout_3.setVisibility(View.VISIBLE);
                layout_4.setVisibility(View.GONE);

                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);
                break;
            case R.id.rdb_4_4:
                checkFirst();
                deno = 4;
                molecule = 4;
                isFirst = true;
                rdb_1_4.setChecked(false);
                rdb_2_4.setChecked(false);
                rdb_3_4.setChecked(false);
                rdb_4_4.setChecked(true);

                rdb_3_8.setChecked(false);
                rdb_6_8.setChecked(false);
                rdb_9_8.setChecked(false);
                rdb_12_8.setChecked(false);

                layout1.setVisibility(View.VISIBLE);
                layout_1.setVisibility(View.VISIBLE);
                layout_2.setVisibility(View.VISIBLE);
                layout_3.setVisibility(View.VISIBLE);
                layout_4.setVisibility(View.VISIBLE);

                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);
                break;

            // Second-mode cases still set deno to 4; their tick length differs only because the
            // second-mode sleep omits beat.
            case R.id.rdb_3_8:
                // As in the first-mode cases, this must come before isFirst changes.
                checkSecond();
                deno = 4;
                molecule = 3;
                isFirst = false;
                rdb_1_4.setChecked(false);
                rdb_2_4.setChecked(false);
                rdb_3_4.setChecked(false);
                rdb_4_4.setChecked(false);

                rdb_3_8.setChecked(true);
                rdb_6_8.setChecked(false);
                rdb_9_8.setChecked(false);
                rdb_12_8.setChecked(false);

                // Hides the whole four-cell area; rows are then shown three cells per group of
                // three in molecule.
                layout1.setVisibility(View.GONE);

                layout2.setVisibility(View.VISIBLE);
                layout_11.setVisibility(View.VISIBLE);
                layout_12.setVisibility(View.VISIBLE);
                layout_13.setVisibility(View.VISIBLE);

                layout_21.setVisibility(View.GONE);
                layout_22.setVisibility(View.GONE);
                layout_23.setVisibility(View.GONE);

                layout3.setVisibility(View.GONE);
                break;
            case R.id.rdb_6_8:
                checkSecond();
                deno = 4;
                molecule = 6;
                isFirst = false;
                rdb_1_4.setChecked(false);
                rdb_2_4.setChecked(false);
                rdb_3_4.setChecked(false);
                rdb_4_4.setChecked(false);

                rdb_3_8.setChecked(false);
                rdb_6_8.setChecked(true);
                rdb_9_8.setChecked(false);
                rdb_12_8.setChecked(false);

                layout1.setVisibility(View.GONE);

                layout2.setVisibility(View.VISIBLE);
                layout_11.setVisibility(View.VISIBLE);
                layout_12.setVisibility(View.VISIBLE);
                layout_13.setVisibility(View.VISIBLE);

                layout_21.setVisibility(View.VISIBLE);
                layout_22.setVisibility(View.VISIBLE);
                layout_23.setVisibility(View.VISIBLE);

                layout3.setVisibility(View.GONE);
                break;

            case R.id.rdb_9_8:
                checkSecond();
                deno = 4;
                molecule = 9;
                isFirst = false;
                rdb_1_4.setChecked(false);
                rdb_2_4.setChecked(false);
                rdb_3_4.setChecked(false);
                rdb_4_4.setChecked(false);

                rdb_3_8.setChecked(false);
                rdb_6_8.setChecked(false);
                rdb_9_8.setChecked(true);
                rdb_12_8.setChecked(false);

                layout1.setVisibility(View.GONE);

                layout2.setVisibility(View.VISIBLE);
                layout_11.setVisibility(View.VISIBLE);
                layout_12.setVisibility(View.VISIBLE);
                layout_13.setVisibility(View.VISIBLE);

                layout_21.setVisibility(View.VISIBLE);
                layout_22.setVisibility(View.VISIBLE);
                layout_23.setVisibility(View.VISIBLE);

                layout3.setVisibility(View.VISIBLE);
                layout_31.setVisibility(View.VISIBLE);
                layout_32.setVisibility(View.VISIBLE);
                layout_33.setVisibility(View.VISIBLE);

                // INVISIBLE keeps the fourth row's space in the layout, unlike GONE, while still
                // hiding the cells that molecule 9 never lights.
                layout_41.setVisibility(View.INVISIBLE);
                layout_42.setVisibility(View.INVISIBLE);
                layout_43.setVisibility(View.INVISIBLE);
                break;

            case R.id.rdb_12_8:
                checkSecond();
                deno = 4;
                molecule = 12;
                isFirst = false;
                rdb_1_4.setChecked(false);
                rdb_2_4.setChecked(false);
                rdb_3_4.setChecked(false);
                rdb_4_4.setChecked(false);

                rdb_3_8.setChecked(false);
                rdb_6_8.setChecked(false);
                rdb_9_8.setChecked(false);
                rdb_12_8.setChecked(true);

                layout1.setVisibility(View.GONE);

                layout2.setVisibility(View.VISIBLE);
                layout_11.setVisibility(View.VISIBLE);
                layout_12.setVisibility(View.VISIBLE);
                layout_13.setVisibility(View.VISIBLE);

                layout_21.setVisibility(View.VISIBLE);
                layout_22.setVisibility(View.VISIBLE);
                layout_23.setVisibility(View.VISIBLE);

                layout3.setVisibility(View.VISIBLE);
                layout_31.setVisibility(View.VISIBLE);
                layout_32.setVisibility(View.VISIBLE);
                layout_33.setVisibility(View.VISIBLE);

                layout_41.setVisibility(View.VISIBLE);
                layout_42.setVisibility(View.VISIBLE);
                layout_43.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Resets to one tick per cell with no silences when entering first mode from second mode; it
     * does nothing if first mode is already active.
     */
    private void checkFirst() {
        if (!isFirst) {
            rdgBeat.setVisibility(View.VISIBLE);
            rdgBeat2.setVisibility(View.GONE);
            // check fires the group listener only if the checked button changes, so beat and
            // isEmpty are also set directly for the case where rdb_1 was already checked.
            rdgBeat.check(R.id.rdb_1);
            beat = 1;
            isEmpty = false;
        }
    }

    /**
     * Resets to the first-of-three pattern when entering second mode from first mode, including
     * the drawables that mark silent positions.
     */
    private void checkSecond() {
        if (isFirst) {
            rdgBeat.setVisibility(View.GONE);
            rdgBeat2.setVisibility(View.VISIBLE);
            // As in checkFirst, check may not fire the listener if rdb_21 was already checked, so
            // the drawables and fields are set directly too.
            rdgBeat2.check(R.id.rdb_21);
            setSecondVisibility(R.drawable.metronome_light);
            setThirdVisibility(R.drawable.metronome_light);
            beat = 1;
            isEmpty = true;
        }
    }
}
