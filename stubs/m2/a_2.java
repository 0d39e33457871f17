package m2;

/**
 * Stand-in for the iPOS printer service's result callback (a device, not rebuilt).
 */
public interface a_2 {
    class a_3 implements a_2 {
    }
}
