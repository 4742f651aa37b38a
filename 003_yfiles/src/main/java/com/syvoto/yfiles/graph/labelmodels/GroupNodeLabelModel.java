package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.styles.GroupNodeStyle;
import com.syvoto.yfiles.graph.styles.GroupNodeStyleTabPosition;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.IEnumerable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * A label model for the labels of group nodes that use a {@link GroupNodeStyle}: a label is placed either
 * in the tab of the style or in the tab background, the rest of the header strip beside the tab.
 * <p>
 * The header strip lies at the side of the node that the style's {@link GroupNodeStyle#getTabPosition() tab
 * position} names and is as thick as the {@link GroupNodeStyle#getTabHeight() tab height}; a leading or
 * trailing tab is {@link GroupNodeStyle#getTabWidth() tab width} long, any other tab spans the whole side.
 * Labels keep the {@link GroupNodeStyle#getTabInset() tab inset} from the tab's ends. Labels at the left and
 * right side read upwards and downwards. For a node with another style, the header is a strip at the top
 * as thick as the label.
 * </p>
 */
public class GroupNodeLabelModel implements ILabelModel, ILabelModelParameterProvider {

  public GroupNodeLabelModel() {
  }

  /**
   * Creates the parameter that places a label in the tab. This is the default parameter.
   */
  @Override
  @Nonnull
  public ILabelModelParameter createDefaultParameter() {
    // Each call creates a new instance; tab and tab background parameters differ only by the flag.
    return new GroupNodeParameter(this, true);
  }

  /**
   * Creates the parameter that places a label in the tab background.
   */
  @Nonnull
  public ILabelModelParameter createTabBackgroundParameter() {
    return new GroupNodeParameter(this, false);
  }

  /**
   * Same as {@link #createTabBackgroundParameter()}.
   */
  @Nonnull
  public final ILabelModelParameter ছ() {
    return createTabBackgroundParameter();
  }

  @Override
  @Nonnull
  public IOrientedRectangle getGeometry(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    if (!(parameter instanceof GroupNodeParameter) || !(label.getOwner() instanceof INode)) {
      return IOrientedRectangle.EMPTY;
    }
    boolean onTab = ((GroupNodeParameter) parameter).onTab;
    INode node = (INode) label.getOwner();
    IRectangle layout = node.getLayout();
    SizeD size = label.getPreferredSize();
    // Without a GroupNodeStyle the header is a top strip as thick as the label, with no inset,
    // spanning the whole width.
    GroupNodeStyle style = node.getStyle() instanceof GroupNodeStyle ? (GroupNodeStyle) node.getStyle() : null;
    GroupNodeStyleTabPosition position = style != null ? style.getTabPosition() : GroupNodeStyleTabPosition.TOP;
    double thickness = style != null ? style.getTabHeight() : size.height;
    double inset = style != null ? style.getTabInset() : 0;

    char side = sideOf(position);
    boolean horizontal = side == 'T' || side == 'B';
    double length = horizontal ? layout.getWidth() : layout.getHeight();
    // the tab's extent along the side, measured from the leading end
    int alignment = alignmentOf(position);
    // The tab width is capped at the side length. With width 200 and tab width 80, a leading tab
    // covers 0..80 and a trailing one 120..200.
    double tabLength = alignment == 0 ? length : Math.min(style != null ? style.getTabWidth() : length, length);
    double tabStart = alignment > 0 ? length - tabLength : 0;
    double tabEnd = tabStart + tabLength;
    // the region that takes the label: the tab, or the rest of the strip beside it
    double regionStart;
    double regionEnd;
    // A tab spanning the side leaves no background, so both parameters then use the tab.
    if (onTab || alignment == 0) {
      regionStart = tabStart;
      regionEnd = tabEnd;
    } else if (alignment < 0) {
      regionStart = tabEnd;
      regionEnd = length;
    } else {
      regionStart = 0;
      regionEnd = tabStart;
    }
    // The label is cut to the region minus both insets, never below zero when the region is
    // narrower than two insets.
    double labelLength = Math.min(size.width, Math.max(0, regionEnd - regionStart - 2 * inset));
    double s;
    // With a leading 80-long tab, inset 4 and a 50-long label, the tab parameter gives s = 4 and
    // the background parameter gives s = 84.
    if (alignment < 0) {
      s = regionStart + inset;
    } else if (alignment > 0) {
      s = regionEnd - inset - labelLength;
    } else {
      s = (regionStart + regionEnd - labelLength) * 0.5;
    }
    // the label's bottom side, as distance from the node border, centered in the strip
    double bottom = (thickness + size.height) * 0.5;
    switch (side) {
      case 'B':
        // Measured from the bottom border inwards, so the label lies inside the node's lower
        // strip; up is (0,-1) as for unrotated labels.
        return new OrientedRectangle(layout.getX() + s, layout.getY() + layout.getHeight() - thickness + bottom, labelLength, size.height, 0, -1);
      case 'L':
        // reads upwards, the leading end is the bottom
        return new OrientedRectangle(layout.getX() + bottom, layout.getY() + layout.getHeight() - s, labelLength, size.height, -1, 0);
      case 'R':
        // reads downwards, the leading end is the top
        return new OrientedRectangle(layout.getX() + layout.getWidth() - bottom, layout.getY() + s, labelLength, size.height, 1, 0);
      default:
        // Top side, also for tab positions not listed in sideOf.
        return new OrientedRectangle(layout.getX() + s, layout.getY() + bottom, labelLength, size.height, 0, -1);
    }
  }

  /**
   * The side of the node that holds the tab: T(op), B(ottom), L(eft) or R(ight).
   */
  private static char sideOf(GroupNodeStyleTabPosition position) {
    switch (position) {
      case BOTTOM:
      case BOTTOM_LEADING:
      case BOTTOM_TRAILING:
        return 'B';
      case LEFT:
      case LEFT_LEADING:
      case LEFT_TRAILING:
        return 'L';
      case RIGHT:
      case RIGHT_LEADING:
      case RIGHT_TRAILING:
        return 'R';
      default:
        return 'T';
    }
  }

  /**
   * -1 for a tab at the leading end, 1 at the trailing end, 0 for a tab that spans the side.
   */
  private static int alignmentOf(GroupNodeStyleTabPosition position) {
    switch (position) {
      case TOP_LEADING:
      case BOTTOM_LEADING:
      case LEFT_LEADING:
      case RIGHT_LEADING:
        return -1;
      case TOP_TRAILING:
      case BOTTOM_TRAILING:
      case LEFT_TRAILING:
      case RIGHT_TRAILING:
        return 1;
      default:
        return 0;
    }
  }

  @Override
  @Nonnull
  public ILookup getContext(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    // The internal candidate descriptor is offered only for this model's own parameters.
    return parameter.getModel() == this ? LabelCandidateDescriptor.INTERNAL_DESCRIPTOR_LOOKUP : ILookup.EMPTY;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    if (type == ILabelModelParameterProvider.class) {
      return (TLookup) this;
    }
    if (type == ILabelModelParameterFinder.class) {
      return (TLookup) DefaultLabelModelParameterFinder.INSTANCE;
    }
    return null;
  }

  @Override
  @Nonnull
  public IEnumerable<ILabelModelParameter> getParameters(@Nonnull ILabel label, @Nonnull ILabelModel model) {
    GroupNodeLabelModel groupModel = model instanceof GroupNodeLabelModel ? (GroupNodeLabelModel) model : this;
    ArrayList<ILabelModelParameter> list = new ArrayList<ILabelModelParameter>();
    // Always two candidates, tab first; for a tab spanning the side both yield the same geometry.
    list.add(groupModel.createDefaultParameter());
    list.add(groupModel.createTabBackgroundParameter());
    return Bridge.wrapIterable(list);
  }

  private static final class GroupNodeParameter implements ILabelModelParameter {
    final GroupNodeLabelModel model;
    final boolean onTab;

    GroupNodeParameter(GroupNodeLabelModel model, boolean onTab) {
      this.model = model;
      this.onTab = onTab;
    }

    @Override
    @Nonnull
    public ILabelModel getModel() {
      return model;
    }

    @Override
    public boolean supports(@Nonnull ILabel label) {
      return label.getOwner() instanceof INode;
    }

    @Override
    public GroupNodeParameter clone() {
      // immutable instance
      return this;
    }

    @Override
    public String toString() {
      return onTab ? "Tab" : "TabBackground";
    }
  }
}
