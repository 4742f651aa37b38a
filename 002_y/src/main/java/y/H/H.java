/*
 * Converts between a graph and GML text in both directions. Reading turns the UTF-8 stream into
 * tokens with the nested Tokens class. parseList builds nested flat lists of alternating keys and
 * values from them. first and number then look up values by key, creating all nodes in one pass
 * and the edges in a second. Writing prints the same structure with node indices as ids and the
 * end points around each edge path, which is the layout the reader expects back.
 */
package y.H;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.A.J;
import y.A.V;
import y.G.T_2;
import y.J.gA;

/**
 * Reads and writes the Graph Modelling Language: a tree of key value pairs where a value is a
 * number, a quoted string or a bracketed list. A graph is a list "graph" holding "node" lists
 * (id, label, graphics with center x and y, w, h and fill) and "edge" lists (source, target,
 * label, graphics with a Line list of points). Colors are written as "#RRGGBB" ({@link
 * #ā(Color)}) and read from that form or with an alpha part, "#RRGGBBAA" ({@link #ĉ(String)}).
 */
public class H extends G {
  public String ā() {
    return "GML Format";
  }

  public String ă() {
    return "gml";
  }

  public boolean Ă() {
    return true;
  }

  public boolean ą() {
    return true;
  }

  /** Returns the color as "#RRGGBB", with the alpha as two more digits when it is not opaque; null for null. */
  public static String ā(Color color) {
    if (color == null) {
      return null;
    }
    // Each channel becomes two lowercase hex digits: Color(255, 128, 0) gives "#ff8000", and an
    // alpha of 128 would append "80".
    final StringBuffer sb = new StringBuffer("#");
    hex(sb, color.getRed());
    hex(sb, color.getGreen());
    hex(sb, color.getBlue());
    if (color.getAlpha() != 255) {
      hex(sb, color.getAlpha());
    }
    return sb.toString();
  }

  private static void hex(StringBuffer sb, int value) {
    // The high four bits come first, then the low four: 200 gives "c8", since 200 >> 4 is 12 and
    // 200 & 15 is 8.
    sb.append(Character.forDigit(value >> 4 & 0xF, 16)).append(Character.forDigit(value & 0xF, 16));
  }

  /**
   * Returns the color given as "#RRGGBB" or "#RRGGBBAA" (the "#" may be missing); null for null or
   * an empty text.
   */
  public static Color ĉ(String text) {
    if (text == null) {
      return null;
    }
    // Surrounding blanks and one leading "#" are dropped, and parseInt accepts either case, so "
    // #FF8000 " and "ff8000" give the same color.
    String s = text.trim();
    if (s.startsWith("#")) {
      s = s.substring(1);
    }
    if (s.isEmpty()) {
      return null;
    }
    // A wrong digit within a valid length surfaces as a NumberFormatException from parseInt, which
    // is also an IllegalArgumentException.
    if (s.length() != 6 && s.length() != 8) {
      throw new IllegalArgumentException("Not a color: " + text);
    }
    final int r = Integer.parseInt(s.substring(0, 2), 16);
    final int g = Integer.parseInt(s.substring(2, 4), 16);
    final int b = Integer.parseInt(s.substring(4, 6), 16);
    // Without alpha digits the color is opaque; "#ff800080" gives alpha 128.
    final int a = s.length() == 8 ? Integer.parseInt(s.substring(6, 8), 16) : 255;
    return new Color(r, g, b, a);
  }

  // ---- reading ----

