/*
 * Trash can whose lid the user drags down to delete. A down within the lid's height starts a drag,
 * and moves set the lid's top margin to the finger's y. Release, or dragging past the bottom, ends
 * the drag. If the lid then sits low enough, onDelete fires, and the lid always snaps back to the
 * top. While disabled, touches are ignored and the can is drawn at half alpha.
 */
package com.mitevo.phoenix.Streaming.annotation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import resources.Drawables;
import resources.Ids;
import resources.Layouts;

public class TrashCan extends FrameLayout {

	private View lidView;
	private FrameLayout.LayoutParams lidParams;
	private boolean dragging;
	private OnDeleteListener listener;
	private boolean enabled = true;

	public TrashCan(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	private void initView()
	{
		LayoutInflater.from(getContext()).inflate(Layouts.trashCan, this);
		setBackgroundResource(Drawables.trashCanBackground);
		lidView = findViewById(Ids.trashLid);
		lidParams = (LayoutParams) lidView.getLayoutParams();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		// Returns true even when disabled, so touches never fall through to views below.
		if (enabled) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (event.getY() < lidParams.height) {
					dragging = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE && dragging) {
				onDragMove((int) event.getY());
			} else if (dragging) {
				finishDrag();
			} else {
				dragging = false;
			}
		}
		return true;
	}

	private void onDragMove(final int diffY)
	{
		// If the lid would reach past the can's bottom, the drag ends at once.
		if (lidParams.height + diffY > getHeight()) {
			finishDrag();
		} else {
			setLidTop(diffY);
		}
	}

	private void finishDrag()
	{
		// Example: in a can 200 px tall with a 60 px lid, delete fires when the lid's bottom is at
		// 200 - 30 = 170 or lower.
		if (lidView.getBottom() >= getHeight() - lidView.getHeight() / 2) {
			listener.onDelete();
		}
		setLidTop(0);
		dragging = false;
	}

	private void setLidTop(final int top)
	{
		lidParams.topMargin = top < 0 ? 0 : top;
		lidView.requestLayout();
	}

	@Override
	public void setEnabled(final boolean enabled)
	{
		super.setEnabled(enabled);
		this.enabled = enabled;
		if (enabled) {
			setAlpha(1f);
		} else {
			setAlpha(.5f);
		}
	}

	public void setOnDeleteListener(OnDeleteListener listener)
	{
		this.listener = listener;
	}

	public interface OnDeleteListener {

		void onDelete();
	}
}
