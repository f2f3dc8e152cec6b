/*
 * Gives each annotation plane a fixed numeric code: 255 (0xff) for ANNOTATION_PLANE and 254 for
 * the matrix master plane.
 */
package com.mitevo.phoenix.commands;

public enum AnnotationPlane {

  ANNOTATION_PLANE(0xff),
  ANNOTATION_MATRIX_MASTER_PLANE(254);

  private final int annotationPlane;

  AnnotationPlane(int annotationPlane) {
    this.annotationPlane = annotationPlane;
  }

  public final int getAnnotationPlane() {
    return annotationPlane;
  }

}
