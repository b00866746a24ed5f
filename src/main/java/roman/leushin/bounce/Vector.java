/*
 * Holds a two-dimensional float direction that compressVector rescales so its larger component
 * becomes exactly 1 or -1.
 */
package roman.leushin.bounce;

public class Vector {
	private float x;
	private float y;
	
	public Vector() {
		
	}
	
	public Vector(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public float vectorGetX(){
		return this.x;
	}
	
	public void vectorSetX(float x){
		this.x = x;
	}
	
	public float vectorGetY(){
		return this.y;
	}
	
	public void vectorSetY(float y) {
		this.y = y;
	}
	
	/**
	 * Both parts are divided by the larger magnitude, e.g. (4, -2) becomes (1, -0.5); for (0, 0)
	 * the last branch divides zero by zero, giving NaN.
	 */
	public void compressVector(){
		if (Math.abs(this.x)>Math.abs(this.y)) {
			this.y = this.y / Math.abs(this.x);
			this.x = this.x /(Math.abs(this.x));
    	} else if (Math.abs(this.x)<Math.abs(this.y)) {
			this.x = this.x / Math.abs(this.y);
			this.y = this.y / (Math.abs(this.y));
    	} else if (Math.abs(this.x)==Math.abs(this.y)){
    		this.x = this.x / Math.abs(this.x);
    		this.y = this.y / Math.abs(this.y);
    	}
	  	
	}
}
