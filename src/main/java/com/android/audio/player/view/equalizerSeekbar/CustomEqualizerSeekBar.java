/*
 * Draws a vertical equalizer slider from five bitmaps: a background track, a progress fill and a
 * thumb bar. The fill and the bar each have a selected and an unselected variant, chosen by the
 * checked state. Layout values come lazily from the first draw, using the measured size and the
 * bar bitmap height; after that, only the tops of the thumb and fill move as progress changes.
 * Vertical drags set progress from the touch position and report start, change and stop to an
 * EqualizerSeekListener, while setProgress reports a value set from code through a separate
 * callback.
 */
package com.android.audio.player.view.equalizerSeekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.audio.player.R;

public class CustomEqualizerSeekBar extends View {

    /**
     * Taken straight from the measure specs; every rect is centered horizontally within viewWidth.
     */
    private int viewWidth;
    private int viewHeight;

    private Bitmap backgroundBitmap = null;
    private Bitmap selectedBarBitmap = null;
    private Bitmap unselectedBarBitmap = null;
    private Bitmap selectedProgressBitmap = null;
    private Bitmap unselectedProgressBitmap = null;

    /**
     * Built on the first draw and then reused; later draws update only the top (and, for the bar,
     * the bottom), so left and right stay at the width seen on that first draw.
     */
    private Rect backgroundRect = null;
    private Rect progressRect = null;
    private Rect barRect = null;

    /**
     * Both are set inside getBackgroundRect. barOffset is half the bar bitmap height, and
     * trackHeight is how far the bar's top edge travels: 0 at full progress, trackHeight at zero
     * progress.
     */
    private int trackHeight = 0;
    private int barOffset = 0;

    /**
     * setProgress does not clamp progress to 0..max; only touch input keeps it in range. max must
     * not be zero, because the rect and touch math divide by it.
     */
    private int max = 100;
    private int progress = 50;

    private EqualizerSeekListener listener = null;

    /**
     * Chooses between the selected and unselected fill and bar bitmaps in draw.
     */
    private boolean checked = false;

    /**
     * Resource ids are resolved once in the constructor and used only to decode the bitmaps.
     */
    private int backgroundResId;
    private int selectedBarResId;
    private int unselectedBarResId;
    private int selectedProgressResId;
    private int unselectedProgressResId;

    public CustomEqualizerSeekBar(Context context) {
        this(context, null);
    }

    public CustomEqualizerSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomEqualizerSeekBar(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each attribute falls back to a bundled default image when the layout leaves it unset.
        // The array is recycled before decoding, since only the ids are needed.
        TypedArray typeArray = context.obtainStyledAttributes(attrs,
                R.styleable.CustomEqualizerSeekBar, defStyleAttr, 0);
        backgroundResId = typeArray.getResourceId(
                R.styleable.CustomEqualizerSeekBar_equalizer_background,
                R.mipmap.default_equalizer_seekbar_background);
        selectedBarResId = typeArray.getResourceId(
                R.styleable.CustomEqualizerSeekBar_equalizer_selected_bar,
                R.mipmap.default_equalizer_seekbar_selected_bar);
        unselectedBarResId = typeArray.getResourceId(
                R.styleable.CustomEqualizerSeekBar_equalizer_unselected_bar,
                R.mipmap.default_equalizer_seekbar_unselected_bar);
        selectedProgressResId = typeArray
                .getResourceId(
                        R.styleable.CustomEqualizerSeekBar_equalizer_selected_progress,
                        R.mipmap.default_equalizer_seekbar_selected_progress);
        unselectedProgressResId = typeArray
                .getResourceId(
                        R.styleable.CustomEqualizerSeekBar_equalizer_unselected_progress,
                        R.mipmap.default_equalizer_seekbar_unselected_progress);
        typeArray.recycle();
        loadBitmaps();
    }

    /**
     * Decodes each bitmap only if its field is still null.
     */
    private void loadBitmaps() {
        if (backgroundBitmap == null) {
            backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                    backgroundResId);
        }
        if (selectedBarBitmap == null) {
            selectedBarBitmap = BitmapFactory.decodeResource(getResources(),
                    selectedBarResId);
        }
        if (unselectedBarBitmap == null) {
            unselectedBarBitmap = BitmapFactory.decodeResource(getResources(),
                    unselectedBarResId);
        }
        if (selectedProgressBitmap == null) {
            selectedProgressBitmap = BitmapFactory.decodeResource(
                    getResources(), selectedProgressResId);
        }
        if (unselectedProgressBitmap == null) {
            unselectedProgressBitmap = BitmapFactory.decodeResource(
                    getResources(), unselectedProgressResId);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes whatever the mode, so wrap_content takes the whole size the parent
        // offers.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The background rect must come first, because getBackgroundRect sets barOffset and
        // trackHeight, which getProgressRect and getBarRect read.
        canvas.drawBitmap(backgroundBitmap, null, getBackgroundRect(), null);
        canvas.drawBitmap(checked ? selectedProgressBitmap
                        : unselectedProgressBitmap,
                new Rect(0, 0, selectedProgressBitmap.getWidth(),
                        selectedProgressBitmap.getHeight()),
                getProgressRect(), null);
        canvas.drawBitmap(checked ? selectedBarBitmap : unselectedBarBitmap,
                null, getBarRect(), null);
    }

