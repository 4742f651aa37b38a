/*
 * Computes a CRC32 over the full contents of a file or stream. The File overload opens the file
 * through a Guava Closer and delegates to the stream overload with a 1000-byte buffer. It returns
 * -1 when the file is absent or reading throws.
 */
package com.drarator.aurora.networking.metaserver.clientjar;

import com.google.common.io.Closer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class ClientJarChecksumHelper {
    public static long getChecksumCRC32(File f) {
        // -1 is the result both when the file does not exist and when any exception is caught
        // while reading.
        long sum = -1;
        if(!f.exists()) return sum;
        Closer closer = Closer.create();
        try {
            FileInputStream fis = closer.register(new FileInputStream(f));

            sum = getChecksumCRC32(fis, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closer.close();
            } catch (Exception e) {}
        }
        return sum;
    }

    public static long getChecksumCRC32(InputStream is, int byteBufferSize) throws IOException {
        CheckedInputStream check = new CheckedInputStream(is, new CRC32());
        byte[] buffer = new byte[byteBufferSize];
        // The loop body is empty because CheckedInputStream updates the CRC as a side effect of
        // each read. The loop ends when read returns -1 at end of stream.
        while (check.read(buffer, 0, buffer.length) >= 0) {
        }

        return check.getChecksum().getValue();
    }
}
