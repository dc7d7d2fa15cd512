/*
 * Plays a video from a URI inside a frame layout, drawing through a child SurfaceView that is
 * resized to fit or crop the video. Each setDataSource call builds a new MediaPlayer, and
 * preparation starts only when both the data source is set and the surface exists, either at once
 * or later from the surfaceCreated callback. A play request made before preparation is kept in a
 * flag, and the prepared listener acts on it. Boolean flags shared by the public calls, the
 * surface callback and the MediaPlayer listeners track the lifecycle, and a main-looper handler
 * polls the position once a second during playback to report progress.
 */
package com.velmera.adx.util.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velmera.common.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A customizable FrameLayout-based video player view utilizing SurfaceView and MediaPlayer.
 * Provides methods for video playback control and state management.
 */
public class LimoVideoPlayerView extends FrameLayout {

    private static final String TAG = "LimoVideoPlayer"; // Consistent tag
    /**
     * Delay between progress polls, so a listener sees about one onProgressUpdate per second while
     * playing.
     */
    private static final int PROGRESS_UPDATE_INTERVAL = 1000; // Progress update interval (ms)
    /**
     * Values for fitType: fit-center shows the whole video with empty bands, while center-crop
     * fills the view and lets the surface overflow the container on one axis.
     */
    public static final int VIDEO_FIT_CENTER = 0;
    public static final int VIDEO_CENTER_CROP = 1;
    private final Context context;
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private VideoPlayerListener videoPlayerListener;
    private IVideoCache videoCache;
    /**
     * True between surfaceCreated and surfaceDestroyed, or when setDataSource finds a valid
     * surface already; release clears it.
     */
    private boolean isSurfaceCreated = false;
    /**
     * Set once the player accepts a source; cleared on error, completion, release and
     * resetStateFlags.
     */
    private boolean isDataSourceSet = false;
    /**
     * True from onPrepared until stop, error, completion or release; seek, position and duration
     * calls are ignored while it is false.
     */
    private boolean isMediaPlayerPrepared = false;
    // Set while a prepareAsync is under way, so it is not started twice.
    private boolean isPreparing = false;
    /**
     * Remembers a play() made before the player could start; onPrepared starts playback when it is
     * set, and startPlayback, pause, stop and errors clear it.
     */
    private boolean isUserRequestedPlay = false;
    /**
     * Read in setDataSource to mute each new player, so muting carries over to a new source.
     */
    boolean isMuted = false;
    private Handler progressHandler;
    /**
     * The handler checks this gate on every tick; clearing it and removing pending messages ends
     * the polling loop.
     */
    private boolean isProgressUpdateEnabled = false;
    /**
     * Defaults to crop, and setDataSource(Uri) also resets it to crop.
     */
    private int fitType = VIDEO_CENTER_CROP;
    private Bitmap firstFrameBitmap;
    // Tracks if the Surface needs to be restored to start playback after the Surface is recreated.
    private AtomicBoolean shouldResumeAfterSurfaceRecreated = new AtomicBoolean(false);
    /**
     * Video size saved in onPrepared so onSizeChanged can refit the surface; zero means unknown
     * and turns refitting off.
     */
    private int cachedVideoWidth = 0;
    private int cachedVideoHeight = 0;

    /**
     * Interface for listening to video player events.
     */
    public interface VideoPlayerListener {
        void onPrepared(MediaPlayer mp);
        void onStart(MediaPlayer mp);
        /**
         * Receives a frame extracted from the source URL after preparation, which may be null if
         * no frame could be decoded.
         */
        void firstFrameBitmap(Bitmap bitmap);
        void onPause(MediaPlayer mp);
        void onStop(MediaPlayer mp);
        void onCompletion(MediaPlayer mp);
        /**
         * Failures inside setDataSource report what=-1 and extra=0, and the player passed may be
         * null if the failure happened before it was built.
         */
        void onError(MediaPlayer mp, int what, int extra);
        /**
         * Called about once a second during playback, and once at completion with the position
         * equal to the duration.
         */
        void onProgressUpdate(MediaPlayer mp, int currentPosition, int duration);
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public LimoVideoPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public LimoVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context.getApplicationContext(); // Use Application Context
        // The handler must exist before any surface callback, because surfaceDestroyed calls
        // pauseProgressUpdate, which uses it.
        initProgressHandler();
        initView();
    }

