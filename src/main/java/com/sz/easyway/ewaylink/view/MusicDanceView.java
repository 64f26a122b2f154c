/*
 * Draws a column-bar view: bricks rise from a baseline at two thirds of the height, to a random
 * fraction of the current volume, with fading reflections 30 px below. While the switch is on, a
 * Handler invalidates the view every 200 ms, so each frame shows new random heights. When the
 * switch is off or the volume is not positive, each column shows a single flat brick. Column and
 * brick sizes come from onMeasure. The last nonzero size is stored in static fields shared by all
 * instances and reused when a measure reports zero.
 */
package com.sz.easyway.ewaylink.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.sz.easyway.util.log.AppLog;

/**
 * 音谱图
 *
 */
public class MusicDanceView extends View {

    int width;
    int height;
    /**
     * 频谱Vue宽度。
     */
    public static int cachedWidth;
    public static int cachedHeight;
    int barGap;
    int barWidth;
    /**
     * Only indices 0 to barCount - 2 are drawn, so at most 39 columns, matching the length of
     * barHeights.
     */
    private int barCount = 40;

    /**
     * Divides volume in drawBar, so volume equal to volumeScale lets a column reach its full
     * height; setMaxVolume sets it to a quarter of the maximum.
     */
    private int volumeScale = 10;

    public boolean spectrumSwitch = false;// 开关状态
    public double volume = 0.0;

    Paint fillPaint;// 画笔
    Paint alphaPaint;// 阴影画笔
    Canvas canvas;// 画布

    int[] barHeights = new int[barCount - 1];// 高度

    /**
     * Ten shades from dark to light, chosen by how far up its column a brick sits.
     */
    String[] barColors = {"#670721", "#7c283e", "#8a4356", "#975f6e",
            "#a17984", "#ab9299", "#b4a6aa", "#bdbabb", "#c5c4c4", "#c5c4c4"};


    /**
     * Each message 0 invalidates and queues the next one after 200 ms; the loop runs until
     * removeMessages(0) is called.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            postInvalidate();
            sendEmptyMessageDelayed(0, 200);
        }

        ;
    };

    public MusicDanceView(Context context) {
        super(context);
    }

    public MusicDanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void drawBar(int index) {
        int x = index * (barWidth + barGap);
        // 长度百分比值，增加一点随机因子使其跳动有神经质一点
        double percent = Math.random() * (volume / volumeScale);
        // Example: height 600 and width 800 give barWidth 20, barGap 2, yHeight 400, brickHeight 5
        // and brickPadding 10.
        int yHeight = height * 2 / 3;// 最高到2/3
        int brickHeight = barWidth / 4;
        // At least 1 px, so that bars under 2 px wide (views under 80 px) still divide by a step.
        int brickPadding = Math.max(1, barWidth / 2);
        // Continuing the example: 1200 / 15 = 80, then 80 / 3 = 26 bricks at most per column.
        int brickMaxHeight = (height * 2 / (brickHeight + brickPadding)) / 3;// 每一列的最大高度
        // percent × 400 / 15, truncated; a percent of 1.0 gives 26 bricks, the same as
        // brickMaxHeight.
        int nowHeight = (int) (percent * (height * 2) / 3.0) / (brickPadding + brickHeight);
        if (!(volume <= 0) && spectrumSwitch) {
            // 由下至上画竖条
            for (int i = 0; i < nowHeight; i++) {// 上升
                // i*1.0f/竖条最大值
                float b = i * 1.0f / brickMaxHeight;

                if (b < 0.1) {
                    fillPaint.setColor(Color.parseColor(barColors[0]));
                    alphaPaint.setColor(Color.parseColor(barColors[0]));
                } else if (b < 0.2) {
                    fillPaint.setColor(Color.parseColor(barColors[1]));
                    alphaPaint.setColor(Color.parseColor(barColors[1]));
                } else if (b < 0.3) {
                    fillPaint.setColor(Color.parseColor(barColors[2]));
                    alphaPaint.setColor(Color.parseColor(barColors[2]));
                } else if (b < 0.4) {
                    fillPaint.setColor(Color.parseColor(barColors[3]));
                    alphaPaint.setColor(Color.parseColor(barColors[3]));
                } else if (b < 0.5) {
                    fillPaint.setColor(Color.parseColor(barColors[4]));
                    alphaPaint.setColor(Color.parseColor(barColors[4]));
                } else if (b < 0.6) {
                    fillPaint.setColor(Color.parseColor(barColors[5]));
                    alphaPaint.setColor(Color.parseColor(barColors[5]));
                } else if (b < 0.7) {
                    fillPaint.setColor(Color.parseColor(barColors[6]));
                    alphaPaint.setColor(Color.parseColor(barColors[6]));
                } else if (b < 0.8) {
                    fillPaint.setColor(Color.parseColor(barColors[7]));
                    alphaPaint.setColor(Color.parseColor(barColors[7]));
                } else if (b < 0.9) {
                    fillPaint.setColor(Color.parseColor(barColors[8]));
                    alphaPaint.setColor(Color.parseColor(barColors[8]));
                } else {
                    fillPaint.setColor(Color.parseColor(barColors[9]));
                    alphaPaint.setColor(Color.parseColor(barColors[9]));
                }
                // The visible brick is brickPadding tall and steps up by brickPadding +
                // brickHeight, so brickHeight is the gap between bricks (10 px and 5 px in the
                // example).
                canvas.drawRect(x, yHeight - (i * (brickPadding + brickHeight))
                        - brickPadding, x + barWidth, yHeight
                        - (i * (brickPadding + brickHeight)), fillPaint);

                //绘制倒影
                int down_y = (brickHeight + brickPadding) * i
                        - brickPadding + yHeight + 30;
                // In the example, 200 / 15 - 2 = 11, so the reflection alpha drops from 150 by 11
                // for each brick further from the baseline.
                int alphaStep = (height / 3 / (brickHeight + brickPadding)) - 2;
                alphaPaint.setAlpha(150 - i * alphaStep);//设置透明度
                canvas.drawRect(x,
                        down_y,
                        x + barWidth,
                        (brickPadding + brickHeight) * i + yHeight + 30,
                        alphaPaint);
            }

            // 记录峰值高度
            if (nowHeight >= barHeights[index]) {
                barHeights[index] = nowHeight;
            } else {
                --barHeights[index];
            }

        } else {
            // Idle look: one brick at the baseline per column, plus its reflection at alpha 140.
            fillPaint.setColor(Color.parseColor(barColors[0]));
            canvas.drawRect(x, yHeight - brickPadding, x + barWidth, yHeight, fillPaint);

            alphaPaint.setColor(Color.parseColor(barColors[0]));
            alphaPaint.setAlpha(140);
            canvas.drawRect(x, yHeight - brickPadding + 30, x + barWidth, yHeight + 30, alphaPaint);
        }
    }

    private void drawBars() {
        for (int i = 0; i <= barCount - 2; i++) {
            // Only columns that end inside the width are drawn; with width 800 each step is 22 px,
            // giving 36 columns.
            if ((i + 1) * (barGap + barWidth) <= width) {
                drawBar(i);
            }
        }
    }

    /**
     * 停止刷新
     */
    private void stopRefresh() {
        refreshHandler.removeMessages(0);
    }

