/*
 * Polls App.inputStream for available bytes and collects them in the shared App.buffer, splitting
 * on newline bytes. A newline resets App.bytesRead to 0 and posts to the given Handler. The loop
 * runs until the thread is interrupted or App.closed is set, and any exception sets App.closed,
 * which ends it.
 */
package app.lotto.background;

import android.os.Handler;

import com.example.lotto.App;

public class SerialReaderRunnable implements Runnable {
    public final App app;
    public final Handler handler;

    public SerialReaderRunnable(App app, byte delimiter, final Handler handler) {
        this.app = app;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Both the interrupt flag and App.closed are checked on each pass, so another thread can
        // stop the loop by setting closed.
        while (!Thread.currentThread().isInterrupted() && !this.app.closed) {
            try {
                int bytesAvailable = this.app.inputStream.available();
                if (bytesAvailable > 0) {
                    byte[] packetBytes = new byte[bytesAvailable];
                    this.app.inputStream.read(packetBytes);
                    for (int i = 0; i < bytesAvailable; i++) {
                        byte b = packetBytes[i];
                        if (b == '\n') {
                            byte[] encodedBytes = new byte[this.app.bytesRead];
                            System.arraycopy(this.app.buffer, 0, encodedBytes, 0, encodedBytes.length);
                            new String(encodedBytes, "US-ASCII");
                            app.bytesRead = 0;

                            this.handler.post(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        } else {
                            // bytesRead is the write index into buffer: the bytes 'A', 'B' and
                            // then '\n' store two bytes, and the newline resets the index to 0.
                            this.app.buffer[this.app.bytesRead++] = b;
                        }
                    }
                }
            } catch (Exception e) {
                this.app.closed = true;
            }
        }
    }
}
