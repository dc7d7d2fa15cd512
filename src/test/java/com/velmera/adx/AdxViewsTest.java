/*
 * Robolectric tests, with native graphics so that drawing yields real pixels, of the SDK's custom
 * ad views. Drawn and animated views are checked by rendering them into bitmaps, touch views are
 * fed synthetic MotionEvents, and motion views are driven through a fake IMotionDelegate whose
 * registered callbacks the test calls itself. Timed views are driven by advancing the main
 * looper's clock, which stays paused between calls. Image loads from the local server and video
 * preparation finish on other threads, so those tests poll with await. Callbacks append names to
 * events, and the tests compare the exact sequences.
 */
package com.velmera.adx;

import static com.velmera.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velmera.TestSupport;
import com.velmera.adx.util.media.LimoVideoPlayerView;
import com.velmera.adx.view.AbstractAxView;
import com.velmera.adx.view.AxImageView;
import com.velmera.adx.view.FingerProgressView;
import com.velmera.adx.view.IAdViewController;
import com.velmera.adx.view.IDeepLinkCallback;
import com.velmera.adx.view.IMotionDelegate;
import com.velmera.adx.view.LoadingView;
import com.velmera.adx.view.MetaballView;
import com.velmera.adx.view.RegionClickView;
import com.velmera.adx.view.RippleBorderButton;
import com.velmera.adx.view.ShakeHandView;
import com.velmera.adx.view.SlideCountdownView;
import com.velmera.adx.view.StarRatingView;
import com.velmera.adx.view.TitleView;
import com.velmera.adx.view.TopNotifyView;
import com.velmera.adx.view.TwistView;
import com.velmera.sdk.R;
import com.velmera.stubs.StubAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdxViewsTest {

    /**
     * Built once per test instance, so every test gets a fresh, resumed activity to attach views
     * to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    /**
     * Moves the paused looper clock forward and runs every delayed task and animation frame due by
     * then. No real time passes.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Measures with EXACTLY specs and lays the view out at the origin, so, for example,
     * render(view, 250, 220) draws the view's own measured size into an ARGB_8888 bitmap,
     * independent of any screen.
     */
    private static Bitmap render(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Topmost row holding a pixel of this colour, or -1. */
    private static int topRowOf(Bitmap bitmap, int color) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) return y;
            }
        }
        return -1;
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Down time and event time are the same moment with no meta state. The events are never
        // recycled, which is acceptable in a test.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /**
     * The raw bytes of a bundled PNG, served by the local server as an icon image.
     */
    private byte[] png() throws Exception {
        try (InputStream in = activity.getResources().openRawResource(R.drawable.lm_icon_shake)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void fingerProgressDrawsItsImagesAndMovesTheFingerUp() {
        FingerProgressView view = new FingerProgressView(activity);
        activity.setContentView(view);
        Bitmap start = render(view, 250, 220);
        assertEquals(0xFFDDDDDD, start.getPixel(125, 110));
        // 0xFFFF9800 is the colour looked for as the finger, and its topmost row gives the
        // finger's height.
        int fingerTop = topRowOf(start, 0xFFFF9800);
        assertTrue(fingerTop >= 0);

        // After 700 ms of the finger animation, the finger's top row must be higher, that is, a
        // smaller y, than at the start.
        advance(700);
        int movedTop = topRowOf(render(view, 250, 220), 0xFFFF9800);
        assertTrue(movedTop >= 0 && movedTop < fingerTop);

        // detached and attached again, as in a recycled list
        activity.setContentView(new FrameLayout(activity));
        activity.setContentView(view);
        // After being detached and attached again, the view still draws the finger, so reattaching
        // leaves it drawable.
        assertTrue(topRowOf(render(view, 250, 220), 0xFFFF9800) >= 0);
    }

    @Test
    public void loadingViewShowsAnAnimatedMetaball() {
        LoadingView loading = new LoadingView(activity);
        View ball = loading.getChildAt(0);
        assertTrue(ball instanceof MetaballView);
        // Rendered before the view is attached, so no animation frame has run yet and this bitmap
        // is the still image.
        Bitmap still = render(ball, 200, 40);
        assertEquals(Color.WHITE, still.getPixel(6, 20));

        activity.setContentView(loading);
        for (int frame = 0; frame < 30; frame++) {
            // Each call runs the next queued task and moves the clock to its time, so 30 calls
            // step the animation through its frames.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(still.sameAs(render(ball, 200, 40)));
    }

    @Test
    public void regionClickViewTellsTapsInsideItsRegionAndDrags() {
        RegionClickView view = new RegionClickView(activity);
        view.setListener(new RegionClickView.Listener() {
            public void onClick() { events.add("click"); }
            public void onGesture(float dx, float dy) { events.add("gesture " + (int) dy); }
        });
        activity.setContentView(view);
        // Lets the layout pass run so getWidth and getHeight below are no longer 0.
        advance(10);
        // taps count in the top-left quarter; a drag of 100 px counts anywhere
        view.setRegionParams(true, 0, 0, 50, 50, true, 0, 0, 100, 100, 20);
        advance(10);
        float w = view.getWidth(), h = view.getHeight();

        // The tap at 75%, 75% lies outside the click region and is ignored. The tap at 25%, 25%
        // clicks. The drag of 100 px down from the same point is reported as a gesture with dy 100
        // and not as a click.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, w * 0.75f, h * 0.75f));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, w * 0.75f, h * 0.75f));
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, w * 0.25f, h * 0.25f));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, w * 0.25f, h * 0.25f));
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, w * 0.25f, h * 0.25f));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, w * 0.25f, h * 0.25f + 100));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, w * 0.25f, h * 0.25f + 100));
        assertEquals(Arrays.asList("click", "gesture 100"), events);

        // drags count only from the bottom-right quarter now
        view.setRegionParams(true, 0, 0, 50, 50, true, 50, 50, 100, 100, 20);
        advance(10);
        // The same drag started at x = 25% lies outside the new drag region and adds nothing;
        // started at 75% it reports gesture 100.
        for (float x : new float[]{w * 0.25f, w * 0.75f}) {
            view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, h * 0.75f));
            view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x, h * 0.75f + 100));
            view.onTouchEvent(touch(MotionEvent.ACTION_UP, x, h * 0.75f + 100));
        }
        assertEquals(Arrays.asList("click", "gesture 100", "gesture 100"), events);
    }

    @Test
    public void rippleButtonsDrawTheirOwnButtonAndAnimate() {
        RippleBorderButton big = new RippleBorderButton(activity, null);
        RippleBorderButton small = new RippleBorderButton(activity, null);
        big.setText("打开");
        render(big, 300, 120);
        // The small button is drawn between the two renders of the big one, so any drawing state
        // shared between instances would show in the big button's pixels.
        render(small, 60, 20);
        big.startAnimation();
        Bitmap first = render(big, 300, 120);
        // the big button's own fill, not the small one's rect
        assertNotEquals(0, Color.alpha(first.getPixel(66 + 250, 66 + 100)));
        // 300 ms into the animation the ripple must have changed the picture.
        advance(300);
        assertFalse(first.sameAs(render(big, 300, 120)));
    }

    /**
     * Records the callbacks the view registers so the test can feed sensor readings itself, and
     * logs release so the tests can check when the view lets the sensors go.
     */
    private IMotionDelegate delegate(List<Object> registered) {
        return new IMotionDelegate() {
            public void registerShakeListener(ShakeCallback producer) { registered.add(producer); }
            public void setShakeSensitivity(float shakeSensitivity) { }
            public void configureShake(int s, float v, float i, long t) { }
            public void registerTwistListener(TwistCallback producer) { registered.add(producer); }
            public void setTwistSensitivity(float rotateSensitivity) { }
            public void release() { events.add("release"); }
        };
    }

    @Test
    public void shakeHandViewListensWhileShownAndReleasesWhenStopped() {
        List<Object> registered = new ArrayList<>();
        ShakeHandView view = new ShakeHandView(activity);
        view.setMotionDelegate(delegate(registered));
        view.setShakeCallback((x, y, z) -> events.add("shake " + (int) x));
        ((IMotionDelegate.ShakeCallback) registered.get(0)).onShake(12, 0, 0);
        view.stopShake();
        assertEquals(Arrays.asList("shake 12", "release"), events);
    }

    @Test
    public void twistViewFollowsTheTwistAndReleasesWhenHidden() {
        List<Object> registered = new ArrayList<>();
        TwistView view = new TwistView(activity);
        view.setMotionDelegate(delegate(registered));
        view.setTwistCallback(new IMotionDelegate.TwistCallback() {
            public void onTwistProgress(float p) { events.add("progress " + p); }
            public void onTwistCompleted(int count, int x, int y, int z) { events.add("done " + count); }
        });
        activity.setContentView(view);
        IMotionDelegate.TwistCallback sensor = (IMotionDelegate.TwistCallback) registered.get(0);
        sensor.onTwistProgress(0.4f);
        // A twist progress reading is stored as the view's arc progress unchanged.
        assertEquals(0.4f, view.getArcProgress(), 0);
        sensor.onTwistCompleted(1, 0, 0, 0);
        // Hiding the view, not only stopping it, releases the delegate.
        view.setVisibility(View.GONE);
        assertEquals(Arrays.asList("progress 0.4", "done 1", "release"), events);
    }

    @Test
    public void slideCountdownCountsDownLoadsItsIconAndEnds() throws Exception {
        // putFile returns the URL under which the local server serves the PNG.
        String icon = StubAdServer.start().putFile("countdown.png", png());
        SlideCountdownView view = new SlideCountdownView(activity);
        activity.setContentView(view);
        view.show(icon, "应用", 2000, () -> events.add("end"));
        TextView title = view.findViewById(R.id.txt_title);
        // "2s" comes from the 2000 ms duration, and the app name follows it.
        assertEquals("2s后打开应用", title.getText().toString());
        AxImageView image = view.findViewById(R.id.img_icon);
        // The icon downloads on another thread, so the test polls until a bitmap drawable is set.
        await(() -> image.getDrawable() instanceof BitmapDrawable);

        // 2500 ms passes the 2000 ms countdown: the end callback runs once and the view hides
        // itself.
        advance(2500);
        assertEquals(Arrays.asList("end"), events);
        assertEquals(View.GONE, view.getVisibility());

        view.show(null, "应用", 2000, () -> events.add("end again"));
        advance(100);
        // Cancelling during the countdown hides the view without calling its end callback, so "end
        // again" never appears.
        view.findViewById(R.id.btn_cancel).performClick();
        advance(2500);
        assertEquals(Arrays.asList("end"), events);

        view.show(null, "应用", 2000, () -> events.add("end again"));
        advance(100);
        view.findViewById(R.id.btn_cancel).performClick();
        // during the slide-out
        view.show(null, "应用", 1000, () -> events.add("shown again"));
        advance(1500);
        assertEquals(Arrays.asList("end", "shown again"), events);
    }

    @Test
    public void topNotifyShowsItsTextsAndATapEndsIt() {
        TopNotifyView view = new TopNotifyView(activity);
        activity.setContentView(view);
        view.show(null, "标题", "描述", 3000, () -> events.add("end"));
        assertEquals("标题", ((TextView) view.findViewById(R.id.view_splash_half_screen_top_system_window_title)).getText().toString());
        assertEquals("描述", ((TextView) view.findViewById(R.id.view_splash_half_screen_top_system_window_desc)).getText().toString());
        advance(100);
        // A tap ends the notice early. Even after the 3000 ms would have passed, the end callback
        // runs only once and the view is gone.
        view.performClick();
        advance(3500);
        assertEquals(Arrays.asList("end"), events);
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void topNotifyEndsOnceAndShowsAgainDuringItsSlideUp() {
        TopNotifyView view = new TopNotifyView(activity);
        activity.setContentView(view);
        // A null end callback is accepted.
        view.show(null, "标题", "描述", 3000, null);
        advance(100);
        view.performClick();
        // during the slide-up
        view.show(null, "标题", "描述", 3000, () -> events.add("end"));
        // The new show wins over the slide-up of the earlier one, so the view stays visible.
        advance(400);
        assertEquals(View.VISIBLE, view.getVisibility());

        // Two taps in a row still end the notice only once.
        view.performClick();
        view.performClick();
        advance(3500);
        assertEquals(Arrays.asList("end"), events);
    }

    @Test
    public void starRatingRoundsToHalfStepsWithinItsStars() {
        StarRatingView view = new StarRatingView(activity);
        // Ratings round to the nearest half star: 3.3 doubles to 6.6, rounds to 7 and halves to
        // 3.5. Values outside 0 to 5 are clamped, as 7 and -2 show.
        view.setRating(3.3f);
        assertEquals(3.5f, view.getRating(), 0);
        view.setRating(7f);
        assertEquals(5f, view.getRating(), 0);
        view.setRating(-2f);
        assertEquals(0f, view.getRating(), 0);
    }

    @Test
    public void titleViewShowsItsIconsAndTellsItsListener() {
        TitleView title = new TitleView(activity);
        title.setListener(new TitleView.TitleViewListener() {
            public void closeClick() { events.add("close"); }
            public void refreshClick() { events.add("refresh"); }
        });
        // The icons are bitmaps, and the sampled pixels check the colours they are drawn in.
        Bitmap back = ((BitmapDrawable) title.getmBackButton().getDrawable()).getBitmap();
        Bitmap refresh = ((BitmapDrawable) title.getmRefreshButton().getDrawable()).getBitmap();
        assertEquals(Color.WHITE, back.getPixel(30, 24));
        assertEquals(0xFF8BC34A, refresh.getPixel(24, 24));
        // The back button reports closeClick to the listener.
        title.getmBackButton().performClick();
        title.getmRefreshButton().performClick();
        assertEquals(Arrays.asList("close", "refresh"), events);
        assertNotNull(title.getmRefreshButton().getAnimation());
    }

    @Test
    public void axImageViewRetriesAFailedLoadOnClick() throws Exception {
        StubAdServer server = StubAdServer.start();
        // The file is not on the server yet, so the first load fails; the view then sets a click
        // listener to retry, and the test waits for that listener.
        String url = server.baseUrl() + "module/later.png";
        AxImageView image = new AxImageView(activity);
        activity.setContentView(image);
        advance(0);
        image.displayImage(url);
        await(image::hasOnClickListeners);

        server.putFile("later.png", png());
        // After the file is added, the click retries the load and the bitmap arrives.
        image.performClick();
        await(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void videoPlayerPlaysMutedPausesSeeksAndCompletes() {
        Uri video = Uri.parse("https://ads.example/ad.mp4");
        // Registers a 5000 ms duration for the URI so ShadowMediaPlayer can prepare it instead of
        // failing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, video), new ShadowMediaPlayer.MediaInfo(5000, 0));
        LimoVideoPlayerView player = new LimoVideoPlayerView(activity);
        activity.setContentView(player);
        List<MediaPlayer> players = new ArrayList<>();
        player.setVideoPlayerListener(new LimoVideoPlayerView.VideoPlayerListener() {
            public void onPrepared(MediaPlayer mp) { players.add(mp); events.add("prepared"); }
            public void onStart(MediaPlayer mp) { events.add("start"); }
            public void firstFrameBitmap(Bitmap bitmap) { }
            public void onPause(MediaPlayer mp) { events.add("pause"); }
            public void onStop(MediaPlayer mp) { events.add("stop"); }
            public void onCompletion(MediaPlayer mp) { events.add("completion"); }
            public void onError(MediaPlayer mp, int what, int extra) { events.add("error " + what); }
            public void onProgressUpdate(MediaPlayer mp, int position, int duration) { }
            public void onBufferingUpdate(MediaPlayer mp, int percent) { }
        });
        // a new MediaPlayer plays at full volume
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> mp.setVolume(1f, 1f));
        player.setMuted(true);
        player.setDataSource(video);
        player.play();
        SurfaceView surface = (SurfaceView) player.getChildAt(0);
        // Iterates over a copy, because a callback may add or remove holder callbacks while they
        // are being called. Calling surfaceCreated plays the part of the surface appearing, which
        // playback needs.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        await(() -> events.contains("start"));
        assertEquals(0f, shadowOf(players.get(0)).getLeftVolume(), 0);

        player.pause();
        player.seekTo(3000);
        player.resume();
        advance(10);
        // Within 100 ms of the seek target.
        assertEquals(3000, player.getCurrentPosition(), 100);
        shadowOf(players.get(0)).invokeCompletionListener();
        // playback starts as soon as it is prepared, before onPrepared is told
        assertEquals(Arrays.asList("start", "prepared", "pause", "start", "completion"), events);
    }

    @Test
    public void videoPlayerPreparesOnceAndPlaysAgainAfterPauseAndStop() {
        Uri video = Uri.parse("https://ads.example/again.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, video), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // ASSERT makes the shadow throw on any call made in the wrong player state. Such a throw
        // may happen on a worker thread, so it is collected through the default handler below.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            LimoVideoPlayerView player = new LimoVideoPlayerView(activity);
            activity.setContentView(player);
            player.setVideoPlayerListener(new LimoVideoPlayerView.VideoPlayerListener() {
                public void onPrepared(MediaPlayer mp) { }
                public void onStart(MediaPlayer mp) { events.add("start"); }
                public void firstFrameBitmap(Bitmap bitmap) { }
                public void onPause(MediaPlayer mp) { events.add("pause"); }
                public void onStop(MediaPlayer mp) { events.add("stop"); }
                public void onCompletion(MediaPlayer mp) { }
                public void onError(MediaPlayer mp, int what, int extra) { events.add("error " + what); }
                public void onProgressUpdate(MediaPlayer mp, int position, int duration) { }
                public void onBufferingUpdate(MediaPlayer mp, int percent) { }
            });
            player.setDataSource(video);
            SurfaceView surface = (SurfaceView) player.getChildAt(0);
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(surface.getHolder());
            }
            // play before the preparation that the surface started has ended
            player.play();
            // Waits for playback to start before pausing, so the pause applies to a playing
            // player.
            await(() -> events.contains("start"));
            player.pause();
            player.stop();
            player.play();
            // The fourth event is the second start. The extra 100 ms of real time lets a late
            // failure on another thread reach the handler before the checks below.
            await(() -> events.size() == 4);
            TestSupport.sleep(100);
        } finally {
            // Puts back the earlier handler, even when the test fails, so later tests are not
            // affected.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Arrays.asList("start", "pause", "stop", "start"), events);
        assertEquals(Arrays.asList(), uncaught);
    }

    @Test
    public void axViewForwardsToItsController() {
        List<String> calls = new ArrayList<>();
        IAdViewController controller = new IAdViewController() {
            public void bindViewTouchListener(View view) { calls.add("bind " + view.getId()); }
            public boolean parseShowType() { calls.add("show"); return true; }
            public boolean parseShowType(IDeepLinkCallback callback) { calls.add("deeplink"); return true; }
            public void reportImp(List<String> urls, View view) { calls.add("imp " + urls); }
            public void setClickAcceleration(float x, float y, float z) { calls.add("acceleration " + (int) x); }
            public void reportClick(List<String> urls, View view) { calls.add("click " + urls); }
            public void onViewDestroy() { calls.add("destroy"); }
        };
        View a = new View(activity);
        a.setId(7);
        // An empty anonymous subclass, because AbstractAxView is abstract.
        AbstractAxView view = new AbstractAxView(activity, controller) { };
        view.bindViewTouchListener(Arrays.asList(a));
        assertTrue(view.parseShowType());
        view.reportImp(Arrays.asList("imp-url"), a);
        // The click first passes its x acceleration (3) to the controller and then reports the
        // click URLs.
        view.reportClick(Arrays.asList("click-url"), a, 3, 0, 0);
        view.onViewDestroy();
        assertEquals(Arrays.asList("bind 7", "show", "imp [imp-url]", "acceleration 3", "click [click-url]", "destroy"), calls);

        // With no controller, parseShowType returns false instead of forwarding.
        assertFalse(new AbstractAxView(activity, null) { }.parseShowType());
    }
}
