package roman.leushin.bounce;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

/**
 * One-shot explosion animation whose last frame carries the "+score" text. It flags itself killed
 * after that frame.
 */
public class Detonation
{
    // detonation type
    private int detonationNumber = 1;

    // the detonation's bitmap picture
    private Bitmap spriteBitmap;

    // detonation location (absolute - by top left corner)
    private int x;
    private int y;
    private int score;

    // the kill status
    private boolean isKilled = false;

    // animation frame rate (frames per second)
    private int fps = 11;

    // detonation frames quantity
    private int frameCount = 11;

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

    // text size
    private int textSize;

    // our context
    private Context context;

    // just create our detonation
    public Detonation(Context mContext, int mX, int mY, int asteroidSize, int score, int detonationNumber) {

        // use our context
        context = mContext;

        // define the location on the screen
        x = mX;
        y = mY;

        // define the detonation type
        this.detonationNumber = detonationNumber;

        // add score info
        this.score = score;

        // create our sprite sheet bitmap object
        switch (detonationNumber) {
            // detonationNumber must be 1 or 2; for any other value spriteBitmap is still null when
            // scaled below.
            case 1:
                spriteBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.detonation);
                fps = 36;
                frameCount = 36;
                break;
            case 2:
                spriteBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.detonation2);
                fps = 14;
                frameCount = 14;
                break;
            default: break;
        }
        // Each frame becomes an asteroidSize square.
        spriteBitmap = Bitmap.createScaledBitmap(spriteBitmap, asteroidSize * frameCount, asteroidSize, false);

        // get the screen display metrics
        DisplayMetrics displaymetrics = mContext.getResources().getDisplayMetrics();

        // define the text size
        textSize = displaymetrics.heightPixels / 17;

        // set up the 2da animation (frame by frame)
        currentFrame = 0;
        frameNr = frameCount;
        spriteWidth = spriteBitmap.getWidth() / frameCount;
        spriteHeight = spriteBitmap.getHeight();
        sourceRect = new Rect(0, 0, spriteWidth, spriteHeight);
        // 1000 / 36 = 27 ms and 1000 / 14 = 71 ms per frame.
        framePeriod = 1000 / fps;
        // The text is drawn onto the sheet next. This must come after spriteWidth, spriteHeight
        // and textSize are set, because the text position uses them.
        frameTicker = 0l;

        // create final image
        spriteBitmap = drawTextToBitmap(score);
    }

    // get detonation X (top left corner) position
    public int getX() {
        return x;
    }

    // set detonation X position
    public void setX(int x) {
        this.x = x;
    }

    // get detonation Y (top left corner) position
    public int getY() {
        return y;
    }

    // set detonation Y position
    public void setY(int y) {
        this.y = y;
    }

    // get the kill status
    public boolean getKilled() {
        return isKilled;
    }

    // set the kill status
    public void setKilled(boolean kill) {
        isKilled = kill;
    }

    // draw the detonation
    public void draw(Canvas canvas) {
        Rect destRect = new Rect(x, y, x + spriteWidth, y + spriteHeight);
        canvas.drawBitmap(spriteBitmap, sourceRect, destRect, null);
    }

    // update our detonation
    public void update(long gameTime) {

        // check if we need to update to a new animation frame
        if (gameTime > frameTicker + framePeriod){
            frameTicker = gameTime;
            // increment the frame
            currentFrame++;
            // No wrap here. The caller must drop the detonation once getKilled is true.
            if (currentFrame >= frameNr) {
                // detonation killed
                isKilled = true;
            }
        }

        // define the area of our animation we need to draw
        sourceRect.left = currentFrame * spriteWidth;
        sourceRect.right = sourceRect.left + spriteWidth;
    }

    // draw the score text onto the last frame
    private Bitmap drawTextToBitmap(long score) {

        // create our Canvas
        Canvas canvas = new Canvas(spriteBitmap);

        // create our text Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(R.color.color8));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        // The font is loaded from assets on every detonation.
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/font4.ttf"));
        // The baseline roughly centres text of height textSize. For example, 150 - (150 - 63)/2 =
        // 107. The x position below is the centre of the last frame only, so the score shows only
        // at the end.
        int h = spriteHeight - (spriteHeight - textSize)/2;
        // draw text to our Canvas
        canvas.drawText("+"+String.valueOf(score), spriteWidth*(frameCount-1) + spriteWidth/2, h, paint);

        // Same bitmap object, modified in place.
        return spriteBitmap;
    }
}
