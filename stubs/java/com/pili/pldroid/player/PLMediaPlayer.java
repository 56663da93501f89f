/* Stand-in for PLDroidPlayer's PLMediaPlayer (not served): it opens the source (a file or an
   http(s) URL) on a worker thread and reads its length from the recording format of the simulated
   camera and the replacement server ("P2PSIMV1", then per frame its time stamp in ms, width,
   height and number); then it plays on a clock: position, pause, seek, speed and the end. It draws
   no picture. A source it can read but not parse has no length: it ends as soon as it starts. */
package com.pili.pldroid.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class PLMediaPlayer {
    private static final byte[] MAGIC = "P2PSIMV1".getBytes(StandardCharsets.US_ASCII);

    private final Handler main = new Handler(Looper.getMainLooper());
    private String source;
    private PLOnPreparedListener preparedListener;
    private PLOnCompletionListener completionListener;
    private PLOnErrorListener errorListener;
    private boolean prepared;
    private boolean playing;
    private boolean released;
    private long duration;
    private long position;
    private long startedAt;
    private float speed = 1f;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        }
    };

    public PLMediaPlayer(Context context) {
    }

    public void setDataSource(String path) {
        pause();
        source = path;
        released = false;
        prepared = false;
        position = 0;
    }

    /** the picture is not drawn */
    public void setSurface(Surface surface) {
    }

    public void setOnPreparedListener(PLOnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(PLOnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(PLOnErrorListener l) {
        errorListener = l;
    }

    public void prepareAsync() {
        final String src = source;
        final long asked = SystemClock.uptimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                long length;
                try {
                    length = readLength(src);
                } catch (IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!released && src == source && errorListener != null) {
                                errorListener.onError(PLOnErrorListener.ERROR_CODE_IO_ERROR);
                            }
                        }
                    });
                    return;
                }
                final long len = length;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released || src != source) {
                            return;
                        }
                        duration = len;
                        prepared = true;
                        if (preparedListener != null) {
                            preparedListener.onPrepared((int) (SystemClock.uptimeMillis() - asked));
                        }
                    }
                });
            }
        }, "PLMediaPlayer").start();
    }

    /** ms from the first frame to the end of the last one; 0 for a source of another format */
    static long readLength(String src) throws IOException {
        if (src == null) {
            throw new FileNotFoundException("no source");
        }
        // Only http and https sources are opened as URLs. Any other source is read as a local file
        // path, so an rtmp or other streaming address that PLDroidPlayer would play ends here in
        // an IOException and ERROR_CODE_IO_ERROR.
        InputStream raw = src.startsWith("http://") || src.startsWith("https://") ? new URL(src).openStream()
                : new FileInputStream(src.startsWith("file:") ? Uri.parse(src).getPath() : src);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(raw))) {
            byte[] head = new byte[MAGIC.length];
            try {
                in.readFully(head);
            } catch (EOFException e) {
                return 0;
            }
            if (!Arrays.equals(head, MAGIC)) {
                return 0;
            }
            long first = -1, last = -1, step = 0;
            while (true) {
                long pts;
                try {
                    pts = in.readLong();
                    in.readInt();
                    in.readInt();
                    in.readLong();
                } catch (EOFException e) {
                    break;
                }
                if (first < 0) {
                    first = pts;
                } else if (step == 0) {
                    step = pts - first;
                }
                last = pts;
            }
            return first < 0 ? 0 : last - first + step;
        }
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (position >= duration) {
            position = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        // A single timer stands in for the decoder reaching the end: the remaining length divided
        // by the speed. For example, duration 10000, position 4000 and speed 2 post the end after
        // 3000 ms.
        main.postDelayed(end, (long) ((duration - position) / speed));
    }

    public void pause() {
        if (!playing) {
            return;
        }
        position = getCurrentPosition();
        playing = false;
        main.removeCallbacks(end);
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        // The position comes from the clock, not from decoded frames: position plus elapsed time
        // times speed, capped at duration. For example, 2000 plus 1500 ms at speed 2 gives 5000.
        return Math.min(duration, position + (long) ((SystemClock.uptimeMillis() - startedAt) * speed));
    }

    public void seekTo(long ms) {
        boolean was = playing;
        pause();
        position = Math.max(0, Math.min(duration, ms));
        if (was) {
            start();
        }
    }

    /** numerator in the high 16 bits, denominator in the low: 0x20001 is twice as fast */
    public void setPlaySpeed(int value) {
        int num = value >>> 16, den = value & 0xFFFF;
        boolean was = playing;
        pause();
        speed = num == 0 || den == 0 ? 1f : (float) num / den;
        if (was) {
            start();
        }
    }

    public void release() {
        pause();
        released = true;
        prepared = false;
    }
}
