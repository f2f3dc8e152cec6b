/*
 * Keeps an untyped list; release starts at its last index and passes that entry to b_2.a.
 */
package app.util;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

final class SessionReleaser {
   private final ArrayList items = new ArrayList();

   public SessionReleaser() {
   }

   public final void release() {
      // getLastIndex is -1 for an empty list, and then the loop body does not run.
      for(int index = CollectionsKt.getLastIndex(this.items); -1 < index; --index) {
         android.support.v4.media.session.b_2.a(this.items.get(index));
         throw null;
      }

   }
}
