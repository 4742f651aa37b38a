package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutOrientation;
import com.syvoto.yfiles.layout.MirrorModes;

import java.util.Arrays;

import javax.annotation.Nonnull;

/**
 * Specifies geometric parameters of node placement, such as port border gap ratios,
 * layer alignment, minimum distances, node label handling, grid reference and port assignment.
 */
public class NodeLayoutDescriptor
{

  /**
   * The port border gap ratio for each of the four sides.
   */
  private double[] portBorderGapRatios = new double[ 4 ];

  /**
   * The alignment of nodes in layers.
   */
  private double layerAlignment = 0.5;

  /**
   * The minimum height of a layer.
   */
  private double minimumLayerHeight = 0;

  /**
   * The mode used for interpreting the node labels.
   */
  private byte nodeLabelMode = (byte) NodeLabelMode.CONSIDER_FOR_DRAWING.value();

  /**
   * The minimum distance between nodes.
   */
  private double minimumDistance = 5.0;

  /**
   * The distance between children of tabular groups.
   */
  private double tabularGroupChildDistance;

  /**
   * Specifies a grid the nodes and ports should be aligned to.
   */
  private YPoint gridReference = YPoint.ORIGIN;

  /**
   * The port assignment mode.
   */
  private byte portAssignment = (byte) PortAssignmentMode.DEFAULT.value();


  /**
   * Creates a new layout descriptor instance with default settings.
   */
  public NodeLayoutDescriptor()
  {
    // Every side starts at 0.5; the array is allocated with zeros, so without this fill all four
    // ratios would default to 0.
    Arrays.fill( portBorderGapRatios, 0.5 );
  }

  /**
   * Sets the port border gap ratio to the specified value for the given side.
   * @param side the index of the side, from 0 to 3
   */
  public void setPortBorderGapRatio( int side, double value )
  {
    if ( value < 0 )
    {
      throw new IllegalArgumentException( "Border gap ratio must be non-negative: " + value );
    }
    // The side index is not range checked here; an index outside 0 to 3 raises
    // ArrayIndexOutOfBoundsException from the array access.
    portBorderGapRatios[ side ] = value;
  }

  /**
   * Sets the port border gap ratio to the specified value for all four sides.
   */
  public void setPortBorderGapRatios( double value )
  {
    if ( value < 0 )
    {
      throw new IllegalArgumentException( "Border gap ratio must be non-negative: " + value );
    }
    // The value is checked once above, and each call below checks it again; the sides are written
    // in order 0 to 3.
    for ( int i = 0; i < 4; i++ )
    {
      setPortBorderGapRatio( i, value );
    }
  }

  /**
   * Returns the port border gap ratio for the given side.
   * @param side the index of the side, from 0 to 3
   */
  public double getPortBorderGapRatio( int side )
  {
    return portBorderGapRatios[ side ];
  }

  /**
   * Returns the factor determining the alignment of nodes within their layers.
   * Default is 0.5.
   */
  public double getLayerAlignment()
  {
    return layerAlignment;
  }

  /**
   * Sets the factor determining the alignment of nodes within their layers. The value has to be
   * within the range <code>[0,1]</code>.
   *
   * @param value The new alignment
   * @throws IllegalArgumentException If <code>value</code> is outside of the range
   *                                  [0,1]
   */
  public void setLayerAlignment( double value )
  {
    // Both ends are inclusive, so 0 and 1 are accepted; NaN passes this test because every
    // comparison with NaN is false.
    if ( value < 0 || value > 1 )
    {
      throw new IllegalArgumentException();
    }
    layerAlignment = value;
  }

  /**
   * Returns the way how node labels will be treated during the layout process.
   * The default value is {@link NodeLabelMode#CONSIDER_FOR_DRAWING}.
   *
   * @return the label mode set by {@link #setNodeLabelMode(NodeLabelMode)} or the default mode.
   * @see NodeLabelMode
   */
  @Nonnull
  public NodeLabelMode getNodeLabelMode()
  {
    // The mode is kept as a byte and mapped back on every read, so the stored byte must always be
    // a value fromOrdinal knows.
    return NodeLabelMode.fromOrdinal( nodeLabelMode );
  }

  /**
   * Sets the way how node labels will be treated during the layout process.
   *
   * @param labelMode the mode in which node labels are treated.
   * @see NodeLabelMode
   */
  public void setNodeLabelMode( @Nonnull NodeLabelMode labelMode )
  {
    // With the four current constants this test never fails; it only guards the byte range 0 to 3
    // that getNodeLabelMode relies on.
    if ( (byte) labelMode.value() < 0 || (byte) labelMode.value() > 3 )
    {
      throw new IllegalArgumentException();
    }
    nodeLabelMode = (byte) labelMode.value();
  }

  /**
   * Returns the minimum layer height.
   * The default value is 0.0.
   *
   * @return the height set by {@link #setMinimumLayerHeight(double)} or the default value.
   */
  public double getMinimumLayerHeight()
  {
    return minimumLayerHeight;
  }

  /**
   * Sets the minimum layer height.
   *
   * @param value the non-negative minimum layer height.
   */
  public void setMinimumLayerHeight( double value )
  {
    // Zero is allowed, and it is also the default.
    if ( value < 0 )
    {
      throw new IllegalArgumentException( "Minimum height must be non-negative: " + value );
    }
    minimumLayerHeight = value;
  }

