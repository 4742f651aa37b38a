package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.layout.CurveConnectionStyle;

import javax.annotation.Nonnull;

/**
 * This class defines which routing styles are used for the different kinds of edges.
 */
public class RoutingStyle
{

  /**
   * Styles are stored as bytes holding the enum value and are converted back on each read, so the
   * setters must only store values that fromOrdinal accepts.
   */
  private byte selfLoopRoutingStyle;
  private byte backLoopRoutingStyle;
  private byte defaultEdgeRoutingStyle;
  private byte edgeGroupRoutingStyle;
  private byte sameLayerEdgeRoutingStyle;
  /**
   * Both curve connection ends default to KEEP_PORT, which is one of the two values the setters
   * accept.
   */
  private byte sourceCurveConnectionStyle = (byte) CurveConnectionStyle.KEEP_PORT.value();
  private byte targetCurveConnectionStyle = (byte) CurveConnectionStyle.KEEP_PORT.value();
  private boolean controlPointCreationEnabled;
  private boolean curveShortcutsAllowed;
  /**
   * Defaults to 0, which lies within the allowed range of 0 to 1.
   */
  private double curveUTurnSymmetry;

  /**
   * Creates a new routing style object that uses the given style for all kinds of edges.
   *
   * @param defaultEdgeRouter The routing style for all kinds of edges.
   */
  public RoutingStyle( @Nonnull EdgeRoutingStyle defaultEdgeRouter )
  {
    this( defaultEdgeRouter, false );
  }

  /**
   * Creates a new routing style object that uses the given style for all kinds of edges.
   *
   * @param defaultEdgeRouter The routing style for all kinds of edges.
   * @param enableEdgeEditing Specifies whether control point creation should be enabled.
   */
  public RoutingStyle( @Nonnull EdgeRoutingStyle defaultEdgeRouter, boolean enableEdgeEditing )
  {
    // Each setter validates its argument, so an unsupported style makes the constructor throw
    // before anything else is set.
    setSelfLoopRoutingStyle( defaultEdgeRouter );
    setBackLoopRoutingStyle( defaultEdgeRouter );
    setDefaultEdgeRoutingStyle( defaultEdgeRouter );
    setSameLayerEdgeRoutingStyle( defaultEdgeRouter );
    setEdgeGroupRoutingStyle( defaultEdgeRouter );
    // Curve shortcuts and u-turn symmetry are not set here, so they keep their defaults of false
    // and 0.
    setControlPointCreationEnabled( enableEdgeEditing );
  }

  /**
   * Gets the edge routing style that is used for back-loops.
   *
   * @return the routing style for back-loops.
   * @see #setBackLoopRoutingStyle(EdgeRoutingStyle)
   */
  @Nonnull
  public EdgeRoutingStyle getBackLoopRoutingStyle()
  {
    return EdgeRoutingStyle.fromOrdinal( backLoopRoutingStyle );
  }

  /**
   * Sets the edge routing style for back-loops.
   * Supported are the octilinear, orthogonal, polyline and curved styles; other styles cause an
   * {@link IllegalArgumentException}.
   *
   * @param style The routing style for back-loops.
   * @see #getBackLoopRoutingStyle()
   */
  public void setBackLoopRoutingStyle( @Nonnull EdgeRoutingStyle style )
  {
    // The check comes before the assignment, so a rejected style leaves the previous value in
    // place.
    if ( !isSupportedStyle( (byte) style.value() ) )
    {
      throw new IllegalArgumentException();
    }
    backLoopRoutingStyle = (byte) style.value();
  }

  /**
   * This check is shared by all five edge-kind setters, despite its parameter name.
   */
  private boolean isSupportedStyle( byte selfLoopStyle )
  {
    return selfLoopStyle == (byte) EdgeRoutingStyle.OCTILINEAR.value() ||
           selfLoopStyle == (byte) EdgeRoutingStyle.ORTHOGONAL.value() ||
           selfLoopStyle == (byte) EdgeRoutingStyle.POLYLINE.value() ||
           selfLoopStyle == (byte) EdgeRoutingStyle.CURVED.value();
  }

  /**
   * Gets the edge routing style used to route edges that are part of edge groups.
   *
   * @return the routing style for edges that are part of edge groups.
   * @see #setEdgeGroupRoutingStyle(EdgeRoutingStyle)
   */
  @Nonnull
  public EdgeRoutingStyle getEdgeGroupRoutingStyle()
  {
    return EdgeRoutingStyle.fromOrdinal( edgeGroupRoutingStyle );
  }

