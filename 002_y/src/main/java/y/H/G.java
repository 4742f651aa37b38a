package y.H;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import y.J.gA;

/**
 * Base of the handlers that read graphs from and write graphs to a file format. A handler names
 * its format ({@link #ā()}) and file name extension ({@link #ă()}), tells whether it can read
 * ({@link #Ă()}) and write ({@link #ą()}), and does so on streams; {@link #Ă(gA, String)} reads
 * from the named file.
 */
public abstract class G {
  /** Returns the description of the format, such as "GML Format". */
  public abstract String ā();

  /** Returns the file name extension of the format, without the dot. */
  public abstract String ă();

  /** Returns whether this handler can read graphs. */
  public abstract boolean Ă();

  /** Returns whether this handler can write graphs. */
  public abstract boolean ą();

  /** Reads a graph from the stream and adds it to the given graph. */
  public abstract void ā(gA graph, InputStream stream) throws IOException;

  /** Writes the given graph to the stream. */
  public abstract void ā(gA graph, OutputStream stream) throws IOException;

  /** Reads a graph from the named file and adds it to the given graph. */
  public void Ă(gA graph, String fileName) throws IOException {
    try (InputStream in = new BufferedInputStream(new FileInputStream(fileName))) {
      ā(graph, in);
    }
  }
}
