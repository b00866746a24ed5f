/*
 * Runs the real activity under Robolectric and checks each game job end to end. Every test drives
 * the lifecycle with an ActivityController and feeds the panel MotionEvents. It then calls
 * update() directly instead of the game thread, except in the loop test, and reads private state
 * by reflection. SharedPreferences "MyPref" are seeded before start() and read after pause, stop
 * or back, so saving and loading are checked through the same store the panel uses. Asteroids are
 * spawned through the panel's own counter, then pinned in place so collision numbers are exact.
 */
package roman.leushin.bounce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.List;

/**
 * One test a job of the game, each through MainActivity and MainGamePanel as the app joins them.
 * The default screen here is 320 x 470 px: rocket 23 x 58, maxSpeedAsteroid 2, speedKoef 0.5.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Robolectric's application; prefs written through it before start() are what the panel loads.
     */
    Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced by every start(), so a test that starts twice checks the second launch.
     */
    ActivityController<MainActivity> controller;
    MainGamePanel panel;

    @Before
    public void registerMusic() {
        // The host's part: Robolectric plays only media it has been told about.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
                Uri.parse("android.resource://roman.leushin.bounce/" + R.raw.space_sound)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * getDeclaredField searches only the target's own runtime class, so a field inherited from a
     * superclass would throw NoSuchFieldException.
     */
    static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Same file name the panel reads and writes; Robolectric gives every test a fresh, empty
     * store.
     */
    SharedPreferences prefs() {
        return context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    MainGamePanel start() {
        // setup() runs create, start and resume, so the panel's resume has already started the
        // music.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The panel is the only child because MainActivity passes it straight to setContentView.
        panel = (MainGamePanel) content.getChildAt(0);
        return panel;
    }

    Ball ball() throws Exception {
        return (Ball) get(panel, "ball");
    }

    ScoreBoard scoreBoard() throws Exception {
        return (ScoreBoard) get(panel, "scoreBoard");
    }

    @SuppressWarnings("unchecked")
    <T> List<T> list(String name) throws Exception {
        return (List<T>) get(panel, name);
    }

    void touch(int action, int x, int y) {
        // Down and event times are zero and meta state is zero; only action and position matter to
        // the panel.
        panel.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Presses 5 px inside the rocket's top-left corner and releases (dx, dy) away. The panel alone
     * decides the launch: (30, -30) does not launch, while (100, 0) does, with direction (1, 0).
     */
    void drag(int dx, int dy) throws Exception {
        int x = ball().getX() + 5, y = ball().getY() + 5;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** Spawns an asteroid through the panel's counter and places it, still, at (x, y). */
    Asteroid asteroidAt(int x, int y) throws Exception {
        // 81 checks always bring exactly one spawn, because the counter spawns on its 81st check.
        // This also holds for repeated calls, as the wave test's three asteroids show.
        for (int i = 0; i <= 80; i++) {
            panel.checkIfNewAsteroid();
        }
        List<Asteroid> asteroids = list("asteroids");
        // The newest asteroid is appended last.
        Asteroid asteroid = asteroids.get(asteroids.size() - 1);
        asteroid.setX(x);
        asteroid.setY(y);
        // Speed 0 keeps it where it is placed through the next update; size 100 fixes the hit
        // geometry.
        asteroid.setSpeedV(0);
        asteroid.setAsteroidSize(100);
        return asteroid;
    }

    /** On a 900 px tall screen, flies the 44 x 112 rocket up from (100, 300) into an asteroid. */
    Asteroid hitCase() throws Exception {
        // Launches straight up, giving direction (0, -1), before the rocket is moved so that its
        // speed is kept.
        drag(0, -100);
        Ball ball = ball();
        ball.setX(100);
        ball.setY(300);
        // After the next update the rocket's centre is 20 px above the asteroid's top, over its
        // middle: a hit only with the mean of both sides as its size.
        int centreX = 100 + panel.ballSizeX / 2;
        // The next update moves the rocket up by v before the hit check, so v is subtracted. For
        // example, with 44 x 112 the centre is (122, 356 - v) and the asteroid goes at x 72,
        // centred under the rocket.
        int centreY = 300 - ball.getSpeed().getV() + panel.ballSizeY / 2;
        return asteroidAt(centreX - 50, centreY + 20);
    }

    @Test
    public void launchShowsRestingRocketSavedScoreAndPlaysMusic() throws Exception {
        // Seeded before launch so the loaded score can be told apart from zero.
        prefs().edit().putLong("score", 123).commit();
        start();

        Ball ball = ball();
        assertEquals(panel.startPositionX, ball.getX());
        assertEquals(panel.startPositionY, ball.getY());
        // turned 45 degrees: the bounding box of the turned rocket is wider than the rocket
        assertTrue(ball.getBitmap().getWidth() > panel.ballSizeX);
        assertEquals(0, ball.getSpeed().getV());
        // Static, so this checks the value computed for the default 320 x 470 screen.
        assertEquals(2, MainGamePanel.maxSpeedAsteroid);
        assertEquals(123, scoreBoard().getScore());
        assertTrue(panel.mPlayer.isPlaying());

        // Paused first, as a device would be before back is handled.
        controller.pause();
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        // The score is saved unchanged, and the speed and wave levels are written even though
        // nothing was bought.
        assertEquals(123, prefs().getLong("score", -1));
        assertTrue(prefs().contains("speed") && prefs().contains("wavesize"));
    }

    @Test
    public void dragLaunchesTheRocketAndShortDragDoesNot() throws Exception {
        start();
        Ball ball = ball();
        // About 42 px of drag launches nothing, and speed stays 0.
        drag(30, -30);
        assertEquals(0, ball.getSpeed().getV());

        // 100 px to the right launches at 2 px per update at speed level 0 on this screen.
        drag(100, 0);
        assertEquals(2, ball.getSpeed().getV());
        assertEquals(1f, ball.getVectorX(), 0f);
        assertEquals(0f, ball.getVectorY(), 0f);
        // turned to 90 degrees: the flying rocket lies on its side
        assertTrue(ball.getBitmap().getWidth() > ball.getBitmap().getHeight());
        assertTrue(((ShadowSoundPool) Shadow.extract(get(panel, "soundRocket"))).wasResourcePlayed(R.raw.rocket2));

        int x = ball.getX();
        // One update moves x by speed times vectorX: 2 times 1 is 2.
        panel.update();
        assertEquals(x + 2, ball.getX());

        // x 320 is the first column off screen, so this update resets the rocket to rest at its
        // start.
        ball.setX(320);
        panel.update();
        assertEquals(panel.startPositionX, ball.getX());
        assertEquals(panel.startPositionY, ball.getY());
        assertEquals(0, ball.getSpeed().getV());
    }

    @Test
    public void asteroidsSpawnEvery81ChecksMoveAnimateAndLeave() throws Exception {
        start();
        List<Asteroid> asteroids = list("asteroids");
        // Every update also counts a spawn check, so 80 updates plus one explicit check make the
        // 81st.
        for (int i = 0; i < 80; i++) {
            panel.update();
        }
        assertTrue(asteroids.isEmpty());
        panel.checkIfNewAsteroid();
        assertEquals(1, asteroids.size());

        Asteroid asteroid = asteroids.get(0);
        asteroid.setX(100);
        asteroid.setY(100);
        // With speed 4 the step is (-4, 2), so the asteroid goes from (100, 100) to (96, 102).
        asteroid.setVector(new Vector(-1f, 0.5f));
        asteroid.setSpeedV(4);
        Rect frame = (Rect) get(asteroid, "sourceRect");
        int left = frame.left;
        panel.update();
        assertEquals(96, asteroid.getX());
        assertEquals(102, asteroid.getY());
        // Each update shifts the animation frame one asteroid-size width to the right.
        assertEquals(left + asteroid.getAsteroidSize(), frame.left);

        // -1000 is past the kill edge of minus the size, so this update removes it.
        asteroid.setX(-1000);
        panel.update();
        assertTrue(asteroids.isEmpty());
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void hitRemovesAsteroidExplodesScoresAndRestsRocket() throws Exception {
        prefs().edit().putLong("score", 400).commit();
        start();
        Asteroid asteroid = hitCase();
        // launched straight up: the flying rocket stands upright
        assertTrue(ball().getBitmap().getHeight() > ball().getBitmap().getWidth());
        int score = asteroid.getAsteroidScore();
        // 400 only equals the first upgrade cost of 400, so the board is not yet highlighted.
        assertFalse(scoreBoard().isHighlighted());
        // the asteroid after the hit one in the list still moves this frame
        Asteroid next = asteroidAt(0, 0);
        next.setVector(new Vector(1f, 0f));
        next.setSpeedV(4);

        panel.update();
        assertEquals(List.of(next), list("asteroids"));
        // Moved 4 px by vector (1, 0) in the same update that removed the hit one.
        assertEquals(4, next.getX());
        assertEquals(1, list("detonations").size());
        assertEquals(score, (int) get(list("detonations").get(0), "score"));
        assertEquals(400 + score, scoreBoard().getScore());
        // 400 plus the asteroid's score is above 400, so the board lights up.
        assertTrue(scoreBoard().isHighlighted());
        assertEquals(panel.startPositionX, ball().getX());
        assertEquals(0, ball().getSpeed().getV());
        // Wave level 0 by default, so a hit makes no wave.
        assertTrue(list("waves").isEmpty());
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void waveDestroysAsteroidsItReachesThenVanishes() throws Exception {
        // Wave level 1, so a hit spawns a wave.
        prefs().edit().putInt("wavesize", 1).commit();
        start();
        Asteroid hit = hitCase();
        // two asteroids in a row in the list, both reached
        Asteroid reached = asteroidAt(hit.getX() + 25, hit.getY() + 25);
        Asteroid alsoReached = asteroidAt(hit.getX() + 25, hit.getY() + 25);
        // With no saved score the board starts at 0, so this sum is the whole expected score.
        int score = hit.getAsteroidScore() + reached.getAsteroidScore() + alsoReached.getAsteroidScore();

        panel.update();
        List<Wave> waves = list("waves");
        assertEquals(1, waves.size());
        assertTrue(list("asteroids").isEmpty());
        assertEquals(3, list("detonations").size());
        assertEquals(score, scoreBoard().getScore());

        // Wave updates depend on real time, so the loop sleeps between updates and gives up after
        // about 850 ms.
        for (int i = 0; i < 50 && !waves.isEmpty(); i++) {
            Thread.sleep(17);
            panel.update();
        }
        assertTrue(waves.isEmpty());
    }

    @Test
    public void scoreBoardTapOpensUpgradePanelThatBuysLevels() throws Exception {
        prefs().edit().putLong("score", 871).commit();
        start();
        // (5, 5) falls on the score board, and a tap there opens the upgrade dialog.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView score = dialog.findViewById(R.id.tv_score2);
        TextView speed = dialog.findViewById(R.id.tv_speed2);
        TextView speedCost = dialog.findViewById(R.id.tv_next_level_speed2);
        TextView buySpeed = dialog.findViewById(R.id.tv_upgrade_speed);
        TextView buyWave = dialog.findViewById(R.id.tv_upgrade_wave);
        // The score is shown right-aligned in six characters.
        assertEquals("   871", score.getText().toString());
        assertEquals("0", speed.getText().toString());
        assertEquals("400", speedCost.getText().toString());
        assertEquals("0", ((TextView) dialog.findViewById(R.id.tv_wave2)).getText().toString());
        assertEquals("2000", ((TextView) dialog.findViewById(R.id.tv_next_level_wave2)).getText().toString());
        int affordable = context.getColor(R.color.color_font2), greyed = context.getColor(R.color.color_font3);
        // 871 is above the 400 speed cost but below the 2000 wave cost.
        assertTrue(buySpeed.isClickable());
        assertEquals(affordable, buySpeed.getCurrentTextColor());
        assertFalse(buyWave.isClickable());
        assertEquals(greyed, buyWave.getCurrentTextColor());

        // Buying takes 400 off, so 871 becomes 471. The level is saved at once, and ballSpeed goes
        // from 2 to 2.5, which is 0.5 per level on this screen.
        buySpeed.performClick();
        assertEquals("   471", score.getText().toString());
        assertEquals("1", speed.getText().toString());
        assertEquals(1, prefs().getInt("speed", -1));
        assertEquals(2.5f, (float) get(panel, "ballSpeed"), 0f);
        // a score equal to the cost does not afford it
        assertEquals("471", speedCost.getText().toString());
        assertFalse(buySpeed.isClickable());
        assertEquals(greyed, buySpeed.getCurrentTextColor());
    }

    @Test
    public void progressIsSavedAndReadBackByTheNextStart() throws Exception {
        prefs().edit().putLong("score", 50).putInt("speed", 2).putInt("wavesize", 1).commit();
        start();
        // Pause saves the score: 50 plus 7 is 57.
        scoreBoard().increaseScore(7);
        controller.pause();
        assertEquals(57, prefs().getLong("score", -1));
        scoreBoard().increaseScore(3);
        // Stop saves again: 57 plus 3 is 60.
        controller.stop();
        assertEquals(60, prefs().getLong("score", -1));
        assertEquals(2, prefs().getInt("speed", -1));
        assertEquals(1, prefs().getInt("wavesize", -1));
        controller.destroy();

        // The second launch loads 60 and wave level 1. Speed level 2 gives 2 + 2 × 0.5 = 3 px per
        // update.
        start();
        assertEquals(60, scoreBoard().getScore());
        assertEquals(1, (int) get(panel, "waveSize"));
        drag(100, 0);
        assertEquals(3, ball().getSpeed().getV());
    }

    @Test
    public void gameLoopUpdatesAndDrawsUntilTheSurfaceGoes() throws Exception {
        start();
        // The device's part: a surface whose canvas draws onto a bitmap.
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        // Replaces the shadow's private holder so the loop draws onto a real bitmap that can be
        // inspected.
        Field holder = ShadowSurfaceView.class.getDeclaredField("fakeSurfaceHolder");
        holder.setAccessible(true);
        holder.set(Shadow.extract(panel), new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(screen);
            }

            @Override
            public Canvas lockCanvas(Rect dirty) {
                return lockCanvas();
            }
        });
        // Starts the game thread, which then runs its own updates and draws.
        panel.surfaceCreated(panel.getHolder());
        MainThread thread = (MainThread) get(panel, "thread");
        // Waits up to about 2 s for the loop's time counter to reach 2.
        for (int i = 0; i < 100 && (int) get(panel, "currentTime") < 2; i++) {
            Thread.sleep(20);
        }
        assertTrue((int) get(panel, "currentTime") >= 2);
        // The bottom-right pixel shows the background colour drawn by the loop.
        assertEquals(Color.rgb(11, 11, 42), screen.getPixel(319, 469));

        thread.setPaused(true);
        Thread.sleep(100); // lets the frame in progress end
        int paused = (int) get(panel, "currentTime");
        Thread.sleep(60);
        // While paused, the time counter does not move.
        assertEquals(paused, (int) get(panel, "currentTime"));

        scoreBoard().increaseScore(9);
        // Ends the thread before returning and saves the score: 0 plus 9 is 9.
        panel.surfaceDestroyed(panel.getHolder());
        assertFalse(thread.isAlive());
        assertEquals(9, prefs().getLong("score", -1));
    }

    @Test
    public void pauseResumeAndBackDriveLoopAndMusic() throws Exception {
        start();
        MainThread thread = (MainThread) get(panel, "thread");
        MediaPlayer player = panel.mPlayer;
        controller.pause();
        assertTrue(thread.isPaused());
        assertFalse(player.isPlaying());
        controller.resume();
        assertFalse(thread.isPaused());
        assertTrue(player.isPlaying());

        // Forced on so the back press can be seen switching it off.
        thread.setRunning(true);
        controller.get().onBackPressed();
        assertFalse(thread.isRunning());
        ShadowMediaPlayer music = Shadow.extract(player);
        // Back stops the music before the activity finishes.
        assertEquals(ShadowMediaPlayer.State.STOPPED, music.getState());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Destroy releases the player, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, music.getState());
    }
}
