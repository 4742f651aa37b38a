package D.B.A.A;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads GEDCOM files line by line. Each line has the form
 * <code>level [@id@] TAG [value]</code>; an element ends before the next line of the same or a
 * lower level. Empty lines are skipped.
 */
public class E {
  /**
   * Reads the stream (UTF-8, a leading byte order mark is skipped) and reports its structure to
   * the handler. The stream is not closed.
   *
   * @throws IOException if the stream cannot be read or a line has no valid level or tag
   */
  public void ā(final InputStream in, final A_2 handler) throws IOException {
    final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    final Deque<Object[]> open = new ArrayDeque<Object[]>();
    handler.ā();
    int lineNumber = 0;
    String line;
    while ((line = reader.readLine()) != null) {
      lineNumber++;
      // Only the first line can carry a byte order mark. The UTF-8 reader keeps it as the
      // character U+FEFF, and trim would not remove it.
      if (lineNumber == 1 && line.length() > 0 && line.charAt(0) == '\uFEFF') {
        line = line.substring(1);
      }
      line = line.trim();
      if (line.length() == 0) {
        continue;
      }
      // Splits off the level at the first run of whitespace; for example "1 NAME x" gives "1" and
      // "NAME x".
      final String[] parts = line.split("\\s+", 2);
      final int level;
      try {
        level = Integer.parseInt(parts[0]);
      } catch (NumberFormatException e) {
        // Any integer is accepted as a level, including a negative one or a jump of more than one.
        throw new IOException("Invalid level in line " + lineNumber + ": " + line);
      }
      if (parts.length < 2) {
        throw new IOException("Missing tag in line " + lineNumber + ": " + line);
      }
      String rest = parts[1];
      String id = null;
      if (rest.startsWith("@")) {
        final String[] idAndRest = rest.split("\\s+", 2);
        id = idAndRest[0];
        if (idAndRest.length < 2) {
          throw new IOException("Missing tag in line " + lineNumber + ": " + line);
        }
        rest = idAndRest[1];
      }
      // Only a single space separates tag and value, so any further spaces stay in the value:
      // "NAME a  b" gives the value "a  b".
      final String[] tagAndValue = rest.split(" ", 2);
      final String tag = tagAndValue[0];
      final String value = tagAndValue.length > 1 ? tagAndValue[1] : null;

      // Open elements of the same or a higher level end before the new line is reported. With open
      // levels 0, 1 and 2, a line of level 1 ends 2 and then 1.
      closeTo(level, open, handler);
      handler.ā(level, id, tag, value);
      open.push(new Object[]{Integer.valueOf(level), tag});
    }
    // Integer.MIN_VALUE ends every element still open, innermost first, before the end of the file
    // is reported.
    closeTo(Integer.MIN_VALUE, open, handler);
    handler.Ă();
  }

  /**
   * Ends the open elements whose level is the given one or higher, innermost first.
   */
  private static void closeTo(final int level, final Deque<Object[]> open, final A_2 handler) {
    while (!open.isEmpty() && ((Integer) open.peek()[0]).intValue() >= level) {
      final Object[] element = open.pop();
      handler.ā(((Integer) element[0]).intValue(), (String) element[1]);
    }
  }
}
