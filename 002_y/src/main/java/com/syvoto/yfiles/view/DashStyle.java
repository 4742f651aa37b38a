/*
 * Holds a line dash pattern as a list of segment lengths plus an offset, on top of Freezable, with
 * each setter calling writePreamble before storing. The constructors fill the fields through those
 * setters, and the static getters hand out the shared predefined styles built in DashStyles.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graphml.GraphML;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Defines rules to draw line dashes.
 */
@GraphML(valueSerializer = com.syvoto.yfiles.graphml.DashStyleValueSerializer.class, singletonContainers = DashStyle.class)
@com.syvoto.yfiles.utils.T(ā = false, Ă = true, ă = false)
public class DashStyle extends Freezable{
  private double offset;
  public DashStyle(@Nullable double[] dashes) {
    this(dashes, 0);
  }
  public DashStyle(@Nullable double[] dashes, double offset){
    // writePreamble runs on each setter, so a frozen instance rejects changes made through them.
    this.setOffset(offset);
    // With a null array the dashes field is left null rather than empty, so getDashes can return
    // null; the predefined solid style is built this way.
    if(dashes!=null) {
      // Boxes the values into a new list, so later changes to the caller's array do not reach this
      // style; {2,2} becomes [2.0, 2.0].
      ArrayList<Double> dashesList = new ArrayList<>();
      for (double d : dashes) {
        dashesList.add(d);
      }
      this.setDashes(dashesList);
    }
  }
  /**
   * Unlike passing null, this gives an empty dash list, and the offset stays 0.
   */
  public DashStyle(){
    setDashes(new ArrayList<Double>());
  }

  private List<Double> dashes;
  /**
   * The lengths of the dash segments.
   */
  @Nullable
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final List<Double> getDashes(){
    return dashes;
  }
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final void setDashes(@Nullable List<Double> value){
    writePreamble();
    // Stores the given list itself, not a copy, so later edits to that list show up in this style.
    this.dashes = value;
  }
  /**
   * The offset of the dash pattern.
   */
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final double getOffset(){
    return offset;
  }
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final void setOffset(double value){
    writePreamble();
    this.offset = value;
  }

  /**
   * Each call returns the same frozen instance cached in DashStyles, not a new style.
   */
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static DashStyle getDash(){
    return DashStyles.getDash();
  }
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static DashStyle getDashDot(){
    return DashStyles.getDashDot();
  }
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static DashStyle getDashDotDot(){
    return DashStyles.getDashDotDot();
  }
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static DashStyle getDot(){
    return DashStyles.getDot();
  }
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public static DashStyle getSolid(){
    return DashStyles.getSolid();
  }
}
