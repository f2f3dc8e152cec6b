/*
 * Swatch button whose color comes from the swatchColor attribute, 0 when that is missing. Its
 * activated state lives on the inner swatch view, not on the frame. A click on the swatch reports
 * this button to the listener, which AnnotationManager uses to keep exactly one swatch activated.
 */
package com.mitevo.phoenix.Streaming.annotation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import resources.Ids;
import resources.Layouts;
import app.resources.StyleableAttrs;

public class ColorButton extends FrameLayout implements View.OnClickListener {

	private int color;
	private OnColorSelectedListener listener;
	private View swatchView;

	public ColorButton(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		initAttributes(attrs);
	}

	private void initAttributes(final AttributeSet attrs)
	{
		final TypedArray attributes = getContext().obtainStyledAttributes(attrs, StyleableAttrs.ColorButton);
		LayoutInflater.from(getContext()).inflate(Layouts.colorButton, this);
		color = attributes.getColor(StyleableAttrs.ColorButton_swatchColor, 0);
		swatchView = findViewById(Ids.swatchView);
		swatchView.setOnClickListener(this);
		swatchView.setBackground(attributes.getDrawable(StyleableAttrs.ColorButton_swatchBackground));
		attributes.recycle();
	}

	public int getColor()
	{
		return color;
	}

	/**
	 * Activation is read from and written to the swatch so its background drawable can show the
	 * selection.
	 */
	@Override
	public boolean isActivated()
	{
		return swatchView.isActivated();
	}

	@Override
	public void onClick(final View view)
	{
		// A listener must be set before the first click.
		listener.onColorSelected(this);
	}

	@Override
	public void setActivated(boolean activated)
	{
		swatchView.setActivated(activated);
	}

	public void setOnColorSelectedListener(OnColorSelectedListener listener)
	{
		this.listener = listener;
	}

	public interface OnColorSelectedListener {

		void onColorSelected(View button);
	}
}
