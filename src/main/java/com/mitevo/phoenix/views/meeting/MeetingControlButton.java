/*
 * Compound button with an icon over a label, configured from the text, icon and outlined XML
 * attributes. The icon is kept square at the button's available width.
 */
package com.mitevo.phoenix.views.meeting;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import resources.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import app.resources.StyleableAttrs;

/**
 * Keeps icon and text of a {@link ControlView} button.
 */

public class MeetingControlButton extends LinearLayout {

  private TextView label;
  private ImageView icon;

  public MeetingControlButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyAttributes(attrs);
  }

  private void applyAttributes(AttributeSet attrs) {
    // A zero value means the attribute is absent, so the matching view keeps the layout's default.
    int resId = 0, iconId = 0, outlined = 0;
    if (attrs != null) {
      TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.MeetingControlButton);
      resId = a.getResourceId(StyleableAttrs.MeetingControlButton_text, 0);
      iconId = a.getResourceId(StyleableAttrs.MeetingControlButton_icon, 0);
      outlined = a.getInteger(StyleableAttrs.MeetingControlButton_outlined, 0);
      a.recycle();
    }

    LayoutInflater.from(getContext()).inflate(LayoutRes.meeting_control_button, this);
    label = findViewById(IdRes.meeting_control_label);
    icon = findViewById(IdRes.meeting_control_icon);

    // Only the value 1 adds the outline background.
    if (outlined == 1) {
      icon.setBackgroundResource(DrawableRes.meeting_control_outline);
    }

    // ImageView.setForeground exists from API 23; clearing it removes any foreground that the
    // inflated layout set.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      icon.setForeground(null);
    }

    if (resId != 0) {
      label.setText(resId);
    }

    if (iconId != 0) {
      icon.setImageResource(iconId);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Make the icon a square sized by the available width
    int size = MeasureSpec.getSize(widthMeasureSpec);
    // The layout params are changed before super.onMeasure so that the icon is measured at the new
    // size; e.g. a width spec of 120 px gives a 120 by 120 icon.
    ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
    if (layoutParams != null) {
      layoutParams.height = size;
      layoutParams.width = size;
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public void setText(int resId) {
    label.setText(resId);
  }
}
