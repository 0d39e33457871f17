package com.iposprinter.iposprinterservice;

/**
 * Stand-in for the iPOS printer service's result callback (a device, not rebuilt).
 */
public interface IPosPrinterCallback {
    class Stub implements IPosPrinterCallback {
    }
}
