/*
 * Runs a touch-driven game on a SurfaceView: the player swipes a resting ball to launch it at
 * asteroids, and earns points that can be spent on speed and wave upgrades. A MainThread is built
 * from this panel and its holder and started in surfaceCreated. update advances one step: it
 * spawns asteroids on a call counter, resets and advances the ball, resolves ball and wave hits,
 * and prunes finished effects. Draw paints one frame. Score, speed level and wave size are read
 * from SharedPreferences "MyPref" in the constructor and written by saveProfile on pause, stop,
 * quit and surface destruction. setDensity picks size-dependent constants from the screen width
 * and must run before ballSpeed is derived.
 */
package roman.leushin.bounce;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class MainGamePanel extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Static, so every panel shares it, and setDensity overwrites it from the screen width; it is
     * the base launch speed and also the offset saveProfile removes when turning ballSpeed back
     * into a level.
     */
    static int maxSpeedAsteroid = 5;
    private MainThread thread = null;
    /**
     * Ball bitmap sizes, taken once in the constructor; collision size, rest position and wave
     * radius are all computed from them.
     */
    final int ballSizeX;
    final int ballSizeY;
    final int startPositionY;
    final int startPositionX;
    private Ball ball;
    /**
     * Launch speed, derived as maxSpeedAsteroid + speedLevel * speedKoef and raised by speedKoef
     * per speed upgrade. Example: width 1080 gives 5 + 3 * 1 = 8 at level 3.
     */
    private float ballSpeed;
    private float speedKoef = 1f;
    private long points;
    private ScoreBoard scoreBoard;
    /**
     * Initial heading (1, -1), up and to the right in screen coordinates, which matches the 45
     * degree rotation given to the resting ball.
     */
    Vector vector = new Vector(1f, -1f);
    /**
     * Set to screenSizeY / 15 in the constructor, e.g. 1920 / 15 = 128, and passed to every Wave.
     */
    private int widthWave;
    private int widthCircle1 = 2;
    private int widthCircle2 = 4;
    private int speedWaveTextSize = 0;
    private int upgradeTextSize = 0;

    private ArrayList<Asteroid> asteroids = new ArrayList<>();
    private ArrayList<Detonation> detonations = new ArrayList<>();
    private ArrayList<Wave> waves = new ArrayList<>();

    private SoundPool soundDetonation1, soundDetonation2, soundRocket;
    private int soundIdDetonation1, soundIdDetonation2, soundIdRocket, streamIdRocket;
    MediaPlayer mPlayer;
    AudioManager audioManager;

    /**
     * Base costs of the first speed and wave upgrades; each level multiplies the cost by
     * levelCoef.
     */
    private final int speedLevelScore = 400;
    private final int waveLevelScore = 2000;
    private final float levelCoef = 1.18f;
    /**
     * Number of update calls counted by currentTime before an asteroid spawns.
     */
    private final int ASTEROID_INTERVAL = 80;
    private int currentTime = 0;

    int touchDownX, touchDownY;
    private Bitmap spaceBitmap;
    private int waveSize;
    private int screenSizeX, screenSizeY;
    DisplayMetrics displaymetrics;

    public MainGamePanel(Context context) {
        super(context);

        displaymetrics = context.getResources().getDisplayMetrics();
        screenSizeX = displaymetrics.widthPixels;
        screenSizeY = displaymetrics.heightPixels;
        // Assigned before setDensity runs, so it depends only on the screen height.
        widthWave = screenSizeY / 15;
        ball = new Ball(getContext(), 1, 1);
        ballSizeX = ball.getBitmap().getWidth();
        ballSizeY = ball.getBitmap().getHeight();
        // Rest position sits a quarter of the ball height inside the bottom edge. Example: height
        // 1920 and ball height 112 give Y = 1920 - 140 = 1780 and X = 28.
        startPositionY = screenSizeY - ballSizeY * 5 / 4;
        startPositionX = ballSizeY / 4;
        ball.setX(startPositionX);
        ball.setY(startPositionY);
        ball.setBitmap(ball.rotateBitmap(45));
        // Must run before ballSpeed is computed below, because that formula reads the
        // maxSpeedAsteroid and speedKoef it sets.
        setDensity();
        points = getScore();
        scoreBoard = new ScoreBoard(context, points);
        // Run once on the stored score so the score board starts in a state consistent with the
        // loaded points.
        scoreBoard.checkNextLevel();
        spaceBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.space);
        // Scaled once to the full screen, so Draw can paint the background at (0, 0) with no
        // per-frame scaling.
        spaceBitmap = Bitmap.createScaledBitmap(spaceBitmap, screenSizeX, screenSizeY, false);
        vector.compressVector();
        ball.setVector(vector);
        // Speed 0 marks the ball as resting; onTouchEvent only lets the player grab a resting
        // ball, and update only tests collisions for a moving ball.
        ball.setSpeedV(0);
        ballSpeed = maxSpeedAsteroid + getSpeed() * speedKoef;

        // This thread is replaced in surfaceCreated before it is ever started.
        thread = new MainThread(getHolder(), this);
        getHolder().addCallback(this);
        setFocusable(true);

        waveSize = getWaveSize();
        initSounds();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new thread for each surface, since a Java Thread can be started only once; after a
        // surface is destroyed the old thread has finished and cannot be reused.
        thread = new MainThread(getHolder(), this);
        thread.setRunning(true);
        thread.setPaused(false);
        thread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the loop and then blocks until the thread exits, retrying if interrupted, so no
        // frame is drawn on a surface that is going away; the profile is saved afterwards.
        boolean retry = true;
        thread.setRunning(false);
        while (retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
        saveProfile();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The initial values are always replaced by the event coordinates before they are read.
        int X1 = startPositionX, X2;
        int Y1 = startPositionY, Y2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                X1 = (int) event.getX();
                Y1 = (int) event.getY();
                // The score board's hit area is its width by twice its height, measured from the
                // top-left corner; it must be pressed here and released inside the same area to
                // open the upgrade panel.
                if (X1 < scoreBoard.getScoreBoardSizeX() && Y1 < scoreBoard.getScoreBoardSizeY() * 2) {
                    scoreBoard.setTouched(true);
                }
                // Only a resting ball can be grabbed; the press point is stored so ACTION_UP can
                // measure the swipe from it.
                if (ball.getSpeed().getV() == 0) {
                    ball.handleActionDown(X1, Y1);
                    if (ball.isTouched()) {
                        touchDownX = (int) event.getX();
                        touchDownY = (int) event.getY();
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                X2 = (int) event.getX();
                Y2 = (int) event.getY();
                if (scoreBoard.isTouched() && X2 < scoreBoard.getScoreBoardSizeX() && Y2 < scoreBoard.getScoreBoardSizeY() * 2) {
                    scoreBoard.setTouched(false);
                    openUpgradePanel();
                }
                if (ball.getSpeed().getV() == 0 && ball.isTouched()) {
                    // A drag of more than 50 pixels on either axis launches; shorter ones are
                    // ignored and the ball stays touched and resting. The heading is release minus
                    // press, so a press at (100, 1700) and a release at (300, 1500) give (200,
                    // -200), up and to the right.
                    if (Math.abs(X2 - touchDownX) > 50 || Math.abs(Y2 - touchDownY) > 50) {
                        streamIdRocket = soundRocket.play(soundIdRocket, 1, 1, 0, 0, 1);
                        Vector vec = new Vector(X2 - touchDownX, Y2 - touchDownY);
                        vec.compressVector();
                        ball.setMovingBitmap();
                        // The moving bitmap is turned to the heading from calculateDegrees before
                        // the vector and speed are set, so the sprite faces its direction of
                        // flight.
                        ball.setBitmap(ball.rotateBitmap(calculateDegrees(vec)));
                        ball.setVector(vec);
                        ball.setSpeedV((int) ballSpeed);
                        ball.setTouched(false);
                    }
                }
                break;
            }
        }
        // Returning true consumes every event, so the later events of the same gesture, including
        // ACTION_UP, keep arriving here.
        return true;
    }

    /**
     * Painted back to front: background, waves, detonations, asteroids, then the ball and the
     * score board on top.
     */
    protected void Draw(Canvas canvas) {

        canvas.drawBitmap(spaceBitmap, 0, 0, null);

        for (Wave wave : waves) {
            wave.draw(canvas);
        }

        for (Detonation detonation : detonations) {
            detonation.draw(canvas);
        }

        for (Asteroid asteroid : asteroids) {
            asteroid.draw(canvas);
        }

        ball.draw(canvas);
        scoreBoard.draw(canvas);
    }

    public void update() {
        checkIfNewAsteroid();

        // A ball that leaves the screen returns to the rest position with its original bitmap
        // turned 45 degrees and speed 0, the same reset a hit performs below.
        if (!ball.isOnScreen()) {
            ball.setX(startPositionX);
            ball.setY(startPositionY);
            ball.setOriginBitmap();
            ball.setBitmap(ball.rotateBitmap(45));
            ball.setSpeedV(0);
        }

        ball.update();

        // Removing with i-- keeps the index on the element that slid into the removed slot, so no
        // asteroid is skipped this pass.
        for (int i = 0; i < asteroids.size(); i++) {
            Asteroid asteroid = asteroids.get(i);
            asteroid.update(System.currentTimeMillis());

            // Only a moving ball collides. The test uses the ball's centre, and its size is the
            // mean of the ball's sides. Example: a 44 x 112 ball gives size 78.
            if (ball.getSpeed().getV() > 0 && asteroid.isCollision(ball.getX() + ballSizeX / 2, ball.getY() + ballSizeY / 2, (ballSizeX + ballSizeY) / 2)) {
                soundDetonation1.play(soundIdDetonation1, 1, 1, 0, 0, 1);
                // The rocket stream started at launch is stopped when the ball hits.
                soundRocket.stop(streamIdRocket);
                ball.setX(startPositionX);
                ball.setY(startPositionY);
                ball.setSpeedV(0);
                ball.setOriginBitmap();
                ball.setBitmap(ball.rotateBitmap(45));

                scoreBoard.increaseScore(asteroid.getAsteroidScore());
                scoreBoard.checkNextLevel();
                asteroids.remove(i--);
                // The detonation is 1.5 times the asteroid size; its last argument is 1 here and 2
                // for wave kills below.
                Detonation detonation = new Detonation(getContext(), asteroid.getX(), asteroid.getY(), (int) (asteroid.getAsteroidSize() * 1.5), asteroid.getAsteroidScore(), 1);
                detonations.add(detonation);

                // A wave exists only once waveSize has been bought. Its radius grows with the
                // level: ball height 112 and waveSize 2 give 67.2 + 44.8 = 112. It is centred
                // three quarters of the asteroid size right of and below the asteroid's position.
                if (waveSize > 0) {
                    Wave wave = new Wave(getContext(),
                            asteroid.getX() + (asteroid.getAsteroidSize() * 3 / 4),
                            asteroid.getY() + (asteroid.getAsteroidSize() * 3 / 4),
                            (int) ((ballSizeY * 0.6f + ((ballSizeY * 0.2f) * waveSize))),
                            widthWave,
                            widthCircle1,
                            widthCircle2);
                    waves.add(wave);
                }
            } else if (asteroid.getKilled())
                asteroids.remove(i--);
        }

        for (int i = 0; i < detonations.size(); i++) {
            Detonation detonation = detonations.get(i);
            detonation.update(System.currentTimeMillis());
            if (detonation.getKilled()) {
                detonations.remove(i--);
            }
        }

        // Each wave is tested against every asteroid left after the ball pass; a wave kill scores
        // like a ball hit but plays the second detonation sound.
        if (waveSize > 0) {
            for (int i = 0; i < waves.size(); i++) {

                Wave wave = waves.get(i);
                wave.update(System.currentTimeMillis());

                for (int j = 0; j < asteroids.size(); j++) {
                    Asteroid asteroid = asteroids.get(j);
                    if (wave.isCollision(asteroid)) {
                        asteroids.remove(j--);
                        soundDetonation2.play(soundIdDetonation2, 1, 1, 0, 0, 1);
                        Detonation detonation = new Detonation(getContext(), asteroid.getX(), asteroid.getY(), (int) (asteroid.getAsteroidSize() * 1.5), asteroid.getAsteroidScore(), 2);
                        detonations.add(detonation);
                        scoreBoard.increaseScore(asteroid.getAsteroidScore());
                        scoreBoard.checkNextLevel();
                    }
                }

                if (wave.getKilled()) {
                    waves.remove(i--);
                }
            }
        }

        scoreBoard.update(System.currentTimeMillis());
    }

    /**
     * Returns a clockwise angle in degrees with 0 pointing up, since screen Y grows downward.
     * Inside each quadrant the angle is a linear share of 90 degrees from the component ratio
     * rather than an arctangent, so only the axes and the diagonals match true angles. Examples:
     * (2, -2) gives 45 and (1, 3) gives 67 + 90 = 157. A zero vector gives 0.
     */
    private int calculateDegrees(Vector vector) {
        int alfa = 0;
        float x = vector.vectorGetX();
        float y = vector.vectorGetY();

        if (x == 0 && y < 0) alfa = 0;
        else {
            if (x == 0 && y > 0) alfa = 180;
            if (x > 0 && y == 0) alfa = 90;
            if (x < 0 && y == 0) alfa = 270;
            if (x > 0 && y < 0) alfa = (int) ((x / (x - y)) * 90);
            if (x > 0 && y > 0) alfa = (int) ((y / (x + y)) * 90) + 90;
            if (x < 0 && y > 0) alfa = (int) ((-x / (-x + y)) * 90) + 180;
            if (x < 0 && y < 0) alfa = (int) ((-y / (-x - y)) * 90) + 270;
        }
        return alfa;
    }

    protected void checkIfNewAsteroid() {
        // currentTime rises once per call from 0 to 80, and the next call spawns and resets, so an
        // asteroid appears on every 81st call.
        if (currentTime >= ASTEROID_INTERVAL) {
            Asteroid asteroid = new Asteroid(getContext());
            asteroids.add(asteroid);
            currentTime = 0;
        } else {
            currentTime++;
        }
    }

    public void saveProfile() {
        setScore(scoreBoard.getScore());
        // Inverts the ballSpeed formula to get the stored level. Example: width 1440 gives
        // maxSpeedAsteroid 12 and speedKoef 2, so ballSpeed 18 saves (18 - 12) / 2 = 3.
        setSpeed((int) ((ballSpeed - maxSpeedAsteroid) / speedKoef));
        setWaveSize(waveSize);
    }

    /**
     * Each setter writes one key to "MyPref" with commit, which writes synchronously; each getter
     * returns 0 when the key is missing, so a first run starts at score 0, speed level 0 and wave
     * size 0.
     */
    public void setScore(long score) {
        SharedPreferences prefs = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putLong("score", score);
        ed.commit();
    }

    public long getScore() {
        SharedPreferences sPref = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        return sPref.getLong("score", 0);
    }

    public void setSpeed(int speed) {
        SharedPreferences prefs = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("speed", speed);
        ed.commit();
    }

    public int getSpeed() {
        SharedPreferences sPref = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        return sPref.getInt("speed", 0);
    }

    public void setWaveSize(int waveSize) {
        SharedPreferences prefs = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("wavesize", waveSize);
        ed.commit();
    }

    public int getWaveSize() {
        SharedPreferences sPref = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        return sPref.getInt("wavesize", 0);
    }

    /**
     * The upgrade cost is base * 1.18^level truncated to int: speed costs 400, 472 and 556 for
     * levels 0 to 2, and the wave costs 2000 and then 2360. An upgrade text is clickable only
     * while the score is strictly greater than its cost.
     */
    private void openUpgradePanel() {
        AlertDialog.Builder upgradePanel = new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_DayNight_Dialog_Alert);

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/font_upgrade.ttf");

        LayoutInflater inflater = LayoutInflater.from(getContext());

        View panel = inflater.inflate(R.layout.upgrade_window, null);

        TextView tv_score1 = panel.findViewById(R.id.tv_score1);
        tv_score1.setTypeface(typeface);
        tv_score1.setTextSize(TypedValue.COMPLEX_UNIT_SP, upgradeTextSize);

        final TextView tv_score2 = panel.findViewById(R.id.tv_score2);
        tv_score2.setText("   " + String.valueOf(scoreBoard.getScore()));
        tv_score2.setTextSize(TypedValue.COMPLEX_UNIT_SP, upgradeTextSize);
        tv_score2.setTypeface(typeface);

        TextView tv_speed1 = panel.findViewById(R.id.tv_speed1);
        tv_speed1.setTypeface(typeface);
        tv_speed1.setTextSize(TypedValue.COMPLEX_UNIT_SP, speedWaveTextSize);

        final TextView tv_speed2 = panel.findViewById(R.id.tv_speed2);
        tv_speed2.setText(String.valueOf(getSpeed()));
        tv_speed2.setTextSize(TypedValue.COMPLEX_UNIT_SP, speedWaveTextSize);
        tv_speed2.setTypeface(typeface);

        TextView tv_next_level_speed1 = panel.findViewById(R.id.tv_next_level_speed1);
        tv_next_level_speed1.setTextSize(TypedValue.COMPLEX_UNIT_SP, speedWaveTextSize);
        tv_next_level_speed1.setTypeface(typeface);

        final TextView tv_next_level_speed2 = panel.findViewById(R.id.tv_next_level_speed2);
        tv_next_level_speed2.setTypeface(typeface);
        tv_next_level_speed2.setTextSize(TypedValue.COMPLEX_UNIT_SP, speedWaveTextSize);
        // The cost of the next speed level, computed from the level stored in preferences.
        tv_next_level_speed2.setText(String.valueOf((int) (speedLevelScore * Math.pow(levelCoef, getSpeed()))));

        final TextView tv_upgrade_speed = panel.findViewById(R.id.tv_upgrade_speed);
        tv_upgrade_speed.setTypeface(typeface);
        tv_upgrade_speed.setTextSize(TypedValue.COMPLEX_UNIT_SP, upgradeTextSize);

        TextView tv_wave1 = panel.findViewById(R.id.tv_wave1);
        tv_wave1.setTypeface(typeface);
        tv_wave1.setTextSize(TypedValue.COMPLEX_UNIT_SP, speedWaveTextSize);

        final TextView tv_wave2 = panel.findViewById(R.id.tv_wave2);
        tv_wave2.setText(String.valueOf(waveSize));
        tv_wave2.setTextSize(TypedValue.COMPLEX_UNIT_SP, speedWaveTextSize);
        tv_wave2.setTypeface(typeface);

        TextView tv_next_level_wave1 = panel.findViewById(R.id.tv_next_level_wave1);
        tv_next_level_wave1.setTextSize(TypedValue.COMPLEX_UNIT_SP, speedWaveTextSize);
        tv_next_level_wave1.setTypeface(typeface);

        final TextView tv_next_level_wave2 = panel.findViewById(R.id.tv_next_level_wave2);
        tv_next_level_wave2.setTypeface(typeface);
        tv_next_level_wave2.setTextSize(TypedValue.COMPLEX_UNIT_SP, speedWaveTextSize);
        tv_next_level_wave2.setText(String.valueOf((int) (waveLevelScore * Math.pow(levelCoef, getWaveSize()))));

        final TextView tv_upgrade_wave = panel.findViewById(R.id.tv_upgrade_wave);
        tv_upgrade_wave.setTextSize(TypedValue.COMPLEX_UNIT_SP, upgradeTextSize);
        tv_upgrade_wave.setTypeface(typeface);


        tv_upgrade_speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pays the current cost, then raises ballSpeed and the stored level together so
                // saveProfile and the next cost stay consistent. Both buttons are re-checked
                // because the lower score may disable either one.
                scoreBoard.decreaseScore((int) (speedLevelScore * Math.pow(levelCoef, getSpeed())));
                ballSpeed = ballSpeed + speedKoef;
                setSpeed(getSpeed() + 1);
                tv_speed2.setText(String.valueOf(getSpeed()));
                tv_score2.setText("   " + String.valueOf(scoreBoard.getScore()));

                tv_next_level_speed2.setText(String.valueOf((int) (speedLevelScore * Math.pow(levelCoef, getSpeed()))));

                if (scoreBoard.getScore() > (int) (speedLevelScore * Math.pow(levelCoef, getSpeed()))) {
                    tv_upgrade_speed.setTextColor(getResources().getColor(R.color.color_font2));
                    tv_upgrade_speed.setClickable(true);
                } else {
                    tv_upgrade_speed.setTextColor(getResources().getColor(R.color.color_font3));
                    tv_upgrade_speed.setClickable(false);
                }

                if (scoreBoard.getScore() > (int) (waveLevelScore * Math.pow(levelCoef, getWaveSize()))) {
                    tv_upgrade_wave.setTextColor(getResources().getColor(R.color.color_font2));
                    tv_upgrade_wave.setClickable(true);
                } else {
                    tv_upgrade_wave.setTextColor(getResources().getColor(R.color.color_font3));
                    tv_upgrade_wave.setClickable(false);
                }

                scoreBoard.checkNextLevel();
            }
        });

        // Sets the initial enabled state before the dialog is shown; the click handlers refresh it
        // after each purchase.
        if (scoreBoard.getScore() > (int) (speedLevelScore * Math.pow(levelCoef, getSpeed()))) {
            tv_upgrade_speed.setTextColor(getResources().getColor(R.color.color_font2));
            tv_upgrade_speed.setClickable(true);
        } else {
            tv_upgrade_speed.setTextColor(getResources().getColor(R.color.color_font3));
            tv_upgrade_speed.setClickable(false);
        }

        tv_upgrade_wave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pays, then persists the new waveSize at once; later wave kills in update use the
                // new size, which sets the radius of new waves.
                scoreBoard.decreaseScore((int) (waveLevelScore * Math.pow(levelCoef, getWaveSize())));
                waveSize++;
                setWaveSize(waveSize);
                tv_wave2.setText(String.valueOf(waveSize));
                tv_score2.setText("   " + String.valueOf(scoreBoard.getScore()));
                tv_next_level_wave2.setText(String.valueOf((int) (waveLevelScore * Math.pow(levelCoef, getWaveSize()))));

                if (scoreBoard.getScore() > (int) (waveLevelScore * Math.pow(levelCoef, getWaveSize()))) {
                    tv_upgrade_wave.setTextColor(getResources().getColor(R.color.color_font2));
                    tv_upgrade_wave.setClickable(true);
                } else {
                    tv_upgrade_wave.setTextColor(getResources().getColor(R.color.color_font3));
                    tv_upgrade_wave.setClickable(false);
                }

                if (scoreBoard.getScore() > (int) (speedLevelScore * Math.pow(levelCoef, getSpeed()))) {
                    tv_upgrade_speed.setTextColor(getResources().getColor(R.color.color_font2));
                    tv_upgrade_speed.setClickable(true);
                } else {
                    tv_upgrade_speed.setTextColor(getResources().getColor(R.color.color_font3));
                    tv_upgrade_speed.setClickable(false);
                }

                scoreBoard.checkNextLevel();
            }
        });

        if (scoreBoard.getScore() > (int) (waveLevelScore * Math.pow(levelCoef, getWaveSize()))) {
            tv_upgrade_wave.setTextColor(getResources().getColor(R.color.color_font2));
            tv_upgrade_wave.setClickable(true);
        } else {
            tv_upgrade_wave.setTextColor(getResources().getColor(R.color.color_font3));
            tv_upgrade_wave.setClickable(false);
        }

        upgradePanel.setView(panel);

        upgradePanel.show();
    }

    public void initSounds() {
        // Three separate pools, one per effect, with 5, 5 and 3 concurrent streams. SoundPool.load
        // is asynchronous, so a play issued before loading finishes may produce no sound; the load
        // listeners do nothing.
        soundDetonation1 = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundDetonation1.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
            }
        });

        soundDetonation2 = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundDetonation2.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
            }
        });

        soundRocket = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        soundRocket.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
            }
        });

        soundIdDetonation1 = soundDetonation1.load(getContext(), R.raw.detonation1, 1);
        soundIdDetonation2 = soundDetonation2.load(getContext(), R.raw.detonation2, 1);
        soundIdRocket = soundRocket.load(getContext(), R.raw.rocket2, 1);

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        // Looping background music at half volume; it is prepared here but only begins playing
        // when resume calls start.
        mPlayer = MediaPlayer.create(getContext(), R.raw.space_sound);
        mPlayer.setVolume(0.5f, 0.5f);
        mPlayer.setLooping(true);
    }

    public void releaseSounds() {
        soundDetonation1.release();
        soundDetonation2.release();
        soundRocket.release();
        mPlayer.release();
    }

    /**
     * Width bands are disjoint, so exactly one branch applies. Example: 1080 pixels falls in 1001
     * to 1400 and sets speed 5, factor 1, circle widths 2 and 4, and text sizes 20 and 25.
     */
    private void setDensity() {
        if (screenSizeX > 2000) {
            maxSpeedAsteroid = 18;
            speedKoef = 4f;
            widthCircle1 = 7;
            widthCircle2 = 12;
            speedWaveTextSize = 24;
            upgradeTextSize = 26;
        }
        if (screenSizeX > 1400 && screenSizeX <= 2000) {
            maxSpeedAsteroid = 12;
            speedKoef = 2f;
            widthCircle1 = 4;
            widthCircle2 = 7;
            speedWaveTextSize = 23;
            upgradeTextSize = 25;
        }
        if (screenSizeX > 1000 && screenSizeX <= 1400) {
            maxSpeedAsteroid = 5;
            speedKoef = 1f;
            widthCircle1 = 2;
            widthCircle2 = 4;
            speedWaveTextSize = 20;
            upgradeTextSize = 25;
        }
        if (screenSizeX > 500 && screenSizeX <= 1000) {
            maxSpeedAsteroid = 4;
            speedKoef = 0.8f;
            widthCircle1 = 2;
            widthCircle2 = 4;
            speedWaveTextSize = 17;
            upgradeTextSize = 19;
        }
        if (screenSizeX <= 500) {
            maxSpeedAsteroid = 2;
            speedKoef = 0.5f;
            widthCircle1 = 2;
            widthCircle2 = 4;
            speedWaveTextSize = 17;
            upgradeTextSize = 19;
        }
    }

    /**
     * Saves before pausing so progress survives if the process is ended while paused; music pauses
     * with the loop.
     */
    public void pause() {
        saveProfile();
        thread.setPaused(true);
        mPlayer.pause();
    }

    public void resume() {
        thread.setPaused(false);
        mPlayer.start();
    }

    public void stop() {
        saveProfile();
    }

    /**
     * Saves the profile, stops the loop and the music, then finishes the host; the context must be
     * an Activity for the cast to succeed.
     */
    protected void quitGame() {
        saveProfile();
        thread.setRunning(false);
        mPlayer.stop();
        ((Activity) getContext()).finish();
    }
}
