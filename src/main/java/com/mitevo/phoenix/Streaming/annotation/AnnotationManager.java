/*
 * Connects the annotation toolbar to an AnnotationView and a StreamController. The toolbar has
 * color swatches, thickness and opacity seek bars, a paint/rubber toggle and a trash can. At each
 * touch down the view pulls the current color, thickness and opacity from this class, and it
 * reports double taps and first strokes back here, which are forwarded to the controller.
 * Annotation stays disabled until loadBackground supplies an image. reset and
 * setAnnotationEnabled(false) return to paint mode with the trash can disabled. hasChanges is only
 * set from outside through setChanges, and the view reads it to decide whether it handles gestures
 * at all.
 */
package com.mitevo.phoenix.Streaming.annotation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.mitevo.phoenix.Streaming.controller.StreamController;
import com.mitevo.phoenix.views.ClickDebounce;

import logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import resources.Dimens;
import resources.Ids;
import resources.Integers;

public class AnnotationManager implements ColorButton.OnColorSelectedListener, TrashCan.OnDeleteListener, View.OnClickListener {

    private AnnotationView annotationView;
    private View paintPanel;
    private View rubberPanel;
    private View toolsPanel;
    /**
     * Every ColorButton from the color groups in layout order; index 3 is the fallback swatch, so
     * at least four buttons are required.
     */
    private List colorButtons;
    private SeekBar thicknessBar;
    private SeekBar opacityBar;
    private SeekBar rubberThicknessBar;
    private TrashCan trashCan;
    private ImageButton paintButton;
    private ImageButton rubberButton;
    private float maxThickness;
    private float minThickness;
    private float minRubberThickness;
    private float maxRubberThickness;
    private int maxOpacity;
    private int minOpacity;
    private boolean selectionReset = true;
    private boolean hasChanges;
    /**
     * True only between loadBackground and the next disable or reset; the view draws strokes, and
     * the rubber can be chosen, only while it is set.
     */
    private boolean annotationEnabled = false;
    private StreamController controller;

    /**
     * The order matters: swatches, seek bars and dimensions must exist before attachView reads the
     * current tool values, and bindButtons must run before setAnnotationEnabled touches the trash
     * can.
     */
    public AnnotationManager(final AnnotationView annotationView, ViewGroup root, StreamController controller) {
        this.annotationView = annotationView;
        this.controller = controller;
        bindColorButtons(root);
        bindSeekBars(root);
        loadDimens(root.getResources());
        bindButtons(root);
        attachView();
        setAnnotationEnabled(false);
    }

    /**
     * reset must come first because it creates the view's Paint, which configure then writes into.
     */
    private void attachView() {
        annotationView.reset();
        annotationView.setAnnotationManager(this);
        annotationView.configure(getPaintColor(), getPaintThickness(), getPaintOpacity(), getRubberThickness());
    }

    private void bindButtons(ViewGroup root) {
        paintButton = root.findViewById(Ids.paintButton);
        rubberButton = root.findViewById(Ids.rubberButton);
        trashCan = root.findViewById(Ids.trashCan);
        paintButton.setOnClickListener(this);
        rubberButton.setOnClickListener(this);
        trashCan.setOnDeleteListener(this);
    }

    /**
     * Flattens a two-level layout: each child of the color group is itself a group whose children
     * are ColorButtons. If none starts activated, the fourth button in that order is activated.
     */
    private void bindColorButtons(ViewGroup root) {
        colorButtons = new ArrayList();
        ViewGroup colorLayout = root.findViewById(Ids.colorGroup);
        for (int i = 0; i < colorLayout.getChildCount(); i++) {
            ViewGroup group = (ViewGroup) colorLayout.getChildAt(i);
            for (int j = 0; j < group.getChildCount(); j++) {
                ColorButton button = (ColorButton) group.getChildAt(j);
                button.setOnColorSelectedListener(this);
                colorButtons.add(button);
            }
        }
        boolean buttonSelected = false;
        for (Iterator iterator = colorButtons.iterator(); iterator.hasNext(); ) {
            ColorButton colorButton = (ColorButton) iterator.next();
            if (colorButton.isActivated()) {
                buttonSelected = true;
                break;
            }
        }
        if (!buttonSelected) {
            // Select standard color button
            ((ColorButton) colorButtons.get(3)).setActivated(true);
        }
    }

    /**
     * Thickness bounds are read as pixel sizes for the device density; opacity bounds are plain
     * integers that end up as Paint alpha values.
     */
    private void loadDimens(Resources res) {
        minThickness = res.getDimensionPixelSize(Dimens.minThickness);
        maxThickness = res.getDimensionPixelSize(Dimens.maxThickness);
        minRubberThickness = res.getDimensionPixelSize(Dimens.minRubberThickness);
        maxRubberThickness = res.getDimensionPixelSize(Dimens.maxRubberThickness);
        minOpacity = res.getInteger(Integers.minOpacity);
        maxOpacity = res.getInteger(Integers.maxOpacity);
    }

    private void bindSeekBars(ViewGroup root) {
        thicknessBar = root.findViewById(Ids.thicknessBar);
        opacityBar = root.findViewById(Ids.opacityBar);
        rubberThicknessBar = root.findViewById(Ids.rubberThicknessBar);
        paintPanel = root.findViewById(Ids.paintPanel);
        toolsPanel = root.findViewById(Ids.toolsPanel);
        rubberPanel = root.findViewById(Ids.rubberPanel);
    }

