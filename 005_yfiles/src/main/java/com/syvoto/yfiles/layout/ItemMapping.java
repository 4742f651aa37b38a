package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.utils.DefaultValue;
import com.syvoto.yfiles.utils.Internal;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility class that is able to define either a single value, an {@link IMapper}, a function or
 * a map of key-value pairs to provide a mapping from an item to a value.
 * <p>
 * The mapper provided from {@link #getMapper()} has the default value of this instance assigned,
 * following the rules in {@link DefaultValue}.
 * {@code TValue} is the resulting type,
 * {@code TItem} is a member of the data.
 * </p>
 * @param <TItem> the type of item for the mapper
 * @param <TValue> the type that the mapper provides
 */
public class ItemMapping<TItem, TValue> {
  /**
   * Gets the default value that is assigned to the mapper created by {@link #getMapper()}.
   */
  @Deprecated
  @Internal
  public final TValue getDefaultValue() {
    return defaultValue;
  }

  /**
   * Sets the default value that is assigned to the mapper created by {@link #getMapper()}.
   */
  @Deprecated
  @Internal
  public final void setDefaultValue(TValue value) {
    this.defaultValue = value;
  }

  /**
   * Gets a value indicating whether a value has been assigned with {@link #setConstant}.
   */
  @Deprecated
  @Internal
  public final boolean isConstantIsSet() {
    return this.constantIsSet;
  }

  private void setConstantIsSet(boolean value) {
    this.constantIsSet = value;
  }

  private TValue constant;

  private IMapper<TItem, TValue> mapper;
  private Map<TItem, TValue> map;
  private TValue defaultValue;
  @Nullable
  private Function<TItem, TValue> function;

  private boolean constantIsSet;

  final boolean hasMapper() {
    return mapper != null;
  }

  /**
   * Leaves map and defaultValue untouched.
   */
  void reset() {
    constant = null;
    setConstantIsSet(false);
    mapper = null;
    function = null;
  }

  /**
   * Gets the used function that provide access to the values of this collection.
   */
  @Nullable
  public final Function<TItem, TValue> getFunction() {
    return function;
  }

  /**
   * Sets the used function that provide access to the values of this collection.
   */
  public final void setFunction(@Nullable Function<TItem, TValue> function) {
    reset();
    this.function = function;
  }

  private static <TItem, TValue> Mapper<TItem, TValue> withDefault(Mapper<TItem, TValue> mapper, TValue defaultValue) {
    mapper.setDefaultValue(defaultValue);
    return mapper;
  }

  @Nonnull
  public final IMapper<TItem, TValue> getMapper() {
    if (mapper != null) {
      return mapper;
    }
    // The Mapper gets the default value current at this moment; later calls to setDefaultValue do
    // not reach it, except through provideMapper when its default is still null.
    return this.mapper = withDefault(new Mapper(), defaultValue);
  }

  public final void setMapper(@Nonnull IMapper<TItem, TValue> value) {
    reset();
    this.mapper = value;
  }

  /**
   * Gets the constant result value for the mapper.
   */
  @Nullable
  public final TValue getConstant() {
    return constant;
  }

  /**
   * Sets a constant value as the result for the mapper.
   * Setting a value will take effect on the final mapper and overrides any previous instances.
   * Especially {@link #isConstantIsSet} will be set to true from this moment on.
   * @param constant the constant value
   * @see #isConstantIsSet()
   */
  public final void setConstant(@Nullable TValue constant) {
    reset();
    this.constant = constant;
    // Tracked separately so that a null constant still counts as set.
    setConstantIsSet(true);
  }

  /**
   * A mapping from entities to <code>TValue</code> instances.
   * Items of this dictionary can define an explicit result for the given entity.
   * An instance is created on first access.
   */
  @Nullable
  public final Map<TItem, TValue> getMap() {
    if (this.map != null) {
      return this.map;
    }
    // Created on first access. From then on map is non-null, so provideMapper uses it unless a
    // mapper is set.
    return this.map = new HashMap<>();
  }

  /**
   * A mapping from entities to <code>TValue</code> instances.
   * Items of this dictionary can define an explicit result for the given entity.
   */
  public final void setMap(@Nullable Map<TItem, TValue> map) {
    reset();
    this.map = map;
  }

  /**
   * Provides a mapper that for each item yields the associated mapper value.
   * @return an {@link IMapper} instance of this entry.
   */
  @Nullable
  @Internal
  @Deprecated
  public IMapper<TItem, TValue> provideMapper() {
    if (hasMapper()) {
      // The default is filled in only when none was set, so an explicit default on a supplied
      // Mapper wins.
      if ((mapper instanceof Mapper) && ((Mapper<TItem, TValue>)mapper).getDefaultValue() == null) {
        ((Mapper<TItem, TValue>)mapper).setDefaultValue(defaultValue);
      }
      return mapper;
    }
    // Precedence is mapper, map, function, constant. Null means nothing was set.
    if (map != null) {
      return IMapper.fromMap(getMap());
    }
    if (getFunction() != null) {
      return IMapper.fromFunction(getFunction());
    }
    if (isConstantIsSet()) {
      return IMapper.fromConstant(getConstant());
    }
    return null;
  }

  /**
   * Indicates whether a mapping has been set by using the constant,
   * the mapper or the function.
   */
  /**
   * Provides the mapper for the given adapter and algorithm; this mapping does not depend on them,
   * so it is the same as {@link #provideMapper()}.
   */
  @Nullable
  @Internal
  @Deprecated
  public IMapper<TItem, TValue> provideMapper(@Nonnull LayoutGraphAdapter adapter, @Nonnull ILayoutAlgorithm algorithm) {
    return provideMapper();
  }

  /**
   * Whether a mapper or a map is set, which take precedence over the function and the constant.
   */
  final boolean c() {
    return hasMapper() || map != null;
  }

  @Internal
  @Deprecated
  public final boolean isAnythingSet() {
    // Unlike provideMapper, this does not consider the map.
    return isConstantIsSet() || mapper != null || function != null;
  }

  public ItemMapping() {
    this.defaultValue = null;
  }

  @Deprecated
  @Internal
  public ItemMapping(@Nonnull Class<TValue> defaultValueType) {
    // The default value is derived from the value type through DefaultValue.
    this.defaultValue = DefaultValue.of(defaultValueType);
  }
 }
