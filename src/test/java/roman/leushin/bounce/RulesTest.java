/*
 * Tests each game object's rules alone, built directly with the application context on the default
 * screen. Every case pairs values just inside and just outside a boundary, such as the touch area,
 * the screen edges, collision edges, the last animation frame and the upgrade cost. Updates are
 * given time values 1000 ms apart so that each call counts as exactly one step.
 */
package roman.leushin.bounce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the jobs, on the default 320 x 470 px screen. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void compressVectorScalesTheLargerComponentToOne() {
        // Both parts are divided by the larger absolute part: (4, -2) by 4 gives (1, -0.5), (1,
        // -4) by 4 gives (0.25, -1), and (-3, 3) by 3 gives (-1, 1).
        Vector xLed = new Vector(4, -2), yLed = new Vector(1, -4), equal = new Vector(-3, 3);
        xLed.compressVector();
        yLed.compressVector();
        equal.compressVector();
        assertEquals(1f, xLed.vectorGetX(), 0f);
        assertEquals(-0.5f, xLed.vectorGetY(), 0f);
        assertEquals(0.25f, yLed.vectorGetX(), 0f);
        assertEquals(-1f, yLed.vectorGetY(), 0f);
        assertEquals(-1f, equal.vectorGetX(), 0f);
        assertEquals(1f, equal.vectorGetY(), 0f);
    }

    @Test
    public void ballTouchAreaIsPaddedAndLeavesScreenPastItsEdges() {
        // 23 x 58 rocket at (100, 100): touch area x 77..146, y 71..187
        Ball ball = new Ball(context, 100, 100);
        int[][] inside = {{77, 71}, {146, 187}};
        // Each point is one pixel past one side of the padded area.
        int[][] outside = {{76, 100}, {147, 100}, {100, 70}, {100, 188}};
        for (int[] p : inside) {
            ball.handleActionDown(p[0], p[1]);
            assertTrue(ball.isTouched());
        }
        for (int[] p : outside) {
            ball.handleActionDown(p[0], p[1]);
            assertFalse(ball.isTouched());
        }

        // The rocket stays on screen while any pixel overlaps 320 x 470, so x runs from -22, which
        // is minus the width plus 1, to 319.
        int[][] on = {{319, 0}, {-22, 0}, {0, 469}, {0, -57}};
        int[][] off = {{320, 0}, {-23, 0}, {0, 470}, {0, -58}};
        for (int[] p : on) {
            ball.setX(p[0]);
            ball.setY(p[1]);
            assertTrue(ball.isOnScreen());
        }
        for (int[] p : off) {
            ball.setX(p[0]);
            ball.setY(p[1]);
            assertFalse(ball.isOnScreen());
        }
    }

    @Test
    public void asteroidCollidesFromItsMidpointDiesOffScreenAndLoopsFrames() throws Exception {
        Asteroid asteroid = new Asteroid(context);
        asteroid.setAsteroidSize(100);
        asteroid.setX(0);
        asteroid.setY(0);
        asteroid.setSpeedV(0);
        // (100, 100) is the far corner, and one px right of the edge misses. At (30, 30), 20 px
        // from the midpoint (50, 50) on each axis, a third argument of 20 hits and 19 misses.
        assertTrue(asteroid.isCollision(100, 100, 10));
        assertFalse(asteroid.isCollision(101, 50, 10));
        assertTrue(asteroid.isCollision(30, 30, 20));
        assertFalse(asteroid.isCollision(30, 30, 19));

        int frames = (int) MainActivityTest.get(asteroid, "frameNr");
        // The sheet holds frameNr frames side by side, each this wide.
        int width = asteroid.getBitmap().getWidth() / frames;
        Rect frame = (Rect) MainActivityTest.get(asteroid, "sourceRect");
        for (int i = 1; i < frames; i++) {
            // Each update a second later advances one frame, and the frameNr-th update wraps back
            // to 0.
            asteroid.update(i * 1000L);
        }
        assertEquals((frames - 1) * width, frame.left);
        asteroid.update(frames * 1000L);
        assertEquals(0, frame.left);

        // The asteroid survives up to x 320 and y 470 and down to minus its size, 100; one more
        // pixel kills it.
        int[][] kept = {{320, 0}, {-100, 0}, {0, 470}, {0, -100}};
        int[][] killed = {{321, 0}, {-101, 0}, {0, 471}, {0, -101}};
        for (int[] p : kept) {
            asteroid.setX(p[0]);
            asteroid.setY(p[1]);
            asteroid.update(0);
            assertFalse(asteroid.getKilled());
        }
        for (int[] p : killed) {
            // Reset because the previous point left it killed.
            asteroid.setKilled(false);
            asteroid.setX(p[0]);
            asteroid.setY(p[1]);
            asteroid.update(0);
            assertTrue(asteroid.getKilled());
        }
    }

    @Test
    public void detonationIsKilledAfterItsLastFrame() {
        Detonation detonation = new Detonation(context, 0, 0, 30, 5, 2);
        // 13 steps leave it alive, and the 14th step kills it.
        for (int i = 1; i < 14; i++) {
            detonation.update(i * 1000L);
        }
        assertFalse(detonation.getKilled());
        detonation.update(14 * 1000L);
        assertTrue(detonation.getKilled());
    }

    @Test
    public void waveGrowsUntilItsRadiusAndHitsWithinItsBox() {
        // r starts at 11 and grows 2 a step: 39 after 14 steps, 41 after 15
        Wave wave = new Wave(context, 100, 100, 40, 10, 4, 4);
        Asteroid asteroid = new Asteroid(context);
        asteroid.setAsteroidSize(100);
        asteroid.setY(50);
        // One pixel decides: x 108 misses the wave's box and 107 hits it.
        asteroid.setX(108);
        assertFalse(wave.isCollision(asteroid));
        asteroid.setX(107);
        assertTrue(wave.isCollision(asteroid));

        for (int i = 1; i <= 14; i++) {
            wave.update(i * 1000L);
            // Each time is passed twice but counts once; otherwise r would pass 40 well before the
            // 14th time.
            wave.update(i * 1000L);
        }
        assertFalse(wave.getKilled());
        wave.update(15 * 1000L);
        assertTrue(wave.getKilled());
    }

    @Test
    public void nextLevelNeedsAScoreAboveEitherCost() {
        // A score of 400 equals the first speed cost, which is not above it.
        ScoreBoard board = new ScoreBoard(context, 400);
        board.checkNextLevel();
        assertFalse(board.isHighlighted());
        board.setScore(401);
        board.checkNextLevel();
        assertTrue(board.isHighlighted());

        // At speed level 20, a score of 2000 reaches neither cost, so the next level needs 2001,
        // one more than the 2000 wave cost.
        board.setSpeed(20);
        board.setScore(2000);
        board.checkNextLevel();
        assertFalse(board.isHighlighted());
        board.setScore(2001);
        board.checkNextLevel();
        assertTrue(board.isHighlighted());
    }
}
