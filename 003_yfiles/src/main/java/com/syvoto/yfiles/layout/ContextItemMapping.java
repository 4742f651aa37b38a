package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.utils.Internal;

import java.util.function.BiFunction;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An {@link ItemMapping} whose values may also depend on a context object that is known only when
 * the layout runs.
 */
public class ContextItemMapping<TItem, TValue, TContext> extends ItemMapping<TItem, TValue> {

  /**
   * Null means no context function; the values then come from the other ways the item mapping
   * offers.
   */
  @Nullable
  private BiFunction<TItem, TContext, TValue> contextFunction;

  public ContextItemMapping() {
  }

  /**
   * Sets the function of item and context that gives the values; it takes precedence over the
   * other ways to specify the values.
   */
  public final void setContextFunction(@Nullable BiFunction<TItem, TContext, TValue> contextFunction) {
    this.contextFunction = contextFunction;
  }

  /**
   * Provides the mapper for the given context: the context function bound to the context if it
   * is set, else the mapper of the item mapping.
   */
  @Nullable
  @Internal
  @Deprecated
  public IMapper<TItem, TValue> provideMapper(@Nonnull LayoutGraphAdapter adapter, @Nonnull ILayoutAlgorithm algorithm,
                                              final TContext context) {
    // Read once into a final local, so the mapper keeps the function set at this call even if
    // setContextFunction changes it later.
    final BiFunction<TItem, TContext, TValue> function = contextFunction;
    if (function == null) {
      return provideMapper(adapter, algorithm);
    }
    // Each call builds a new mapper that is bound to this one context. The context may be null; it
    // is passed on as is.
    return IMapper.fromFunction(new Function<TItem, TValue>() {
      @Override
      public TValue apply(TItem item) {
        return function.apply(item, context);
      }
    });
  }
}
