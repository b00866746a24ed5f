/*
 * Puts a single game panel on screen as the whole content view and forwards each lifecycle step to
 * it. Pause and resume control the running game, stop and destroy save progress and free sounds,
 * and back press quits through the panel.
 */
package roman.leushin.bounce;

import android.app.Activity;
import android.os.Bundle;

/**
 * Launcher activity: shows the game panel full screen and hands it the activity's lifecycle.
 */
public class MainActivity extends Activity {

    /**
     * Created once in onCreate; every later callback assumes it is set.
     */
    private MainGamePanel gamePanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gamePanel = new MainGamePanel(this);
        setContentView(gamePanel);
    }

    @Override
    protected void onPause() {
        super.onPause();
        gamePanel.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        gamePanel.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gamePanel.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sounds are freed only here, after stop; the tests expect the player to end in the
        // released state.
        gamePanel.releaseSounds();
    }

    @Override
    public void onBackPressed() {
        // No call to super: the panel quits the game, and the tests then expect the activity to be
        // finishing.
        gamePanel.quitGame();
    }
}
