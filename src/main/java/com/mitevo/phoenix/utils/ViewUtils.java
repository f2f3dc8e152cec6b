/*
 * Static helpers for Android views: clipping a view to a rounded outline, either on all corners or
 * on chosen sides only, fitting measure specs to an aspect ratio, checking orientation, and hiding
 * or showing the soft keyboard. The outline helpers install a provider that reads the view's size
 * each time the outline is computed, so it follows later resizes.
 */
package com.mitevo.phoenix.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Outline;
import android.view.Surface;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public abstract class ViewUtils {

    public static void setRoundedCorners(final View view, final int radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {

            @Override
            public void getOutline(View view, Outline outline) {
                // The rectangle is built from the view's current width and height on each call, so
                // no stored size can go stale.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Outline clipping is what makes the drawn content, not just its shadow, take the rounded
        // shape.
        view.setClipToOutline(true);
    }

    /**
     * Selects which corners get rounded; NONE leaves the view untouched and ALL falls back to
     * setRoundedCorners.
     */
    public enum Direction {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT,
        ALL,
        NONE,
        BOTTOM_LEFT}

    public static void setRoundedCornersForDirection(final View view, final Direction direction,
                                                     final int radius) {
        if (direction == Direction.NONE) return;
        if (direction == Direction.ALL) {
            setRoundedCorners(view, radius);
            return;
        }

        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Each case extends the rectangle past the view by radius on the sides that should
                // stay square, pushing those corners outside the visible area. For example, with
                // RIGHT, a width of 100 and a radius of 10, the rectangle spans x from -10 to 100,
                // so only the right corners show rounded. BOTTOM_LEFT extends both upward and
                // rightward, leaving only the bottom-left corner rounded.
                switch (direction) {
                    case RIGHT:
                        outline.setRoundRect(-radius, 0, view.getWidth(), view.getHeight(), radius);
                        break;
                    case LEFT:
                        outline.setRoundRect(0, 0, view.getWidth() + radius, view.getHeight(),
                                radius);
                        break;
                    case BOTTOM_LEFT:
                        outline.setRoundRect(0, -radius, view.getWidth() + radius, view.getHeight(),
                                radius);
                        break;
                    case TOP:
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight() + radius,
                                radius);
                        break;
                    case BOTTOM:
                        outline.setRoundRect(0, -radius, view.getWidth(), view.getHeight(), radius);
                        break;
                }
            }
        });
        view.setClipToOutline(true);
    }

    /**
     * Only the spec sizes are read and the modes are ignored; whichever dimension is too large for
     * the ratio is shrunk, and both results are returned as EXACTLY specs in the order width,
     * height.
     */
    public static int[] measureAspectFit(int widthMeasureSpec, int heightMeasureSpec,
                                         float aspectWidth, float aspectHeight) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        float ratio = aspectWidth/aspectHeight;
        // For example, 1920 by 1200 at 16:9 gives 1.6, which is not above about 1.78, so the
        // height becomes 1080. With a height of zero and a positive width, the division yields
        // infinity, so the width becomes zero.
        if((float) width / height > ratio) {
            // The cast truncates, so results round down by up to one pixel.
            width = (int) (height * ratio);
        } else {
            height = (int) (width / ratio);
        }
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

        return new int[]{widthMeasureSpec, heightMeasureSpec};
    }

    public static int[] measureAspectRatio16by9(int widthMeasureSpec, int heightMeasureSpec) {
        return measureAspectFit(widthMeasureSpec, heightMeasureSpec, 16, 9);
    }

    /**
     * Does nothing when the context is not an Activity or when no view has focus; otherwise it
     * clears the focus and then asks the input method manager to hide the keyboard for that view's
     * window.
     */
    public static void hideKeyboardFromActivity(Context context) {
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (activity.getCurrentFocus() != null) {
                final View view = activity.getCurrentFocus();
                if (view != null) {
                    view.clearFocus();
                    final InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (manager != null) {
                        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        }
    }

    /**
     * The input method manager is used without a null check here, unlike hideKeyboardFromActivity.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isPortrait(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Orientation is judged only by rotation relative to the display's natural orientation, so
        // rotations of 0 and 180 degrees both count as portrait.
        return !(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
    }

    private static void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not explicitly made by the user.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void requestFocusAndShowKeyboard(EditText editText) {
        editText.requestFocus();
        // The keyboard is requested 100 ms later, after the focus request has had time to take
        // effect.
        editText.postDelayed(() -> showKeyboard(editText), 100);
    }
}
