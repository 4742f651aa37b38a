/*
 * Describes one value mapping: its type, the source and target classes, and a settings model
 * chosen by type. The constructor creates the model once; AS_IS has none. ā(source, target) works
 * out which types fit a pair of classes, and the static Ă and ā(W) give typed access to the model.
 * The editable parts K and O are changed in place by editors, and copies go into the same
 * instances, so references already handed out stay valid.
 */
package com.syvoto.A.B.A;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How the values of a source are turned into values of a target property: the {@link F type} of
 * the mapping, the source value class and the model holding the mapping's settings.
 */
public class W {
  private final F type;
  private final Class<?> source;
  private final Class<?> target;
  private final Object model;

  private W(@NotNull F type, @NotNull Class<?> source, @NotNull Class<?> target) {
    this.type = type;
    this.source = source;
    this.target = target;
    // Each type gets its own model class, so getModel's class follows from getType.
    switch (type) {
      case LINEAR:
        model = new I();
        break;
      case DISCRETE:
        model = new M();
        break;
      case RANGE:
        model = new H();
        break;
      case REGEXP:
        model = new D_2();
        break;
      case CONSTANT:
        model = new E();
        break;
      default:
        // Only AS_IS reaches this branch, so getModel returns null for that type alone.
        model = null;
        break;
    }
  }

  /**
   * Returns a new mapping of the given type from values of class {@code source} to values of class
   * {@code target}.
   */
  @NotNull
  public static W ā(@NotNull F type, @NotNull Class<?> source, @NotNull Class<?> target) {
    // Any type is accepted here, whatever ā(source, target) would offer for these classes.
    return new W(type, source, target);
  }

  /**
   * Returns the mapping types that can map values of class {@code source} to values of class
   * {@code target}, in declaration order.
   */
  @NotNull
  public static Set<F> ā(@NotNull Class<?> source, @NotNull Class<?> target) {
    // An EnumSet iterates in declaration order, so the result lists types in the order of F.
    final Set<F> types = EnumSet.noneOf(F.class);
    // An Object source, as used by the not applicable source, allows only CONSTANT, and the method
    // returns at once.
    if (Object.class.equals(source)) {
      types.add(F.CONSTANT);
      return types;
    }
    // && binds tighter than ||, so the third case is exactly String to Color. Integer to Number
    // passes the first test, and anything to String passes the second.
    if (target.isAssignableFrom(source) || String.class.equals(target)
        || String.class.equals(source) && Color.class.equals(target)) {
      types.add(F.AS_IS);
    }
    // Example: Integer to Color gives no AS_IS, then LINEAR, DISCRETE and RANGE. String to String
    // gives AS_IS, DISCRETE and REGEXP.
    final boolean numericSource = Number.class.isAssignableFrom(source);
    if (numericSource && (Double.class.equals(target) || Integer.class.equals(target)
        || Color.class.equals(target))) {
      types.add(F.LINEAR);
    }
    // DISCRETE is offered for every source other than Object.
    types.add(F.DISCRETE);
    if (numericSource) {
      types.add(F.RANGE);
    }
    if (String.class.equals(source) && String.class.equals(target)) {
      types.add(F.REGEXP);
    }
    return types;
  }

  /**
   * Returns the linear model of the given mapping of type {@link F#LINEAR}.
   */
  @NotNull
  public static I Ă(@NotNull W mapping) {
    // Only a cast: the mapping must be of type LINEAR for its model to be an I.
    return (I) mapping.model;
  }

  /**
   * Returns the regular expression model of the given mapping of type {@link F#REGEXP}.
   */
  @NotNull
  public static D_2 ā(@NotNull W mapping) {
    // Only a cast: the mapping must be of type REGEXP for its model to be a D_2.
    return (D_2) mapping.model;
  }

  /**
   * Returns the type of this mapping.
   */
  @NotNull
  public F getType() {
    return type;
  }

  /**
   * Returns the class of the source values.
   */
  @NotNull
  public Class<?> getSource() {
    return source;
  }

  /**
   * Returns the class of the target values.
   */
  @NotNull
  public Class<?> getTarget() {
    return target;
  }

  /**
   * Returns the model of this mapping: an {@link I}, {@link M}, {@link H}, {@link D_2} or
   * {@link E} by type, or {@code null} for {@link F#AS_IS}.
   */
  @Nullable
  public Object getModel() {
    return model;
  }

  /**
   * The types of value mappings.
   */
  public enum F {
    /** Source values are taken unchanged. */
    AS_IS,
    /** Numbers are mapped linearly from a source interval onto a target interval. */
    LINEAR,
    /** Each listed source value is mapped to its own target value. */
    DISCRETE,
    /** Each source interval is mapped to its own target value. */
    RANGE,
    /** Strings are rewritten by a regular expression. */
    REGEXP,
    /** Every item gets the same value. */
    CONSTANT
  }

  /**
   * Editable ratio of a linear mapping: the source interval and the target values of its ends.
   */
  public static class K {
    private Double sourceLower;
    private Double sourceUpper;
    private Object targetLower;
    private Object targetUpper;

    /**
     * Returns whether all four values are set.
     */
    public boolean ă() {
      // The ratio is usable only with both source ends and both target values set.
      return sourceLower != null && sourceUpper != null && targetLower != null && targetUpper != null;
    }

    /** Returns the lower end of the source interval. */
    @Nullable
    public Double getSourceLower() {
      return sourceLower;
    }

