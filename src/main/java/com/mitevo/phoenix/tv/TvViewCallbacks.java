/*
 * Callbacks a TV view implements to show connecting, loading and error states, a bitmap frame,
 * display and device info, and a status.
 */
package com.mitevo.phoenix.tv;

import android.graphics.Bitmap;

import com.mitevo.phoenix.utils.Communication;

public interface TvViewCallbacks {

    void showConnecting();

    void showLoading();

    void showError();

    void showFrame(Bitmap data);

    void showDisplayInfo(Communication deviceInfo);

    void showStatus(float percent, String selection, double level);

    void showDevice(TvControlRemoteData deviceInfo);
}