  public void ā(gA graph, InputStream stream) throws IOException {
    // The whole input is parsed before the graph is touched, so a syntax error throws before any
    // node is added; the stream is read but not closed.
    final List top = parseList(new Tokens(new InputStreamReader(stream, StandardCharsets.UTF_8)), false);
    // Only the first top-level "graph" entry is read; other top-level keys are ignored.
    final List g = (List) first(top, "graph");
    if (g == null) {
      throw new IOException("No graph in GML input");
    }
    // Keys are the text form of the ids, so a Long id 3 and an edge source 3 meet as "3". A
    // repeated id replaces the earlier entry, and a node without an id is stored under "null".
    final Map nodes = new HashMap();
    // Keys sit at even positions and values at odd ones, hence the step of two. Creating every
    // node first lets an edge name a node listed after it.
    for (int i = 0; i + 1 < g.size(); i += 2) {
      if ("node".equals(g.get(i)) && g.get(i + 1) instanceof List) {
        final List node = (List) g.get(i + 1);
        final Object id = first(node, "id");
        final Object label = first(node, "label");
        // With no graphics list every lookup below falls back to its default, giving a 30 by 30
        // node at (0, 0).
        final List graphics = first(node, "graphics") instanceof List ? (List) first(node, "graphics") : new ArrayList();
        final double w = number(first(graphics, "w"), 30.0);
        final double h = number(first(graphics, "h"), 30.0);
        final V v = graph.ā(number(first(graphics, "x"), 0.0), number(first(graphics, "y"), 0.0), w, h,
            label != null ? label.toString() : "");
        // A malformed color makes ĉ throw an IllegalArgumentException, which reaches the caller
        // unwrapped.
        final Object fill = first(graphics, "fill");
        if (fill instanceof String) {
          graph.Ģ(v).setFillColor(ĉ((String) fill));
        }
        nodes.put(String.valueOf(id), v);
      }
    }
    for (int i = 0; i + 1 < g.size(); i += 2) {
      if ("edge".equals(g.get(i)) && g.get(i + 1) instanceof List) {
        final List edge = (List) g.get(i + 1);
        final V source = (V) nodes.get(String.valueOf(first(edge, "source")));
        final V target = (V) nodes.get(String.valueOf(first(edge, "target")));
        // Nodes created in the first pass stay in the graph when this throws.
        if (source == null || target == null) {
          throw new IOException("GML edge with an unknown end node");
        }
        final J e = graph.ā(source, target);
        final Object label = first(edge, "label");
        if (label != null) {
          graph.ę(e).setLabelText(label.toString());
        }
        final Object graphics = first(edge, "graphics");
        if (graphics instanceof List) {
          final Object fill = first((List) graphics, "fill");
          if (fill instanceof String) {
            graph.ę(e).setLineColor(ĉ((String) fill));
          }
          final Object line = first((List) graphics, "Line");
          if (line instanceof List) {
            final List points = (List) line;
            final T_2 path = graph.Ē(e);
            // the first and last points are the end points, the others are bends
            final List bends = new ArrayList();
            for (int k = 0; k + 1 < points.size(); k += 2) {
              if ("point".equals(points.get(k)) && points.get(k + 1) instanceof List) {
                bends.add(points.get(k + 1));
              }
            }
            // The list holds every point, so index 0 and the last index are skipped: with four
            // points, indices 1 and 2 become bends in that order.
            for (int k = 1; k < bends.size() - 1; k++) {
              final List p = (List) bends.get(k);
              path.addPoint(number(first(p, "x"), 0.0), number(first(p, "y"), 0.0));
            }
            // Fewer than two points set no end points, and a single point is ignored.
            if (bends.size() >= 2) {
              final List s = (List) bends.get(0);
              final List t = (List) bends.get(bends.size() - 1);
              graph.Ă(e, new y.I.O(number(first(s, "x"), 0.0), number(first(s, "y"), 0.0)));
              graph.Ą(e, new y.I.O(number(first(t, "x"), 0.0), number(first(t, "y"), 0.0)));
            }
          }
        }
      }
    }
  }

  /**
   * Values built by parseList are never null, so null here means the key is absent.
   */
  private static Object first(List pairs, String key) {
    for (int i = 0; i + 1 < pairs.size(); i += 2) {
      if (key.equals(pairs.get(i))) {
        return pairs.get(i + 1);
      }
    }
    return null;
  }

  /**
   * A quoted "12" is a String, not a Number, and so yields the fallback.
   */
  private static double number(Object value, double fallback) {
    return value instanceof Number ? ((Number) value).doubleValue() : fallback;
  }

  /** Reads key value pairs up to the closing bracket (nested) or the end (top level). */
  private static List parseList(Tokens tokens, boolean nested) throws IOException {
    // The result is flat, key then value; keys are strings and values are Long, Double, String or
    // a nested list of the same shape.
    final List result = new ArrayList();
    while (true) {
      final Object key = tokens.next();
      if (key == null) {
        if (nested) {
          throw new IOException("GML list not closed");
        }
        return result;
      }
      // A "]" ends a nested list but is an error at the top level, while end of input ends the top
      // level but is an error inside brackets.
      if (key == Tokens.CLOSE) {
        if (!nested) {
          throw new IOException("Unexpected ] in GML input");
        }
        return result;
      }
      if (!(key instanceof Tokens.Word)) {
        throw new IOException("GML key expected, found " + key);
      }
      final Object value = tokens.next();
      if (value == null || value == Tokens.CLOSE) {
        throw new IOException("GML value missing for " + key);
      }
      result.add(key.toString());
      // A "[" recurses up to its matching "]". Bare words and quoted strings both become plain
      // strings, so label abc and label "abc" read the same.
      result.add(value == Tokens.OPEN ? parseList(tokens, true) : value instanceof Tokens.Word ? value.toString() : value);
    }
  }

  /** Splits GML text into words, numbers, strings and brackets; "#" starts a comment line. */
  private static final class Tokens {
    static final Object OPEN = new Object();
    static final Object CLOSE = new Object();

    static final class Word {
      final String text;

      Word(String text) {
        this.text = text;
      }

      public String toString() {
        return text;
      }
    }

    private final Reader in;
    /**
     * -2 marks an empty slot because -1 already means end of input.
     */
    private int peek = -2;

    Tokens(Reader in) {
      this.in = in;
    }

    private int read() throws IOException {
      if (peek != -2) {
        final int c = peek;
        peek = -2;
        return c;
      }
      return in.read();
    }