  /**
   * @see #setMinimumDistance(double)
   */
  public double getMinimumDistance()
  {
    return minimumDistance;
  }

  /**
   * Sets the minimum distance between two nodes. The value must be non-negative.
   *
   * @see NodeLayoutDescriptor#getTabularGroupChildDistance()
   * @see NodeLayoutDescriptor#setTabularGroupChildDistance(double)
   */
  public void setMinimumDistance( double value )
  {
    // Zero is allowed; the default is 5.0.
    if ( value < 0 )
    {
      throw new IllegalArgumentException( "Minimum distance must be non-negative: " + value );
    }
    minimumDistance = value;
  }

  /**
   * @see #setTabularGroupChildDistance(double)
   */
  public double getTabularGroupChildDistance()
  {
    return tabularGroupChildDistance;
  }

  /**
   * Sets the distance between child nodes that are arranged within a tabular group.
   *
   * @param nodeDist Must be a non-negative distance.
   */
  public void setTabularGroupChildDistance( double nodeDist )
  {
    // The field is never assigned elsewhere, so its starting value is the Java default of 0.0.
    if ( nodeDist < 0 )
    {
      throw new IllegalArgumentException( "Table group node distance must not be negative." );
    }

    tabularGroupChildDistance = nodeDist;
  }

  /**
   * Returns the grid reference used to align nodes and ports to a grid.
   * @see #setGridReference(YPoint)
   *
   * @return the grid reference point.
   */
  @Nonnull
  public YPoint getGridReference()
  {
    return gridReference;
  }

  /**
   * Sets the grid reference for aligning nodes and ports to a grid.
   *
   * @param value the coordinates of the grid reference point.
   */
  public void setGridReference( @Nonnull YPoint value )
  {
    // The check holds the rule that the stored reference is never null, which getGridReference's
    // @Nonnull promise depends on.
    if ( value == null )
    {
      throw new IllegalArgumentException( "Grid reference must not be null" );
    }

    gridReference = value;
  }

  /**
   * Returns the grid reference transformed for the given layout orientation and mirror mask.
   */
  YPoint orientedGridReference( byte layoutOrientation, int mirrorMode )
  {
    YPoint gridRef = getGridReference();
    // With the setter above, this branch is never taken; it stays as a guard.
    if ( gridRef == null )
    {
      return null;
    }

    // Maps the reference into the frame of the given orientation; for example, (3, 7) under
    // BOTTOM_TO_TOP without mirroring becomes (-3, -7).
    switch ( LayoutOrientation.fromOrdinal( layoutOrientation ) )
    {
      case TOP_TO_BOTTOM:
      {
        // Only the mirror bit that matches this orientation is tested; other set bits are ignored.
        if ( ( mirrorMode & MirrorModes.TOP_TO_BOTTOM.value() ) != 0 )
        {
          return new YPoint( -gridRef.getX(), gridRef.getY() );
        }
        return gridRef;
      }
      case BOTTOM_TO_TOP:
      {
        if ( ( mirrorMode & MirrorModes.BOTTOM_TO_TOP.value() ) != 0 )
        {
          return new YPoint( gridRef.getX(), -gridRef.getY() );
        }
        // Unmirrored bottom-to-top flips both axes, while the mirrored case flips only y.
        return new YPoint( -gridRef.getX(), -gridRef.getY() );
      }
      case LEFT_TO_RIGHT:
      {
        if ( ( mirrorMode & MirrorModes.LEFT_TO_RIGHT.value() ) != 0 )
        {
          // Left-to-right swaps the axes; (3, 7) gives (7, 3) when mirrored and (-7, 3) when not.
          return new YPoint( gridRef.getY(), gridRef.getX() );
        }
        return new YPoint( -gridRef.getY(), gridRef.getX() );
      }
      case RIGHT_TO_LEFT:
      {
        if ( ( mirrorMode & MirrorModes.RIGHT_TO_LEFT.value() ) != 0 )
        {
          // Right-to-left also swaps the axes; (3, 7) gives (-7, -3) when mirrored and (7, -3)
          // when not.
          return new YPoint( -gridRef.getY(), -gridRef.getX() );
        }
        return new YPoint( gridRef.getY(), -gridRef.getX() );
      }
      default:
        // Any other orientation leaves the reference unchanged.
        return gridRef;
    }
  }

  /**
   * Gets the {@linkplain PortAssignmentMode port assignment strategy} that is used to
   * position ports around nodes.
   *
   * @return the port assignment strategy.
   */
  @Nonnull
  public PortAssignmentMode getPortAssignment()
  {
    return PortAssignmentMode.fromOrdinal( portAssignment );
  }

  /**
   * Sets the {@linkplain PortAssignmentMode port assignment strategy} that is used to
   * position ports around nodes.
   *
   * @param portAssignmentMode the port assignment strategy.
   */
  public void setPortAssignment( @Nonnull PortAssignmentMode portAssignmentMode )
  {
    // This setter has no range check; the getter will throw if the stored value is unknown to
    // fromOrdinal.
    this.portAssignment = (byte) portAssignmentMode.value();
  }
}
