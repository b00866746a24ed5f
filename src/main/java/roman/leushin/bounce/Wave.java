/*
 * Draws an expanding ring as concentric circles with a color gradient, grows it by half a stroke
 * width per 16 ms tick, and marks it killed once it reaches its radius. isCollision tests an
 * asteroid's box against a square scaled to the ring's current size.
 */
package roman.leushin.bounce;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Wave {
	private Context context;
	private int widthWave;
	private int radius;
	
	private int widthCircle1;
	private int widthCircle2;
	private int x;
	private int y;
	private int r;
	private int framePeriod;
	private long frameTicker;
	private boolean isKilled = false;

	public Wave(Context context, int x, int y, int radius, int widthWave, int widthCircle1, int widthCircle2) {
		this.context = context;
		this.widthWave = widthWave;
		this.x = x;
		this.y = y;
		this.radius = radius;
		this.widthCircle1 = widthCircle1;
		this.widthCircle2 = widthCircle2;
		// Starting one past widthWave makes the innermost circle, at r - widthWave + 0, start at
		// radius 1.
		r = widthWave + 1;
		framePeriod = 16;
		frameTicker = 0l;
	}
 
	public int getRadius() {
		return radius;
	}
	
	public void setRadius(int radius) {
		this.radius = radius;
	}
	
	public boolean getKilled() {
		return isKilled;
	}

	public void setKilled(boolean isKilled) {
		this.isKilled = isKilled;
	}

	public void draw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);

		int colRed1 = 207;
		int colRed2 = 29;
		int colGreen1 = 184;
		int colGreen2 = 56;
		int colBlue1 = 18;
		int colBlue2 = 237;
		int col;
		
		paint.setStrokeWidth(widthCircle1);
		
		// Circles are spaced widthCircle2 apart across widthWave, blending from (29, 56, 237) at
		// the inner edge toward about (236, 240, 255) at the outer edge.
		for(int i=0; i<widthWave; i=i + widthCircle2) {
			col = Color.argb(255, i*colRed1/widthWave + colRed2, i*colGreen1/widthWave + colGreen2, i*colBlue1/widthWave + colBlue2);
			paint.setColor(col);
			canvas.drawCircle(x, y, r - widthWave + i, paint);
		}
	}
	
	public void update(long gameTime){
		 if(gameTime  > frameTicker + framePeriod) {
			 frameTicker = gameTime;
			 
			 // e.g. widthCircle1 6 grows r by 3 per tick.
			 r = r + widthCircle1/2;
			 
			 if (r >= this.radius){
				 isKilled = true;
			 }
		 }
	 }
	
	public boolean isCollision(Asteroid asteroid){
		int ax, ay, asize;
		
		ax = asteroid.getX();
		ay = asteroid.getY();
		asize = asteroid.getAsteroidSize();
		
		// The ring counts as a square of half-side 0.7 r around its centre; any overlap with the
		// asteroid's square from (ax, ay) of side asize is a hit, e.g. r 100 reaches 70 px.
		if ((x + r * 0.7 < ax) || (x - r * 0.7 > ax + asize) || (y + r * 0.7  < ay) || (y - r * 0.7  > ay + asize)) {
			return false;
		}

	return true;
	}
}
