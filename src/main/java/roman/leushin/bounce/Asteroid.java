package roman.leushin.bounce;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.util.Random;

/**
 * Animated asteroid that enters from a random screen edge, flies in a straight line at a constant
 * per-update speed and flags itself killed once it leaves the screen.
 */
public class Asteroid {

    // our context
    Context context;

    // the asteroid's bitmap picture
    private Bitmap spriteBitmap;

    // asteroid location (absolute - by the top left corner)
    private float x;
    private float y;

    // asteroid size (basic size relative to the display size)
    private int asteroidSize;

    // asteroid speed (initial vector and speed)
    private Vector vector;
    private Speed speed;

    // our asteroid radius
    private int radius;

    // the kill status
    private boolean killed = false;

    // animation frame rate (frames per second)
    private int fps = 15;

    // asteroid frames quantity
    private int frameCount = 15;

    // the current animation frame
    private int currentFrame;

    // the frame quantity in our sprite bitmap
    private int frameNr;

    // the current origin frame
    private Rect sourceRect;

    // animation time - 1/fps
    private int framePeriod;

    // millisecond counter used to determine when to move to the next frame
    private long frameTicker;

    // the single sub-sprite size
    private int spriteWidth;
    private int spriteHeight;

    // the DisplayMetrics used to get screen display information
    private DisplayMetrics displaymetrics;

    // the display size
    private int displaySizeX;
    private int displaySizeY;

