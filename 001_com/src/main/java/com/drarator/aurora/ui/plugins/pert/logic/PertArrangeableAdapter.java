/*
 * Adapts PERT plot entities for arrangement and can bind several adapters into a group that moves
 * as one unit. Size accessors delegate to the PertPlotEntity, or to the PertPlotElement picked by
 * the qualifier. setGroup registers each adapter with a PertGroupCoordinator, which snapshots its
 * position; finalizeGroup is then run once all members are in, turning snapshots into offsets and
 * column indices. After that, setPosition on a grouped adapter is routed through the coordinator,
 * and getAssociatedArrangeables returns the coordinator's column grid.
 */
package com.drarator.aurora.ui.plugins.pert.logic;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotElement;
import com.drarator.aurora.ui.plugins.plot.component.ArrangeableAdapter;
import com.drarator.aurora.ui.plugins.plot.logic.ArrangeablePlotEntity;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PertArrangeableAdapter extends ArrangeableAdapter {
  /**
   * Holds one group's members and their stored offsets, and tracks which members anchor the group
   * horizontally and vertically.
   */
  public static class PertGroupCoordinator {
    int _groupId;
    List<PertArrangeableAdapter> _members = new ArrayList<PertArrangeableAdapter>();
    Map<PertArrangeableAdapter, GroupContextInfo> _memberContext =
        new HashMap<PertArrangeableAdapter, GroupContextInfo>();
    PertArrangeableAdapter _xBasis;
    PertArrangeableAdapter _yBasis;

    public PertGroupCoordinator(int group) {
      _groupId = group;
    }

    protected void addMember(PertArrangeableAdapter member) {
      _members.add(member);
      _memberContext.put(member, new GroupContextInfo(member));
    }

    /**
     * Converts snapshots into offsets from the group's minimum x and minimum y, which may come
     * from different members, and assigns columns by rounding x offset over the average column
     * width. Example: x at 100, 250 and 400 with width scale 1 gives width 150, offsets 0, 150,
     * 300 and columns 0, 1, 2.
     */
    public void finalizeGroup() {
      // With no members the bases stay null, so later trySetPosition calls move nothing.
      if (_members.size() == 0) return;
      double minX = _memberContext.get(_members.get(0))._x;
      double minY = _memberContext.get(_members.get(0))._y;
      // The first member seeds both minimums; the strict comparisons keep the earliest member when
      // values tie.
      _xBasis = _members.get(0);
      _yBasis = _members.get(0);
      double totalWidth = 0.0;
      for (PertArrangeableAdapter arrangeable : _members) {
        GroupContextInfo contextInfo = _memberContext.get(arrangeable);

        if (contextInfo._x < minX) {
          minX = contextInfo._x;
          _xBasis = arrangeable;
        }

        if (contextInfo._y < minY) {
          minY = contextInfo._y;
          _yBasis = arrangeable;
        }

        totalWidth += arrangeable.getEntity().getWidthScaleFactor();
      }
      double aveWidthScale = totalWidth / _members.size();
      // The column width is 150 times the average width scale factor, so wider entities spread the
      // columns further apart.
      double aveWidth = 150.0 * aveWidthScale;

      for (PertArrangeableAdapter arrangeable : _members) {
        GroupContextInfo contextInfo = _memberContext.get(arrangeable);

        contextInfo._x = contextInfo._x - minX;
        contextInfo._y = contextInfo._y - minY;
        double tempColumn = contextInfo._x / aveWidth;
        contextInfo._column = (int) Math.round(tempColumn);
        contextInfo._posIsGroupRelative = true;
      }

      System.out.println(_memberContext.toString());
    }

    /**
     * Only the x basis or y basis can move the group; other members' calls are ignored. Example:
     * offsets 0 and 150, x basis moved to 500, so members land at 500 and 650 while y stays
     * unchanged unless the same member is also the y basis.
     */
    public void trySetPosition(PertArrangeableAdapter basis, double x, double y) {
      boolean xBasis = (basis == _xBasis);
      boolean yBasis = (basis == _yBasis);
      if (!xBasis && !yBasis) return;

      for (PertArrangeableAdapter arrangeable : _members) {
        GroupContextInfo contextInfo = _memberContext.get(arrangeable);
        double newX = xBasis ? x + contextInfo._x : arrangeable.getX();
        double newY = yBasis ? y + contextInfo._y : arrangeable.getY();
        // forceSetPosition is used so members don't route back through setPosition into this
        // method.
        arrangeable.forceSetPosition(newX, newY);
      }
    }


    /**
     * Builds a grid of columns in ascending order, each sorted by y offset, with null entries
     * marking skipped columns. Example: columns 0, 2 and 9 give column 0, one null, column 2, five
     * nulls (the gap of six capped at five), then column 9.
     */
    public Arrangeable[][] getStructure() {
      Multimap<Integer, Pair<PertArrangeableAdapter,GroupContextInfo>> arrangeablesByColumn
          = ArrayListMultimap.create();
      for (PertArrangeableAdapter arrangeable : _memberContext.keySet()) {
        GroupContextInfo context = _memberContext.get(arrangeable);
        Integer column = context._column;
        arrangeablesByColumn.put(column, new Pair(arrangeable, context));
      }

      List<Integer> columns = new ArrayList<Integer>(arrangeablesByColumn.keySet().size());
      int maxRows =0;
      for (Integer column : arrangeablesByColumn.keySet()) {
        columns.add(column);
        // The cast relies on ArrayListMultimap returning a live List view, so sorting it here
        // reorders the stored values that the loop below reads back.
        List<Pair<PertArrangeableAdapter,GroupContextInfo>> columnContents
            = (List<Pair<PertArrangeableAdapter,GroupContextInfo>>) arrangeablesByColumn.get(column);

        if (columnContents.size() > maxRows) maxRows = columnContents.size();

        // sort the items in the the column by y value.
        Collections.sort(columnContents,
                         new Comparator<Pair<PertArrangeableAdapter,GroupContextInfo>>() {
                           public int compare(Pair<PertArrangeableAdapter,GroupContextInfo> o1,
                                              Pair<PertArrangeableAdapter,GroupContextInfo> o2) {
                             Double y1 = o1.second._y;
                             Double y2 = o2.second._y;
                             return y1.compareTo(y2);
                           }
                         });
      }

      // if there are no members, return null.
      if (columns.size() == 0) return null;

      Collections.sort(columns);

      // add nulls where large gaps in columns exist.
      List<Arrangeable[]> arrangeablesListedByColumn = new ArrayList<Arrangeable[]>(columns.size());
      Integer prevColumn = null;
      final int MAX_GAP = 5;
      int ii = 0;
      while (ii < columns.size()) {
        Integer currColumn = columns.get(ii);
        // The first column has no predecessor, so no nulls are inserted before it.
        int gapToPrev = (prevColumn == null) ? 0 : currColumn - prevColumn - 1;
        int gapToInclude = Math.min(gapToPrev, MAX_GAP);
        for (int jj = 0; jj < gapToInclude; jj++) arrangeablesListedByColumn.add(null);

        List<Pair<PertArrangeableAdapter,GroupContextInfo>> columnContents
            = (List<Pair<PertArrangeableAdapter,GroupContextInfo>>) arrangeablesByColumn.get(currColumn);

        // turn list of pairs into 1D array of elements
        Arrangeable[] currColumnValues = new Arrangeable[columnContents.size()];
        for (int row = 0; row < columnContents.size(); row++) {
          // get first element of pair.
          currColumnValues[row] = columnContents.get(row).getFirst();
        }

        arrangeablesListedByColumn.add(currColumnValues);
        prevColumn = currColumn;
        ii++;
      }

      // create 2D array of elements, ordered by column and y coord within column.
      Arrangeable[][] retVal
          = arrangeablesListedByColumn.toArray(new Arrangeable[arrangeablesListedByColumn.size()][]);
      return retVal;
    }
  }

  /**
   * Null while the adapter is ungrouped, in which case position, group id and associated
   * arrangeables come from the superclass.
   */
  protected PertGroupCoordinator _group;

  public PertArrangeableAdapter(ArrangeablePlotEntity entity, Object qualifier) {
    super(entity, qualifier);
  }

  public PertPlotEntity getEntity() {
    return (PertPlotEntity) super.getEntity();
  }

  public double getWidthScaleFactor() {
    double scaleFactor = getEntity().getWidthScaleFactor();
    return scaleFactor;
  }

  public double getHeightScaleFactor() {
    double scaleFactor = getEntity().getHeightScaleFactor();
    return scaleFactor;
  }

  /**
   * Divides the axis size by the height scale factor and truncates, e.g. 300 with factor 1.5 gives
   * 200; this does nothing when no element exists for this qualifier.
   */
  public void setRelativeHeight(double axisHeight) {
    PertPlotElement element = getElement();
    if (element == null) return;
    double scaleFactor = getHeightScaleFactor();
    element.setRelativeHeight((int) (axisHeight / scaleFactor));
  }

  public void setRelativeWidth(double axisWidth) {
    PertPlotElement element = getElement();
    if (element == null) return;
    double scaleFactor = getWidthScaleFactor();
    element.setRelativeWidth((int) (axisWidth / scaleFactor));
  }

  public int getRelativeWidth() {
    PertPlotElement element = getElement();
    if (element == null) return 0;
    int width = element.getRelativeWidth();
    return width;
  }

  public double getAbsoluteHeight() {
    return getEntity().getAbsoluteHeight();
  }

  public void setAbsoluteHeight(double absoluteHeight) {
    getEntity().setAbsoluteHeight(absoluteHeight);
  }

  public double getAbsoluteWidth() {
    return getEntity().getAbsoluteWidth();
  }

  public void setAbsoluteWidth(double absoluteWidth) {
    getEntity().setAbsoluteWidth(absoluteWidth);
  }

  public boolean isUseAbsoluteHeight() {
    return getEntity().isUseAbsoluteHeight();
  }

  public void setUseAbsoluteHeight(boolean useAbsoluteHeight) {
    getEntity().setUseAbsoluteHeight(useAbsoluteHeight);
  }

  public boolean isUseAbsoluteWidth() {
    return getEntity().isUseAbsoluteWidth();
  }

  public void setUseAbsoluteWidth(boolean useAbsoluteWidth) {
    getEntity().setUseAbsoluteWidth(useAbsoluteWidth);
  }

  /**
   * The qualifier must be a PlotSectionDescriptor, since it selects the per-section element.
   */
  protected PertPlotElement getElement() {
    PertPlotEntity entity = getEntity();
    PertPlotElement element =
        entity.getPlotElement((PlotSectionDescriptor) getQualifier());
    return element;
  }

  protected void forceSetPosition(double x, double y) {
    super.setPosition(x, y);
  }

  /**
   * For grouped adapters the request is forwarded to the coordinator, which ignores it unless this
   * member is a basis.
   */
  public void setPosition(double x, double y) {
    if (_group == null) {
      super.setPosition(x, y);
    } else {
      _group.trySetPosition(this, x, y);
    }
  }

  public int getGroup() {
    if (_group == null) {
      return super.getGroup();
    } else {
      return _group._groupId;
    }
  }

  /**
   * The group must be non-null; addMember snapshots the current position, so the adapter should be
   * placed before the group is finalized.
   */
  public void setGroup(PertGroupCoordinator group) {
    _group = group;
    _group.addMember(this);
  }

  public Arrangeable[][] getAssociatedArrangeables() {
    if (_group == null) {
      return super.getAssociatedArrangeables();
    } else {
      return _group.getStructure();
    }
  }

  /**
   * Holds absolute x and y until finalizeGroup, then offsets from the group minimum; the column
   * stays -1 until then.
   */
  protected static class GroupContextInfo {
    double _x;
    double _y;
    boolean _posIsGroupRelative = false;
    int _column;

    protected GroupContextInfo(PertArrangeableAdapter client) {
      _x = client.getX();
      _y = client.getY();
      _column = -1;
    }

    public String toString() {
      return new StringBuilder().append(_x).append(", ").append(_y)
          .append(_posIsGroupRelative ? " (relative) " : " (absolute) ")
          .append("; col=").append(_column).toString();
    }
  }
}
