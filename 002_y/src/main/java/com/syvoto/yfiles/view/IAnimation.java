package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;

import java.time.Duration;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An animation: a change of state that is shown over time. It is {@link #initialize() initialized}
 * once, then {@link #animate(double) animated} with growing progress values and finally
 * {@link #cleanUp() cleaned up}.
 */
public interface IAnimation extends Animation {
  /**
   * Prepares the animation; it is called once before the first {@link #animate(double)}.
   */
  void initialize();

  /**
   * Brings the animated state to the given point in time.
   * @param time the progress of the animation, from 0 at the start to 1 at the end
   */
  void animate(double time);

  /**
   * Finishes the animation; it is called once after the last {@link #animate(double)}.
   */
  void cleanUp();

  /**
   * Gets the duration the animation should take.
   */
  @Nonnull
  Duration getPreferredDuration();

  /**
   * Same as {@link #initialize()}.
   */
  @Override
  default void reset() {
    // Resetting runs initialize again, so whatever initialize prepares is prepared anew on each
    // reset.
    initialize();
  }

  /**
   * Same as {@link #animate(double)}.
   */
  @Override
  default void apply(double fraction) {
    // The fraction is passed through unchanged, so the same range applies: 0 at the start, 1 at
    // the end, 0.5 halfway.
    animate(fraction);
  }

  /**
   * Same as {@link #cleanUp()}.
   */
  @Override
  default void finish() {
    // Finishing runs cleanUp, so cleanUp runs once for each time the animation is finished.
    cleanUp();
  }

  /**
   * Same as {@link #getPreferredDuration()}.
   */
  @Override
  @Nonnull
  default Duration getDuration() {
    // The duration is not scaled: a preferred duration of 500 ms gives an animation of 500 ms.
    return getPreferredDuration();
  }

  /**
   * Creates an animation that morphs the graph from its current layout into the given one. Items
   * the mappers yield nothing for keep their layout.
   * @param graph the graph to animate
   * @param targetNodeLayouts the layouts of the nodes at the end
   * @param targetBendLocations the bend locations of the edges at the end
   * @param targetPortLocations the location parameters of the ports at the end
   * @param targetLabelParameters the layout parameters of the labels at the end
   * @param preferredDuration the duration of the animation
   */
  @Nonnull
  static IAnimation createGraphAnimation(@Nonnull IGraph graph,
                                         @Nullable IMapper<INode, IRectangle> targetNodeLayouts,
                                         @Nullable IMapper<IEdge, IPoint[]> targetBendLocations,
                                         @Nullable IMapper<IPort, IPortLocationModelParameter> targetPortLocations,
                                         @Nullable IMapper<ILabel, ILabelModelParameter> targetLabelParameters,
                                         @Nonnull Duration preferredDuration) {
    // Null mappers are passed on as given. The returned animation does not change the graph until
    // it is animated.
    return new GraphAnimation(graph, targetNodeLayouts, targetBendLocations, targetPortLocations, targetLabelParameters,
        preferredDuration);
  }
}
