/*
 * Reads and writes family trees in GEDCOM. On reading, RecordCollector groups the level, id, tag
 * and value it is handed into Record objects keyed by id. A first pass then makes one node per
 * INDI or FAM record on a grid and types it. A second pass adds the family edges once every id has
 * a node. Writing gives fresh ids in node order and rebuilds the INDI and FAM records from the
 * type data and the edge directions. The setters only shape nodes made later, so they must be
 * called before reading.
 */
package com.syvoto.A.B.G;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import y.J.LA;
import y.J.f;
import y.J.gA;

/**
 * Reads and writes GEDCOM files as family trees. Each individual (INDI record) becomes a node
 * labeled with its name, each family (FAM record) a small node; edges lead from the husband and
 * the wife to their family and from the family to its children. The kind of each node (FAMILY,
 * MALE or FEMALE) is stored in the family type data map of the graph when the graph has one.
 */
public class d extends y.H.G {
  /** The visualization with rounded individual nodes and round family nodes. */
  public static final byte ĵ = 0;
  /** The visualization with rectangular nodes. */
  public static final byte ľ = 1;
  /** The visualization with the default node realizer of the graph. */
  public static final byte ĺ = 2;

  /**
   * Nodes are typed only when the graph has data under this key; without it, read individuals get
   * no type and every written node becomes an INDI record.
   */
  static final String FAMILY_TYPE_KEY = "y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE";

  private static final String FAMILY = "FAMILY";
  private static final String MALE = "MALE";
  private static final String FEMALE = "FEMALE";

  /**
   * Read nodes are laid out on a grid of ten columns; the node with count 22 lands at x = 2 * 160
   * = 320, y = 2 * 100 = 200.
   */
  private static final double SPACING_X = 160.0;
  private static final double SPACING_Y = 100.0;
  private static final double FAMILY_SIZE = 20.0;

  private Set<String> includedTags = Collections.emptySet();
  private boolean datesAsLabels;
  private boolean subtreeProperty;
  private byte visualization = ĵ;

  /**
   * Sets the level 1 tags of individuals whose values are added to their labels.
   */
  public void ā(@NotNull Set<String> tags) {
    this.includedTags = new HashSet<String>(tags);
  }

  /**
   * Sets whether the dates of birth and death are added to the labels of individuals.
   */
  public void setDatesAsLabels(boolean datesAsLabels) {
    this.datesAsLabels = datesAsLabels;
  }

  /**
   * Sets whether the GEDCOM lines of each record are stored as the description of its node.
   */
  public void setSubtreeProperty(boolean subtreeProperty) {
    this.subtreeProperty = subtreeProperty;
  }

  /**
   * Sets the visualization: {@link #ĵ}, {@link #ľ} or {@link #ĺ}.
   */
  public void setVisualization(byte visualization) {
    this.visualization = visualization;
  }

  public String ā() {
    return "GEDCOM Format";
  }

  public String ă() {
    return "ged";
  }

  public boolean Ă() {
    return true;
  }

  public boolean ą() {
    return true;
  }

  public void ā(gA graph, InputStream stream) throws IOException {
    final RecordCollector collector = new RecordCollector();
    new D.B.A.A.E().ā(stream, collector);

    final y.A.L typeData = graph.Ă(FAMILY_TYPE_KEY);
    // Only data of type y.A.H is written to; any other data under the key leaves the read nodes
    // untyped.
    final y.A.H types = typeData instanceof y.A.H ? (y.A.H) typeData : null;
    final y.A.O descriptions = subtreeProperty
        ? com.syvoto.A.j.Ă().Ą(com.syvoto.A.j.Ă) : null;

    final Map<String, y.A.V> nodes = new HashMap<String, y.A.V>();
    int count = 0;
    for (Record record : collector.records.values()) {
      // Other level 0 records, such as HEAD, are still collected but give no node and take no grid
      // slot.
      if (!"INDI".equals(record.tag) && !"FAM".equals(record.tag)) {
        continue;
      }
      final double x = (count % 10) * SPACING_X;
      final double y = (count / 10) * SPACING_Y;
      count++;
      final y.A.V node;
      if ("INDI".equals(record.tag)) {
        node = createIndividual(graph, record, x, y);
        final String sex = record.value("SEX");
        if (types != null && sex != null) {
          // Only the first letter of SEX counts, so a value such as U gives no type.
          if (sex.startsWith("M")) {
            types.ā(node, MALE);
          } else if (sex.startsWith("F")) {
            types.ā(node, FEMALE);
          }
        }
      } else {
        node = createFamily(graph, x, y);
        if (types != null) {
          types.ā(node, FAMILY);
        }
      }
      if (descriptions != null) {
        descriptions.ā(node, record.subtree.toString());
      }
      nodes.put(record.id, node);
    }

    // Edges are added in a second pass so that a family may name individuals whose records come
    // later in the file.
    for (Record record : collector.records.values()) {
      if (!"FAM".equals(record.tag)) {
        continue;
      }
      final y.A.V family = nodes.get(record.id);
      for (String husband : record.values("HUSB")) {
        // connect skips ids without a node, so a HUSB that names a missing record adds no edge.
        connect(graph, nodes.get(husband), family);
      }
      for (String wife : record.values("WIFE")) {
        connect(graph, nodes.get(wife), family);
      }
      for (String child : record.values("CHIL")) {
        connect(graph, family, nodes.get(child));
      }
    }
  }

