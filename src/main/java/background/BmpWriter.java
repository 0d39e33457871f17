package background;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Little-endian writers for the fields of a BMP file, and the file path of a file: Uri.
 */
public class BmpWriter {
    /**
     * Returns the Uri's path part, which is a file path only for file: Uris.
     */
    public static String getPath(Context context, Uri uri) {
        return uri.getPath();
    }

    /**
     * Low byte first: 0x1234 writes 0x34 then 0x12; bits above 16 are dropped.
     */
    public static void writeWord(OutputStream stream, int value) throws IOException {
        stream.write(new byte[] {(byte) value, (byte) (value >> 8)});
    }

    public static void writeDword(OutputStream stream, long value) throws IOException {
        stream.write(new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
    }

    /**
     * A BMP LONG is 32 bits, so this writes the same four bytes as writeDword.
     */
    public static void writeLong(OutputStream stream, long value) throws IOException {
        writeDword(stream, value);
    }
}
