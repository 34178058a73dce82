// Stand-in for org.videolan.libvlc.interfaces.IVLCVout (libvlc-android); nothing is rendered.
package org.videolan.libvlc.interfaces;

import android.view.TextureView;

public interface IVLCVout {
    void setVideoView(TextureView videoView);

    void setWindowSize(int width, int height);

    void attachViews();

    void detachViews();
}
