/*
 * Keeps an expandable widget's expanded flag and expanded component id hint, and saves and
 * restores them through a Bundle under the keys expanded and expandedComponentIdHint. After
 * restoring an expanded state, it asks a CoordinatorLayout parent to update the views that depend
 * on the widget.
 */
package app.sheet;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.expandable.ExpandableWidget;

public final class SheetStateHelper {
   private boolean expanded = false;
   private final View widget;
   private int expandedComponentIdHint = 0;

   public SheetStateHelper(ExpandableWidget sheet) {
      // The sheet must also be a View, or this cast fails.
      this.widget = (View)sheet;
   }

   private void notifyCoordinatorLayout() {
      ViewParent parent = this.widget.getParent();
      // Parents other than a CoordinatorLayout get no notice.
      if (parent instanceof CoordinatorLayout) {
         ((CoordinatorLayout)parent).dispatchDependentViewsChanged(this.widget);
      }
   }

   public void restoreState(Bundle savedInstanceState) {
      // Missing keys fall back to not expanded and hint 0.
      this.expanded = savedInstanceState.getBoolean("expanded", false);
      this.expandedComponentIdHint = savedInstanceState.getInt("expandedComponentIdHint", 0);
      if (this.expanded) {
         this.notifyCoordinatorLayout();
      }

   }

   public Bundle saveState() {
      Bundle state = new Bundle();
      state.putBoolean("expanded", this.expanded);
      state.putInt("expandedComponentIdHint", this.expandedComponentIdHint);
      return state;
   }

   public int getExpandedComponentIdHint() {
      return this.expandedComponentIdHint;
   }

   public boolean isExpanded() {
      return this.expanded;
   }

   public void setExpandedComponentIdHint(int expandedComponentIdHint) {
      this.expandedComponentIdHint = expandedComponentIdHint;
   }
}
