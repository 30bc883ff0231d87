/*
 * Sleep-timer picker that fills the screen. It offers off, 10, 20, 30 and 60 minutes, plus a
 * custom minute box. On construction it inflates the layout, restores the saved choice from the
 * "_tag_timer_" preference, and wires each row. Every choice goes through selectTag, which moves
 * the single selected marker and sets selectedMinutes. The row listeners then store the tag and
 * stop the shared SleepTimer singleton; all but off restart it with the minutes converted to
 * milliseconds. Custom input is clamped to 0..720 minutes, and dismissing the dialog detaches the
 * text watcher.
 */
package com.ralvirix.music.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.audio.player.util.ScreenUtils;
import com.ralvirix.music.player.R;
import com.android.audio.player.util.PreferencesHelper;
import com.ralvirix.music.player.timer.SleepTimer;

/**
 * 定时器设置
 */
public class TimerDialog extends Dialog {

    private ImageView tagNotOpen;
    private ImageView tagMinutes10;
    private ImageView tagMinutes20;
    private ImageView tagMinutes30;
    private ImageView tagMinutes60;
    private ImageView customTag;
    private EditText customInput;
    private TextView timeOffLabel;
    private TextView time10Label;
    private TextView time20Label;
    private TextView time30Label;
    private TextView time60Label;

    /**
     * Minutes of the current choice. It is turned into milliseconds (×60,000) only when the timer
     * is restarted.
     */
    private int selectedMinutes = 0;
    private boolean extraAction = false;
    /**
     * Holds the same strings that are stored under "_tag_timer_": "0" for off, the preset minute
     * counts, and "-1" for custom.
     */
    private String selectedTag = "0";

    public TimerDialog(Context context) {
        super(context);
        setContentView(R.layout.layout_timer_dialog);
    }

    /**
     * requestWindowFeature has to come before super.setContentView, because Android refuses
     * feature requests once content has been added to the window.
     */
    @Override
    public void setContentView(int layoutResID){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResID);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ScreenUtils.getScreenWidth(getContext());
        lp.height = ScreenUtils.getScreenHeight(getContext());
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2a2d33")));


        tagNotOpen = findViewById(R.id.tagNotOpen);
        tagMinutes10 = findViewById(R.id.tagMinutes_10);
        tagMinutes20 = findViewById(R.id.tagMinutes_20);
        tagMinutes30 = findViewById(R.id.tagMinutes_30);
        tagMinutes60 = findViewById(R.id.tagMinutes_60);
        customTag = findViewById(R.id.custom);
        customInput = findViewById(R.id.editText);
        timeOffLabel = findViewById(R.id.time_off);
        time10Label = findViewById(R.id.time_10);
        time20Label = findViewById(R.id.time_20);
        time30Label = findViewById(R.id.time_30);
        time60Label = findViewById(R.id.time_60);