    /** Returns the upper end of the source interval. */
    @Nullable
    public Double getSourceUpper() {
      return sourceUpper;
    }

    /** Returns the target value of the lower end. */
    @Nullable
    public Object getTargetLower() {
      return targetLower;
    }

    /** Returns the target value of the upper end. */
    @Nullable
    public Object getTargetUpper() {
      return targetUpper;
    }

    /** Sets the lower end of the source interval. */
    public void setSourceLower(@Nullable Double value) {
      sourceLower = value;
    }

    /** Sets the upper end of the source interval. */
    public void setSourceUpper(@Nullable Double value) {
      sourceUpper = value;
    }

    /** Sets the target value of the lower end. */
    public void setTargetLower(@Nullable Object value) {
      targetLower = value;
    }

    /** Sets the target value of the upper end. */
    public void setTargetUpper(@Nullable Object value) {
      targetUpper = value;
    }

    /** Copies all four values of the given ratio. */
    public void ā(@NotNull K ratio) {
      // References are copied, so the target objects are shared with the given ratio.
      sourceLower = ratio.sourceLower;
      sourceUpper = ratio.sourceUpper;
      targetLower = ratio.targetLower;
      targetUpper = ratio.targetUpper;
    }
  }

  /**
   * Model of a linear mapping.
   */
  public static class I {
    /**
     * Final, and ā copies into it rather than replacing it, so a ratio handed to an editor stays
     * the one this model holds.
     */
    private final K ratio = new K();

    /** Returns the ratio of this mapping. */
    @NotNull
    public K getRatio() {
      return ratio;
    }

    /** Takes over the values of the given ratio. */
    public void ā(@NotNull K ratio) {
      this.ratio.ā(ratio);
    }
  }

  /**
   * Editable regular expression rewrite: pattern and replacement.
   */
  public static class O {
    private String pattern;
    private String replacement;

    /** Returns the pattern. */
    @Nullable
    public String getPattern() {
      return pattern;
    }

    /** Returns the replacement. */
    @Nullable
    public String getReplacement() {
      return replacement;
    }

    /** Sets the pattern. */
    public void ā(@Nullable String pattern) {
      this.pattern = pattern;
    }

    /** Sets the replacement. */
    public void Ă(@Nullable String replacement) {
      this.replacement = replacement;
    }

    /** Returns whether pattern and replacement are set. */
    public boolean Ć() {
      // An empty pattern counts as unset, while an empty replacement is allowed. For example, "a"
      // with "" is complete, but "" with "b" is not.
      return pattern != null && pattern.length() > 0 && replacement != null;
    }

    /** Copies pattern and replacement of the given rewrite. */
    public void ā(@NotNull O other) {
      pattern = other.pattern;
      replacement = other.replacement;
    }
  }

  /**
   * Model of a regular expression mapping.
   */
  public static class D_2 {
    /**
     * Final for the same reason as ratio in I: ā copies into it instead of replacing it.
     */
    private final O regexp = new O();

    /** Returns the rewrite of this mapping. */
    @NotNull
    public O getRegexp() {
      return regexp;
    }

    /** Takes over pattern and replacement of the given rewrite. */
    public void ā(@NotNull O regexp) {
      this.regexp.ā(regexp);
    }
  }

  /**
   * Model of a discrete mapping: source values and their target values, in insertion order.
   */
  public static class M {
    private final Map<Object, Object> entries = new LinkedHashMap<Object, Object>();

    /** Maps the given source value to the given target value. */
    public void ā(@Nullable Object source, @Nullable Object target) {
      // Re-mapping an existing source value replaces its target but keeps its original position.
      // LinkedHashMap also accepts null as a key.
      entries.put(source, target);
    }

    /** Returns the entries in insertion order. */
    @NotNull
    public Set<Map.Entry<Object, Object>> ć() {
      // A read-only view, so it reflects entries added later.
      return Collections.unmodifiableMap(entries).entrySet();
    }
  }

  /**
   * One interval of a range mapping with its target value.
   */
  public static class N {
    private final Number lower;
    private final Number upper;
    private final Object value;

    /**
     * Package-private, so intervals are created only through H.ā.
     */
    N(@NotNull Number lower, @NotNull Number upper, @Nullable Object value) {
      this.lower = lower;
      this.upper = upper;
      this.value = value;
    }

    /** Returns the lower end. */
    @NotNull
    public Number getLower() {
      return lower;
    }

    /** Returns the upper end. */
    @NotNull
    public Number getUpper() {
      return upper;
    }

    /** Returns the target value. */
    @Nullable
    public Object getValue() {
      return value;
    }
  }

  /**
   * Model of a range mapping: intervals and their target values, in insertion order.
   */
  public static class H {
    private final List<N> intervals = new ArrayList<N>();

    /** Adds the interval from {@code lower} to {@code upper} with the given target value. */
    public void ā(@NotNull Number lower, @NotNull Number upper, @Nullable Object value) {
      // Intervals are kept exactly as added: no sorting, merging or overlap check.
      intervals.add(new N(lower, upper, value));
    }

    /** Returns the intervals in insertion order. */
    @NotNull
    public List<N> ă() {
      // A read-only view of the live list, so later additions show through.
      return Collections.unmodifiableList(intervals);
    }
  }

  /**
   * Model of a constant mapping.
   */
  public static class E {
    private Object value;

    /** Returns the constant. */
    @Nullable
    public Object getValue() {
      return value;
    }

    /** Sets the constant. */
    public void setValue(@Nullable Object value) {
      this.value = value;
    }
  }
}
