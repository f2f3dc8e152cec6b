/*
 * Color helpers for Android themes. The getters resolve a theme attribute through
 * BooleanThemeUtils into a TypedValue and turn it into a color or ColorStateList, preferring a
 * referenced resource and otherwise using the raw data. The rest scale alpha, composite colors and
 * test lightness of color ints. The OrDefault variants fall back when the attribute does not
 * resolve.
 */
package theme;

import attributes.BooleanThemeUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

public abstract class ThemeColors {

    /**
     * Scales the color's alpha by alpha / 255.
     *
     * @return color with the scaled alpha.
     */
    public static int withAlpha(int color, int alpha) {
        // Integer division truncates: alpha 200 scaled by 128 gives 25600 / 255 = 100.
        return ColorUtils.setAlphaComponent(color, (Color.alpha(color) * alpha) / 255);
    }

    public static int getThemeColorOrDefault(Context context, int attrId, int defaultColor) {
        TypedValue value = BooleanThemeUtils.resolve(context, attrId);
        return value == null ? defaultColor : resolveColor(context, value);
    }

    public static int getThemeColor(Context context, int attrId, String resourceName) {
        TypedValue typedValue = BooleanThemeUtils.resolveRequired(context, attrId, resourceName);
        return resolveColor(context, typedValue);
    }

    public static int getViewThemeColor(View view, int attrId) {
        TypedValue typedValue = BooleanThemeUtils.resolveForView(view, attrId);
        return resolveColor(view.getContext(), typedValue);
    }

    /**
     * A nonzero resourceId means the attribute points at a color resource, which is looked up;
     * otherwise data is taken as the color int itself.
     */
    private static int resolveColor(Context context, TypedValue typedValue) {
        if (typedValue.resourceId != 0) {
            return ContextCompat.getColor(context, typedValue.resourceId);
        }
        return typedValue.data;
    }

    /**
     * Unlike getThemeColorStateList, an inline value of 0 is wrapped as a list rather than
     * replaced by the default.
     */
    public static ColorStateList getThemeColorStateListOrDefault(Context context, int attrId, ColorStateList defaultColorStateList) {
        TypedValue value = BooleanThemeUtils.resolve(context, attrId);
        ColorStateList colorStateList = value != null ? resolveColorStateList(context, value) : null;
        return colorStateList != null ? colorStateList : defaultColorStateList;
    }

    public static ColorStateList getThemeColorStateList(Context context, int attrId) {
        TypedValue value = BooleanThemeUtils.resolve(context, attrId);
        if (value == null) {
            return null;
        }
        if (value.resourceId != 0) {
            return ContextCompat.getColorStateList(context, value.resourceId);
        }
        // A zero inline value is treated as absent here, so transparent yields null.
        if (value.data != 0) {
            return ColorStateList.valueOf(value.data);
        }
        return null;
    }


    private static ColorStateList resolveColorStateList(Context context, TypedValue typedValue) {
        if (typedValue.resourceId != 0) {
            return ContextCompat.getColorStateList(context, typedValue.resourceId);
        }
        return ColorStateList.valueOf(typedValue.data);
    }

    public static int compositeOver(int background, int foreground) {
        // ColorUtils takes the foreground first; this wrapper puts the background first to match
        // blendColors.
        return ColorUtils.compositeColors(foreground, background);
    }

    public static int getViewThemeColorOrDefault(View view, int attrId, int defaultColor) {
        return getThemeColorOrDefault(view.getContext(), attrId, defaultColor);
    }

    /**
     * @param p 0.0 => background, 1.0 => foreground composited at its full alpha
     */
    public static int blendColors(int colorBG, int colorFG, float p) {
        // p scales only the foreground alpha, rounded: alpha 255 at p 0.5 becomes 128 before
        // compositing over the background.
        return compositeOver(colorBG, ColorUtils.setAlphaComponent(colorFG, Math.round(Color.alpha(colorFG) * p)));
    }

    public static int blendThemeColors(View view, int attrColorBG, int attrColorFG,
                                       float p) {
        int background = getViewThemeColor(view, attrColorBG);
        int foreground = getViewThemeColor(view, attrColorFG);
        return blendColors(background, foreground, p);
    }


    public static boolean isLightColor(int color) {
        // Only a color int of exactly 0 is excluded before the luminance test.
        return color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5;
    }
}
