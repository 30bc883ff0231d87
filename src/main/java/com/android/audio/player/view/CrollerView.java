package com.android.audio.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Rotary knob with progress 0-100: a ring with the progress arc and an indicator line, turned from
 * 135 degrees (bottom left) clockwise over 270 degrees (bottom right). Dragging around the centre
 * sets the progress and reports it to the CrollerListener.
 */
public class CrollerView extends View {
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF arcRect = new RectF();
    private int progress = 0;
    private boolean selectedStatus = false;
    private CrollerListener listener = null;

    public CrollerView(Context context) {
        super(context);
    }

    public CrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setListener(CrollerListener listener) {
        this.listener = listener;
    }

    /**
     * Selected draws the arc and indicator in the accent colour, otherwise in grey.
     */
    public void setIsSelectedStatus(boolean selected) {
        this.selectedStatus = selected;
        invalidate();
    }

    public void destroy() {
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.85f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 8);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#3a3d43"));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(selectedStatus ? Color.parseColor("#ffa200") : Color.GRAY);
        float angle = START_ANGLE + SWEEP_ANGLE * progress / 100f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcRect, START_ANGLE, angle - START_ANGLE, false, paint);
        double radians = Math.toRadians(angle);
        canvas.drawLine(cx, cy, cx + (float) (radius * 0.7 * Math.cos(radians)),
                cy + (float) (radius * 0.7 * Math.sin(radians)), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTracking(progress);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Screen angle of the touch around the centre (clockwise, as y grows downwards),
                // counted from the start angle into 0..360
                double degrees = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
                        event.getX() - getWidth() / 2f));
                double turned = (degrees - START_ANGLE + 720) % 360;
                // In the gap at the bottom the knob sticks to the nearer end
                if (turned > SWEEP_ANGLE) {
                    turned = turned > (SWEEP_ANGLE + 360) / 2 ? 0 : SWEEP_ANGLE;
                }
                progress = (int) Math.round(turned * 100 / SWEEP_ANGLE);
                invalidate();
                if (listener != null) {
                    listener.onProgressChanged(progress);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onStopTracking(progress);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