    private void initProgressHandler() {
        // Bound to the main looper, so progress callbacks run on the UI thread.
        progressHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Every condition is checked again on each tick, so the loop ends once playback
                // pauses or completes, even without pauseProgressUpdate; message 1 is the only
                // message used.
                if (msg.what == 1 && isProgressUpdateEnabled && mediaPlayer != null && isMediaPlayerPrepared && mediaPlayer.isPlaying()) {
                    updateProgress();
                    // Schedules the next tick; startProgressUpdate removes pending ticks first, so
                    // two loops never run at once.
                    sendEmptyMessageDelayed(1, PROGRESS_UPDATE_INTERVAL);
                }
            }
        };
    }

    /**
     * Initializes the SurfaceView and adds it to the layout.
     */
    private void initView() {
        surfaceView = new SurfaceView(getContext());
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        );
        // The surface starts at MATCH_PARENT until onPrepared knows the video size, after which
        // resizeSurfaceView replaces its width and height.
        addView(surfaceView, params);
        setupSurfaceHolder();
    }

    /**
     * Sets up the callback for the SurfaceHolder.
     */
    private void setupSurfaceHolder() {
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                Log.i(TAG, "surfaceCreated");
                isSurfaceCreated = true;
                // If the surface arrives before setDataSource, there is no player yet, and
                // setDataSource later detects the valid surface and prepares by itself.
                if (mediaPlayer != null) {
                    // Set the display only if mediaPlayer exists
                    mediaPlayer.setDisplay(holder);
                    // Prepare asynchronously if a data source is already set but not prepared
                    if (isDataSourceSet && !isMediaPlayerPrepared && !isPreparing) {
                        // Set before prepareAsync so a play() in between does not start a second
                        // preparation.
                        isPreparing = true;
                        mediaPlayer.prepareAsync();
                    } else if (isMediaPlayerPrepared && shouldResumeAfterSurfaceRecreated.get()) {
                        // If already prepared and paused before, seek to the current position to redraw the frame
                        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                    }
                }
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                Log.i(TAG, "init: " + "surfaceDestroyed");
                // Playback is not paused here; only progress polling stops, and while the flag is
                // false a play() on a prepared player only records the request.
                isSurfaceCreated = false;
                pauseProgressUpdate();
            }
        });
    }

    /**
     * Sets up internal listeners for the MediaPlayer.
     */
    private void setupMediaPlayerListeners() {
        // With an empty URL, no first frame is extracted after preparation.
        setupMediaPlayerListeners("");
    }
    private void setupMediaPlayerListeners(String url) {
        // Returning true means the error is handled, so MediaPlayer does not also call the
        // completion listener.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.i(TAG, "MediaPlayer Error: what=" + what + ", extra=" + extra);
            if (videoPlayerListener != null) {
                videoPlayerListener.onError(mp, what, extra);
            }
            // Every flag is cleared, so a later play() does nothing until a new setDataSource.
            isMediaPlayerPrepared = false;
            isPreparing = false;
            isUserRequestedPlay = false;
            isDataSourceSet = false; // Data source might be invalid now
            pauseProgressUpdate();
            return true; // Error handled
        });

        // Runs when preparation finishes, in this order: record state, size the surface, start if
        // play was requested, notify the listener, then extract the first frame.
        mediaPlayer.setOnPreparedListener(mp -> {
            try {
                isMediaPlayerPrepared = true;
                isPreparing = false;
                Log.i(TAG, "setDataSource: " + "onPrepared");
                // Cache video dimensions
                cachedVideoWidth = mp.getVideoWidth();
                cachedVideoHeight = mp.getVideoHeight();

                // Resize surface view with cached dimensions
                resizeSurfaceViewSafe(cachedVideoWidth, cachedVideoHeight);

                // If user previously requested play and surface is ready, start playback
                if (isSurfaceCreated && mediaPlayer != null && isUserRequestedPlay) {
                    startPlayback();
                }
                if (videoPlayerListener != null) {
                    videoPlayerListener.onPrepared(mp);
                }

                // The URL here is the cache-mapped one when a cache is set; the retriever opens it
                // a second time and decodes a frame on this callback's thread.
                if (!TextUtils.isEmpty(url)){
                    final MediaMetadataRetriever media = new MediaMetadataRetriever();
                    try {
                        media.setDataSource(url);
                        if (videoPlayerListener != null) {
                            videoPlayerListener.firstFrameBitmap(media.getFrameAtTime());
                        }
                    } finally {
                        // Released in finally so the retriever is freed even if decoding or the
                        // listener throws.
                        media.release();
                    }
                }
            }catch (Throwable e){
                // Catching Throwable keeps a failing listener or retriever from escaping into the
                // MediaPlayer callback; such failures are only logged.
                Log.e(TAG, "onPrepared error", e);
            }
        });

        // A final progress of duration/duration is sent before onCompletion, so a progress bar
        // reaches the end even if the last poll came up to a second earlier.
        mediaPlayer.setOnCompletionListener(mp -> {
            if (videoPlayerListener != null) {
                int duration = mediaPlayer.getDuration();
                videoPlayerListener.onProgressUpdate(mediaPlayer, duration, duration);
                videoPlayerListener.onCompletion(mp);
            }
            Log.i(TAG, "Playback completed");
            pauseProgressUpdate();
            // The flags are cleared but the player is kept; play() and resume() then find nothing
            // to do, so replaying needs a new setDataSource.
            resetStateFlags();
        });

        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            if (videoPlayerListener != null) {
                videoPlayerListener.onBufferingUpdate(mp, percent);
            }
        });

        mediaPlayer.setOnSeekCompleteListener(mp -> {
            Log.i(TAG, "Seek completed");
        });
    }

    /**
     * Internal method to start actual playback.
     */
    private void startPlayback() {
        // Does nothing if already playing, so repeated play() calls do not fire onStart again.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            // The scaling mode follows fitType: crop mode crops, and any other value fits.
            int scaType = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
            if (fitType == VIDEO_CENTER_CROP){
                scaType = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;
            }
            mediaPlayer.setVideoScalingMode(scaType);
            mediaPlayer.start();
            isUserRequestedPlay = false; // Reset user request flag after playback starts
            startProgressUpdate();
            Log.i(TAG, "play: " + "start");
            if (videoPlayerListener != null) {
                videoPlayerListener.onStart(mediaPlayer);
            }
        }
    }

    /**
     * Starts the progress update handler.
     */
    private void startProgressUpdate() {
        isProgressUpdateEnabled = true;
        progressHandler.removeMessages(1); // Remove any pending messages
        progressHandler.sendEmptyMessage(1); // Start immediately
    }

    /**
     * Pauses the progress update handler.
     */
    private void pauseProgressUpdate() {
        isProgressUpdateEnabled = false;
        progressHandler.removeMessages(1);
    }

    /**
     * Updates the progress and notifies the listener.
     */
    private void updateProgress() {
        if (mediaPlayer != null && isMediaPlayerPrepared && videoPlayerListener != null) {
            int currentPosition = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            videoPlayerListener.onProgressUpdate(mediaPlayer, currentPosition, duration);
        }
    }

    /**
     * Resets the boolean flags representing the player's state.
     */
    private void resetStateFlags() {
        // Leaves isSurfaceCreated and the player itself untouched; release clears those.
        isMediaPlayerPrepared = false;
        isPreparing = false;
        isUserRequestedPlay = false;
        isDataSourceSet = false;
    }

    /**
     * Safely resizes the SurfaceView based on video dimensions.
     */
    private void resizeSurfaceViewSafe(int videoWidth, int videoHeight) {
        // Zero sizes come from a source with no video track or a size not yet known, and the
        // surface then keeps its current layout.
        if (videoWidth == 0 || videoHeight == 0) {
            return; // Invalid dimensions
        }

        int containerWidth = getWidth();
        int containerHeight = getHeight();

        // Before the first layout pass, getWidth and getHeight return 0; this one-shot listener
        // removes itself and then retries the resize after layout.
        if (containerWidth == 0 || containerHeight == 0) {
            // Container dimensions not ready, wait for layout pass
            getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // resizeSurfaceView checks the sizes again and gives up if the
                            // container is still empty.
                            resizeSurfaceView(videoWidth, videoHeight);
                        }
                    }
            );
        } else {
            resizeSurfaceView(videoWidth, videoHeight);
        }
    }

    /**
     * Resizes the SurfaceView based on video dimensions.
     */
    private void resizeSurfaceView(int videoWidth, int videoHeight) {
        if (videoWidth == 0 || videoHeight == 0) {
            return; // Invalid dimensions
        }

        int containerWidth = getWidth();
        int containerHeight = getHeight();

        if (containerWidth == 0 || containerHeight == 0) {
            return; // Container dimensions not ready
        }

        float videoAspectRatio = (float) videoWidth / (float) videoHeight;
        float containerAspectRatio = (float) containerWidth / (float) containerHeight;

        int newWidth;
        int newHeight;

        // Example: a 1920x1080 video (ratio 1.78) in a 1080x1920 container (ratio 0.5625). Crop
        // mode takes the else branch, giving height 1920 and width 3413, which overflows sideways.
        // Fit mode takes this branch, giving width 1080 and height 607.
        if (fitType == VIDEO_CENTER_CROP ? !(videoAspectRatio > containerAspectRatio) : videoAspectRatio > containerAspectRatio) {
            // Match the container width and derive the height
            newWidth = containerWidth;
            // The int cast truncates, so the derived side can be up to one pixel short.
            newHeight = (int) (newWidth / videoAspectRatio);
        } else {
            // Match the container height and derive the width
            newHeight = containerHeight;
            newWidth = (int) (newHeight * videoAspectRatio);
        }

        // The cast holds because initView added the surface with FrameLayout.LayoutParams.
        LayoutParams params = (LayoutParams) surfaceView.getLayoutParams();
        params.width = newWidth;
        params.height = newHeight;
        // Centred, so an oversized crop surface overflows the container equally on both sides.
        params.gravity = Gravity.CENTER;
        surfaceView.setLayoutParams(params);
    }

    // --- Public API Methods ---

    public void setVideoCache(IVideoCache videoCache) {
        // The cache is only consulted in setDataSource, so it must be set before that call to take
        // effect.
        this.videoCache = videoCache;
    }

    public void setMuted(boolean isMuted) {
        // Equal values return early, and a new player built in setDataSource applies this field by
        // itself.
        if (this.isMuted == isMuted){
            return;
        }
        this.isMuted = isMuted;
        if (mediaPlayer != null) {
            if (isMuted) {
                mediaPlayer.setVolume(0f, 0f);
            } else {
                // Unmuting sets full volume 1.0 on both channels, not any earlier level.
                mediaPlayer.setVolume(1f, 1f);
            }
        }
    }

    /**
     * Sets a listener for video player events.
     *
     * @param listener The listener to notify.
     */
    public void setVideoPlayerListener(VideoPlayerListener listener) {
        this.videoPlayerListener = listener;
    }

    /**
     * Sets the data source (Uri) for the video player.
     *
     * @param sourceUri The Uri of the video to play.
     */
    public void setDataSource(@NonNull Uri sourceUri) {
        // Always uses crop mode and overwrites an earlier setScaType.
        setDataSource(sourceUri, VIDEO_CENTER_CROP);
    }

    /**
     * Read by the next startPlayback and resize; the current surface layout is not recalculated.
     */
    public void setScaType(int fitType){
        this.fitType = fitType;
    }

    @SuppressLint("NewApi")
    public void setDataSource(@NonNull Uri sourceUri, int fitType) {
        // The steps run in order: release drops the old player and its flags, then a new player is
        // built, muted if needed, and given listeners before its source so no event is missed.
        this.fitType = fitType;
        // Release previous instance and reset state
        release();
        resetStateFlags();

        try {
            String url = sourceUri.toString();
            // With a cache, the source is preloaded and then replaced by the cache's URL, which
            // both the player and the first-frame retriever use.
            if (videoCache != null){
                videoCache.preLoad(url, "");
                url = videoCache.getCacheUrl(url);
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (isMuted) {
                mediaPlayer.setVolume(0f, 0f);
            }
            setupMediaPlayerListeners(url); // Setup listeners before setting data source

            mediaPlayer.setDataSource(getContext(), Uri.parse(url));
            isDataSourceSet = true;

            SurfaceHolder holder = surfaceView.getHolder();
            // release cleared isSurfaceCreated, so an existing valid surface is detected again
            // here; otherwise preparation waits for surfaceCreated.
            if (holder != null && holder.getSurface() != null && holder.getSurface().isValid()) {
                isSurfaceCreated = true;
            }

            // If surface is already created, set display and prepare
            if (isSurfaceCreated) {
                mediaPlayer.setDisplay(surfaceView.getHolder());
                // Set before the worker runs, so surfaceCreated and play() do not also start a
                // preparation.
                isPreparing = true;
                // The worker prepares this player, even if release() or a new source replaces it.
                final MediaPlayer player = mediaPlayer;
                // Preparation finishes through onPrepared; an IllegalStateException, for example
                // from a player in the wrong state, is only logged.
                ThreadUtils.getCpuWorkPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            player.prepareAsync(); // Prepare asynchronously
                        } catch (IllegalStateException e) {
                            Log.i(TAG, "setDataSource: " + "Failed to start preparation error: " + e.getMessage());
                        }
                    }
                });
            }
            // Otherwise, preparation will start from surfaceCreated callback
        } catch (Exception e) {
            // Failures from the cache, the player constructor or setDataSource end up here;
            // release then discards the partly built player.
            Log.i(TAG, "setDataSource Exception: " + e.getMessage());
            if (videoPlayerListener != null) {
                videoPlayerListener.onError(mediaPlayer, -1, 0); // Generic error
            }
            release(); // Clean up on error
        }
    }

    /**
     * Starts or resumes video playback.
     * If the player is not prepared, playback will start once preparation is complete.
     */
    public void play() {
        // With no player, either never set or already released, the request is dropped rather than
        // remembered.
        if (mediaPlayer == null) {
            Log.w(TAG, "Play called but MediaPlayer is null.");
            return;
        }
        isUserRequestedPlay = true; // Always record user intent

        // There are three cases: prepared with a surface starts now; not prepared starts
        // preparation if possible; prepared without a surface only records the request.
        if (isMediaPlayerPrepared && isSurfaceCreated) {
            // Ready to play immediately
            if (!mediaPlayer.isPlaying()) {
                startPlayback();
            }
        } else if (!isMediaPlayerPrepared) {
            // Not prepared yet, set flag and ensure prepareAsync is called if needed
            Log.i(TAG, "play: " + "Media not ready, caching play request.");
            // Ensure preparation has started if data source is set and surface is ready
            if (isSurfaceCreated && isDataSourceSet && !isMediaPlayerPrepared && !isPreparing) {
                try {
                    mediaPlayer.setDisplay(surfaceView.getHolder());
                    // Run prepareAsync on a background thread
                    isPreparing = true;
                    final MediaPlayer player = mediaPlayer;
                    ThreadUtils.getCpuWorkPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                player.prepareAsync();
                            } catch (IllegalStateException e) {
                                Log.i(TAG, "play: " + "Failed to start preparation error: " + e.getMessage());
                            }
                        }
                    });
                } catch (IllegalStateException e) {
                    Log.i(TAG, "play: " + "Failed to start preparation error: " + e.getMessage());
                }
            }
            // Playback will start automatically in onPreparedListener if isUserRequestedPlay is true
        }
    }

    /**
     * Pauses video playback.
     */
    public void pause() {
        // Only acts while playing, so a pause before playback starts leaves isUserRequestedPlay
        // set, and onPrepared still starts playback.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Tells surfaceCreated to seek to the current position so the paused frame is redrawn
            // on a new surface.
            shouldResumeAfterSurfaceRecreated.set(true);
            mediaPlayer.pause();
            pauseProgressUpdate();
            isUserRequestedPlay = false; // Clear intent on manual pause
            if (videoPlayerListener != null) {
                videoPlayerListener.onPause(mediaPlayer);
            }
        }
    }

    /**
     * Resumes video playback after being paused.
     */
    public void resume() {
        // Needs the prepared state, so it does nothing after stop or completion, and unlike play()
        // it does not update the scaling mode.
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && isMediaPlayerPrepared) {
            // Start playback directly without setting isUserRequestedPlay
            mediaPlayer.start();
            startProgressUpdate();
            if (videoPlayerListener != null) {
                videoPlayerListener.onStart(mediaPlayer);
            }
        }
    }


    /**
     * Stops video playback.
     */
    public void stop() {
        // A paused or completed player is stopped too, so that play() can prepare it again.
        if (mediaPlayer != null && isMediaPlayerPrepared) {
            mediaPlayer.stop(); // Stops playback
            pauseProgressUpdate();
            if (videoPlayerListener != null) {
                videoPlayerListener.onStop(mediaPlayer);
            }
        }
        // Reset flags as stop often implies reaching the end or re-setting up
        isUserRequestedPlay = false;
        // isDataSourceSet stays true, so a later play() with a surface calls prepareAsync again on
        // the stopped player, and onPrepared restarts it.
        isMediaPlayerPrepared = false;
        // Note: To play again after stop(), prepare() or prepareAsync() needs to be called.
    }

    /**
     * Seeks to the specified position in the video.
     *
     * @param msec The position to seek to, in milliseconds.
     */
    public void seekTo(int msec) {
        // Ignored until prepared; the seek completes asynchronously, and the seek listener only
        // logs it.
        if (mediaPlayer != null && isMediaPlayerPrepared) {
            mediaPlayer.seekTo(msec);
        }
    }

    /**
     * Gets the current playback position.
     *
     * @return The current position in milliseconds, or 0 if not prepared.
     */
    public int getCurrentPosition() {
        if (mediaPlayer != null && isMediaPlayerPrepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Gets the total duration of the video.
     *
     * @return The duration in milliseconds, or 0 if not prepared.
     */
    public int getDuration() {
        if (mediaPlayer != null && isMediaPlayerPrepared) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Releases the MediaPlayer resources. Call this when the component is no longer needed.
     */
    public void release() {
        // Clears isSurfaceCreated even though the surface may still exist; setDataSource checks
        // the holder again to restore it.
        resetStateFlags();
        isSurfaceCreated = false;
        // No need to remove/recreate SurfaceView here usually,
        // just detach MediaPlayer. If recreation is needed, manage SurfaceView lifecycle elsewhere.

        pauseProgressUpdate();
        cachedVideoWidth = 0;
        cachedVideoHeight = 0;

        if (mediaPlayer != null) {
            // After reset and release the field is set to null, so every public method treats the
            // view as having no player.
            mediaPlayer.reset(); // Resets the media player to the uninitialized state
            mediaPlayer.release(); // Releases system resources
            mediaPlayer = null; // Allow GC
        }
    }

    /**
     * Checks if the video is currently playing.
     *
     * @return true if playing, false otherwise.
     */
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Checks if the MediaPlayer has been prepared.
     *
     * @return true if prepared, false otherwise.
     */
    public boolean isPrepared() {
        // Reflects this view's own flag, which stop, completion, errors and release clear.
        return isMediaPlayerPrepared;
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Resize the surface when container size changes, if video is prepared
        if (cachedVideoWidth > 0 && cachedVideoHeight > 0 && w > 0 && h > 0) {
            resizeSurfaceView(cachedVideoWidth, cachedVideoHeight);
        }
    }
}