  /**
   * Sets the edge routing style used to route edges that are part of edge groups.
   * Supported are the octilinear, orthogonal, polyline and curved styles; other styles cause an
   * {@link IllegalArgumentException}.
   *
   * @param style The routing style for edges that are part of edge groups.
   * @see #getEdgeGroupRoutingStyle()
   */
  public void setEdgeGroupRoutingStyle( @Nonnull EdgeRoutingStyle style )
  {
    if ( !isSupportedStyle( (byte) style.value() ) )
    {
      throw new IllegalArgumentException();
    }
    edgeGroupRoutingStyle = (byte) style.value();
  }

  /**
   * Gets the default edge routing style.
   *
   * @return the default edge routing style.
   * @see #setDefaultEdgeRoutingStyle(EdgeRoutingStyle)
   */
  @Nonnull
  public EdgeRoutingStyle getDefaultEdgeRoutingStyle()
  {
    return EdgeRoutingStyle.fromOrdinal( defaultEdgeRoutingStyle );
  }

  /**
   * Sets the default edge routing style.
   * Supported are the octilinear, orthogonal, polyline and curved styles; other styles cause an
   * {@link IllegalArgumentException}.
   *
   * @param style The default edge routing style.
   * @see #getDefaultEdgeRoutingStyle()
   */
  public void setDefaultEdgeRoutingStyle( @Nonnull EdgeRoutingStyle style )
  {
    if ( !isSupportedStyle( (byte) style.value() ) )
    {
      throw new IllegalArgumentException();
    }
    defaultEdgeRoutingStyle = (byte) style.value();
  }

  /**
   * Gets the edge routing style used to route edges that connect two nodes of the same layer.
   *
   * @return the style for edges that connect two nodes of the same layer.
   * @see #setSameLayerEdgeRoutingStyle(EdgeRoutingStyle)
   */
  @Nonnull
  public EdgeRoutingStyle getSameLayerEdgeRoutingStyle()
  {
    return EdgeRoutingStyle.fromOrdinal( sameLayerEdgeRoutingStyle );
  }

  /**
   * Sets the edge routing style to route edges that connect two nodes of the same layer.
   * Supported are the octilinear, orthogonal, polyline and curved styles; other styles cause an
   * {@link IllegalArgumentException}.
   *
   * @param style The style for edges that connect two nodes of the same layer.
   * @see #getSameLayerEdgeRoutingStyle()
   */
  public void setSameLayerEdgeRoutingStyle( @Nonnull EdgeRoutingStyle style )
  {
    if ( !isSupportedStyle( (byte) style.value() ) )
    {
      throw new IllegalArgumentException();
    }
    sameLayerEdgeRoutingStyle = (byte) style.value();
  }

  /**
   * Gets the edge routing style used to route self-loops.
   *
   * @return the style for self-loops.
   * @see #setSelfLoopRoutingStyle(EdgeRoutingStyle)
   */
  @Nonnull
  public EdgeRoutingStyle getSelfLoopRoutingStyle()
  {
    return EdgeRoutingStyle.fromOrdinal( selfLoopRoutingStyle );
  }

  /**
   * Sets the edge routing style used to route self-loops.
   * Supported are the octilinear, orthogonal, polyline and curved styles; other styles cause an
   * {@link IllegalArgumentException}.
   *
   * @param style The style for self-loops.
   * @see #getSelfLoopRoutingStyle()
   */
  public void setSelfLoopRoutingStyle( @Nonnull EdgeRoutingStyle style )
  {
    if ( !isSupportedStyle( (byte) style.value() ) )
    {
      throw new IllegalArgumentException();
    }
    selfLoopRoutingStyle = (byte) style.value();
  }

  /**
   * Gets the connection style to be used at the source of curved edges.
   *
   * @return the curve connection style to be used.
   * @see #setSourceCurveConnectionStyle(CurveConnectionStyle)
   */
  @Nonnull
  public CurveConnectionStyle getSourceCurveConnectionStyle()
  {
    return CurveConnectionStyle.fromOrdinal( sourceCurveConnectionStyle );
  }

  /**
   * Sets the connection style to be used at the source of curved edges.
   * The default value is {@link CurveConnectionStyle#KEEP_PORT}. Only
   * {@link CurveConnectionStyle#KEEP_PORT} and {@link CurveConnectionStyle#ORGANIC} are accepted.
   *
   * @param style the connection style to be used.
   * @see #getSourceCurveConnectionStyle()
   */
  public void setSourceCurveConnectionStyle( @Nonnull CurveConnectionStyle style )
  {
    // Any style other than KEEP_PORT or ORGANIC is rejected and the stored value stays unchanged.
    if ( ( (byte) style.value() ) == (byte) CurveConnectionStyle.KEEP_PORT.value() ||
         ( (byte) style.value() ) == (byte) CurveConnectionStyle.ORGANIC.value() )
    {
      sourceCurveConnectionStyle = (byte) style.value();
    }
    else
    {
      throw new IllegalArgumentException( "Unknown curve connection style: " + ( ( (byte) style.value() ) ) );
    }
  }

