/*
 * A signature-style drawing surface: each touch gesture builds a smoothed Path, and lifting the
 * finger paints that stroke onto an off-screen bitmap the size of the view. onDraw shows the
 * stored bitmap with the unfinished stroke on top of it. While strokes are made, a bounding box of
 * touched points, padded by the stroke width and clamped to the canvas, is kept so getResizeBitmap
 * can crop the picture to the signed area. The bitmap and its canvas only exist once onSizeChanged
 * has run, so touch handling, updateBounds and getBitmap depend on a size having been set; clear
 * wipes the bitmap and resets the box.
 */
package cn.org.bjca.sdk.core.v3.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class DrawView  extends View {

    private Bitmap bitmap;
    private Canvas canvas;
    private final Paint paint = new Paint();
    private final Path path = new Path();
    private int strokeWidth = 6;
    private int paintColor = Color.BLACK;
    /**
     * Set to true only on ACTION_UP and reset by onSizeChanged and clear, so getBitmap returns
     * null until at least one stroke has been committed.
     */
    private boolean hasDrawn = false;//记录是否由绘画

    /**
     * Last accepted point of the current stroke; continueStroke moves it forward only when the
     * finger has moved at least 3 pixels on one axis.
     */
    private float lastX;
    private float lastY;

    /**
     * Optional; when set, it gets OnTouch(true) for every touch event and also OnTouch(false) for
     * each move.
     */
    private Touch touchListener;

    public DrawView(Context context) {
        super(context);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Round caps make the single drawPoint on finger-up show as a dot as wide as the stroke,
        // so a tap with no movement still leaves a mark.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(paintColor);
        paint.setStrokeWidth(strokeWidth);
    }

    private void startStroke(MotionEvent event) {
        // Drops any uncommitted stroke; earlier strokes are safe because ACTION_UP already painted
        // them into the bitmap.
        path.reset();
        final float x = event.getX();
        final float y = event.getY();
        this.lastX = x;
        this.lastY = y;
        path.moveTo(x, y);
    }

    private void continueStroke(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        final float lastX = this.lastX;
        final float lastY = this.lastY;
        final float dx = Math.abs(x - lastX);
        final float dy = Math.abs(y - lastY);
        // Filters jitter: from (10,10), a move to (11,12) gives dx=1, dy=2 and is ignored, while a
        // move to (14,10) gives dx=4 and is accepted.
        if (dx >= 3 || dy >= 3) {
            // The last point is the control point and the midpoint is the curve's end, which
            // smooths corners: last (10,10), new (20,14) gives control (10,10) and end (15,12).
            float cx = (x + lastX) / 2.0F;
            float cy = (y + lastY) / 2.0F;
            path.quadTo(lastX, lastY, cx, cy);
            this.lastX = x;
            this.lastY = y;
        }
        // Uses the stored last point, so when a move is filtered out the bounds are updated with
        // the previous point again.
        updateBounds(this.lastX, this.lastY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 创建跟view一样大小的图片
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        // 创建一个画板
        canvas = new Canvas(bitmap);
        hasDrawn = false;
        minX = minY = maxX = maxY = -1;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Called before the switch, so the listener hears about every action, including ones the
        // switch ignores.
        if (touchListener != null)touchListener.OnTouch(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchListener != null)touchListener.OnTouch(false);
                continueStroke(event);
                break;
            case MotionEvent.ACTION_UP:
                hasDrawn = true;
                // Commits the stroke to the bitmap, then resets the path so onDraw does not paint
                // it a second time on top.
                canvas.drawPath(path, paint);
                path.reset();
                // Marks the lift point so a tap that never moved still leaves a visible dot.
                canvas.drawPoint(event.getX(), event.getY(), paint);
                updateBounds(event.getX(), event.getY());
                break;
            default:
                break;
        }
        // Redraws after each event so the live stroke follows the finger.
        invalidate();
        // Returning true claims the gesture, which is what makes the later MOVE and UP events
        // reach this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is drawn first and the live path over it; committed and live strokes share
        // one paint.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.drawPath(path, paint);
    }

    /**
     * Bounding box of the drawing in view pixels; -1 means unset, since any stored value is
     * clamped to at least 0.
     */
    float minX = -1;
    float minY = -1;
    float maxX = -1;
    float maxY = -1;

    /**
     * 更新了图片的宽、高
     */
    public void updateBounds(float x, float y) {
        // draw picture width
        int width = this.canvas.getWidth();
        // draw picture height
        int height = this.canvas.getHeight();

        // x,y 是否在画布的范围内
        if (x >= 0 && x <= width) {
            // 记录最小 x
            if (x - strokeWidth < minX || minX == -1) {
                // Padded by the stroke width so the crop keeps the whole line width; x=4 with
                // width 6 gives -2, which is clamped to 0. A coordinate outside the canvas is
                // skipped for that axis only.
                minX = x - strokeWidth;
                if (minX < 0) {
                    minX = 0;
                }
            }
            // 记录最大 x
            if (x + strokeWidth > maxX || maxX == -1) {
                // With a 500-pixel canvas and stroke 6, x=498 gives 504, which is clamped to 500.
                maxX = x + strokeWidth;
                if (maxX > width) {
                    maxX = width;
                }
            }
        }


        // x,y 是否在画布的范围内
        if (y >= 0 && y <= height) {
            // 记录最小 y
            if (y - strokeWidth < minY || minY == -1) {
                // Same rule as the x axis, clamped to the canvas height; this reads this.canvas,
                // so it must not run before onSizeChanged.
                minY = y - strokeWidth;
                if (minY < 0) {
                    minY = 0;
                }
            }
            // 记录最大 Y
            if (y + strokeWidth > maxY || maxY == -1) {
                maxY = y + strokeWidth;
                if (maxY > height) {
                    maxY = height;
                }
            }
        }
    }

    public void setPaintColor(int paintColor) {
        // Takes effect for the live stroke and for later ones; strokes already in the bitmap keep
        // their color.
        this.paintColor = paintColor;
        paint.setColor(paintColor);
    }

    public void setPaintWidth(int strokeWidth) {
        // Also changes the padding updateBounds adds for later points; bounds already recorded are
        // not recomputed.
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }

    public void setCanvasColor(int canvasColor) {
    }

    public void setBackgroundImage(int resId) {
        // Sets the View's own background, which shows through the transparent parts of the bitmap
        // drawn in onDraw.
        super.setBackgroundResource(resId);
    }


    public void clear() {
        // Does nothing before onSizeChanged has created the canvas.
        if (canvas != null) {
            hasDrawn = false;
            minX = minY = maxX = maxY = -1;
            // Puts the stored color and width back on the shared paint.
            paint.setColor(paintColor);
            paint.setStrokeWidth(strokeWidth);
            // 绘制背景颜色，Porterduff.Mode.CLEAR 模式，会把目标画布全部擦除正常之后会返回一个全透明的颜色
            canvas.drawColor(Color.parseColor("#00000000"), PorterDuff.Mode.CLEAR); //这里#00000000的00是设置透明度的

            // The CLEAR mode above makes every bitmap pixel transparent; redrawing shows the empty
            // surface at once.
            invalidate();// 刷新
        }
    }

    public Bitmap getBitmap() {
        // Null until a stroke has been committed with ACTION_UP.
        if (!hasDrawn) return null;
        this.setDrawingCacheEnabled(true);
        this.buildDrawingCache();

        this.setDrawingCacheEnabled(false); // clear drawing cache
        this.destroyDrawingCache();

        // Returns the view's own bitmap field, so later strokes or clear change the returned
        // object too.
        return bitmap;
    }

    public Bitmap getResizeBitmap() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) return null;
        Log.e("TAG", String.format("minX= %s\tminY= %s\tmaxX= %s\tmaxY= %s\t", minX, minY, maxX, maxY));
        // Crops to the tracked box after truncating each bound: minX 94.5, maxX 206 gives x=94 and
        // width 206-94=112.
        return Bitmap.createBitmap(bitmap, (int) minX, (int) minY, (int) maxX - (int) minX, (int) maxY - (int) minY);
    }

    /**
     * Callback for touch activity: isStart is true for every event and false for moves.
     */
    public interface Touch {
        void OnTouch(boolean isStart);
    }

}
