/*
 * Shows a picture at its own aspect ratio and records finger strokes over it. Each point is stored
 * in fractions of the view, so the same strokes can be drawn at any size. onDraw and render share
 * draw(): the screen and the saved bitmap show the same marks, and render scales them to the
 * picture's own size. The brush and thick fields are set from outside and are copied into every
 * new point, and setImage should come before layout so that onMeasure can use the ratio.
 */
package ru.dordavex.scratch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo being marked: draws the picture and over it the strokes (tacks) made with the chosen
 * brush. A stroke is a list of points {x, y (fractions of the picture), col, row (the piece of a
 * colPiece x rowPiece grid), brush, thick}; clickedX/clickedY hold where each stroke began.
 */
public class ScratchInputView extends View {
    /**
     * The grid's columns are fixed, while its rows follow the picture's shape, so the cells stay
     * close to square.
     */
    static final int COLS = 20;
    static final int MAX_SIDE = 1600;

    Drawable image;
    float ratio = 1; // height / width of the picture
    int imageW, imageH;
    /**
     * A brush name as used in the toggles' tags; any name other than broken or dent draws in the
     * scratch colour.
     */
    String brush = "scratch";
    boolean thick;
    /**
     * One inner list per stroke. clickedX and clickedY grow by one entry on each touch down, as
     * tacks does, so the three lists stay the same length when they start that way.
     */
    final List<List<JsonObject>> tacks = new ArrayList<>();
    final List<Float> clickedX = new ArrayList<>(), clickedY = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScratchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** The picture (a copy, so the bounds of the caller's drawable stay); width/height when it has no size of its own. */
    void setImage(Drawable image, int width, int height) {
        this.image = image == null || image.getConstantState() == null ? image : image.getConstantState().newDrawable(getResources()).mutate();
        // The size is read from the caller's drawable; a zero or negative intrinsic size, such as
        // a ColorDrawable's -1, falls back to width and height.
        imageW = image != null && image.getIntrinsicWidth() > 0 ? image.getIntrinsicWidth() : width;
        imageH = image != null && image.getIntrinsicHeight() > 0 ? image.getIntrinsicHeight() : height;
        // Example: 800x600 gives a ratio of 0.75; with no usable size the picture is treated as
        // square.
        ratio = imageW > 0 && imageH > 0 ? (float) imageH / imageW : 1;
        requestLayout();
    }

    int colPiece() {
        return COLS;
    }

    int rowPiece() {
        // Example: a ratio of 0.75 gives round(15.0) = 15 rows; a very wide picture still gets at
        // least one row.
        return Math.max(1, Math.round(COLS * ratio));
    }

    static int color(String brush) {
        // broken and dent each have their own colour; every other value, null included, gets the
        // third one.
        return "broken".equals(brush) ? 0xFFE53935 : "dent".equals(brush) ? 0xFFFB8C00 : 0xFF1E88E5;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view fills the given width and takes its height from the ratio; if the height is
        // capped and would be exceeded, it fits to that height and narrows the width. Example:
        // width 1000, ratio 0.75, at most 600 high: 750 is too tall, so the view is 800 x 600.
        int w = MeasureSpec.getSize(widthMeasureSpec), h = Math.round(w * ratio);
        int maxH = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && h > maxH) {
            h = maxH;
            w = Math.round(h / ratio);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Before layout there is no size to turn the touch into fractions.
        if (getWidth() == 0 || getHeight() == 0) return false;
        // Clamping to 0..1 keeps a finger dragged past the edge on the picture's border.
        float x = Math.max(0, Math.min(1, e.getX() / getWidth())), y = Math.max(0, Math.min(1, e.getY() / getHeight()));
        switch (e.getActionMasked()) {
            // Touch down starts a new stroke and records where it began.
            case MotionEvent.ACTION_DOWN:
                tacks.add(new ArrayList<JsonObject>());
                clickedX.add(x);
                clickedY.add(y);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                break;
            // Other actions, such as cancel or a second finger, are consumed but add no point.
            default:
                return true;
        }
        // Down, each move and up each add one point to the newest stroke.
        JsonObject p = new JsonObject();
        p.addProperty("x", x);
        p.addProperty("y", y);
        // min() keeps x = 1 in the last column, because 1 x 20 = 20 would be one past it; x = 0.5
        // gives column 10.
        p.addProperty("col", Math.min(colPiece() - 1, (int) (x * colPiece())));
        p.addProperty("row", Math.min(rowPiece() - 1, (int) (y * rowPiece())));
        p.addProperty("brush", brush);
        p.addProperty("thick", thick);
        tacks.get(tacks.size() - 1).add(p);
        invalidate();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The screen uses the view's size; render() passes the bitmap's size instead.
        draw(canvas, getWidth(), getHeight());
    }

    void draw(Canvas canvas, int w, int h) {
        if (image != null) {
            // The image is stretched over the whole area; onMeasure keeps the picture's ratio, so
            // on screen it is not distorted.
            image.setBounds(0, 0, w, h);
            image.draw(canvas);
        }
        for (List<JsonObject> tack : tacks) {
            if (tack.isEmpty()) continue;
            JsonObject first = tack.get(0);
            // Colour and width are taken from a stroke's first point, so the whole stroke looks
            // the same.
            paint.setColor(color(first.get("brush").getAsString()));
            // Width scales with the drawing width: on 1000 px a thick stroke is 35 px and a thin
            // one 12 px, so the saved picture keeps the same proportions.
            paint.setStrokeWidth(w * (first.get("thick").getAsBoolean() ? 0.035f : 0.012f));
            Path path = new Path();
            path.moveTo(first.get("x").getAsFloat() * w, first.get("y").getAsFloat() * h);
            for (JsonObject p : tack) path.lineTo(p.get("x").getAsFloat() * w, p.get("y").getAsFloat() * h);
            if (tack.size() == 1) path.lineTo(first.get("x").getAsFloat() * w + 0.5f, first.get("y").getAsFloat() * h); // a tap: a dot
            canvas.drawPath(path, paint);
        }
    }

    /** The marked picture at the picture's size (at most MAX_SIDE px a side). */
    Bitmap render() {
        // The picture's own size comes first and the view's size is the fallback; neither goes
        // below 1 px.
        int w = imageW > 0 ? imageW : Math.max(1, getWidth()), h = imageH > 0 ? imageH : Math.max(1, getHeight());
        // The bitmap is only ever scaled down: 4000x3000 gives a scale of 0.4 and 1600x1200, while
        // 800x600 stays as it is.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(w, h));
        w = Math.max(1, Math.round(w * scale));
        h = Math.max(1, Math.round(h * scale));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White goes under the picture because JPEG keeps no transparency.
        canvas.drawColor(Color.WHITE);
        draw(canvas, w, h);
        return bitmap;
    }
}
