/*
 * A check box that wraps its context in a Material theme overlay and reads the buttonTint and
 * useMaterialThemeColors attributes from its styled attributes. If the flag is set and no tint is
 * present when the view is attached, it applies a tint list built from the theme's primary,
 * surface and accent colors. That list is built on first use and cached.
 */
package ui.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import app.ids.OverlayAttrs;
import app.ids.ResourceIds;
import app.ids.StyleIds;

public class MaterialThemeCheckBox extends AppCompatCheckBox {
    private final static int defStyleRes = StyleIds.checkBoxDefaultStyle;
    /**
     * Row i pairs with tintColors[i] in getMaterialThemeColorsTintList. ColorStateList uses the
     * first row that matches, so the more specific states must stay in this order.
     */
    private final static int[][] themeColorStates = new int[][]{
            {android.R.attr.state_enabled, android.R.attr.state_checked},
            {android.R.attr.state_enabled, -android.R.attr.state_checked},
            {-android.R.attr.state_enabled, android.R.attr.state_checked},
            {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };

    /**
     * Cached after the first build, so theme colors that change afterwards are not picked up.
     */
    private ColorStateList materialTintList = null;
    private boolean useMaterialThemeColors;

    public MaterialThemeCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, OverlayAttrs.checkBoxStyle);
    }

    public MaterialThemeCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped before super, so getContext() below returns the themed context
        // that the attributes are read from.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);

        Context themedContext = getContext();
        TypedArray a = ThemeEnforcement.obtainStyledAttributes(themedContext, attrs, ResourceIds.checkBoxAttrs, defStyleAttr, defStyleRes);
        if (a.hasValue(ResourceIds.checkBoxButtonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(themedContext, a, ResourceIds.checkBoxButtonTint));
        }

        this.useMaterialThemeColors = a.getBoolean(ResourceIds.checkBoxUseMaterialThemeColors, false);

        a.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.materialTintList != null) return this.materialTintList;

        // Colors are resolved through this view's themed context.
        int primaryColor = MaterialColors.getColor(this, OverlayAttrs.colorPrimary);
        int surfaceColor = MaterialColors.getColor(this, OverlayAttrs.colorSurface);
        int accentColor = MaterialColors.getColor(this, OverlayAttrs.colorAccent);

        int[] tintColors = new int[themeColorStates.length];
        // layer draws the second color over the accent at the given alpha. Enabled and checked
        // gets primary at full alpha, enabled and unchecked gets surface at medium alpha, and both
        // disabled states share surface at disabled alpha.
        tintColors[0] = MaterialColors.layer(accentColor, primaryColor, MaterialColors.ALPHA_FULL);
        tintColors[1] = MaterialColors.layer(accentColor, surfaceColor, MaterialColors.ALPHA_MEDIUM);
        tintColors[2] = MaterialColors.layer(accentColor, surfaceColor, MaterialColors.ALPHA_DISABLED);
        tintColors[3] = MaterialColors.layer(accentColor, surfaceColor, MaterialColors.ALPHA_DISABLED);

        this.materialTintList = new ColorStateList(themeColorStates, tintColors);
        return this.materialTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only if attribute is set but none of the standard one
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;

        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Passing false clears any button tint, including one that came from XML.
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