        TextView textView = findViewById(R.id.headerTitle);
        textView.setText(R.string.timer_title);
        findViewById(R.id.backpress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks isShowing so a tap arriving after the dialog has closed does not dismiss
                // it a second time.
                if(TimerDialog.this.isShowing()){
                    TimerDialog.this.dismiss();
                }
            }
        });

        // The view fields must be assigned first, since loadSettings marks them through selectTag.
        // loadSettings only updates the display; it never starts or stops the timer.
        loadSettings();
        bindListeners();
    }

    /**
     * Reads the stored tag with "0" as the default. A stored "-1" marks the custom row, but
     * selectedMinutes keeps its field value 0, because no typed minute count is read back.
     */
    private void loadSettings(){
        String tag = PreferencesHelper.getInstance().getString(getContext().getApplicationContext(), "_tag_timer_", "0");
        selectTag(tag);
        extraAction = PreferencesHelper.getInstance().getBoolean(getContext().getApplicationContext(), "_tag_timer_extra_action_", true);
    }

    /**
     * Clears all six markers, then selects exactly one. Any tag outside the known set falls back
     * to off; for example, "45" gives selectedMinutes 0. "-1" leaves selectedMinutes untouched, so
     * a value already typed in the box is kept.
     */
    private void selectTag(String tag) {
        tagNotOpen.setSelected(false);
        tagMinutes10.setSelected(false);
        tagMinutes20.setSelected(false);
        tagMinutes30.setSelected(false);
        tagMinutes60.setSelected(false);
        customTag.setSelected(false);

        if (tag.equals("0")) {
            selectedMinutes = 0;
            tagNotOpen.setSelected(true);
        } else if (tag.equals("10")) {
            selectedMinutes = 10;
            tagMinutes10.setSelected(true);
        } else if (tag.equals("20")) {
            selectedMinutes = 20;
            tagMinutes20.setSelected(true);
        } else if (tag.equals("30")) {
            selectedMinutes = 30;
            tagMinutes30.setSelected(true);
        } else if (tag.equals("60")) {
            selectedMinutes = 60;
            tagMinutes60.setSelected(true);
        } else if (tag.equals("-1")) {
            customTag.setSelected(true);
        } else {
            selectedMinutes = 0;
            tagNotOpen.setSelected(true);
        }
    }

    private void bindListeners(){
        findViewById(R.id.layoutNotOpen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTag = "0";
                selectTag(selectedTag);
                // Each choice persists its tag and stops the running timer. Off starts none; each
                // preset below sets the new duration and starts again.
                PreferencesHelper.getInstance().put(getContext().getApplicationContext(), "_tag_timer_", selectedTag);
                SleepTimer.getInstance().stop();
            }
        });

        findViewById(R.id.layoutMinutes_10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTag = "10";
                selectTag(selectedTag);
                PreferencesHelper.getInstance().put(getContext().getApplicationContext(), "_tag_timer_", selectedTag);
                SleepTimer.getInstance().stop();
                // Minutes are converted to milliseconds in int arithmetic; for example, 10 × 60 ×
                // 1000 = 600,000 ms. Even the 720-minute cap gives only 43,200,000, well within
                // int range.
                SleepTimer.getInstance().setDuration(selectedMinutes * 60 * 1000);
                SleepTimer.getInstance().start();
            }
        });

        findViewById(R.id.layoutMinutes_20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTag = "20";
                selectTag(selectedTag);
                PreferencesHelper.getInstance().put(getContext().getApplicationContext(), "_tag_timer_", selectedTag);
                SleepTimer.getInstance().stop();
                SleepTimer.getInstance().setDuration(selectedMinutes * 60 * 1000);
                SleepTimer.getInstance().start();
            }
        });

        findViewById(R.id.layoutMinutes_30).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTag = "30";
                selectTag(selectedTag);
                PreferencesHelper.getInstance().put(getContext().getApplicationContext(), "_tag_timer_", selectedTag);
                SleepTimer.getInstance().stop();
                SleepTimer.getInstance().setDuration(selectedMinutes * 60 * 1000);
                SleepTimer.getInstance().start();
            }
        });

        findViewById(R.id.layoutMinutes_60).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTag = "60";
                selectTag(selectedTag);
                PreferencesHelper.getInstance().put(getContext().getApplicationContext(), "_tag_timer_", selectedTag);
                SleepTimer.getInstance().stop();
                SleepTimer.getInstance().setDuration(selectedMinutes * 60 * 1000);
                SleepTimer.getInstance().start();
            }
        });

        // Tapping the custom row, or the box below, only marks custom. Nothing is stored and the
        // timer is left alone until text is typed.
        findViewById(R.id.custom_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTag = "-1";
                selectTag(selectedTag);
            }
        });

        customInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTag = "-1";
                selectTag(selectedTag);
            }
        });

        // The watcher stays attached until dismiss removes it.
        customInput.addTextChangedListener(inputWatcher);
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(s == null){
                return;
            }
            try {
                if(s.equals("")){
                    return;
                }
                // Integer.valueOf throws NumberFormatException on empty or non-numeric text. The
                // catch below swallows it, so clearing the box or typing only "-" leaves the
                // running timer as it is.
                int value = Integer.valueOf(s.toString());
                if (value < 0) {
                    value = 0;
                    // setText fires afterTextChanged again with the clamped text. Typing 800
                    // therefore runs an inner pass with 720 that restarts the timer, and then the
                    // outer pass restarts it again with the same 720.
                    customInput.setText("0");
                } else if (value > 720) {
                    value = 720;
                    customInput.setText("720");
                }

                selectedMinutes = value;
                // A typed value is the custom choice, marked and stored as "-1" even when the box
                // got no click. The typed minute count itself is not persisted.
                selectedTag = "-1";
                selectTag(selectedTag);
                PreferencesHelper.getInstance().put(getContext().getApplicationContext(), "_tag_timer_", selectedTag);
                SleepTimer.getInstance().stop();
                // A value of 0 gives a duration of 0, and SleepTimer.start then calls onTimeUp at
                // once: playback pauses and "_tag_timer_" is stored as "0".
                SleepTimer.getInstance().setDuration(selectedMinutes * 60 * 1000);
                SleepTimer.getInstance().start();
            } catch (NumberFormatException e) {
            }
        }
    };

    /**
     * Detaching the watcher before the dialog closes stops later text changes from restarting the
     * timer through this instance.
     */
    @Override
    public void dismiss() {
        if(customInput != null && inputWatcher != null){
            customInput.removeTextChangedListener(inputWatcher);
        }
        super.dismiss();
    }
}