  /**
   * Gets the connection style to be used at the target of curved edges.
   *
   * @return the curve connection style to be used.
   * @see #setTargetCurveConnectionStyle(CurveConnectionStyle)
   */
  @Nonnull
  public CurveConnectionStyle getTargetCurveConnectionStyle()
  {
    return CurveConnectionStyle.fromOrdinal( targetCurveConnectionStyle );
  }

  /**
   * Sets the connection style to be used at the target of curved edges.
   * The default value is {@link CurveConnectionStyle#KEEP_PORT}. Only
   * {@link CurveConnectionStyle#KEEP_PORT} and {@link CurveConnectionStyle#ORGANIC} are accepted.
   *
   * @param style the connection style to be used.
   * @see #getTargetCurveConnectionStyle()
   */
  public void setTargetCurveConnectionStyle( @Nonnull CurveConnectionStyle style )
  {
    // Uses the same accepted set as the source end.
    if ( ( ( (byte) style.value() ) ) == (byte) CurveConnectionStyle.KEEP_PORT.value() ||
         ( ( (byte) style.value() ) ) == (byte) CurveConnectionStyle.ORGANIC.value() )
    {
      targetCurveConnectionStyle = (byte) style.value();
    }
    else
    {
      throw new IllegalArgumentException( "Unknown curve connection style: " + ( ( (byte) style.value() ) ) );
    }
  }


  /**
   * Returns whether shortcuts in curved routes are allowed.
   * The default is <code>false</code>.
   *
   * @return Flag for curve shortcuts.
   * @see #setCurveShortcutsAllowed(boolean)
   */
  public boolean isCurveShortcutsAllowed()
  {
    return curveShortcutsAllowed;
  }

  /**
   * Allows or disallows shortcuts in curved routes.
   *
   * @param allowed The desired flag for curve shortcuts.
   */
  public void setCurveShortcutsAllowed( boolean allowed )
  {
    this.curveShortcutsAllowed = allowed;
  }

  /**
   * Returns the symmetry of u-turns in curved routes.
   * The default value of this setting is 0.
   * @see #setCurveUTurnSymmetry(double)
   * @return The u-turn symmetry of curve routes.
   */
  public double getCurveUTurnSymmetry()
  {
    return curveUTurnSymmetry;
  }

  /**
   * Sets the symmetry of u-turns in curved routes.
   * It has to be between 0 and 1.
   * @param value the symmetry value.
   */
  public void setCurveUTurnSymmetry( double value )
  {
    // Both ends are inclusive, so 0 and 1 are valid; NaN passes both checks.
    if ( value < 0 )
    {
      throw new IllegalArgumentException( "Curve u-turn symmetry must not be negative" );
    }
    if ( value > 1 )
    {
      throw new IllegalArgumentException( "Curve u-turn symmetry has to be less or equal to one" );
    }
    curveUTurnSymmetry = value;
  }

  /**
   * Gets a value indicating whether creating the edge control points is enabled.
   *
   * @return <code>true</code>, if creation of edge control points is enabled, <code>false</code>
   *         otherwise.
   * @see #setControlPointCreationEnabled(boolean)
   */
  public boolean isControlPointCreationEnabled()
  {
    return controlPointCreationEnabled;
  }

  /**
   * Enables or disables the creation of edge control points.
   *
   * @param enabled <code>true</code>, if edge control points should be created, <code>false</code> otherwise
   * @see #isControlPointCreationEnabled
   */
  public void setControlPointCreationEnabled( boolean enabled )
  {
    controlPointCreationEnabled = enabled;
  }

  /**
   * Creates a copy of the routing styles, control point creation flag and curve connection styles.
   */
  RoutingStyle make( )
  {
    // The constructor sets all five styles to ORTHOGONAL only so that the object is valid; each
    // style is then overwritten below.
    RoutingStyle copy = new RoutingStyle( EdgeRoutingStyle.ORTHOGONAL, false );
    copy.setDefaultEdgeRoutingStyle( getDefaultEdgeRoutingStyle() );
    copy.setSelfLoopRoutingStyle( getSelfLoopRoutingStyle() );
    copy.setSameLayerEdgeRoutingStyle( getSameLayerEdgeRoutingStyle() );
    copy.setEdgeGroupRoutingStyle( getEdgeGroupRoutingStyle() );
    copy.setBackLoopRoutingStyle( getBackLoopRoutingStyle() );
    // Curve shortcuts and u-turn symmetry are not copied, so the copy keeps their defaults of
    // false and 0.
    copy.setControlPointCreationEnabled( isControlPointCreationEnabled() );
    copy.setSourceCurveConnectionStyle( getSourceCurveConnectionStyle() );
    copy.setTargetCurveConnectionStyle( getTargetCurveConnectionStyle() );
    return copy;
  }
}
