/*
 * Builds predicates of type G, each answering ā(Object) with true or false, for strings, nodes,
 * edges and edge labels. create() turns a text pattern and a pattern type into a string matcher,
 * which NodeLabelFilter or EdgeLabelFilter can apply to each label text. Abstract bases cast the
 * argument once and forward it to a typed test method, so each filter accepts only the kind of
 * object its base casts to. OrFilter and AndFilter combine two predicates, and the cached edge
 * filters keep endpoint pairs across calls, so their answers depend on earlier calls.
 */
package A.A.A.A;

import java.awt.Color;
import java.util.Collection;
import java.util.regex.Pattern;

import y.A.J;
import y.A.V;
import y.A.X;
import y.E.$A;
import y.E.G;
import y.J.A.A_2;
import y.J.LA;
import y.J.QB;
import y.J.gA;
import y.J.y_2;

class Filters {
  private Filters() {
  }

  /**
   * patternType 4 means a regular expression, 0 to 3 select a plain string comparison in
   * createByMode(), and any other value yields O.Ⴍ.
   */
  static G create(String pattern, boolean caseSensitive, byte patternType) {

    // use regular expression filter
    if (4 == patternType) {
      // A pattern that fails to compile yields O.Ⴍ instead of an exception.
      try {
        // the case flag does not apply to regular expressions
        return new RegexFilter(Pattern.compile(pattern));
      } catch (Exception e) {
        return O.Ⴍ;
      }
    }

    // Case-insensitive matching lowercases the pattern here and each tested string in
    // LowerCaseFilter, so "ABC" with type 2 matches both "abc" and "Abc".
    try {
      // do simple string comparison
      if (caseSensitive) {
        return createByMode(pattern, patternType);
      } else {
        // wrap otherwise
        return new LowerCaseFilter(createByMode(pattern.toLowerCase(), patternType));
      }
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Example with pattern "ab": "xab" passes types 0 and 3 but fails types 1 and 2.
   */
  private static G createByMode(String pattern, byte patternType){
    switch (patternType) {
      case 0:
        return new EndsWithFilter(pattern);
      case 1:
        return new StartsWithFilter(pattern);
      case 3:
        return new ContainsFilter(pattern);
      case 2:
        return new EqualsFilter(pattern);
      default:
        return O.Ⴍ;
    }
  }

  private static final class RegexFilter extends StringFilter {
    final Pattern pattern;

    RegexFilter(Pattern pattern) {
      this.pattern = pattern;
    }

    /**
     * matches() requires the whole string to match, so pattern "a." accepts "ab" but not "abc".
     */
    boolean test(String string) {
      return pattern.matcher(string).matches();
    }
  }

  private static final class ContainsFilter extends StringFilter {
    final String pattern;

    ContainsFilter(String pattern) {
      this.pattern = pattern;
    }

    boolean test(String string) {
      return string.indexOf(pattern) > -1;
    }
  }

  private static final class EndsWithFilter extends StringFilter {
    final String pattern;

    EndsWithFilter(String pattern){
      this.pattern = pattern;
    }

    boolean test(String string) {
      return string.endsWith(pattern);
    }
  }

  private static final class EqualsFilter extends StringFilter {
    final String pattern;

    EqualsFilter(String pattern) {
      this.pattern = pattern;
    }

    boolean test(String string) {
      return string.equals(pattern);
    }
  }

  private static final class LowerCaseFilter extends StringFilter {
    final G filter;

    LowerCaseFilter(G filter) {
      this.filter = filter;
    }

    /**
     * Lowercases the input before handing it to the wrapped filter, whose pattern was already
     * lowercased in create().
     */
    boolean test(String string) {
      return filter.ā(string.toLowerCase());
    }
  }

  private static final class StartsWithFilter extends StringFilter {
    final String pattern;

    StartsWithFilter(final String pattern){
      this.pattern = pattern;
    }

    boolean test(String string) {
      return string.startsWith(pattern);
    }
  }

  /**
   * Because ā() casts, a non-String argument throws ClassCastException before any test runs.
   */
  private abstract static class StringFilter implements G {
    public boolean ā(Object argument) {
      return test((String) argument);
    }

    abstract boolean test(String string);
  }

  abstract static class NodeGraphicFilter extends NodePredicate {
    final gA graph;

    NodeGraphicFilter(gA graph) {
      this.graph = graph;
    }

    /**
     * Delegates to the LA overload with the object graph.Ģ returns for the node, so subclasses
     * test only that object.
     */
    boolean test(V node) {
      return test(graph.Ģ(node));
    }

    abstract boolean test(LA nr);
  }

  private static abstract class NodePredicate implements G {
    public boolean ā(Object argument) {
      return test((V) argument);
    }

    abstract boolean test(V node);
  }

  private abstract static class DegreeRangeFilter extends NodePredicate {
    final int min;
    final int max;

    DegreeRangeFilter(int min, int max) {
      this.min = min;
      this.max = max;
    }

    /**
     * Both bounds are inclusive: with min 2 and max 4, degrees 2, 3 and 4 pass, and min greater
     * than max rejects every node.
     */
    boolean test(V node) {
      int degree = getDegree(node);
      return min <= degree && degree <= max;
    }

    abstract int getDegree(V node);
  }

  private static abstract class IncidentEdgesFilter extends NodePredicate {
    final Collection elements;

    IncidentEdgesFilter(Collection elements) {
      this.elements = elements;
    }

    /**
     * An empty collection gives false without walking the edges; otherwise the first incident edge
     * from getEdges that the collection contains gives true.
     */
    boolean test(V node) {
      if (!elements.isEmpty()) {
        for (X incidenceCursor = getEdges(node); incidenceCursor.ă(); incidenceCursor.Ă()) {
          if (elements.contains(incidenceCursor.ċ())) {
            return true;
          }
        }
      }
      return false;
    }

    abstract X getEdges(V node);
  }

  private abstract static class EdgePredicate implements G {
    public boolean ā(Object argument) {
      return test((J) argument);
    }

    abstract boolean test(J edge);
  }

  private abstract static class CachedEdgeFilter extends EdgePredicate {
    final $A cache;

    CachedEdgeFilter(int capacity) {
      cache = new $A(capacity);
    }

    /**
     * Returns true when isCached reports the edge. Otherwise it calls cache.ā with the edge's
     * source, target and Boolean.TRUE and returns false, so the answer for an edge can depend on
     * edges tested before it.
     */
    boolean test(J edge) {
      if (isCached(edge)) {
        return true;
      }

      cache.ā(edge.source(), edge.target(), Boolean.TRUE);
      return false;
    }

    abstract boolean isCached(J edge);
  }

  private abstract static class EdgeGraphicFilter extends EdgePredicate {
    final gA graph;

    EdgeGraphicFilter(gA graph) {
      this.graph = graph;
    }

    boolean test(J edge) {
      return test(graph.ę(edge));
    }

    abstract boolean test(y_2 er);
  }

  final static class NodeFillFilter extends NodeGraphicFilter {
    final Color color;

    NodeFillFilter(gA graph, Color color) {
      super(graph);
      this.color = color;
    }

    @Override
    boolean test(LA realizer) {
      final Color realizerColor = realizer.getFillColor();
      // A null fill color passes only when color is null too; otherwise equals decides.
      return realizerColor == null ? realizerColor == color : realizerColor.equals(color);
    }
  }

  final static class NodeLabelFilter extends NodeGraphicFilter {
    final G labelFilter;

    NodeLabelFilter(gA graph, G labelFilter) {
      super(graph);
      this.labelFilter = labelFilter;
    }

    @Override
    boolean test(LA realizer) {
      // Returns true on the first label whose text labelFilter accepts; a realizer with no labels
      // gives false.
      for (int i = 0, n = realizer.labelCount(); i < n; i++){
        if (labelFilter.ā(realizer.getLabel(i).getText())) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * TargetInFilter and SourceInFilter each test only one end of the edge against elements.
   */
  final static class TargetInFilter extends EdgeCollectionFilter {
    TargetInFilter(Collection elements) {
      super(elements);
    }

    boolean test(J edge) {
      return elements.contains(edge.target());
    }
  }

  final static class SourceInFilter extends EdgeCollectionFilter {
    SourceInFilter(Collection elements) {
      super(elements);
    }

    boolean test(J edge) {
      return elements.contains(edge.source());
    }
  }

  final static class OutEdgesFilter extends IncidentEdgesFilter {
    OutEdgesFilter(Collection elements) {
      super(elements);
    }

    X getEdges(V node) {
      return node.outEdges();
    }
  }

  final static class InEdgesFilter extends IncidentEdgesFilter {
    InEdgesFilter(Collection elements) {
      super(elements);
    }

    X getEdges(V node) {
      return node.inEdges();
    }
  }

  final static class AllEdgesFilter extends IncidentEdgesFilter {
    AllEdgesFilter(Collection elements) {
      super(elements);
    }

    X getEdges(V node) {
      return node.edges();
    }
  }

  final static class UndirectedCachedEdgeFilter extends CachedEdgeFilter {
    UndirectedCachedEdgeFilter(int capacity) {
      super(capacity);
    }

    boolean isCached(J edge) {
      // Checks the pair in both orientations, whereas DirectedCachedEdgeFilter checks only source
      // then target, the same order in which test() records it.
      return cache.Ă(edge.source(), edge.target())
          || cache.Ă(edge.target(), edge.source());
    }
  }

  final static class DirectedCachedEdgeFilter extends CachedEdgeFilter {
    DirectedCachedEdgeFilter(int capacity) {
      super(capacity);
    }

    boolean isCached(J edge) {
      return cache.Ă(edge.source(), edge.target());
    }
  }

  static class EdgeColorFilter extends EdgeGraphicFilter {
    final Object color;

    EdgeColorFilter(gA graph, Object color) {
      super(graph);
      this.color = color;
    }

    @Override
    boolean test(y_2 realizer) {
      final Color realizerColor = realizer.getLineColor();
      // Compares color to the line color, handling null the same way NodeFillFilter does.
      return color == null ? color == realizerColor : color.equals(realizerColor);
    }
  }

  final static class EdgeLabelFilter extends EdgeGraphicFilter {
    final G labelFilter;

    EdgeLabelFilter(gA graph, G labelFilter) {
      super(graph);
      this.labelFilter = labelFilter;
    }

    @Override
    boolean test(y_2 realizer) {
      for (int i = 0, n = realizer.labelCount(); i < n; i++){
        if (labelFilter.ā(realizer.getLabel(i).getText())) {
          return true;
        }
      }
      return false;
    }
  }

  final static class DegreeFilter extends DegreeRangeFilter {
    DegreeFilter(int min, int max) {
      super(min, max);
    }

    int getDegree(V node) {
      return node.degree();
    }
  }

  final static class InDegreeFilter extends DegreeRangeFilter {
    InDegreeFilter(int min, int max) {
      super(min, max);
    }

    int getDegree(V node) {
      return node.inDegree();
    }
  }

  final static class OutDegreeFilter extends DegreeRangeFilter {
    OutDegreeFilter(int min, int max) {
      super(min, max);
    }

    int getDegree(V node) {
      return node.outDegree();
    }
  }

  final static class SelectedNodeFilter extends NodePredicate {
    final gA graph;
    final boolean inSelection;

    SelectedNodeFilter(gA graph, boolean inSelection) {
      this.graph = graph;
      this.inSelection = inSelection;
    }

    boolean test(V node) {
      return test(node, inSelection);
    }

    private boolean test(V node, boolean b) {
      // Without a selection object from graph.getModelFactory(), every node fails; otherwise
      // inSelection picks whether Ę or Ă is asked.
      final A_2 selection = graph.getModelFactory();
      if (selection != null) {
        return b ? selection.Ę(node) : selection.Ă(node);
      }
      return false;
    }
  }

  final static class SelfLoopFilter extends EdgePredicate {
    boolean test(J edge) {
      // Compares the two ends by identity.
      return edge.source() == edge.target();
    }
  }

  final static class EdgeSetFilter extends EdgePredicate {
    final Collection elements;

    EdgeSetFilter(Collection elements) {
      this.elements = elements;
    }

    boolean test(J edge) {
      return elements.contains(edge);
    }
  }

  final static class EdgeOrderFilter extends EdgePredicate {
    final gA graph;

    EdgeOrderFilter(gA graph) {
      this.graph = graph;
    }

    boolean test(J edge) {
      final y.I.O sp = graph.đ(edge.source());
      final y.I.O tp = graph.đ(edge.target());
      // Compares Ă() first and uses ā() only to break a tie, and strict comparisons make an edge
      // whose ends share both values fail. Example: source (ā 5, Ă 2) and target (ā 1, Ă 3) passes
      // since 2 < 3, but with both Ă equal to 3 it fails since 5 is not below 1.
      return (sp.Ă() < tp.Ă()
              || (sp.Ă() == tp.Ă() && sp.ā() < tp.ā()));
    }
  }

  private abstract static class EdgeCollectionFilter extends EdgePredicate {
    final Collection elements;

    EdgeCollectionFilter(Collection elements) {
      this.elements = elements;
    }
  }

  static class OrFilter implements G {
    final G f1, f2;

    OrFilter(G f1, G f2) {
      this.f1 = f1;
      this.f2 = f2;
    }

    public boolean ā(Object argument) {
      // Short-circuits, so f2 sees only arguments that f1 rejects; a cached edge filter used as f2
      // records nothing for the others.
      return f1.ā(argument) || f2.ā(argument);
    }
  }

  static class AndFilter implements G {
    final G f1, f2;

    AndFilter(G f1, G f2) {
      this.f1 = f1;
      this.f2 = f2;
    }

    public boolean ā(Object argument) {
      // f2 runs only when f1 accepts, which likewise limits what a cached edge filter records.
      return f1.ā(argument) && f2.ā(argument);
    }
  }

  final static class LabelEdgeFilter implements G {
    final G delegate;

    LabelEdgeFilter(G delegate) {
      this.delegate = delegate;
    }

    /**
     * Casts to QB and lets delegate judge the edge that getEdge() returns.
     */
    public boolean ā(Object argument) {
      return delegate.ā(((QB) argument).getEdge());
    }
  }

  final static class ConstantFilter implements G {
    final boolean value;

    ConstantFilter(boolean value) {
      this.value = value;
    }

    /**
     * Ignores the argument, so it accepts or rejects everything alike.
     */
    public boolean ā(Object argument) {
      return value;
    }
  }
}
