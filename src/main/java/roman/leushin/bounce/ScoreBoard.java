/*
 * Shows the score as an animated star sprite followed by the score number, and flags when the
 * score passes level thresholds kept in shared preferences. update advances the star frame on game
 * time and moves the source rectangle, which draw then copies alongside a text bitmap freshly
 * built by drawTextToBitmap. checkNextLevel compares the score against thresholds that grow with
 * the saved speed and wave size, and sets the highlight flag that makes the text flash.
 */
package roman.leushin.bounce;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

public class ScoreBoard {
	
	private int bitmapSize;
	private Bitmap spriteBitmap;
	private int currentFrame;
	private int frameNr;
	
	private int spriteWidth;
	private int spriteHeight;
	private int framePeriod;
	private int x;
	private int y;
	private Rect sourceRect;
	private long frameTicker;
	
	private boolean touched= false;
	private DisplayMetrics displaymetrics;
	private Context context;
	
	private long score;
	
	private final int fps = 5;
	private final int frameCount = 5;
	private final int speedLevelScore = 400;
	private final int waveLevelScore = 2000;
	private final float levelCoef = 1.18F;
	private final int mainTextSize;
	private int textSize;
	
	private boolean colorSelector = false;
	
	private int textColor;
	private long timeTicker = 0;
	
	private final static String SPEED_PREF = "speed";
	private final static String WAVES_PREF = "wavesize";

	ScoreBoard(Context context, long score) {
		this.context = context;
		this.score = score;
		
		displaymetrics = context.getResources().getDisplayMetrics();
		// One thirteenth of the screen height sets both the sprite frame size and the base text
		// size, e.g. 1300 px high gives 100.
		bitmapSize = displaymetrics.heightPixels / 13;

		 spriteBitmap =
				 BitmapFactory.decodeResource(this.context.getResources(), R.drawable.star);
		 
		 // The star strip is scaled to five frames side by side, each bitmapSize square, so
		 // spriteWidth below equals bitmapSize.
		 spriteBitmap = Bitmap.createScaledBitmap(spriteBitmap, bitmapSize * frameCount, bitmapSize, false);
		 
		currentFrame = 0;
		 frameNr = frameCount;
		 spriteWidth = spriteBitmap.getWidth()/frameCount;
		 spriteHeight = spriteBitmap.getHeight();
		 
		this.sourceRect = new Rect(0,0,spriteWidth, spriteHeight);
		 
		// 1000 / 5 gives 200 ms per sprite frame.
		framePeriod = 1000 / fps;
		frameTicker = 0l;
		
		textColor = context.getResources().getColor(R.color.color8);
		
		mainTextSize = this.bitmapSize;
	}
	
	public boolean isTouched() {
		return touched;
	}

	public void setTouched(boolean touched) {
		this.touched = touched;
	}
	
	public long getScore(){
		return score;
	}
	
	public void setScore(long score) {
		this.score = score;
	}
	
	public boolean isHighlighted(){
		return this.colorSelector;
	}
	
	public void setHighlighted(boolean highlighted) {
		this.colorSelector = highlighted;
	}

	public int getScoreBoardSizeX() {
		// Covers the one-frame star plus the four-frame-wide text bitmap.
		return bitmapSize * 5;
	}
	
	public int getScoreBoardSizeY() {
		return bitmapSize;
	}

	public void draw(Canvas canvas) {
		
		Rect destRect = new Rect(x,y,x + spriteWidth, y + spriteHeight);
		canvas.drawBitmap(spriteBitmap, sourceRect, destRect, null);
		
		// The text bitmap sits 10 px right of the star's width at the top of the canvas, and a new
		// bitmap is created on every draw.
		canvas.drawBitmap(drawTextToBitmap(this.score), bitmapSize + 10, 0, null);
		
	}
	public void update(long gameTime) {
		 // The frame advances only after more than framePeriod ms since the last advance and wraps
		 // to 0 after five frames; with frameTicker starting at 0, the first call advances at
		 // once.
		 if(gameTime  > frameTicker + framePeriod) {
			 frameTicker = gameTime;
			 
			 currentFrame ++;
			 if(currentFrame >= frameNr) {
				 currentFrame = 0;
			 }
		 }
		
		// Runs on every call, e.g. frame 3 with spriteWidth 100 gives left 300 and right 400.
		this.sourceRect.left = currentFrame * spriteWidth;
		this.sourceRect.right = this.sourceRect.left + spriteWidth;
	}

	public void increaseScore(int incscore) {
		score=score + incscore;
		
	}
	
	public void decreaseScore(int decscore) {
		score=score-decscore;
		
	}

    public Bitmap drawTextToBitmap(long score) {
    	
    	Bitmap bitmap = Bitmap.createBitmap(bitmapSize * 4, bitmapSize, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(bitmap);

    	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	paint.setTextAlign(Paint.Align.LEFT);
    	
    	// While highlighted, only a call more than a second after the previous flash gets the text
    	// 5 px larger in color1, so the flash shows for a single draw per second.
    	if(this.colorSelector) {
    		long curTime = System.currentTimeMillis();
        	if(curTime - timeTicker > 1000) {
        		textSize = mainTextSize + 5;
        		textColor = context.getResources().getColor(R.color.color1);
        		timeTicker = curTime;
        	} else {
            	textColor = context.getResources().getColor(R.color.color8);
            	textSize = mainTextSize;
        	}
    	} else {
        	textColor = context.getResources().getColor(R.color.color8);
        	textSize = mainTextSize;
    	}
    	
    	
    	paint.setColor(textColor);
    	paint.setTextSize(textSize);
    	paint.setTypeface(Typeface.createFromAsset(this.context.getAssets(), "fonts/font4.ttf"));   	
    
    	// Places the baseline from the size difference using integer division: bitmapSize 100 and
    	// textSize 100 give 100, textSize 105 gives 100 - (-5)/2 = 102.
    	int height = bitmapSize - (bitmapSize - textSize)/2;    	
    	canvas.drawText(String.valueOf(score), 0, height, paint);

        return bitmap;
    }
    
    public void checkNextLevel() {
    	// Thresholds grow by 1.18 per saved level, e.g. speed 2 gives 400 * 1.18^2 ≈ 557;
    	// exceeding either the speed or the wave threshold sets the highlight.
    	if (speedLevelScore*Math.pow(levelCoef, getSpeed())<score) {
    		setHighlighted(true);
    	} else if (waveLevelScore*Math.pow(levelCoef, getWaveSize())<score) {
    		setHighlighted(true);
    	} else {
    		setHighlighted(false);
    	}
    	
    	
    }

    public void setSpeed(int speed) {
    	// Values live in the private "MyPref" preferences, and commit writes them before
    	// returning.
    	SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    	SharedPreferences.Editor ed=prefs.edit();
    	ed.putInt(SPEED_PREF,speed);
    	ed.commit();	
    }
    
    public int getSpeed() {
    	SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    	// An unset value reads as 0, so the first thresholds are 400 and 2000.
    	return prefs.getInt(SPEED_PREF, 0);
    }
  
    public void setWaveSize(int waveSize) {
    	SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    	SharedPreferences.Editor ed=prefs.edit();
    	ed.putInt(WAVES_PREF,waveSize);
    	ed.commit();	
    }
    
    public int getWaveSize() {
    	SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    	return prefs.getInt(WAVES_PREF, 0);
    }
}
