package woyou.aidlservice.jiuiv5;

/**
 * Stand-in for the Sunmi printer service's result callback (a device, not rebuilt).
 */
public interface ICallback {
    class Stub implements ICallback {
    }
}
