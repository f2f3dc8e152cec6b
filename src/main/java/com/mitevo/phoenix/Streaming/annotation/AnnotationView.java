/*
 * Draws freehand annotations over a background image using two bitmaps of view size: one for the
 * scaled image and one for committed strokes, composed in onDraw with the live path on top. A down
 * starts a path, moves extend it, and an up draws it into the stroke bitmap and pushes a copy onto
 * the undo stack, so setBackgroundImage can replay every stroke onto fresh buffers. Paint and
 * rubber share one Paint, refreshed from the manager at each down. The rubber uses CLEAR, which
 * removes stroke pixels and leaves the background alone. setAnnotationManager and reset must run
 * before any touch or configure call.
 */
package com.mitevo.phoenix.Streaming.annotation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitevo.phoenix.utils.ViewUtils;

import logging.Logger;

import java.util.LinkedList;

public class AnnotationView extends View {

    /**
     * Set when the first move of a stroke requested a snapshot while annotation was disabled; the
     * next move after enabling restarts the path at that point instead of joining it to the down
     * position.
     */
    private boolean moveToPending = false;

    /**
     * The last image passed to prepareBuffers; clearAnnotations draws it into the background
     * again.
     */
    private Bitmap sourceBitmap = null;

    // Private Class attributes
    private int paintColor;
    private float paintThickness;
    private float rubberThickness;
    private int paintOpacity;
    private Path path;
    private Paint bitmapPaint;
    private Paint paint;
    private Canvas strokeCanvas;
    private Bitmap strokeBitmap;
    private Bitmap backgroundBitmap;
    /**
     * Holds StrokeRecords newest first, because push inserts at the head.
     */
    private LinkedList undoStack;
    private LinkedList redoStack;
    private AnnotationManager annotationManager;
    private int viewWidth;
    private int viewHeight;
    /**
     * Time of the first tap of a possible double tap; 0 means no double tap is pending.
     */
    private long doubleTapStart;
    /**
     * Time a double tap completed; moves are ignored for 300 ms after it, and 0 means no block.
     */
    private long lastTapTime;
    private TouchMode touchMode = TouchMode.MODE_PAINT;
    private int tapCount = 0;
    /**
     * Position of the previous tap, used for the 50 px distance check.
     */
    private float[] lastTouch = new float[]{0, 0};
    /**
     * Action of the previous handled event; a move made while a double tap is pending is stored as
     * ACTION_DOWN, so a later move can still count as a stroke's first move.
     */
    private int lastAction;

    public void setAnnotationManager(AnnotationManager annotationManager) {
        this.annotationManager = annotationManager;
    }

    // Aspect ratio
    private float aspectWidth = 16;

    /**
     * requestLayout makes onMeasure recompute the size, and onSizeChanged then resizes the
     * buffers.
     */
    public void setAspectRatio(float aspectWidth, float aspectHeight) {
        this.aspectWidth = aspectWidth;
        this.aspectHeight = aspectHeight;
        requestLayout();
    }

    private float aspectHeight = 9;

    public AnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Clears expired double taps.
    private void expireDoubleTap() {
        // After 500 ms the first tap can no longer pair with a second one.
        if (isDoubleTapPending()) {
            if (System.currentTimeMillis() - doubleTapStart > 500) {
                Logger.info("Waiting for double tap finished…");
                resetTapState();
            }
        }
    }

    // Handles a single touch gesture and stores it.
    private void handleTap(float[] touch) {
        // Example: a first tap sets doubleTapStart and tapCount to 1. A second tap within 500 ms
        // and 50 px takes the else branch: it records lastTapTime, calls onBeginAnnotation and
        // resets. A second tap that lands farther away raises tapCount to 2, which wraps to 0, so
        // the next tap starts a new pair. In both cases finally updates lastTouch.
        try {
            // Check if tap already pending and new tap close.
            if (tapCount == 0)
                doubleTapStart = System.currentTimeMillis();
            if (tapCount != 1 || !isDoubleTapPending() || !isNearLastTouch(touch)) {
                // New tap received. Update counter.
                tapCount++;
                if (tapCount > 1)
                    tapCount = 0;
            } else {
                lastTapTime = System.currentTimeMillis();
                annotationManager.onBeginAnnotation();
                resetTapState();
            }
        } finally {
            // Store touch for later checks.
            lastTouch = touch;
        }
    }