    Object next() throws IOException {
      int c = read();
      while (c != -1) {
        // The comment runs to its newline, which is consumed before skipping resumes.
        if (c == '#') {
          while (c != -1 && c != '\n') {
            c = read();
          }
        } else if (!Character.isWhitespace(c)) {
          break;
        }
        c = read();
      }
      if (c == -1) {
        return null;
      }
      if (c == '[') {
        return OPEN;
      }
      if (c == ']') {
        return CLOSE;
      }
      if (c == '"') {
        final StringBuffer sb = new StringBuffer();
        // Text up to the next quote is taken literally, newlines included; an inner quote has to
        // appear as &quot;.
        for (c = read(); c != '"'; c = read()) {
          if (c == -1) {
            throw new IOException("GML string not closed");
          }
          sb.append((char) c);
        }
        return unescape(sb.toString());
      }
      // c is not whitespace, a bracket or a quote here, so the word has at least one character and
      // charAt(0) below is defined.
      final StringBuffer sb = new StringBuffer();
      while (c != -1 && !Character.isWhitespace(c) && c != '[' && c != ']' && c != '"') {
        sb.append((char) c);
        c = read();
      }
      // The character that ended the word, such as the "]" in "12]", is pushed back for the next
      // call.
      peek = c;
      final String word = sb.toString();
      // A word starting like a number must parse as one: "12" gives Long 12, "1.5" and "3e2" give
      // Double, and "-x" throws.
      if (Character.isDigit(word.charAt(0)) || word.charAt(0) == '-' || word.charAt(0) == '+' || word.charAt(0) == '.') {
        try {
          return word.indexOf('.') >= 0 || word.indexOf('e') >= 0 || word.indexOf('E') >= 0
              ? (Object) Double.valueOf(word) : (Object) Long.valueOf(word);
        } catch (NumberFormatException e) {
          throw new IOException("Not a GML number: " + word);
        }
      }
      return new Word(word);
    }
  }

  /**
   * Decoding &quot; before &amp; turns "&amp;quot;" back into "&quot;".
   */
  private static String unescape(String s) {
    return s.replace("&quot;", "\"").replace("&amp;", "&");
  }

  /**
   * & is replaced first so the ampersands of new &quot; entries are not escaped again: a"b&c
   * becomes a&quot;b&amp;c.
   */
  private static String escape(String s) {
    return s.replace("&", "&amp;").replace("\"", "&quot;");
  }

  // ---- writing ----

  public void ā(gA graph, OutputStream stream) throws IOException {
    // The writer is flushed at the end but not closed, leaving the stream open for the caller.
    final PrintWriter out = new PrintWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));
    out.println("graph [");
    // The reader of this class never looks at this key.
    out.println("  directed 1");
    final V[] nodes = graph.ğ();
    for (int i = 0; i < nodes.length; i++) {
      final y.J.LA r = graph.Ģ(nodes[i]);
      out.println("  node [");
      out.println("    id " + nodes[i].index());
      if (r.labelCount() > 0) {
        out.println("    label \"" + escape(r.getLabelText()) + "\"");
      }
      out.println("    graphics [");
      // Coordinates are doubles, so they print with a decimal point and read back as Double
      // values.
      out.println("      x " + graph.Ĕ(nodes[i]));
      out.println("      y " + graph.Đ(nodes[i]));
      out.println("      w " + graph.Ē(nodes[i]));
      out.println("      h " + graph.ę(nodes[i]));
      if (r.getFillColor() != null) {
        out.println("      fill \"" + ā(r.getFillColor()) + "\"");
      }
      out.println("    ]");
      out.println("  ]");
    }
    final J[] edges = graph.Đ();
    for (int i = 0; i < edges.length; i++) {
      final y.J.y_2 r = graph.ę(edges[i]);
      out.println("  edge [");
      out.println("    source " + edges[i].source().index());
      out.println("    target " + edges[i].target().index());
      if (r.labelCount() > 0) {
        out.println("    label \"" + escape(r.getLabel().getText()) + "\"");
      }
      out.println("    graphics [");
      if (r.getLineColor() != null) {
        out.println("      fill \"" + ā(r.getLineColor()) + "\"");
      }
      out.println("      Line [");
      // Start point, path points, then end point: at least two points per edge, matching how the
      // reader splits end points from bends.
      final y.I.O s = graph.Ĕ(edges[i]);
      out.println("        point [ x " + s.ā + " y " + s.Ą + " ]");
      final T_2 path = graph.Ē(edges[i]);
      for (int k = 0; k < path.pointCount(); k++) {
        final y.I.O p = path.getPoint(k);
        out.println("        point [ x " + p.ā + " y " + p.Ą + " ]");
      }
      final y.I.O t = graph.Đ(edges[i]);
      out.println("        point [ x " + t.ā + " y " + t.Ą + " ]");
      out.println("      ]");
      out.println("    ]");
      out.println("  ]");
    }
    out.println("]");
    out.flush();
  }
}