  private static void connect(gA graph, y.A.V source, y.A.V target) {
    if (source != null && target != null) {
      graph.ā(source, target);
    }
  }

  private y.A.V createIndividual(gA graph, Record record, double x, double y) {
    final List<String> lines = new ArrayList<String>();
    final String name = record.value("NAME");
    lines.add(name == null ? record.id : toDisplayName(name));
    if (datesAsLabels) {
      final String birth = record.value("BIRT.DATE");
      if (birth != null) {
        lines.add("* " + birth);
      }
      final String death = record.value("DEAT.DATE");
      if (death != null) {
        lines.add("\u2020 " + death);
      }
    }
    // order holds each level 1 tag once, in the order first seen, so included tags appear in file
    // order with all of their values.
    for (String tag : record.order) {
      if (includedTags.contains(tag)) {
        for (String value : record.values(tag)) {
          lines.add(tag + ": " + value);
        }
      }
    }
    final StringBuilder text = new StringBuilder();
    int longest = 0;
    for (String line : lines) {
      if (text.length() > 0) {
        text.append('\n');
      }
      text.append(line);
      longest = Math.max(longest, line.length());
    }
    // Width grows with the longest line and is at least 80: a longest line of 20 characters gives
    // 7 * 20 + 20 = 160. Three lines give a height of 15 * 3 + 15 = 60.
    final double width = Math.max(80.0, 7.0 * longest + 20.0);
    final double height = 15.0 * lines.size() + 15.0;

    // Under ĺ the realizer method ignores the shape byte, so the value 1 is only used under ĵ.
    final LA realizer = realizer(graph, visualization == ľ ? (byte) 0 : (byte) 1);
    realizer.setSize(width, height);
    realizer.setCenter(x, y);
    realizer.setLabelText(text.toString());
    return graph.Ă(realizer);
  }

  private y.A.V createFamily(gA graph, double x, double y) {
    final LA realizer = realizer(graph, visualization == ľ ? (byte) 0 : (byte) 2);
    realizer.setSize(FAMILY_SIZE, FAMILY_SIZE);
    realizer.setCenter(x, y);
    return graph.Ă(realizer);
  }

  /**
   * Returns a new realizer for the visualization: a copy of the graph's default realizer for
   * {@link #ĺ}, otherwise a shape realizer of the given shape type.
   */
  private LA realizer(gA graph, byte shapeType) {
    if (visualization == ĺ) {
      return graph.getNodeRealizer().createCopy();
    }
    final f realizer = new f(graph.getNodeRealizer());
    realizer.setShapeType(shapeType);
    return realizer;
  }

  /**
   * Turns a GEDCOM name such as "John /Doe/" into "John Doe".
   */
  static String toDisplayName(String name) {
    // Slashes become spaces, the ends are trimmed, and runs of whitespace collapse: John /Doe/
    // becomes John  Doe after the trim and John Doe at the end.
    return name.replace('/', ' ').trim().replaceAll("\\s+", " ");
  }