    private Rect getBackgroundRect() {
        if (backgroundRect == null) {
            // Half the bar height is kept free at both ends so the bar stays inside the view
            barOffset = selectedBarBitmap.getHeight() / 2;
            // Example: a viewHeight of 400 and a 40px bar give barOffset 20 and trackHeight 360.
            trackHeight = viewHeight - 2 * barOffset;
            backgroundRect = new Rect((viewWidth - backgroundBitmap.getWidth()) / 2, 0,
                    (viewWidth + backgroundBitmap.getWidth()) / 2, viewHeight);
        }
        return backgroundRect;
    }

    private Rect getProgressRect() {
        // The fill's top sits at the bar's center, barOffset below the bar's top, and the fill
        // runs to the view bottom. With the numbers above and progress 50 of 100, the top is
        // 360*0.5+20 = 200.
        if (progressRect == null) {
            progressRect = new Rect((viewWidth - selectedProgressBitmap.getWidth()) / 2,
                    (int) (trackHeight * (1 - progress * 1.0f / max) + barOffset),
                    (viewWidth + selectedProgressBitmap.getWidth()) / 2, viewHeight);
        } else {
            // Later draws use integer math, multiplying before dividing so the fraction isn't
            // lost: 360-50*360/100+20 = 200.
            progressRect.top = trackHeight
                    - progress * trackHeight / max + barOffset;
        }
        return progressRect;
    }

    private Rect getBarRect() {
        // The bar spans 2*barOffset, its own bitmap height, starting trackHeight*(1-progress/max)
        // from the top. Progress 50 on a 360 track gives 180..220; max gives 0..40; 0 gives
        // 360..400, touching the view bottom.
        if (barRect == null) {
            barRect = new Rect((viewWidth - selectedBarBitmap.getWidth()) / 2,
                    (int) (trackHeight * (1 - progress * 1.0f / max)),
                    (viewWidth + selectedBarBitmap.getWidth()) / 2,
                    (int) (trackHeight * (1 - progress * 1.0f / max) + 2 * barOffset));
        } else {
            barRect.top = (int) (trackHeight * (1 - progress * 1.0f / max));
            barRect.bottom = (int) (trackHeight * (1 - progress * 1.0f / max) + 2 * barOffset);
        }
        return barRect;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Stops a scrolling parent from intercepting the rest of this gesture, so vertical drags
        // stay with the slider.
        if (getParent() != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (null != listener) {
                    listener.onStartTouch();
                }
                // Taking the down event, clickable or not, is what brings the move and up events.
                return true;

            case MotionEvent.ACTION_MOVE:
                // Maps the touch to the bar's top edge by subtracting barOffset, clamps it to the
                // track, then inverts it because progress grows upward. Example: y 110 on a 360
                // track with offset 20 gives 90, so progress is (360-90)/360*100 = 75.
                int touchOffset = (int) event.getY() - barOffset;
                if (touchOffset < 0) {
                    touchOffset = 0;
                } else if (touchOffset > trackHeight) {
                    touchOffset = trackHeight;
                }
                progress = (int) ((trackHeight - touchOffset) * 1.0f / trackHeight * max);
                invalidate();
                // onProgressChanged is fired only from drags.
                if (null != listener) {
                    listener.onProgressChanged(progress);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            // Cancel is reported like a release, so a gesture taken by another view still ends the
            // touch for the listener.
            case MotionEvent.ACTION_UP:
                if (null != listener) {
                    listener.onStopTouch(progress);
                }
                break;
        }
        // Move, up and cancel return the superclass result; down has already returned true above.
        return super.onTouchEvent(event);
    }

    public void setOnCustomEqualizerSeekBarListener(
            EqualizerSeekListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps the fill and bar bitmaps on the next draw; progress is unchanged.
     */
    public void setCheckedState(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isCheckedState() {
        return checked;
    }

    public int getMax() {
        return max;
    }

    /**
     * Progress is not rescaled; the rects pick up the new ratio on the next draw.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Reported through onProgressSet, not onProgressChanged, and not clamped.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
        if (null != listener) {
            listener.onProgressSet(progress);
        }
    }

    /**
     * Recycles and nulls the bar and progress bitmaps but leaves the background loaded. The view
     * must not be drawn afterwards, since draw reads these fields directly.
     */
    public void destroy() {
        if (null != selectedBarBitmap && !selectedBarBitmap.isRecycled()) {
            selectedBarBitmap.recycle();
            selectedBarBitmap = null;
        }
        if (null != unselectedBarBitmap && !unselectedBarBitmap.isRecycled()) {
            unselectedBarBitmap.recycle();
            unselectedBarBitmap = null;
        }
        if (null != selectedProgressBitmap
                && !selectedProgressBitmap.isRecycled()) {
            selectedProgressBitmap.recycle();
            selectedProgressBitmap = null;
        }
        if (null != unselectedProgressBitmap
                && !unselectedProgressBitmap.isRecycled()) {
            unselectedProgressBitmap.recycle();
            unselectedProgressBitmap = null;
        }
    }

}
