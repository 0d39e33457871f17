package o2;

import android.content.Context;

/**
 * Stand-in for the Mobiwire CS API printer's connection (a device, not rebuilt): it makes the
 * printer service reachable through p2.b_2.a.
 */
public class a_2 {
    public a_2(Context context) {
        p2.b_2.a = new q2.a_2();
    }
}
