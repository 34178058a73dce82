// Stand-in for org.videolan.libvlc.MediaPlayer (libvlc-android): decodes and renders nothing, but keeps
// the playback state (clock-driven time, length from MediaMetadataRetriever) and fires its events.
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import org.videolan.libvlc.interfaces.IVLCVout;

public class MediaPlayer {
    public static class Event {
        public static final int Playing = 0x105;
        public static final int Paused = 0x106;
        public static final int Stopped = 0x107;
        public static final int EndReached = 0x109;
        public static final int TimeChanged = 0x10b;
        public static final int LengthChanged = 0x111;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler handler =
            new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private final IVLCVout vout = new IVLCVout() {
        @Override
        public void setVideoView(TextureView videoView) {
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void attachViews() {
        }

        @Override
        public void detachViews() {
        }
    };
    private EventListener listener;
    private String path;
    private long length = -1;
    private long time;
    private long startedAt;
    private boolean playing;
    private float rate = 1f;
    private int volume = 100;

    /**
     * The LibVLC argument is ignored, and no native player is created.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(Media media) {
        stop();
        path = media == null ? null : media.path;
        length = path == null ? -1 : probeLength(path);
        if (length > 0) {
            fire(Event.LengthChanged);
        }
    }

    public void play() {
        if (path == null || playing) {
            return;
        }
        if (length > 0 && time >= length) {
            time = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        fire(Event.Playing);
        handler.postDelayed(tick, 250);
    }

    public void pause() {
        if (!playing) {
            return;
        }
        time = getTime();
        playing = false;
        handler.removeCallbacks(tick);
        fire(Event.Paused);
    }

    public void stop() {
        boolean active = playing || time > 0;
        playing = false;
        time = 0;
        handler.removeCallbacks(tick);
        if (active) {
            fire(Event.Stopped);
        }
    }

    public long getTime() {
        if (!playing) {
            return time;
        }
        long t = time + (long) ((SystemClock.uptimeMillis() - startedAt) * rate);
        return length > 0 ? Math.min(t, length) : t;
    }

    public long setTime(long t) {
        if (path == null) {
            return -1;
        }
        time = t;
        startedAt = SystemClock.uptimeMillis();
        fire(Event.TimeChanged);
        return t;
    }

    public long getLength() {
        return length;
    }

    public int getVolume() {
        return volume;
    }

    /**
     * Stores any value and always returns 0, whereas libvlc returns -1 for a volume out of range.
     */
    public int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    public void setRate(float rate) {
        time = getTime();
        startedAt = SystemClock.uptimeMillis();
        this.rate = rate;
    }

    public void release() {
        stop();
        listener = null;
    }

    private void tick() {
        if (!playing) {
            return;
        }
        long t = getTime();
        fire(Event.TimeChanged);
        if (length > 0 && t >= length) {
            time = length;
            playing = false;
            fire(Event.EndReached);
        } else {
            handler.postDelayed(tick, 250);
        }
    }

    private void fire(int type) {
        final Event event = new Event(type);
        handler.post(() -> {
            EventListener l = listener;
            if (l != null) {
                l.onEvent(event);
            }
        });
    }

    private static long probeLength(String path) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }
}