    /**
     * Paint mode shows the paint button and panel and hides the rubber ones; rubber mode does the
     * reverse and makes the tools panel INVISIBLE, which keeps its space in the layout, rather
     * than GONE.
     */
    private void setPaintMode(boolean enable) {
        paintButton.setVisibility(enable ? View.VISIBLE : View.GONE);
        rubberButton.setVisibility(enable ? View.GONE : View.VISIBLE);
        paintPanel.setVisibility(enable ? View.VISIBLE : View.GONE);
        toolsPanel.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        rubberPanel.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    /**
     * Activates the chosen swatch and deactivates all others, so getPaintColor finds exactly one.
     */
    public void onColorSelected(View selectedButton) {
        Logger.info("Button selected.");
        for (View button : (List<View>) colorButtons) {
            button.setActivated(button == selectedButton);
        }
    }

    /**
     * Called when the trash can lid is dragged far enough; drops every stroke and the undo
     * history, and returns to the paint tool.
     */
    public void onDelete() {
        Logger.debug("Trashcan delete...");
        annotationView.clearAnnotations();
        selectionReset = true;
        setPaintMode(true);
        annotationView.setTouchMode(AnnotationView.TouchMode.MODE_PAINT);
    }


    /**
     * Returns the color of the first activated swatch. If none is active, it activates the fourth
     * one and returns that color, so the next call finds it directly.
     */
    int getPaintColor() {
        for (Iterator iterator = colorButtons.iterator(); iterator.hasNext(); ) {
            ColorButton colorButton = (ColorButton) iterator.next();
            if (colorButton.isActivated()) {
                return colorButton.getColor();
            }
        }
        ((ColorButton) colorButtons.get(3)).setActivated(true);
        return ((ColorButton) colorButtons.get(3)).getColor();
    }

    /**
     * In paint mode only paintButton is visible, and in rubber mode only rubberButton, so tapping
     * the visible button toggles the tool. Switching to the rubber needs annotation enabled and
     * the trash can enabled; the view enables the trash can once a stroke is drawn, and clearing
     * disables it again.
     */
    public void onClick(View v) {
        ClickDebounce.debounce(v);
        if (v == rubberButton) {
            Logger.debug("Rubber pressed.");
            setPaintMode(true);
            annotationView.setTouchMode(AnnotationView.TouchMode.MODE_PAINT);
        } else {
            if (v == paintButton) {
                Logger.debug("Paint pressed.");
                if (annotationEnabled && trashCan.isEnabled()) {
                    setPaintMode(false);
                    annotationView.setTouchMode(AnnotationView.TouchMode.MODE_RUBBER);
                }
            }
        }
    }

    /**
     * Disabling also forces paint mode and the paint touch mode; enabling leaves the current tool
     * unchanged.
     */
    public void setAnnotationEnabled(boolean enabled) {
        annotationEnabled = enabled;
        trashCan.setEnabled(enabled);
        if (!enabled) {
            setPaintMode(true);
            annotationView.setTouchMode(AnnotationView.TouchMode.MODE_PAINT);
        }
    }

    /**
     * The view replays the existing strokes over the new image before annotation is enabled.
     */
    public void loadBackground(Bitmap bitmapToLoad) {
        annotationView.setBackgroundImage(bitmapToLoad);
        setAnnotationEnabled(true);
    }

    /**
     * Unlike onDelete, this also drops the background image and disables annotation.
     */
    public void reset(){
        setAnnotationEnabled(false);
        annotationView.clearAnnotations();
        annotationView.setBackgroundImage(null);
        selectionReset = true;
        setPaintMode(true);
        annotationView.setTouchMode(AnnotationView.TouchMode.MODE_PAINT);
    }

    /**
     * Maps bar progress linearly onto [min, max] as min + (max - min) * progress / getMax().
     * Example: min 2, max 20 and a bar with max 100 at progress 50 give 2 + 18 * 0.5 = 11.
     */
    private float scaleProgress(float minValue, float maxValue, SeekBar seekBar) {
        float trackLength = maxValue - minValue;
        return (trackLength * ((1.0f / ((float)seekBar.getMax())) * ((float)seekBar.getProgress()))) + minValue;
    }

    public void setTrashEnabled(boolean trashEnabled) {
        trashCan.setEnabled(trashEnabled);
    }

    /**
     * The float result is cast to int, which truncates toward zero.
     */
    int getPaintOpacity() {
        return (int) scaleProgress((float) minOpacity, (float) maxOpacity, opacityBar);
    }

    float getPaintThickness() {
        return  scaleProgress(minThickness, maxThickness, thicknessBar);
    }

    /**
     * The view uses this as the rubber's alpha when it switches to rubber mode.
     */
    public int getMaxOpacity() {
        return maxOpacity;
    }

    float getRubberThickness(){
        return  scaleProgress(minRubberThickness, maxRubberThickness, rubberThicknessBar);
    }

    public boolean isTrashEnabled() {
        return trashCan.isEnabled();
    }

    public boolean hasChanges() {
        return hasChanges;
    }

    public boolean isAnnotationEnabled() {
        return annotationEnabled;
    }

    /**
     * Called by the view when a second tap lands within 500 ms and 50 px of the first.
     */
    public void onBeginAnnotation() {
        controller.toggleFullscreen();
    }

    /**
     * Called on the first move of a paint stroke while annotation is still disabled; that move
     * does not draw.
     */
    public void onStrokeStarted() {
        controller.showSnapshot();
    }

    public void setAspectRatio(float aspectWidth, float aspectHeight) {
        annotationView.setAspectRatio(aspectWidth,aspectHeight);
    }

    /**
     * While this is false, the view treats every touch only as a tap and draws nothing.
     */
    public void setChanges(boolean hasChanges) {
        this.hasChanges = hasChanges;
    }

    public Bitmap exportBitmap() {
        return annotationView.exportBitmap();
    }

}
