/*
 * Pairs a Path with the Paint it was drawn with, so the stroke can be redrawn unchanged later.
 */
package com.mitevo.phoenix.Streaming.annotation;

import android.graphics.Paint;
import android.graphics.Path;

public class StrokeRecord {

	Paint paint;
	Path path;

	public StrokeRecord(Paint paint, Path path){
		this.paint = paint;
		this.path = path;
	}

	public Paint getPaint() {
		return paint;
	}

	public Path getPath() {
		return path;
	}
}
