/*
 * Selectable tile with a window thumbnail, a title and a highlight layer. The highlight's
 * background can come from the highlight_background attribute, and the thumbnail shows either a
 * bitmap or a drawable resource.
 */
package com.mitevo.phoenix.views.meeting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import resources.AttrRes;
import resources.IdRes;
import resources.LayoutRes;

/**
 * A snapshot which is selectable
 */

public class WindowView extends FrameLayout {

  private ImageView thumbnail;
  private ImageView highlight;
  private TextView titleView;

  private int resourceId;

  public WindowView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(attrs);
  }

  private void initViews(AttributeSet attrs) {
    LayoutInflater.from(getContext()).inflate(LayoutRes.window_view, this);
    thumbnail = findViewById(IdRes.window_thumbnail);
    highlight = findViewById(IdRes.window_highlight);
    titleView= findViewById(IdRes.window_title);

    if (attrs != null) {
      TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{AttrRes.highlight_background});
      Drawable drawable = a.getDrawable(0);
      if (drawable != null) {
        highlight.setBackground(drawable); // set background graphic from attributes
      }
      a.recycle();
    }
  }

  /**
   * A bitmap always wins over a resource, and resourceId remembers a drawable currently shown so
   * that repeating it skips the redraw. Example: after setContent(null, R), a second
   * setContent(null, R) returns at once, while setContent(bmp, R) switches to FIT_XY and shows the
   * bitmap.
   */
  public void setContent(Bitmap bitmap, int resourceId) {
    if (this.resourceId != 0) {
      if (bitmap != null) {
        thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        this.resourceId = 0;
      } else if (this.resourceId == resourceId) {
        return; // cached resourceId. no need to update.
      }
    }
    if (bitmap != null) {
      thumbnail.setImageBitmap(bitmap);
    } else if (resourceId != 0) {
      this.resourceId = resourceId;
      thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      thumbnail.setImageResource(resourceId);
    } else {
      // With neither a bitmap nor a resource, the thumbnail is cleared and the cached id is reset.
      thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
      this.resourceId = 0;
      thumbnail.setImageBitmap(null);
    }
  }

  @Override
  public void setSelected(boolean selected) {
    // Only the highlight layer takes the selected state, and the frame itself stays unselected.
    highlight.setSelected(selected);
  }

  /**
   * Set the title under the Window.
   */
  public void setWindowTitle(String title) {
    titleView.setText(title);
  }
}
