/*
 * Tints surface colors by elevation. When enabled, a color matching the surface color is blended
 * with the theme surface color by an alpha that grows with the log of elevation in dp. An optional
 * overlay color is then laid over it at a fixed low alpha, and the original alpha is restored. The
 * Context constructor reads every input from theme attributes, defaulting to disabled and 0
 * colors.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import app.ids.OverlayAttrs;
import theme.ThemeColors;
import theme.utils.BooleanThemeUtils;

public class OverlayColorProvider {
   /**
    * Math.round(5.1000000000000005) gives 5, the alpha out of 255 used for the overlay color
    * layer.
    */
   private static final int alphaStepIndex = (int) Math.round(5.1000000000000005);
   private final int themeSurfaceColor;
   private final float displayDensity;
   private final int overlayColor;
   private final boolean enabled;
   private final int surfaceColor;

   public OverlayColorProvider(boolean enabled, int themeSurfaceColor, int overlayColor, int surfaceColor, float displayDensity) {
      this.enabled = enabled;
      this.themeSurfaceColor = themeSurfaceColor;
      this.overlayColor = overlayColor;
      this.surfaceColor = surfaceColor;
      this.displayDensity = displayDensity;
   }

   private boolean isSurfaceColor(int color) {
      // Alpha is ignored: the color is forced opaque before it is compared with surfaceColor.
      return ColorUtils.setAlphaComponent(color, 255) == this.surfaceColor;
   }

   public OverlayColorProvider(Context context) {
      this(BooleanThemeUtils.resolveBoolean(context, OverlayAttrs.overlayEnabled, false), ThemeColors.resolveColor(context, OverlayAttrs.themeSurfaceColor, 0), ThemeColors.resolveColor(context, OverlayAttrs.overlayColor, 0), ThemeColors.resolveColor(context, OverlayAttrs.surfaceColor, 0), context.getResources().getDisplayMetrics().density);
   }

   public float calculateOverlayAlpha(float elevation) {
      float density = this.displayDensity;
      // Elevation is turned into dp by density; for 8 px at density 2, ln(1 + 4) * 4.5 + 2 = 9.24,
      // giving 0.0924. Non-positive density or elevation gives 0, and the result is capped at 1.
      return !(density <= 0.0F) && !(elevation <= 0.0F) ? Math.min(((float)Math.log1p(elevation / density) * 4.5F + 2.0F) / 100.0F, 1.0F) : 0.0F;
   }

   public int compositeWithOverlay(int color, float elevation) {
      float overlayAlpha = this.calculateOverlayAlpha(elevation);
      // The input alpha is set aside and reapplied at the end, so blending works on the opaque
      // color.
      int alpha = Color.alpha(color);
      color = ColorUtils.setAlphaComponent(color, 255);
      color = ThemeColors.blend(color, this.themeSurfaceColor, overlayAlpha);
      if (overlayAlpha > 0.0F) {
         int accentColor = this.overlayColor;
         // An overlay color of 0 adds no layer, as does an overlay alpha of 0.
         if (accentColor != 0) {
            color = ThemeColors.composite(color, ColorUtils.setAlphaComponent(accentColor, alphaStepIndex));
         }
      }

      return ColorUtils.setAlphaComponent(color, alpha);
   }

   public int applyOverlayIfSurface(int color, float elevation) {
      return this.enabled && this.isSurfaceColor(color) ? this.compositeWithOverlay(color, elevation) : color;
   }

   public boolean isEnabled() {
      return this.enabled;
   }
}
