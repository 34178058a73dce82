// Stand-in for org.videolan.libvlc.LibVLC (libvlc-android); no native engine.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
