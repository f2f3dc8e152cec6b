/*
 * throwError ignores both arguments and always throws a NullPointerException, because it throws
 * null.
 */
package com.mitevo.phoenix.services.vcast.streaming;

public abstract class NullThrowingHelper {
    public static final void throwError(NullThrowingHelper tgt, int vc) {
        throw null;
    }
}
