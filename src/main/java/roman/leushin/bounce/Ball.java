package roman.leushin.bounce;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

/**
 * Player rocket: a static or flying sprite moved by its own speed and vector.
 */
public class Ball {

    Context context;

    // the Bitmap object
    private Bitmap bitmap;

    // ball location
    private float x;
    private float y;

    // img size (basic size relative to the display size)
    private int ballSizeX;
    private int ballSizeY;

    DisplayMetrics displaymetrics;
    private int displaySizeX;
    private int displaySizeY;

    // ball speed (initial vector and speed)
    private Speed speed;
    private Vector vector;

    // sets whether our ball is touched
    private boolean touched;

    public Ball(Context mContext, int mX, int mY) {

        // use our context
        context = mContext;

        // get the screen display metrics
        displaymetrics = mContext.getResources().getDisplayMetrics();

        // define display size
        displaySizeX = displaymetrics.widthPixels;
        displaySizeY = displaymetrics.heightPixels;

        // define the ball size
        ballSizeY = displaySizeY / 8;
        // Height is an eighth of the screen and width is 0.4 of that. For example, 1080 px gives
        // 54 x 135.
        ballSizeX = (int)(ballSizeY * 0.4f);

        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rocket_static);
        bitmap = Bitmap.createScaledBitmap(bitmap, ballSizeX, ballSizeY, false);

        // define the ball location
        x = mX;
        y = mY;

        // define the ball speed vector
        speed = new Speed(context);
        vector = new Vector();
    }

	public Bitmap rotateBitmap(float angle) {

        // get Bitmap and its size
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // get new matrix for rotate
        Matrix mx = new Matrix();
        // This rotates whatever bitmap is held now. Storing the result and rotating again
        // compounds the angles. The returned bitmap is the bounding box of the rotation, so it can
        // be larger than the original.
        mx.preRotate(angle, width / 2, height / 2);

        // get our rotated Bitmap
        return Bitmap.createBitmap(bitmap,0,0,width,height,mx,true);
    }

    // get ball image bitmap
    public Bitmap getBitmap() {
        return bitmap;
    }

    // set ball image bitmap
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // set ball origin image bitmap
    public void setOriginBitmap() {
        // Every call decodes and rescales the resource again.
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rocket_static);
        bitmap = Bitmap.createScaledBitmap(bitmap, ballSizeX, ballSizeY, false);
    }

    // set ball moving image bitmap
    public void setMovingBitmap() {
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rocket_flying);
        bitmap = Bitmap.createScaledBitmap(bitmap, ballSizeX, ballSizeY, false);
    }

    // get ball X position
    public int getX(){
        return (int)x;
    }

    // set ball X position
    public void setX(int x) {
        this.x = x;
    }

    // get ball Y position
    public int getY(){
        return (int)y;
    }

    // set ball Y position
    public void setY(int y) {
        this.y = y;
    }

    // get touched status
    public boolean isTouched() {
        return touched;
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

    // set touched status
    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    // draw our ball
    public void draw(Canvas canvas) {
        // Drawn at its own pixel size from the top-left corner. A larger rotated bitmap therefore
        // shifts visually down and right.
        canvas.drawBitmap(bitmap, x, y, null);
    }

    // handle touch events
    public void handleActionDown(int eventX, int eventY) {
        // The touch area is padded: three widths across (x - w to x + 2w) and twice the height (y
        // - h/2 to y + 3h/2). For a 54 x 135 rocket, that is 162 x 270 px.
        if (eventX >= (x - ballSizeX) && eventX <= (x + 2 * ballSizeX))
            if (eventY >= (y - ballSizeY/2) && eventY <= (y + (3 * ballSizeY)/2)) {

                // ball was touched => set to true
                setTouched(true);

            } else {
                setTouched(false);
            }
        else {
            setTouched(false);
        }
    }

    // update our ball
    public void update() {

        // update ball wrt vector
        x += speed.getV() * vector.vectorGetX();
        y += speed.getV() * vector.vectorGetY();
    }

    // get ball speed object
    public Speed getSpeed() {
        return speed;
    }

    // set ball speed factor
    public void setSpeedV(int speedIndex) {
        speed.setV(speedIndex);
    }

    // check if ball is on display
    public boolean isOnScreen() {
        // True while any part overlaps the screen. Merely touching an edge from outside counts as
        // off screen.
        boolean isonscreen = true;
        if (x >= displaySizeX) {
            isonscreen = false;
        }
        if (x + ballSizeX <= 0) {
            isonscreen = false;
        }
        if (y >= displaySizeY) {
            isonscreen = false;
        }
        if (y + ballSizeY <= 0) {
            isonscreen = false;
        }
        return isonscreen;
    }
}
