package roman.leushin.bounce;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Game loop thread that aims for MAX_FPS, giving a 1000 / 50 = 20 ms frame period. It loops until
 * running is cleared.
 */
public class MainThread extends Thread {
	//flag to hold game state
	private volatile boolean running;
	private volatile boolean paused = false;
	private SurfaceHolder surfaceHolder;
	private MainGamePanel gamePanel;

	
	//speed of the game
	private static final int MAX_FPS = 50;
	// maximum number of frames to be skipped
	private static final int MAX_FRAME_SKIPS = 5;
	// the frame period
	private static final int FRAME_PERIOD = 1000 / MAX_FPS;

	public MainThread(SurfaceHolder surfaceHolder, MainGamePanel gamePanel) {
		this.surfaceHolder = surfaceHolder;
		this.gamePanel = gamePanel;
	}

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
		this.running = running;
	}
    
    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
		this.paused = paused;
	}


	@Override
	public void run() {
		Canvas canvas;
		while (running) {
			canvas = null;

			try {
                if (!paused) {
                    canvas = this.surfaceHolder.lockCanvas();
                    // Update and drawing both run while holding the surfaceHolder lock.
                    synchronized (surfaceHolder) {
                        long beginTime = System.currentTimeMillis();
                        int framesSkipped = 0;  // number of frames being skipped
                        this.gamePanel.update();
                        // check whether a new asteroid should appear
                        this.gamePanel.checkIfNewAsteroid();
                        // Render state to the screen. Draws the canvas on the panel.
                        this.gamePanel.Draw(canvas);
                        // calculate how long did the cycle take
                        long timeDiff = System.currentTimeMillis() - beginTime;
                        // calculate sleep time
                        int sleepTime = (int) (FRAME_PERIOD - timeDiff);

                        // Sleeps for the rest of the frame period. For example, an 8 ms frame
                        // sleeps 12 ms.
                        if (sleepTime > 0) {
                            // if sleepTime > 0 we're OK
                            try {
                                // send the thread to sleep for a short period
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                            }
                        }

                        // When a frame took longer than the 20 ms period, sleepTime is negative,
                        // so the game state is advanced without drawing until it catches up, at
                        // most 5 extra updates per frame. For example, a 55 ms frame gives -35,
                        // then -15, then 5, which is two extra updates.
                        while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) {
                            // we need to catch up
                            this.gamePanel.update(); // update without rendering
                            sleepTime += FRAME_PERIOD; // add frame period to check if in next frame
                            framesSkipped++;
                        }
                    }
                } else  {
                    // While paused, nothing is updated or drawn. The canvas is only locked and
                    // posted back unchanged.
                    canvas = this.surfaceHolder.lockCanvas(null);
                    synchronized (surfaceHolder) {
                        //pause here
                    }
                }
			} finally {

				// in case of an exception the surface is not left in
				// an inconsistent state
				if (canvas != null) {
					// Unlocking in finally releases and posts the canvas even if update or Draw
					// throws. A null canvas from lockCanvas is never unlocked.
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			} // end finally
		}
	}
}
