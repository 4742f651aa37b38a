/*
 * Writes a tab-indented, bracketed text format to a character stream. begin opens a named block:
 * it writes the tag, then a "[" line, and raises the depth. close lowers the depth and writes the
 * matching "]". Each entry between them is one line of tag, tab and value. The typed writers turn
 * values into text: booleans become 1 or 0, non-finite numbers become 0, and strings are quoted
 * with escapes. writeObject routes any value to one of these writers and recurses into collections
 * through writeList. Callers must pair every begin with a close so the depth returns to where it
 * started.
 */
package y.H.A;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;

public class I
{
  private int depth;
  private Writer writer;
  /**
   * Source of tabs for indentation; it is doubled in place whenever a level needs more tabs than
   * it holds, and only a prefix of it is ever written.
   */
  private StringBuffer indent = new StringBuffer(100);
  private String lineSeparator;
  
  /**
   * Creates a writer for the given character stream.
   */
  public I(final Writer writer)
  {
    super();
    indent.append("\t\t\t\t");
    depth = 0;
    this.writer = writer;
    // Lines end with the platform separator, so the same calls produce different line endings on
    // different systems.
    this.lineSeparator = System.getProperty("line.separator");
  }
  
  //
  // HELPERS
  //
  protected void writeIndent() throws IOException
  {
    int depth = getDepth();
    // Doubling from four tabs reaches any depth in a few steps: depth 10 grows the buffer 4 -> 8
    // -> 16, then its first 10 tabs are written; depth 0 writes nothing.
    while (indent.length() < depth)
    {
      indent.append(indent.toString());
    }
    writer.write(indent.toString(), 0, depth);
  }
  
  
  //
  // OBJECT API
  //
  
  public void begin(final String tag) throws IOException
  {
    // The tag and its "[" sit at the current depth; only the entries written after them are
    // indented one level deeper.
    writeIndent();
    writer.write(tag);
    writer.write(lineSeparator);
    writeIndent();
    writer.write("[" + lineSeparator);
    ++depth;
  }
  
  protected void writeEntry(final String tag, final String value) throws IOException
  {
    writeIndent();
    writer.write(tag);
    writer.write('\t');
    writer.write(value);
    writer.write(lineSeparator);
  }
  
  public void writeDouble(final String tag, final double value) throws IOException
  {
    // Infinite and NaN values are written as 0, so the output never contains Infinity or NaN text.
    if (Double.isInfinite(value) || Double.isNaN(value))
    {
      writeEntry(tag, "0");
    }
    else
    {
      writeEntry(tag, Double.toString(value));
    }
  }
  
  public void writeInt(final String tag, final int value) throws IOException
  {
    writeEntry(tag, Integer.toString(value));
  }
  
  public void writeNumber(final String tag, final Number value) throws IOException
  {
    if (Double.isInfinite(value.doubleValue()) || Double.isNaN(value.doubleValue()))
    {
      writeEntry(tag, "0");
    }
    else
    {
      writeEntry(tag, value.toString());
    }
  }
  
  public void writeBoolean(final String tag, final boolean value) throws IOException
  {
    writeEntry(tag, value ? "1" : "0");
  }
  
  public void writeString(final String tag, final String value) throws IOException
  {
    writeEntry(tag, quote(value));
  }
  
  public void writeObject(final String tag, final Object value) throws IOException
  {
    if (value == null)
    {
      // Null is written as the quoted text "null", the same output as a real string with that
      // content.
      writeString(tag, "null");
    }
    else if (value instanceof Double)
    {
      writeDouble(tag, ((Double)value).doubleValue());
    }
    else if (value instanceof Integer)
    {
      writeInt(tag, ((Integer)value).intValue());
    }
    else if (value instanceof Number)
    {
      // Other Number types, such as Long, go through writeDouble, so a Long 5 is written as 5.0.
      writeDouble(tag, ((Number)value).doubleValue());
    }
    else if (value instanceof Collection)
    {
      // Collections become a nested block whose elements are each tagged "item"; nested
      // collections recurse further.
      writeList(tag, "item", (Collection)value);
    }
    else
    {
      writeString(tag, value.toString());
    }
  }
  
  public void writeList(final String tag, final String itemName, final Collection values) throws IOException
  {
    begin(tag);
    for (final Iterator it = values.iterator(); it.hasNext(); )
    {
      final Object value = it.next();
      writeObject(itemName, value);
    }
    close();
  }
  
  protected String quote(final String value)
  {
    // This first pass only checks whether escaping is needed, so plain strings are just wrapped in
    // quotes without building a buffer.
    boolean needsTransforming = false;
    for (int i = 0; i < value.length(); ++i)
    {
      final char c = value.charAt(i);
      if (c > 127 || c == '"' || c == '&')
      {
        needsTransforming = true;
        break;
      }
    }
    if (needsTransforming)
    {
      final StringBuffer b = new StringBuffer(value.length() + 9);
      b.append('"');
      for (int i = 0; i < value.length(); ++i)
      {
        final char c = value.charAt(i);
        if (c > 127)
        {
          // Characters above 127 become hex references, e.g. 'é' (0xE9) becomes &#xe9;.
          b.append("&#x");
          b.append(Integer.toHexString(c));
          b.append(';');
        }
        else
        {
          switch (c)
          {
            // Example: a"b&c becomes "a&quot;b&amp;c", outer quotes included.
            case '"':
              b.append("&quot;");
              break;
            case '&':
              b.append("&amp;");
              break;
            default:
              b.append(c);
          }
        }
      }
      b.append('"');
      return b.toString();
    }
    else
    {
      return '"' + value + '"';
    }
  }
  
  public void close() throws IOException
  {
    // Depth is lowered before the indent is written so the "]" lines up with the "[" that begin
    // wrote.
    --depth;
    writeIndent();
    writer.write("]" + lineSeparator);
  }
  
  public int getDepth()
  {
    return depth;
  }

  /** Same as {@link #begin(String)}. */
  public void ā(final String tag) throws IOException
  {
    begin(tag);
  }

  /** Same as {@link #close()}. */
  public void Ă() throws IOException
  {
    close();
  }

  /** Same as {@link #writeString(String, String)}. */
  public void Ă(final String tag, final String value) throws IOException
  {
    writeString(tag, value);
  }

  /** Same as {@link #writeDouble(String, double)}. */
  public void ā(final String tag, final double value) throws IOException
  {
    writeDouble(tag, value);
  }

  /** Same as {@link #writeInt(String, int)}. */
  public void ā(final String tag, final int value) throws IOException
  {
    writeInt(tag, value);
  }

  /** Same as {@link #writeBoolean(String, boolean)}. */
  public void ā(final String tag, final boolean value) throws IOException
  {
    writeBoolean(tag, value);
  }
}
