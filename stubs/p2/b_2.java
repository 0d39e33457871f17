package p2;

/**
 * Stand-in for the Mobiwire CS API printer's service holder (a device, not rebuilt).
 */
public class b_2 {
    public static q2.a_2 a;
}
