// Stand-in for org.videolan.libvlc.Media (libvlc-android).
package org.videolan.libvlc;

public class Media {
    final String path;

    public Media(LibVLC libVLC, String path) {
        this.path = path;
    }

    /**
     * Does nothing, since no native media is held.
     */
    public void release() {
    }
}
