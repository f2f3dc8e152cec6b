// Stand-in for the code-scanner library's preview view (not served by a Maven registry): the area
// the camera picture belongs to; the stand-in shows no preview.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {
    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
