/*
 * View that draws barCount vertical bars standing on the bottom padding line. The bars are spread
 * evenly across the width and their heights are redrawn at random. onLayout seeds the heights and
 * computes the spacing. While running, a Handler on the creating thread gives the bars new random
 * heights every 200 ms. start and stop toggle that loop, and destroy drops the handler, bars and
 * paint.
 */
package com.android.audio.player.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Voise_Run extends View {

    private int barColor = Color.RED; //默认的颜色
    /**
     * Only the one-argument constructor sets 4 bars of 3 dp; the attribute constructors keep 0
     * bars of width 0, so they draw nothing.
     */
    private int barCount = 0; //个数 默认为0
    private float barWidth = 0;//默认没有
    private float barSpacing;//间距
    private float barX; //x 坐标

    private List<Bar> bars; //所有bar集合
    private Paint paint; //画笔
    /**
     * The y coordinate of the bottom padding line; each bar is drawn upward from here.
     */
    private float baseline; //X轴位置 底线

    public class Bar {
        private float height; //高度

        public Bar(float height) {
            this.height = height;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }
    }

    public Voise_Run(Context context) {
        super(context);

        barColor = Color.parseColor("#ffa200");  //移动画面颜色
        barCount = 4;  //bar 个数
        barWidth = ScreenUtils.dp2px(getContext(), 3);
        initPaint();
    }

    public Voise_Run(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public Voise_Run(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaint();
    }


    //初始化画笔
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);  //抗锯齿
        paint.setColor(barColor);  //颜色

        bars = new ArrayList<Bar>();
    }

    //main show layout
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //明确view的大小
        baseline = getHeight() - getPaddingBottom();  //Y轴位置
        // Initial heights are 10% to 100% of the content height in 10% steps; with a 40 px content
        // height, nextInt(10)+1 gives 1 to 10, which times 0.1 times 40 gives 4 to 40 px.
        int max100 = 10;
        Random random = new Random();

        //根据bar item 个数加载ITEM
        if (bars != null) {
            // Cleared first so that repeated layout passes do not pile up extra bars.
            bars.clear();
        }
        for (int i = 0; i < barCount; i++) {
            bars.add(new Bar((float) ((random.nextInt(max100) + 1) * 0.1 * (getHeight() - getPaddingBottom() - getPaddingTop())))); //bar动态大小
        }

        float totalBarWidth = (getWidth() - getPaddingLeft() - getPaddingRight());  // totalBar width
        // The spacing spreads the bars from edge to edge: a 60 px content width with 4 bars of 9
        // px leaves 24 px, and 24 / 3 gaps gives 8 px between bars.
        float blankWidth = totalBarWidth - barCount * barWidth; //计算间隙
        barSpacing = blankWidth / (barCount - 1); //计算单位bar item 之间的间隙

    }

    //main show content
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //从左到右绘制每个bar

        barX = getPaddingLeft();
        for (int i = 0; i < bars.size(); i++) {
            // Each rectangle spans from the baseline up by the bar's current height.
            canvas.drawRect(barX, baseline - bars.get(i).getHeight(), barX + barWidth, baseline, paint);
            barX += barWidth + barSpacing;
        }

    }

    /**
     * The Handler binds to the looper of the thread that creates the view, so ticks and invalidate
     * run on that thread.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                for (int i = 0; i < bars.size(); i++) {
                    float frandom=(float) Math.random();//随机生成0~1之间的小数
                    // Tick heights range from 0 up to the full content height (baseline minus top
                    // padding), unlike the 10% steps used in onLayout.
                    bars.get(i).setHeight((baseline - getPaddingTop()) * frandom); //根据随机值改变 矩形高度
                }

                // The next tick is queued only while running, so after stop the chain ends with
                // the current tick.
                if (running)
                {
                    animHandler.sendEmptyMessageDelayed(0, 200); //200ms间隔
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Redraws after every tick, including the last one after stop.
            invalidate();
        }

    };

    private boolean running = false;

    public void start() {
        if (!running) //否 执行 animhandler
        {
            if (animHandler != null) {
                // Drops a tick still queued from before a stop, so only one chain runs.
                animHandler.removeMessages(0);
                animHandler.sendEmptyMessage(0); // send 让handler 处理
            }
            running = true; //标志改变running
        }
    }

    public void stop() {
        running = false; //震断run 死循环
        // Sends one more tick, which sets new random heights and redraws once without queuing
        // another.
        animHandler.sendEmptyMessage(0);
    }

    /**
     * After this, onDraw and stop dereference the nulled fields, so neither may run again on this
     * view.
     */
    public void destroy(){
        if(animHandler != null){
            animHandler.removeMessages(0);
            animHandler = null;
        }
        if(bars != null){
            bars.clear();
            bars = null;
        }
        paint = null;
    }

}
