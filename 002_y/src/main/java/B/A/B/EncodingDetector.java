/*
 * Detects the character encoding of XML-like byte input, either from a byte-order mark or from the
 * first four bytes combined with the encoding attribute of the XML declaration. getReader wraps
 * the caller's stream in a recording stream and runs detection on it. It then replays the recorded
 * bytes ahead of the rest of the stream, so the returned reader decodes from the start. The
 * recording stream's close does nothing, so closing the detection reader leaves the caller's
 * stream open. The URL variant opens and closes its own stream.
 */
package B.A.B;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class EncodingDetector {

  static final String UTF_8 = "UTF-8";
  /**
   * matches() must cover the whole pre-scanned text from "<?xml" to "?>", and group 1 captures the
   * value between the quotes after encoding=, for example ISO-8859-1 in encoding='ISO-8859-1'.
   */
  private static final Pattern XML_DECLARATION_PATTERN =
    Pattern.compile("<\\?xml.*?encoding=[\"|'](.*?)[\"|'].*\\?>");

  private EncodingDetector() {
  }

  /**
   * This method is intended to be applied when reading xml-like things.
   * The important point here is to not close <code>inputStream</code>
   * anywhere in the process.
   */
  static Reader getReader(InputStream inputStream, String defaultEncoding) throws IOException {
    // Every byte detection consumes is copied here, because the wrapped stream cannot be rewound.
    RecordingInputStream in = new RecordingInputStream(inputStream);
    String encoding = EncodingDetector.getEncoding(in);
    // The reader sees the recorded bytes first and then the rest of the stream, so decoding starts
    // at the very first byte. A UTF-8 mark is skipped, since the UTF-8 decoder would keep it.
    byte[] recorded = in.getBytes();
    PrefixedInputStream prefixed = new PrefixedInputStream(inputStream, recorded);
    if (recorded.length >= 3 && (recorded[0] & 0xFF) == 0xef && (recorded[1] & 0xFF) == 0xbb
        && (recorded[2] & 0xFF) == 0xbf) {
      prefixed.pos = 3;
    }
    // A null detection result falls back to defaultEncoding, and an encoding name unknown to the
    // platform makes this constructor throw.
    return new InputStreamReader(
        prefixed,
        encoding != null ? encoding : defaultEncoding
    );
  }

  static String getEncoding(URL url, String defaultEncoding) {
    String encoding = getEncoding(url);
    return encoding != null ? encoding : defaultEncoding;
  }

  /**
   * Yields null when the URL cannot be opened or read, and errors from closing the stream are
   * ignored.
   */
  static String getEncoding(URL url) {
    String encoding = null;
    try {
      InputStream in = url.openStream();
      try {
        encoding = EncodingDetector.getEncoding(in);
      } finally {
        try {
          in.close();
        } catch(IOException e) {
        }
      }
    } catch(IOException e) {
    }
    return encoding;
  }

  private static String getEncoding(InputStream inputStream) {
    String encoding = null;
    try {
      // Slots stay -1 past end of stream, so input shorter than four bytes never matches a mark or
      // a pattern; setting i to length stops further reads once -1 is seen.
      int[] tmp = new int[]{-1, -1, -1, -1};
      for (int i = 0, length = tmp.length; i < length; i++) {
        tmp[i] = inputStream.read();
        if (tmp[i] == -1) {
          i = length; // bail out
        }
      }

      BomType bomType = identifyBom(tmp);
      if (BomType.NONE == bomType) {
        // The four bytes are already consumed, so the characters they stand for are seeded here;
        // for example, UTF-16BE bytes 00 3C 00 3F stand for "<?".
        StringBuffer preScan = new StringBuffer(128);
        if (tmp[0] == 0 && tmp[1] == 0 && tmp[2] == 0 && tmp[3] == '<') { //utf32-be
          encoding = "UTF-32BE";
          preScan.append('<');
        } else if (tmp[0] == '<' && tmp[1] == 0 && tmp[2] == 0 && tmp[3] == 0) { //utf32-le
          encoding = "UTF-32LE";
          preScan.append('<');
        } else if (tmp[0] == 0 && tmp[1] == 0 && tmp[2] == '<' && tmp[3] == 0) { //utf32-2143
          // unusual octet order, left undetected
        } else if (tmp[0] == 0 && tmp[1] == '<' && tmp[2] == 0 && tmp[3] == 0) { //utf32-3412
          // unusual octet order, left undetected
        } else if (tmp[0] == 0 && tmp[1] == '<' && tmp[2] == 0 && tmp[3] == '?') { //utf16-be
          encoding = "UTF-16BE";
          preScan.append("<?");
        } else if (tmp[0] == '<' && tmp[1] == 0 && tmp[2] == '?' && tmp[3] == 0) { //utf16-le
          encoding = "UTF-16LE";
          preScan.append("<?");
        } else if (tmp[0] == '<' && tmp[1] == '?' && tmp[2] == 'x' && tmp[3] == 'm') { //utf8
          encoding = "UTF-8";
          preScan.append("<?xm");
        }
        // When none of the patterns set an encoding, including the two unusual UTF-32 orders, no
        // scan happens and null is returned.
        if (encoding != null) {
          InputStreamReader in = new InputStreamReader(inputStream, encoding);
          try {
            char[] cb = new char[128];
            int len = in.read(cb);
            // Characters are appended up to and including the first '>', which ends the
            // declaration when one is present, so at most the declaration plus the rest of the
            // last 128-char block is read.
            scan:
            while (len > -1) {
              for (int i = 0; i < len; i++) {
                preScan.append(cb[i]);
                if (cb[i] == '>') { // "walk" until end of <?xml ... ?>
                  break scan;
                }
              }
              len = in.read(cb);
            }
            Matcher matcher = XML_DECLARATION_PATTERN.matcher(preScan.toString());
            if (matcher.matches()) {
              String decl = matcher.group(1);
              // we can trust the autodetection to be correct - still
              // there is an encoding mismatch
              // in this case we just use the more specific value
              if (!encoding.startsWith(decl.toUpperCase())) {
                encoding = decl;
              }
            } else { // default to well known utf-8
              // This also replaces a UTF-32 or UTF-16 guess when no declaration matches.
              encoding = "UTF-8";
            }
          } finally {
            try {
              in.close();
            } catch (IOException e) {
            }
          }
        }
      } else {
        // For UTF32_2143 and UTF32_3412 the name is null, so detection yields null.
        encoding = bomType.name;
      }
    } catch (IOException ex) {
      // Any read failure during detection means the encoding is unknown.
      encoding = null;
    }
    return encoding;
  }

  /**
   * Checks the first four bytes against the known marks: FF FE 00 00 gives UTF32LE_BOM, while FF
   * FE 3C 00 gives UTF16LE_BOM, because only zero third and fourth bytes select UTF-32.
   */
  private static BomType identifyBom(int[] tmp) {
    BomType bomType;
    switch (tmp[0]) {
      case 0x00:
        if (tmp[1] == 0) {
          if (tmp[2] == 0xfe && tmp[3] == 0xff) {
            bomType = BomType.UTF32BE_BOM;
          } else if (tmp[2] == 0xff && tmp[3] == 0xfe) {
            bomType = BomType.UTF32_2143;
          } else {
            bomType = BomType.NONE;
          }
        } else {
          bomType = BomType.NONE;
        }
        break;
      case 0xef:
        if (tmp[1] == 0xbb && tmp[2] == 0xbf) {
          bomType = BomType.UTF8_BOM;
        } else {
          bomType = BomType.NONE;
        }
        break;
      case 0xfe:
        if (tmp[1] == 0xff) {
          if ((tmp[2] == 0) && (tmp[3] == 0)) {
            bomType = BomType.UTF32_3412;
          } else {
            bomType = BomType.UTF16BE_BOM;
          }
        } else {
          bomType = BomType.NONE;
        }
        break;
      case 0xff:
        if (tmp[1] == 0xfe) {
          if ((tmp[2] == 0) && (tmp[3] == 0)) {
            bomType = BomType.UTF32LE_BOM;
          } else {
            bomType = BomType.UTF16LE_BOM;
          }
        } else {
          bomType = BomType.NONE;
        }
        break;
      default:
        bomType = BomType.NONE;
        break;
    }
    return bomType;
  }

  /**
   * Each instance pairs the byte length of a mark with the Java charset name used for it; null
   * marks orders that have no charset here.
   */
  private static final class BomType {

    private static final String UTF32_NAME = "UTF-32";
    private static final String UTF16_NAME = "UTF-16";

    static final BomType UTF32BE_BOM = new BomType(4, BomType.UTF32_NAME);
    static final BomType UTF32LE_BOM = new BomType(4, BomType.UTF32_NAME);
    static final BomType UTF32_2143 = new BomType(4, null);
    static final BomType UTF32_3412 = new BomType(4, null);
    static final BomType UTF16BE_BOM = new BomType(2, BomType.UTF16_NAME);
    static final BomType UTF16LE_BOM = new BomType(2, BomType.UTF16_NAME);
    static final BomType UTF8_BOM = new BomType(3, "UTF-8");
    static final BomType NONE = new BomType(0, "");

    public final int length;
    public final String name;

    private BomType(int length, String name) {
      this.length = length;
      this.name = name;
    }

    public String toString() {
      return this.name;
    }
  }

  /**
   * Passes reads through to the wrapped stream and appends whatever bytes were delivered;
   * end-of-stream and zero-length reads add nothing.
   */
  static class RecordingInputStream extends InputStream {

    final InputStream in;
    final ByteArrayOutputStream copy;

    RecordingInputStream(InputStream in) {
      this.in = in;
      this.copy = new ByteArrayOutputStream();
    }

    public int read() throws IOException {
      int b = in.read();
      if (b > -1) {
        copy.write(b);
      }
      return b;
    }

    public int read(byte[] b) throws IOException {
      int l = in.read(b);
      if (l > 0) {
        copy.write(b, 0, l);
      }
      return l;
    }

    public int read(byte[] b, int off, int len) throws IOException {
      int l = in.read(b, off, len);
      if (l > 0) {
        copy.write(b, off, l);
      }
      return l;
    }

    public int available() throws IOException {
      return in.available();
    }

    /**
     * does not close the wrapped stream.
     */
    public void close() throws IOException {
    }

    /**
     * Returns all bytes read so far as a new array, in read order.
     */
    byte[] getBytes() {
      return copy.toByteArray();
    }

  }

  /**
   * Serves the buffer from pos first and then delegates to the wrapped stream. A bulk read never
   * mixes the two, so it may return fewer bytes than requested while the prefix lasts.
   */
  static class PrefixedInputStream extends InputStream {

    final InputStream in;
    final byte[] buffer;
    int pos;

    PrefixedInputStream(InputStream in, byte[] buffer) {
      this.in = in;
      this.buffer = buffer;
      this.pos = 0;
    }

    public int read() throws IOException {
      if (pos < buffer.length) {
        return buffer[pos++] & 0xFF;
      }
      // prefix consumed, continue with the wrapped stream
      return in.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
      if (pos < buffer.length) {
        int total = Math.min(len, buffer.length - pos);
        System.arraycopy(buffer, pos, b, off, total);
        pos += total;
        return total;
      }
      // prefix consumed, continue with the wrapped stream
      return in.read(b, off, len);
    }

    /**
     * Counts the unread prefix bytes plus whatever the wrapped stream reports.
     */
    public int available() throws IOException {
      int a = in.available();
      if (pos < buffer.length) {
        return buffer.length - pos + a;
      }
      return a;
    }

    /**
     * Unlike RecordingInputStream, this closes the wrapped stream, so closing the reader from
     * getReader closes the caller's stream.
     */
    public void close() throws IOException {
      in.close();
    }
  }

}
