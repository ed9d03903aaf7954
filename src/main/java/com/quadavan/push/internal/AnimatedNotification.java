package com.quadavan.push.internal;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.quadavan.core.util.StreamUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Plays a GIF in a notification: each frame is posted again under one notification id, for as
 * many loops as the GIF asks (a GIF that loops forever plays until dismissed or tapped).
 */
public abstract class AnimatedNotification {
    /**
     * This is synchronized because stop runs on a receiver's thread while the animation threads
     * read the set.
     */
    private static final Set<Integer> playing = Collections.synchronizedSet(new HashSet<Integer>());
    private final NotificationManager notificationManager;

    public AnimatedNotification(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    protected abstract RemoteViews createRemoteViews();

    protected abstract Notification buildNotification(RemoteViews currentViews, int notifId);

    static void stop(int notifId) {
        playing.remove(notifId);
    }

    /**
     * Plays the GIF at gifPath in the image view viewId of the layout, on a thread of its own.
     */
    public void show(String gifPath, final int viewId) throws FileNotFoundException {
        final StandardGifDecoder decoder = new StandardGifDecoder(new FrameProvider());
        // The whole GIF is read into memory. A missing file throws here, before an id is taken or
        // a thread started.
        decoder.read(StreamUtils.readBytes(new FileInputStream(gifPath)));
        // Each show gets a fresh id, so two GIFs never replace each other's notification.
        final int notifId = NotificationUtils.newNotificationId();
        // The id is added before the thread starts, so the first frame's check passes.
        playing.add(notifId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int loops = decoder.getTotalIterationCount();
                // With a count of 2, every frame is shown twice over. The forever count ends only
                // through stop.
                for (int loop = 0; loops == GifDecoder.TOTAL_ITERATION_COUNT_FOREVER || loop < loops; loop++) {
                    for (int frame = 0; frame < decoder.getFrameCount(); frame++) {
                        // This is checked before every frame, so stop takes effect once the
                        // current frame's delay ends.
                        if (!playing.contains(notifId)) {
                            return;
                        }
                        decoder.advance();
                        RemoteViews views = createRemoteViews();
                        views.setImageViewBitmap(viewId, decoder.getNextFrame());
                        // Posting under the same id replaces the previous frame instead of adding
                        // a notification.
                        notificationManager.notify(notifId, buildNotification(views, notifId));
                        SystemClock.sleep(decoder.getNextDelay());
                    }
                }
                // The id is removed at the natural end so the set does not keep finished ids.
                playing.remove(notifId);
            }
        }, "AnimatedNotification").start();
    }

    /**
     * Gives every frame a bitmap of its own, since each is handed to a notification.
     */
    private static class FrameProvider implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
