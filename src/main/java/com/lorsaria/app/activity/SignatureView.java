package com.lorsaria.app.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.lorsaria.common.utils.DensityUtil;

/**
 * Finished strokes are baked into an off-screen bitmap, while the stroke in progress is kept in
 * path and drawn over it.
 */
class SignatureView extends View {

    final ElectronicSignaturesActivity activity;

    private Paint       paint;
    private Canvas      canvas;
    private Path        path;
    private Bitmap      bitmap;
    private float       lastX;
    private float       lastY;

    public SignatureView(ElectronicSignaturesActivity activity, Context context) {
        super(context);

        this.activity = activity;

        // initPaint reads activity.windowParams, so the pad size must be set before this view is
        // built.
        initPaint(); // 初始化画笔
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        // 构建画笔
        paint = new Paint();
        // 去除锯齿
        paint.setAntiAlias(true);
        // 设置签名笔的宽度
        int mPaintWidth = DensityUtil.dpToPx(activity, 5.0F);
        // Width is 5 dp converted to pixels, so strokes look equally thick at any screen density.
        paint.setStrokeWidth(mPaintWidth);
        paint.setStyle(Paint.Style.STROKE);
        // 设置画笔颜色
        paint.setColor(Color.BLACK);
        // 实例化路径
        path = new Path();
        // 创建一张空的 Bitmap 对象
        bitmap = Bitmap.createBitmap(activity.windowParams.width, activity.windowParams.height,
                Bitmap.Config.ARGB_8888);
        // 创建一个画布并传入 bitmap 实例(这样在画布上绘制内容，就会直接绘制到 bitmap 上)
        canvas = new Canvas(bitmap);
        // 设置画布的背景色(android 的默认背景颜色为透明色)
        canvas.drawColor(Color.WHITE);
    }

    /**
     * 返回 Bitmap 图
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * 清除画板
     */
    public void clear() {
        if (canvas != null) {
            paint.setColor(Color.WHITE); // 设置 paint 颜色为背景色
            canvas.drawPaint(paint); // 使用背景色清除原来画的内容
            paint.setColor(Color.BLACK); // 重新设置画笔颜色为黑色
            // 设置画布的背景色(android 的默认背景颜色为透明色)
            canvas.drawColor(Color.WHITE);
            // Any bitmap previously returned by getBitmap is recycled here and must not be used
            // again.
            bitmap.recycle(); // 回收原来的 bitmap 对象
            // 创建一张空的 Bitmap 对象
            bitmap = Bitmap.createBitmap(activity.windowParams.width, activity.windowParams.height,
                    Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap); // 创建一个画布并传入 bitmap 实例
            canvas.drawColor(Color.WHITE);
            invalidate();
        }
    }

    /**
     * 内容绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the bitmap first and the live path on top, so the unfinished stroke shows before
        // the finger lifts.
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawPath(path, paint);
    }

    /**
     * 大小改变
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bitmap only grows and keeps its drawing at the top left, e.g. 600x300 followed by
        // 500x400 gives 600x400.
        int bitMapWidth = 0;
        int bitMapHeight = 0;
        if (bitmap != null) {
            bitMapWidth = bitmap.getWidth();
        }
        if (bitmap != null) {
            bitMapHeight = bitmap.getHeight();
        }
        // 之前宽度小于现在宽度,或者之前高度小于现在的高度
        if (bitMapWidth < w || bitMapHeight < h) {
            // 放大画布并保留已绘制的内容
            int newWidth = Math.max(bitMapWidth, w);
            int newHeihgt = Math.max(bitMapHeight, h);
            Bitmap bitmapTemp = Bitmap.createBitmap(newWidth, newHeihgt,
                    Bitmap.Config.ARGB_8888);
            Canvas canvasTemp = new Canvas();
            canvasTemp.setBitmap(bitmapTemp);
            if (bitmap != null) {
                canvasTemp.drawBitmap(bitmap, 0, 0, null);
            }
            bitmap = bitmapTemp;
            canvas = canvasTemp;
        }
    }

    /**
     * 触摸事件处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(); // 获取触摸点 X 坐标
        float y = event.getY(); // 获取触摸点 Y 坐标
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 手指按下
                // 移动到指定 X/Y 坐标第位置
                lastX = x;
                lastY = y;
                path.moveTo(lastX, lastY); // 设置 Path 的起点
                break;
            case MotionEvent.ACTION_MOVE: // 手指移动
                /* 绘制移动轨迹 */
                // 画线至指定 X/Y 坐标(此处使用贝塞尔曲线，让曲线更圆润)
                path.quadTo(lastX, lastY, x, y);
                // 更新最后一次 X/Y 坐标的位置
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP: // 手指抬起
                /* 手指抬起时把路径绘制到 bitmap 上 */
                canvas.drawPath(path, paint); // 绘制路径
                path.reset(); // 重置，否则之前的轨迹路线会一直存在
                break;
        }
        // Every touch, even a tap with no movement, marks the pad as signed.
        activity.finished = true;
        invalidate(); // 更新视图
        // Returning true keeps the view receiving the MOVE and UP events of the gesture.
        return true;
    }

}