    // Reset Double tap detection.
    private void resetTapState() {
        doubleTapStart = 0;
        tapCount = 0;
    }

    /**
     * Returns the given bitmap erased to transparent if it already has the view size. Otherwise
     * the old bitmap is recycled and a new ARGB_8888 one is created, so callers must replace their
     * reference with the result.
     */
    private Bitmap reuseOrCreateBitmap(final Bitmap bitmap, final int viewWidth, final int viewHeight) {
        Bitmap ret = null;
        if (bitmap != null) {
            if ((bitmap.getWidth() == viewWidth) && (bitmap.getHeight() == viewHeight)) {
                Logger.info("Reusing bitmap…");
                ret = bitmap;
                ret.eraseColor(Color.TRANSPARENT);
            } else {
                bitmap.recycle();
            }
        }
        if (ret == null) {
            ret = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
        }
        return ret;
    }

    // Prepare bitmap buffers and canvases.
    private void prepareBuffers(Bitmap bitmapToLoad) {
        // Does nothing until the view has a nonzero size. The stroke canvas is rebuilt each time
        // because the stroke bitmap may be new. A given image is stretched to fill the whole view,
        // ignoring its own aspect ratio; with null, the background stays transparent.
        if ((viewWidth > 0) && (viewHeight > 0)) {
            strokeBitmap = reuseOrCreateBitmap(strokeBitmap, viewWidth, viewHeight);
            backgroundBitmap = reuseOrCreateBitmap(backgroundBitmap, viewWidth, viewHeight);
            strokeCanvas = new Canvas(strokeBitmap);
            if (bitmapToLoad != null) {
                final Canvas backgroundCanvas = new Canvas(backgroundBitmap);
                sourceBitmap = bitmapToLoad;
                backgroundCanvas.drawBitmap(sourceBitmap,
                        new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()),
                        new Rect(0, 0, viewWidth, viewHeight), null);
            }
        }
    }

    // Creates bitmap paint.
    private void ensureBitmapPaint() {
        if (bitmapPaint == null) {
            bitmapPaint = new Paint();
        }
    }

    // Reset annotation stack.
    private void resetStacks() {
        undoStack = new LinkedList();
        redoStack = new LinkedList();
    }

    // Creates stroke paint.
    private void ensurePaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(paintColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(paintThickness);
            paint.setAlpha(paintOpacity);
        }
    }

    // Reset path.
    private void resetPath() {
        if (path == null) {
            path = new Path();
        }
        path.reset();
    }

    // Is true if annotation may be continued.
    private boolean isPaintAllowed() {
        // Blocks moves for 300 ms after a double tap so the second tap's drag does not draw; the
        // first check after that window clears lastTapTime.
        boolean paintAllowed = true;
        if (lastTapTime != 0) {
            if (System.currentTimeMillis() - lastTapTime < 300) {
                paintAllowed = false;
            }else{
                lastTapTime = 0;
            }
        }
        return paintAllowed;
    }

    // Replays stack from the beginning.
    private void replayStrokes(Bitmap sourceBitmap) {
        // Iterates from the tail because push puts the newest record at the head, so strokes are
        // redrawn oldest first and later rubber strokes erase earlier paint in their original
        // order.
        prepareBuffers(sourceBitmap);
        for (int i = undoStack.size() - 1; i >= 0; i--) {
            StrokeRecord record = (StrokeRecord) undoStack.get(i);
            strokeCanvas.drawPath(record.getPath(), record.getPaint());
        }
        invalidate();
    }

    // Handles Touch Events and provides rubber functionality.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until the manager reports changes, each event only counts as a tap and returns false, so
        // the view does not claim the gesture and nothing is drawn.
        expireDoubleTap();
        if (!annotationManager.hasChanges()) {
            float[] touch = new float[]{event.getX(), event.getY()};
            handleTap(touch);
            applyTouchMode(touchMode);
            path.moveTo(event.getX(), event.getY());
            return false;
        }
        int actionCode = event.getAction();
        int handledAction = actionCode;
        final float[] touch;
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                touch = new float[]{event.getX(), event.getY()};
                handleTap(touch);
                // Tool settings are read again at every down, so color or seek bar changes apply
                // from the next stroke on.
                applyTouchMode(touchMode);
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPaintAllowed()) {
                    touch = new float[]{event.getX(), event.getY()};
                    // Moving more than 50 px from the tap cancels a pending double tap, so the
                    // move can draw.
                    if (isDoubleTapPending() && !isNearLastTouch(touch)) {
                        resetTapState();
                    }
                    if (!isDoubleTapPending()) {
                        // The first move after a down, in paint mode with annotation still
                        // disabled, only asks the manager for a snapshot.
                        if (!annotationManager.isAnnotationEnabled() && touchMode != TouchMode.MODE_RUBBER && lastAction == MotionEvent.ACTION_DOWN) {
                            annotationManager.onStrokeStarted();
                            moveToPending = true;
                        } else if (annotationManager.isAnnotationEnabled()) {
                            if(moveToPending){
                                path.moveTo(event.getX(), event.getY());
                                moveToPending = false;
                            }
                            annotationManager.setTrashEnabled(true);
                            path.lineTo(event.getX(), event.getY());
                            // Rubber strokes go into the stroke bitmap while moving, because
                            // onDraw never draws a live rubber path; paint strokes reach the
                            // bitmap only on up.
                            if (touchMode == TouchMode.MODE_RUBBER) {
                                strokeCanvas.drawPath(path, paint);
                            }
                        }
                    } else {
                        applyTouchMode(touchMode);
                        path.moveTo(event.getX(), event.getY());
                        // While a double tap is pending the gesture stays in its initial state.
                        handledAction = MotionEvent.ACTION_DOWN;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The path is drawn into the bitmap before commitStroke, which copies the path and
                // then resets it.
                strokeCanvas.drawPath(path, paint);
                commitStroke();
                break;
            default:
                // Pointer, cancel and other actions are not handled and leave lastAction
                // unchanged.
                return false;
        }
        lastAction = handledAction;
        // In rubber mode the path restarts at the latest point on down and up; moves keep every
        // point so the committed rubber stroke replays whole.
        if (touchMode == TouchMode.MODE_RUBBER) {
            if (annotationManager.isAnnotationEnabled() && actionCode != MotionEvent.ACTION_MOVE) {
                path.reset();
            }
            path.moveTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }

    /**
     * Euclidean distance of 50 px or less counts as near; for example, (0,0) to (30,40) is exactly
     * 50 and counts.
     */
    private boolean isNearLastTouch(float[] nextTouch) {
        return Math.sqrt(((lastTouch[0] - nextTouch[0]) * (lastTouch[0] - nextTouch[0])) + ((lastTouch[1] - nextTouch[1]) * (lastTouch[1] - nextTouch[1])))
                <= 50;
    }

    // Draw Annotation View.
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until prepareBuffers has created the bitmaps.
        if (backgroundBitmap == null)
            return;
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        canvas.drawBitmap(strokeBitmap, 0, 0, bitmapPaint);
        // The live path draws on top, showing the paint stroke in progress before it is committed.
        // A rubber path is not drawn here: its CLEAR paint would punch through the background too.
        if (touchMode != TouchMode.MODE_RUBBER) {
            canvas.drawPath(path, paint);
        }
    }

    // Measure Aspect
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the stored aspect ratio, 16:9 unless setAspectRatio changed it, to ViewUtils to
        // get the two measure specs.
        final int[] measures = ViewUtils.measureAspectFit(widthMeasureSpec, heightMeasureSpec, aspectWidth, aspectHeight);
        super.onMeasure(measures[0], measures[1]);
    }

    // Prepare view buffers when resizing.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The buffers are reallocated empty at the new size; strokes and the background are
        // redrawn only when setBackgroundImage replays them.
        Logger.info("Annotation View Size changed from " + oldw + " " + oldh + " to " + w + " " + h);
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        prepareBuffers(null);
    }

    /**
     * With null, the committed strokes are kept and the background is emptied.
     */
    public void setBackgroundImage(Bitmap bitmapToLoad) {
        replayStrokes(bitmapToLoad);
    }

    // Clears view.
    public void clearAnnotations() {
        // Keeps the background image but drops every stroke and the undo history, and disables the
        // trash can.
        Logger.info("Clear annotation view...");
        resetPath();
        prepareBuffers(sourceBitmap);
        resetStacks();
        invalidate();
        annotationManager.setTrashEnabled(false);
    }

    // Prepares paint for wanted mode.
    private void applyTouchMode(TouchMode touchMode) {
        // Paint mode takes color, thickness and opacity from the manager and uses SRC_OVER. Rubber
        // mode keeps the last color, takes the rubber thickness and the maximum opacity, and uses
        // CLEAR.
        if (touchMode.equals(TouchMode.MODE_PAINT)) {
            setPaintColor(annotationManager.getPaintColor());
            setPaintThickness(annotationManager.getPaintThickness());
            setPaintOpacity(annotationManager.getPaintOpacity());
            setMode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        } else {
            setRubberThickness(annotationManager.getRubberThickness());
            setPaintOpacity(annotationManager.getMaxOpacity());
            setMode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
    }

    // Pushes last stroke to the stack.
    private void commitStroke() {
        // Copies are stored because the live path is reset and the shared Paint keeps changing;
        // without them, recorded strokes would change too.
        StrokeRecord strokeRecord = new StrokeRecord(new Paint(paint), new Path(path));
        undoStack.push(strokeRecord);
        path.reset();
        redoStack.clear();
    }


    // Sets paint view mode.
    private void setMode(PorterDuffXfermode mode) {
        paint.setXfermode(mode);
    }

    // Entry point for painting tool configuration.
    public void configure(int paintColor, float paintThickness, int paintOpacity, float rubberThickness) {
        // The rubber thickness is only stored here; it reaches the Paint at the next down in
        // rubber mode.
        setPaintColor(paintColor);
        setPaintThickness(paintThickness);
        setPaintOpacity(paintOpacity);
        this.rubberThickness = rubberThickness;
    }

    // Releases the buffers and prepares fresh paints, path and stacks.
    public void reset() {
        // Recycling frees the pixel memory; new buffers appear at the next prepareBuffers call.
        // The new Paint is built from the stored color, thickness and opacity.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (strokeBitmap != null) {
            strokeBitmap.recycle();
            strokeBitmap = null;
        }
        path = null;
        bitmapPaint = null;
        paint = null;
        undoStack = null;
        ensurePaint();
        ensureBitmapPaint();
        resetPath();
        resetStacks();
    }

    /**
     * Flattens the background and the committed strokes into a new bitmap, without the live path;
     * it needs buffers, so the view must already have a size.
     */
    public Bitmap exportBitmap(){
        Bitmap resultBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas exportCanvas = new Canvas(resultBitmap);
        exportCanvas.drawBitmap(backgroundBitmap, 0,0, null);
        exportCanvas.drawBitmap(strokeBitmap, 0,0,null);
        return resultBitmap;
    }

    private void setPaintOpacity(int paintOpacity) {
        this.paintOpacity = paintOpacity;
        paint.setAlpha(paintOpacity);
    }

    public void setPaintThickness(float paintThickness) {
        this.paintThickness = paintThickness;
        paint.setStrokeWidth(paintThickness);
    }

    public void setRubberThickness(float rubberThickness) {
        this.rubberThickness = rubberThickness;
        paint.setStrokeWidth(rubberThickness);
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
        paint.setColor(paintColor);
    }

    public void setTouchMode(TouchMode touchMode) {
        this.touchMode = touchMode;
    }

    /**
     * Reads doubleTapStart, which is nonzero from the first tap until a reset.
     */
    private boolean isDoubleTapPending() {
        return doubleTapStart != 0;
    }

    // Enum for different stroke types.
    enum TouchMode {MODE_RUBBER, MODE_PAINT}

}
