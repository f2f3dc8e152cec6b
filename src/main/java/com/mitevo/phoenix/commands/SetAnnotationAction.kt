package com.mitevo.phoenix.commands

/**
 * Can be used to undo a draw, redo a draw or clear all drawings.
 *
 * @param annotationPlane Specify if only the drawings on the current page should be affected or if other pages should also be affected
 * @param annotationAction Tells if a redo, an undo or a clear should be executed
 */
class SetAnnotationAction(callback: Callback<Void>? = null, annotationPlane: AnnotationPlane, annotationAction: AnnotationAction) :
    Command<Void>(callback, "09 CB 96 02 %b %b", "09 CB 96 00", annotationPlane.getAnnotationPlane(), annotationAction.ordinal)
