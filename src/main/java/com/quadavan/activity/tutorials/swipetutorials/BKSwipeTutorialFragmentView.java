/*
 * Displays one swipe-tutorial page inside a frame: a tappable stretched image, a video under a
 * Loading label, or a centred image laid over the video when it ends, plus an optional repeat
 * button. playVideo wires a prepared listener and the shared completionListener, which report
 * state, completion and progress through the VideoCallback and read mode, nextImagePath and
 * tutorialUnit stored earlier. setVideoCallback and setTutorialUnit therefore need to be called
 * before the player is prepared. For progress type 1 a background thread polls the player every
 * 500 ms, sharing the volatile loopActive flag with the UI thread, which clears it on detach.
 */
package com.quadavan.activity.tutorials.swipetutorials;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.quadavan.R;
import com.quadavan.activity.tutorials.TutorialUnit;
import com.quadavan.activity.tutorials.VideoCallback;
import com.quadavan.utils.BKUtilLogger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class BKSwipeTutorialFragmentView extends FrameLayout {

    private VideoCallback videoCallback;
    private TutorialUnit tutorialUnit;
    /**
     * Index of the video that may start once prepared; playVideo compares its video argument to
     * this, so at the initial 0 only video 0 plays.
     */
    int unitIndex = 0;
    /**
     * mode and nextImagePath are saved by playVideo and read later by completionListener to choose
     * between overlaying an image and showing the repeat button.
     */
    int mode;
    String nextImagePath;
    private ImageView repeatImageView;
    /**
     * Start offset in milliseconds, applied after start() on the first play and on every repeat;
     * for example, 5000 resumes at 5 s instead of at the beginning.
     */
    private int seekPosition;
    /**
     * Index reported to onVideoStateChanged whenever a video completes.
     */
    int nextIndex = 1;
    private CustomVideoView videoView;
    public int defaultValue = 1;
    /**
     * Set when a progress-reporting video starts and cleared when the view is detached; the polling
     * thread stops once this is false or playback reaches the end.
     */
    volatile boolean loopActive = false;

    public BKSwipeTutorialFragmentView(Context context, int seekPos) {
        super(context);
        this.seekPosition = seekPos;
    }

    public void showImageWithClick(String value, final boolean isCircular, View.OnClickListener listener) {
        AppCompatImageView imageView = new AppCompatImageView(getContext());
        imageView.setOnClickListener(listener);
        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setId(R.id.TUTORIAL_IMAGE_VIEW_ID);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        loadImage(getContext(), "file://" + value, imageView, isCircular);
        removeAllViews();
        addView(imageView);
    }

    /**
     * Creates the repeat button on the first enable and only toggles its visibility afterwards, so
     * it is added once; hiding requires an earlier enable, because repeatImageView is created only
     * on that path.
     */
    public void setRepeatVisible(boolean enable) {

        if (enable) {
            if (repeatImageView == null) {
                repeatImageView = new ImageView(getContext());
                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                repeatImageView.setLayoutParams(layoutParams);
                repeatImageView.setId(R.id.TUTORIAL_REPEAT_IMAGE_VIEW_ID);
                repeatImageView.setImageResource(R.drawable.repeat_video);
                repeatImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap hides the button, restarts the current video at seekPosition, and
                        // tells the callback that the state is back at unitIndex and that playback
                        // restarted.
                        setRepeatVisible(false);
                        if (videoView != null) {
                            videoView.start();
                            videoView.seekTo(seekPosition);
                            if (videoCallback != null) {
                                videoCallback.onVideoStateChanged(unitIndex);
                                videoCallback.onVideoRestarted();
                                if (tutorialUnit != null) {
                                    if (tutorialUnit.getProgressType() == 1) {
                                        // Duration in ms, captured once; the callback gets whole
                                        // seconds, so 95,400 ms is sent as 95.
                                        final int timeDuration=videoView.getDuration();
                                        videoCallback.setProgressType(tutorialUnit.getProgressType());
                                        videoCallback.setProgressDetails(tutorialUnit.getProgressPrimaryValue(), tutorialUnit.getProgressSecondaryValue());
                                        videoCallback.setVideoDuration((long) (timeDuration/1000));

                                        // Report the playback position every half second until the video ends
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Runs off the UI thread. This path never sets
                                                // loopActive, so polling continues only if the flag
                                                // is still true from playVideo's prepare step;
                                                // otherwise one position is reported and the loop
                                                // ends after the first sleep.
                                                if(videoView==null){
                                                    BKUtilLogger.devD("Video view is null");
                                                    return;
                                                }
                                                while (true) {
                                                    try {
                                                        if (videoCallback == null) {
                                                            return;
                                                        }
                                                        // Position is reported in whole seconds; an
                                                        // IllegalStateException from a released or unready
                                                        // player ends the thread quietly.
                                                        int  currentPosition= videoView.getCurrentPosition() / 1000;
                                                        videoCallback.updateVideoPosition((long) currentPosition);
                                                    } catch (IllegalStateException ise) {
                                                        return;
                                                    }
                                                    try {
                                                        // An interrupt is only logged; the loop then falls
                                                        // through to the exit check below, which, along with
                                                        // a failure or a null callback, is what stops the
                                                        // thread.
                                                        Thread.sleep(500);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                    // Keep looping while the view is active and playback
                                                    // has not reached the captured duration; the empty
                                                    // branch means continue.
                                                    if(loopActive && videoView.getCurrentPosition()<timeDuration){

                                                    }else {
                                                        break;
                                                    }

                                                }
                                            }
                                        }).start();
                                    }
                                }
                            }
                        }
                    }
                });
                addView(repeatImageView);
            } else {
                repeatImageView.setVisibility(VISIBLE);
            }
        } else {
            repeatImageView.setVisibility(GONE);
        }
    }

    /**
     * Adds a white, full-size container with the image centred at its natural size on top of the
     * existing children without removing them; completionListener uses this to cover the finished
     * video.
     */
    public void showCenteredImage(String path, boolean isCircular) {
        Context context = getContext();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        AppCompatImageView imageView = new AppCompatImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        loadImage(getContext(), "file://" + path, imageView, isCircular);
        linearLayout.addView(imageView);
        addView(linearLayout);
    }

    private void loadImage(Context aContext, String filePath, ImageView aImageView, boolean isCircular) {
        // Glide loads the image asynchronously into the view; circleCropTransform crops it to a
        // circle.
        if (isCircular) {
            Glide.with(aContext).load(Uri.parse(filePath)).apply(RequestOptions.circleCropTransform()).into(aImageView);
        } else {
            Glide.with(aContext).load(Uri.parse(filePath)).into(aImageView);
        }

    }


    /**
     * Replaces the frame's content with a black container that holds the video and a Loading label
     * above it, and hides the label once the player is prepared. One layout params object is
     * shared by the container, the video and the label. With an empty path no listeners are
     * attached, so nothing here hides the label or reports completion.
     */
    public void playVideo(String path, final int mode, String nextImagePath, final int video) {
        this.mode = mode;
        this.nextImagePath = nextImagePath;
        FrameLayout frameLayout = new FrameLayout(getContext());
        LayoutParams frameLayoutLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        frameLayoutLayoutParams.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(frameLayoutLayoutParams);
        frameLayout.setBackgroundColor(Color.BLACK);
        videoView = new CustomVideoView(getContext());
        frameLayoutLayoutParams.gravity = Gravity.CENTER;
        videoView.setLayoutParams(frameLayoutLayoutParams);
        Uri videoUri = Uri.parse(path);
        videoView.setVideoURI(videoUri);
        videoView.setId(R.id.TUTORIAL_VIDEO_VIEW_ID);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            videoView.setForegroundGravity(Gravity.CENTER);
        }
        frameLayout.addView(videoView);
        final TextView textView = new TextView(getContext());
        textView.setLayoutParams(frameLayoutLayoutParams);
        textView.setText("Loading.....");
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.LTGRAY);
        textView.setGravity(Gravity.CENTER);
        frameLayout.addView(textView);
        if (path != null) {
            if (path.length() > 0) {
                videoView.requestFocus();
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        textView.setVisibility(GONE);
                        // Only the video whose index equals unitIndex plays; any other index is
                        // treated as already finished and runs completionListener at once with a
                        // null player, which it never reads.
                        if (video == unitIndex) {
                            videoView.start();
                            // seekTo follows start, so playback begins at seekPosition
                            // milliseconds.
                            videoView.seekTo(seekPosition);
                            BKUtilLogger.showInfoLog("bk_test", "Video prepared");
                            if (tutorialUnit != null) {
                                if (tutorialUnit.getProgressType() == 1) {
                                    // Set before the thread starts, so its first exit check sees
                                    // the view as active.
                                    loopActive = true;

                                    final int timeDuration=videoView.getDuration();
                                    if (videoCallback != null) {
                                        videoCallback.setProgressType(tutorialUnit.getProgressType());
                                        videoCallback.setProgressDetails(tutorialUnit.getProgressPrimaryValue(), tutorialUnit.getProgressSecondaryValue());
                                        videoCallback.setVideoDuration((long) (timeDuration/1000));
                                    }

                                    // Report the playback position every half second until the video ends
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(videoView==null) {
                                                BKUtilLogger.devD("Video view is null");
                                                return;
                                            }
                                            while (true) {
                                                try {
                                                    if (videoCallback == null) {
                                                        return;
                                                    }
                                                    int  currentPosition= videoView.getCurrentPosition() / 1000;
                                                    videoCallback.updateVideoPosition((long) currentPosition);
                                                } catch (IllegalStateException ise) {
                                                    return;
                                                }
                                                try {
                                                    Thread.sleep(500);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                if(loopActive && videoView.getCurrentPosition()<timeDuration){

                                                }else {
                                                    break;
                                                }

                                            }
                                        }
                                    }).start();
                                } else {
                                    // Other progress types only announce the type; no duration or
                                    // position is reported for them.
                                    if (videoCallback != null) {
                                        videoCallback.setProgressType(tutorialUnit.getProgressType());
                                    }
                                }
                            }
                        } else {

                            completionListener.onCompletion(null);
                        }
                    }
                });
                // A natural end of playback goes through the same completion path as a skipped
                // video.
                videoView.setOnCompletionListener(completionListener);
            }
        }
        removeAllViews();
        addView(frameLayout);
    }

    /**
     * Reports nextIndex and completion, then overlays nextImagePath if one is set; without one,
     * mode 1 shows the repeat button and any other mode leaves the view unchanged.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (videoCallback != null) {
                videoCallback.onVideoStateChanged(nextIndex);
                videoCallback.onVideoCompleted();
            }
            if (!TextUtils.isEmpty(nextImagePath)) {
                showCenteredImage(nextImagePath, false);
            } else {
                if (mode == 1) {
                    setRepeatVisible(true);
                }
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // the video view releases its player on detach, so the polling thread must end
        loopActive = false;
    }

    public void setVideoCallback(VideoCallback callback) {
        this.videoCallback = callback;
    }

    /**
     * Current position in milliseconds, or 0 before any video has been created.
     */
    public int getVideoCurrentPosition() {
        if (this.videoView == null) {
            return 0;
        }
        return videoView.getCurrentPosition();
    }

    public void setTutorialUnit(TutorialUnit aUnit) {
        this.tutorialUnit = aUnit;
    }
}