    /**
     * 启动刷新
     */
    public void startRefresh() {
        // Removes any queued message first, so repeated calls never run two loops at once.
        refreshHandler.removeMessages(0);
        refreshHandler.sendEmptyMessage(0);
    }

    /**
     * 获取闭合开关
     *
     * @return
     */
    public boolean getSpectrumSwitch() {
        return spectrumSwitch;
    }

    /**
     * 获取当前的音量
     *
     * @return
     */
    public double getVolume() {
        return volume;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paints are made again on each draw, and the canvas is kept only for the drawBar calls
        // made during this onDraw.
        fillPaint = new Paint();
        alphaPaint = new Paint();
        this.canvas = canvas;
        fillPaint.setColor(Color.BLUE);
        alphaPaint.setColor(Color.BLUE);
        drawBars();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero measure in both directions falls back to the static cache; any other measure
        // overwrites it.
        if (height == 0 && width == 0) {
            width = cachedWidth;
            height = cachedHeight;
        } else {
            cachedWidth = width;
            cachedHeight = height;
        }

        // Integer division: width 800 gives barWidth 20 and barGap 2; below 400 px the gap becomes
        // 0.
        barGap = width / barCount / 10;
        barWidth = width / barCount;
    }

    /**
     * 设置最大音量
     */
    public void setMaxVolume(int maxVolume) {
        this.volumeScale = maxVolume / 4;
    }

    /**
     * 设置闭合
     *
     * @param b
     */
    public void setSpectrumSwitch(final boolean b) {
        AppLog.debug("====setSpectrumSwitch==" + b);
        // Only a real change starts or stops the refresh loop.
        if (spectrumSwitch != b) {
            spectrumSwitch = b;
            if (b) {
                startRefresh();
            } else {
                stopRefresh();
            }
        }
    }

    /**
     * 设置音量
     *
     * @param level
     */
    public void setVolume(double level) {
        // Levels are quartered, and a small positive result is raised to 1.0 (level 2 gives 0.5,
        // which becomes 1.0); zero and negative values stay as they are.
        this.volume = level / 4;
        if (volume < 1.0 && volume > 0) {
            this.volume = 1.0;
        }
        // With the switch off, every volume update redraws once; the refresh loop runs only while
        // the switch is on.
        if (!spectrumSwitch) {
            postInvalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the refresh loop so a detached view is not invalidated again.
        stopRefresh();
    }
}