  public void ā(gA graph, OutputStream stream) throws IOException {
    final y.A.L types = graph.Ă(FAMILY_TYPE_KEY);
    // Ids are assigned in a pass of their own so that a record can refer to families and
    // individuals that are written after it.
    final y.A.V[] all = graph.ğ();
    final Map<y.A.V, String> ids = new HashMap<y.A.V, String>();
    int individuals = 0;
    int families = 0;
    for (y.A.V node : all) {
      final boolean family = types != null && FAMILY.equals(types.Ą(node));
      // Families and individuals are counted separately, so the first family is @F1@ and the first
      // individual @I1@.
      ids.put(node, family ? "@F" + (++families) + "@" : "@I" + (++individuals) + "@");
    }

    final PrintWriter out = new PrintWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));
    out.println("0 HEAD");
    out.println("1 CHAR UTF-8");
    for (y.A.V node : all) {
      final Object type = types == null ? null : types.Ą(node);
      final String id = ids.get(node);
      if (FAMILY.equals(type)) {
        out.println("0 " + id + " FAM");
        for (y.A.X in = node.inEdges(); in.ă(); in.Ă()) {
          final y.A.V parent = in.ċ().source();
          final Object parentType = types.Ą(parent);
          // Any parent not typed FEMALE, including an untyped one, is written as HUSB.
          out.println("1 " + (FEMALE.equals(parentType) ? "WIFE " : "HUSB ") + ids.get(parent));
        }
        for (y.A.X outEdges = node.outEdges(); outEdges.ă(); outEdges.Ă()) {
          out.println("1 CHIL " + ids.get(outEdges.ċ().target()));
        }
      } else {
        out.println("0 " + id + " INDI");
        final LA realizer = graph.Ģ(node);
        final String label = realizer.labelCount() > 0 ? realizer.getLabelText() : null;
        if (label != null && label.length() > 0) {
          // Only the first label line becomes NAME, so the dates and tag lines added on reading
          // are not written back.
          final int end = label.indexOf('\n');
          out.println("1 NAME " + (end < 0 ? label : label.substring(0, end)));
        }
        if (MALE.equals(type)) {
          out.println("1 SEX M");
        } else if (FEMALE.equals(type)) {
          out.println("1 SEX F");
        }
        // FAMS and FAMC need the type data to tell families from individuals, so without it
        // individuals are written without family links.
        if (types != null) {
          for (y.A.X outEdges = node.outEdges(); outEdges.ă(); outEdges.Ă()) {
            final y.A.V target = outEdges.ċ().target();
            if (FAMILY.equals(types.Ą(target))) {
              out.println("1 FAMS " + ids.get(target));
            }
          }
          for (y.A.X in = node.inEdges(); in.ă(); in.Ă()) {
            final y.A.V source = in.ċ().source();
            if (FAMILY.equals(types.Ą(source))) {
              out.println("1 FAMC " + ids.get(source));
            }
          }
        }
      }
    }
    out.println("0 TRLR");
    // Flushed but not closed, so the caller keeps ownership of the stream.
    out.flush();
  }

  /**
   * A level 0 record: its id, its tag, the values of its sub-elements by path (such as "NAME" or
   * "BIRT.DATE") in the order of the file, and its GEDCOM lines.
   */
  private static final class Record {
    final String id;
    final String tag;
    final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
    final List<String> order = new ArrayList<String>();
    final StringBuilder subtree = new StringBuilder();

    Record(String id, String tag) {
      this.id = id;
      this.tag = tag;
    }

    String value(String path) {
      final List<String> list = values.get(path);
      return list == null || list.isEmpty() ? null : list.get(0);
    }

    List<String> values(String path) {
      final List<String> list = values.get(path);
      return list == null ? Collections.<String>emptyList() : list;
    }

    void add(String path, String value) {
      List<String> list = values.get(path);
      if (list == null) {
        list = new ArrayList<String>();
        values.put(path, list);
        // Only level 1 paths, those without a dot, enter order, and each enters once because this
        // runs only when the path is first seen.
        if (path.indexOf('.') < 0) {
          order.add(path);
        }
      }
      // A missing value is stored as an empty string so that the list keeps one entry per line.
      list.add(value == null ? "" : value);
    }

    /**
     * Continues the last value of the path: on a new line for CONT, directly for CONC.
     */
    void continueValue(String path, String value, boolean newLine) {
      final List<String> list = values.get(path);
      if (list == null || list.isEmpty()) {
        add(path, value);
        return;
      }
      final int last = list.size() - 1;
      // CONT adds a newline and CONC joins directly: Hello continued by CONC world gives
      // Helloworld, and by CONT world gives Hello, a newline, world.
      list.set(last, list.get(last) + (newLine ? "\n" : "") + (value == null ? "" : value));
    }
  }

  /**
   * Collects the records of a GEDCOM file with the values of their level 1 and level 2 elements.
   */
  private static final class RecordCollector implements D.B.A.A.A_2 {
    final Map<String, Record> records = new LinkedHashMap<String, Record>();
    private Record current;
    private String level1Tag;
    /**
     * level1Tag and level2Path track the latest level 1 and level 2 element so that CONT and CONC
     * lines know which value they extend.
     */
    private String level2Path;
    private int anonymous;

    public void ā() {
      records.clear();
    }

    public void Ă() {
      current = null;
    }

    public void ā(int level, String id, String tag, String value) {
      if (level == 0) {
        current = new Record(id != null ? id : "@" + tag + (++anonymous) + "@", tag);
        // A repeated id replaces the earlier record, but the LinkedHashMap keeps the place of the
        // first insertion in iteration order.
        records.put(current.id, current);
        level1Tag = null;
        level2Path = null;
      } else if (current != null) {
        if ("CONT".equals(tag) || "CONC".equals(tag)) {
          // A continuation at level 2 extends the level 1 element above it; one at any other level
          // extends the latest level 2 element.
          final String path = level == 2 ? level1Tag : level2Path;
          if (path != null) {
            current.continueValue(path, value, "CONT".equals(tag));
          }
        } else if (level == 1) {
          level1Tag = tag;
          level2Path = null;
          current.add(tag, value);
        } else if (level == 2 && level1Tag != null) {
          level2Path = level1Tag + '.' + tag;
          current.add(level2Path, value);
        }
      }
      // Every line of the current record, its level 0 line and continuations included, is copied
      // to subtree; lines outside a record are dropped.
      if (current != null) {
        current.subtree.append(level).append(' ');
        if (id != null) {
          current.subtree.append(id).append(' ');
        }
        current.subtree.append(tag);
        if (value != null) {
          current.subtree.append(' ').append(value);
        }
        current.subtree.append('\n');
      }
    }

    public void ā(int level, String tag) {
      if (level == 0) {
        // A call with level 0 clears current, so lines that come before the next level 0 line are
        // dropped.
        current = null;
      }
    }
  }
}
