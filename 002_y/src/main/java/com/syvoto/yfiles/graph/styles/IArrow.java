package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.EC;
import com.syvoto.yfiles.view.TB;

import javax.annotation.Nonnull;

/**
 * Encapsulates a visual representation of an arrowhead at the end of an edge.
 * <p>
 * Several arrows are available as static constants, such as {@link #DEFAULT} or {@link #SIMPLE}.
 * </p>
 */
@com.syvoto.yfiles.utils.T(
    ā = false, 
    Ă = true, 
    ă = true
)
public interface IArrow  {
  
  /**
   * Arrow without any visuals.
   */
  IArrow NONE = Arrows.NONE( );

  /**
   * Simple arrow.
   */
  IArrow SIMPLE = Arrows.SIMPLE( );
  /**
   * Default arrow.
   */
  IArrow DEFAULT = Arrows.DEFAULT( );

  /**
   * Short arrow.
   */
  IArrow SHORT = Arrows.SHORT( );

  /**
   * Diamond arrow.
   */
  IArrow DIAMOND = Arrows.DIAMOND( );


  /**
   * Cross arrow.
   */
  IArrow CROSS = Arrows.CROSS( );

  /**
   * Circle arrow.
   */
  IArrow CIRCLE = Arrows.CIRCLE( );

  /**
   * Triangle arrow.
   */
  IArrow TRIANGLE = Arrows.TRIANGLE( );

  /**
   * Returns the length of the arrow.
   * @return the length of the arrow.
   */
   double getLength();

  /**
   * Returns the length by which the edge should be shortened.
   * A value of 0 indicates that no shortening is desired.
   * @return A length by which the path of an edge should be shortened.
   */
   double getCropLength();

  /**
   * Retrieves a {@link TB} that creates an {@link com.syvoto.yfiles.view.K} which
   * visualizes the arrow as a part of an edge.
   * @param edge The edge to which the arrow is associated.
   * @param atSource Whether this an arrow associated with the source or the target of the edge.
   * @param location The location of the arrow's tip.
   * @param editorCoordinate A second point used for placing the arrow.
   * @return A {@link TB} which builds renderings for this arrow.
   * @see TB
   */
  @Nonnull
   TB getVisualCreator(@Nonnull EC edge, boolean atSource, @Nonnull PointD location, @Nonnull PointD editorCoordinate);

  /**
   * Retrieves an {@link com.syvoto.yfiles.view.T} which provides bounds for the visualization produced by the
   * {@link #getVisualCreator(EC, boolean, PointD, PointD) visual creator} retrieved from this arrow.
   * @param edge The edge to which the arrow is associated.
   * @param atSource Whether this an arrow associated with the source or the target of the edge.
   * @param location The location of the arrow's tip.
   * @param editorCoordinate A second point used for placing the arrow.
   * @return A {@link com.syvoto.yfiles.view.T} that matches the output of
   * {@link #getVisualCreator(EC, boolean, PointD, PointD)}.
   * @see #getVisualCreator(EC, boolean, PointD, PointD)
   * @see TB
   * @see com.syvoto.yfiles.view.T
   */
  @Nonnull
   com.syvoto.yfiles.view.T getBoundsProvider(@Nonnull EC edge, boolean atSource, @Nonnull PointD location, @Nonnull PointD editorCoordinate);
}