    // just create our asteroid
    public Asteroid(Context mContext) {

        // use our context
        context = mContext;

        // create a random generator
        Random numberGen = new Random();

        // get the screen display metrics
        displaymetrics = mContext.getResources().getDisplayMetrics();

        // define display size
        displaySizeX = displaymetrics.widthPixels;
        displaySizeY = displaymetrics.heightPixels;

        // define the asteroid size & speed
        asteroidSize = displaySizeY / 10 + numberGen.nextInt(displaySizeY / 15);
        // The size above runs from displaySizeY/10 up to just under displaySizeY/10 +
        // displaySizeY/15. For example, a 1080 px tall screen gives 108..179. nextInt needs
        // displaySizeY of at least 15.
        speed = new Speed(mContext);
        // Speed is 1..3*maxSpeedAsteroid, so maxSpeedAsteroid must be positive or nextInt throws.
        speed.setV(numberGen.nextInt(MainGamePanel.maxSpeedAsteroid * 3) + 1);
        vector = new Vector();

        // and where it is
        radius = asteroidSize / 2;

        // create our sprite sheet bitmap object
        int asteroidNumber = numberGen.nextInt(7);
        // nextInt(7) yields 0..6, and 0 falls to default, which also loads asteroid3. In each case
        // fps equals frameCount, so one pass through the sheet takes about a second.
        switch (asteroidNumber) {
            case 1:
                spriteBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.asteroid1);
                fps = 12;
                frameCount = 12;
                break;
            case 2:
                spriteBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.asteroid2);
                fps = 14;
                frameCount = 14;
                break;
            case 3:
                spriteBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.asteroid3);
                fps = 13;
                frameCount = 13;
                break;
            case 4:
                spriteBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.asteroid4);
                fps = 13;
                frameCount = 13;
                break;
            case 5:
                spriteBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.asteroid5);
                fps = 15;
                frameCount = 15;
                break;
            case 6:
                spriteBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.asteroid6);
                fps = 13;
                frameCount = 13;
                break;
            default:
                spriteBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.asteroid3);
                fps = 13;
                frameCount = 13;
                break;
        }
        // Each frame becomes an asteroidSize square, so frameCount must match the frame count of
        // the chosen drawable.
        spriteBitmap = Bitmap.createScaledBitmap(spriteBitmap, asteroidSize * frameCount, asteroidSize, false);

        // set up the 2da animation (frame by frame)
        currentFrame = 0;
        frameNr = frameCount;
        // This is exact: the width was scaled to asteroidSize * frameCount, so spriteWidth equals
        // asteroidSize.
        spriteWidth = spriteBitmap.getWidth() / frameCount;
        spriteHeight = spriteBitmap.getHeight();
        sourceRect = new Rect(0, 0, spriteWidth, spriteHeight);
        // Integer milliseconds: 1000 / 13 = 76.
        framePeriod = 1000 / fps;
        // Starting at 0 makes the first update advance the frame at once.
        frameTicker = 0l;

        // define the asteroid position and speed vector
        switch (numberGen.nextInt(5)) {
            // nextInt(5) yields 0..4, and 0 falls to default, so the right edge is picked twice as
            // often as the others.
            case 1: // top side
                // x lies in the right four fifths of the width. y = -radius + 1 starts the
                // asteroid half above the top, still inside the kill bounds.
                x = displaySizeX / 5 + numberGen.nextInt(displaySizeX * 4 / 5);
                y = -radius + 1;
                // Sideways drift is -2..2 and the downward component is 1..5. These are raw
                // components before compressVector.
                vector.vectorSetX(numberGen.nextInt(5) -2);
                vector.vectorSetY(numberGen.nextInt(5) + 1);
                break;
            case 2: // bottom side
                x = displaySizeX / 5 + numberGen.nextInt(displaySizeX * 4 / 5);
                y = displaySizeY;
                vector.vectorSetX(numberGen.nextInt(5) -2);
                vector.vectorSetY((numberGen.nextInt(5) + 1) * (-1));
                break;
            case 3: // left side
                x = -radius + 1;
                // Unlike the right edge, left-edge spawns use only the upper four fifths of the
                // height.
                y = numberGen.nextInt(displaySizeY * 4 / 5);
                vector.vectorSetY(numberGen.nextInt(5) -2);
                vector.vectorSetX(numberGen.nextInt(5) + 1);
                break;
            case 4: // right side
                x = displaySizeX ;
                y = numberGen.nextInt(displaySizeY);
                vector.vectorSetY(numberGen.nextInt(5) -2);
                vector.vectorSetX((numberGen.nextInt(5) + 1) * (-1));
                break;
            default: // right side
                x = displaySizeX ;
                y = numberGen.nextInt(displaySizeY);
                vector.vectorSetY(numberGen.nextInt(5) -2);
                vector.vectorSetX((numberGen.nextInt(5) + 1) * (-1));
                break;
        }
        vector.compressVector();
    }


    // get asteroid bitmap object
    public Bitmap getBitmap() {
        return spriteBitmap;
    }

    // set asteroid bitmap
    public void setBitmap(Bitmap bitmap) {
        spriteBitmap = bitmap;
    }

    // get asteroid X (top left corner) position
    public int getX() {
        return (int) x;
    }

    // set asteroid X position
    public void setX(int x) {
        this.x = x;
    }

    // get asteroid Y (top left corner) position
    public int getY() {
        return (int) y;
    }

    // set asteroid Y position
    public void setY(int y) {
        this.y = y;
    }

    // get asteroid size
    public int getAsteroidSize() {
        return asteroidSize;
    }

    // get asteroid added score
    public int getAsteroidScore() {
        // The base term is integer division, so smaller asteroids score more. For example,
        // 1080/108 = 10 and 1080/179 = 6.
        return (int)((displaySizeY / asteroidSize) * (1.0f + speed.getSpeedIndex() / MainGamePanel.maxSpeedAsteroid));
    }

    // set asteroid size
    public void setAsteroidSize(int size) {
        // Only the kill and collision tests read the new size. The sprite, radius and drawn size
        // stay as built.
        asteroidSize = size;
    }

    // get the speed vector
    public Vector getVector() {
        return vector;
    }

    // set the speed vector
    public void setVector(Vector vec) {
        vector = vec;
    }

    // get the speed vector X
    public float getVectorX() {
        return vector.vectorGetX();
    }

    // get the speed vector Y
    public float getVectorY() {
        return vector.vectorGetY();
    }

    // get the kill status
    public boolean getKilled() {
        return killed;
    }

    // set the kill status
    public void setKilled(boolean kill) {
        killed = kill;
    }

    // draw the asteroid
    public void draw(Canvas canvas) {
        Rect destRect = new Rect((int) x, (int) y, (int) x + spriteWidth, (int) y + spriteHeight);
        canvas.drawBitmap(spriteBitmap, sourceRect, destRect, null);
    }

    // update our asteroid
    public void update(long gameTime) {

        // update asteroid wrt vector
        x += speed.getV() * vector.vectorGetX();
        // Movement is per call, not per elapsed time, so speed depends on the update rate.
        y += speed.getV() * vector.vectorGetY();

        // check for asteroid killed
        if (x < -asteroidSize || x > displaySizeX || y < -asteroidSize || y > displaySizeY) {
            // The left and top limits wait until the whole sprite has left. The right and bottom
            // limits trigger once the top-left corner passes the edge.
            killed = true;
        }

        // check if we need to update to a new animation frame
        if (gameTime > frameTicker + framePeriod){
            // At most one frame advances per call, however long the gap was. The ticker restarts
            // from gameTime, and the frame index wraps to loop the animation.
            frameTicker = gameTime;
            // increment the frame
            currentFrame++;
            if (currentFrame >= frameNr) {
                currentFrame = 0;
            }
        }

        // define the area of our animation we need to draw
        sourceRect.left = currentFrame * spriteWidth;
        sourceRect.right = sourceRect.left + spriteWidth;
    }

    // check the Ball collision
    public boolean isCollision(int x2, int y2, int size2) {
        // The asteroid counts only from its midpoint to its far edge on each axis. It hits when [x
        // + size/2, x + size] overlaps [x2, x2 + size2] on both axes, and touching edges count.
        return !(((x + asteroidSize) < x2) || ((x + asteroidSize/2) > x2 + size2) || ((y + asteroidSize) < y2) || ((y + asteroidSize/2) > y2 + size2));
    }

    // get asteroid speed object
    public Speed getSpeed() {
        return speed;
    }

    // set asteroid speed factor
    public void setSpeedV(int speedIndex) {
        speed.setV(speedIndex);
    }
}
