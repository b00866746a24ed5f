/*
 * Holds one mutable int speed, zero until setV is called. Both getV and getSpeedIndex return it
 * exactly as stored.
 */
package roman.leushin.bounce;

import android.content.Context;

/**
 * Speed in px per update of a Ball or an Asteroid. getV and getSpeedIndex both give the value
 * set with setV.
 */
public class Speed {

    private int v;

    public Speed(Context context) {
    }

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    public int getSpeedIndex() {
        return v;
    }
}
