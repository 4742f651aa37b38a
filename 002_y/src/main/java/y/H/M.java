/*
 * Converts between a graph and TGF text in both directions. Reading creates nodes line by line and
 * records them by their id, then after the first "#" line joins the recorded nodes with edges.
 * Writing prints node indices as ids in the same layout.
 */
package y.H;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import y.A.J;
import y.A.V;
import y.J.gA;

/**
 * Reads and writes the Trivial Graph Format: one line per node with an id and an optional label,
 * a line holding "#", then one line per edge with the ids of its source and target and an
 * optional label. The format has no geometry, so read nodes are placed in a grid.
 */
public class M extends G {
  private static final double SPACING = 60.0;

  public String ā() {
    return "TGF Format";
  }

  public String ă() {
    return "tgf";
  }

  public boolean Ă() {
    return true;
  }

  public boolean ą() {
    return true;
  }

  public void ā(gA graph, InputStream stream) throws IOException {
    final BufferedReader in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
    final Map nodes = new HashMap();
    boolean edges = false;
    int count = 0;
    String line;
    int lineNumber = 0;
    while ((line = in.readLine()) != null) {
      lineNumber++;
      final String trimmed = line.trim();
      // Blank lines are skipped in both sections but still counted for the line numbers in errors.
      if (trimmed.isEmpty()) {
        continue;
      }
      if (!edges && trimmed.equals("#")) {
        edges = true;
        continue;
      }
      // The limit keeps labels with spaces whole: "3 big node" is id 3 with label "big node", and
      // "1 2 a b" is an edge 1 to 2 with label "a b".
      final String[] parts = trimmed.split("\\s+", edges ? 3 : 2);
      if (!edges) {
        // Nodes fill rows of ten: the 24th node, count 23, goes to column 3, row 2, at (180, 120).
        final int column = count % 10;
        final int row = count / 10;
        count++;
        // Without a label the id itself becomes the label. A repeated id replaces the map entry,
        // so edges reach only the last node with that id.
        final V v = graph.ā(column * SPACING, row * SPACING, parts.length > 1 ? parts[1] : parts[0]);
        nodes.put(parts[0], v);
      } else {
        // A second "#" line lands here as a one-part edge and is rejected.
        if (parts.length < 2) {
          throw new IOException("Line " + lineNumber + ": an edge needs a source and a target id");
        }
        final V source = (V) nodes.get(parts[0]);
        final V target = (V) nodes.get(parts[1]);
        if (source == null || target == null) {
          throw new IOException("Line " + lineNumber + ": unknown node id");
        }
        final J e = graph.ā(source, target);
        if (parts.length > 2) {
          graph.ę(e).setLabelText(parts[2]);
        }
      }
    }
  }

  public void ā(gA graph, OutputStream stream) throws IOException {
    final PrintWriter out = new PrintWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));
    final V[] nodes = graph.ğ();
    for (int i = 0; i < nodes.length; i++) {
      final y.J.LA r = graph.Ģ(nodes[i]);
      final String label = r.labelCount() > 0 ? r.getLabelText() : null;
      // Empty labels are left out so that the line holds only the id, which reads back as a node
      // labelled with its id.
      out.println(label == null || label.isEmpty() ? String.valueOf(nodes[i].index()) : nodes[i].index() + " " + label);
    }
    out.println("#");
    final J[] edges = graph.Đ();
    for (int i = 0; i < edges.length; i++) {
      final y.J.y_2 r = graph.ę(edges[i]);
      final String label = r.labelCount() > 0 ? r.getLabel().getText() : null;
      final String ends = edges[i].source().index() + " " + edges[i].target().index();
      out.println(label == null || label.isEmpty() ? ends : ends + " " + label);
    }
    out.flush();
  }
}
