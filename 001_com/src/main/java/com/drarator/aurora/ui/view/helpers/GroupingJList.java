package com.drarator.aurora.ui.view.helpers;

import com.google.common.base.Function;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

/**
 * List showing items of type T under collapsible headers of type H; without a grouping function it
 * is a flat, optionally sorted list.
 */
public class GroupingJList<T, H> extends JList {

  private static final long serialVersionUID = 8283891862587751448L;

  private final FancyListModel fancyModel = new FancyListModel();

  /**
   * Header rows are compared by header value, so expansion state survives every rebuild, even
   * though new Group objects are made each time.
   */
  private class Group {
    public H header;

    public Group(H header) {
      this.header = header;
    }

    @Override
    public boolean equals(Object o) {
      if (o instanceof GroupingJList.Group && ((Group) o).header.equals(this.header))
        return true;
      return false;
    }

    @Override
    public int hashCode() {
      return this.header.hashCode();
    }
  }

  /**
   * Keeps the raw items and a flattened view made of headers followed by the items of each
   * expanded group; every change rebuilds the view.
   */
  private class FancyListModel extends AbstractListModel {

    private static final long serialVersionUID = 6854199271736730398L;

    private final List<T> items = Lists.newArrayList();
    private final java.util.List<Object> organized = Lists.newArrayList();

    private Function<T, H> groupingFn;
    private Comparator<H> groupSortingFn;
    private Comparator<T> sortingFn;

    private final Map<Group, Boolean> expansionState = Maps.newHashMap();
    private final Map<Group, Integer> groupSize = Maps.newHashMap();

    /**
     * The sizes are read before and after the rebuild, and every row is reported removed and then
     * re-added, so the view redraws in full.
     */
    public void setGroupingFn(Function<T, H> groupingFn) {
      int sizeBefore = getSize();
      this.groupingFn = groupingFn;
      rebuild();
      int sizeAfter = getSize();
      // For a size of 0 this reports the interval 0..0 although there are no rows.
      fireIntervalRemoved(this, 0, sizeBefore);
      fireIntervalAdded(this, 0, sizeAfter);

    }

    public void setGroupSortingFn(Comparator<H> groupSortingFn) {
      int sizeBefore = getSize();
      this.groupSortingFn = groupSortingFn;
      rebuild();
      int sizeAfter = getSize();
      fireIntervalRemoved(this, 0, sizeBefore);
      fireIntervalAdded(this, 0, sizeAfter);
    }

    public void setSortingFn(Comparator<T> sortingFn) {
      int sizeBefore = getSize();
      this.sortingFn = sortingFn;
      rebuild();
      int sizeAfter = getSize();
      fireIntervalRemoved(this, 0, sizeBefore);
      fireIntervalAdded(this, 0, sizeAfter);
    }

    /**
     * The item list is cleared before the old size is read; that size comes from the previous
     * view, which the rebuild has not yet touched.
     */
    public void set(Collection<? extends T> items) {
      this.items.clear();
      this.items.addAll(items);
      int sizeBefore = getSize();
      rebuild();
      int sizeAfter = getSize();
      fireIntervalRemoved(this, 0, sizeBefore);
      fireIntervalAdded(this, 0, sizeAfter);
    }

    public void add(T item) {
      this.items.add(item);
      rebuild();
      // The index of the item in the new view; -1 if its group is collapsed.
      int index = organized.indexOf(item);
      fireIntervalAdded(this, index, index);
    }

    public int getGroupSize(Group group) {
      Integer size = groupSize.get(group);
      return size == null ? 0 : size;
    }

    public void setGroupSize(Group group, int size) {
      this.groupSize.put(group, size);
    }

    public void toggleExpanded(Group group) {
      setExpanded(group, !isExpanded(group));
    }

    /**
     * Groups with no recorded state count as expanded, so new groups start open.
     */
    public boolean isExpanded(Group group) {
      Boolean b = expansionState.get(group);
      if (b == null || b)
        return true;
      return false;
    }

    public void setExpanded(Group group, boolean expanded) {
      expansionState.put(group, expanded);
      rebuild();

      // The second argument is the group's item count, not an end index; for a header at 5 with 3
      // items this reports 5..3.
      int groupIndex = organized.indexOf(group);
      int groupSize = getGroupSize(group);

      if (expanded) {
        fireIntervalAdded(this, groupIndex, groupSize);
      } else {
        fireIntervalRemoved(this, groupIndex, groupSize);
      }
    }

    public void fireElementChanged(T element) {
      // Both indices come from the view; an item that moves reports the range between its old and
      // new place.
      int beforeIndex = organized.indexOf(element);
      rebuild();
      int afterIndex = organized.indexOf(element);
      fireContentsChanged(this, beforeIndex, afterIndex);
    }

    /**
     * Headers come out in the multimap's key order unless a group comparator is set; an item lies
     * under the header its function returns, and a null header would fail later in Group.hashCode.
     */
    private void rebuild() {
      organized.clear();
      groupSize.clear();

      if (groupingFn != null) {
        Multimap<H, T> groupedItems = classify(items, groupingFn);

        List<H> headers = Lists.newArrayList(groupedItems.keySet());
        if (groupSortingFn != null) {
          Collections.sort(headers, groupSortingFn);
        }

        for (H header : headers) {
          Group group = new Group(header);
          organized.add(group);

          // Each group's items are sorted on their own; the size is recorded even when the group
          // is collapsed, so toggling can report it.
          List<T> items = Lists.newArrayList(groupedItems.get(header));
          if (sortingFn != null) {
            Collections.sort(items, sortingFn);
          }

          setGroupSize(group, items.size());
          if (isExpanded(group)) {
            organized.addAll(items);
          }
        }
      } else {
        List<T> sortedItems = Lists.newArrayList(items);
        if (sortingFn != null) {
          Collections.sort(sortedItems, sortingFn);
        }
        organized.addAll(sortedItems);
      }
    }

    private Multimap<H, T> classify(List<T> items, Function<T, H> fn) {
      Multimap<H, T> map = ArrayListMultimap.create();
      for (T item : items) {
        map.put(fn.apply(item), item);
      }
      return map;
    }

    @Override
    public int getSize() {
      return organized.size();
    }

    @Override
    public Object getElementAt(int index) {
      // Indices past the end return null rather than throwing; a negative index still throws.
      return index >= organized.size() ? null : organized.get(index);
    }
  }

  private class HeaderRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = -2794811284251841008L;

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
        boolean isSelected, boolean cellHasFocus) {

      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      Group group = (Group) value;
      // The tree icons from the look and feel show each header's expanded or collapsed state.
      Icon expanded = UIManager.getLookAndFeelDefaults().getIcon("Tree.expandedIcon");
      Icon collapsed = UIManager.getLookAndFeelDefaults().getIcon("Tree.collapsedIcon");

      setText(group.header.toString());
      setIcon(fancyModel.isExpanded(group) ? expanded : collapsed);
      setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
      setBackground(new Color(240, 240, 240));
      return this;

    }
  }

  private class FancyRenderer implements ListCellRenderer {
    public ListCellRenderer headerRenderer = new HeaderRenderer();
    public ListCellRenderer itemRenderer = new DefaultListCellRenderer();

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
        boolean isSelected, boolean cellHasFocus) {
      if (value instanceof GroupingJList.Group) {
        return headerRenderer.getListCellRendererComponent(list, value, index, isSelected,
            cellHasFocus);
      }
      Component c =
          itemRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      // Items get a 10-pixel left indent only when grouping is on, which sets them under their
      // header.
      if (fancyModel.groupingFn != null) {
        JComponent jc = (JComponent) c;
        Border padding = BorderFactory.createEmptyBorder(0, 10, 0, 0);
        if (jc.getBorder() != null) {
          jc.setBorder(BorderFactory.createCompoundBorder(jc.getBorder(), padding));
        } else {
          jc.setBorder(padding);
        }
      }
      return c;
    }
  }

  /**
   * Selection model that removes header rows from every selected range, so only items can be
   * selected.
   */
  private class AvoidGroupSelectionModel extends DefaultListSelectionModel {
    private static final long serialVersionUID = 1L;

    @Override
    public void setSelectionInterval(int index0, int index1) {
      // An index of -1 is passed through as is, since the base model handles clearing that way.
      if (index0 == -1 || index1 == -1) {
        super.setSelectionInterval(index0, index1);
        return;
      }

      int[][] intervals = getAllowedIntervals(index0, index1);
      if (intervals.length == 0) {
        clearSelection();
        return;
      }
      super.setSelectionInterval(intervals[0][0], intervals[0][1]);
      for (int i = 1; i < intervals.length; i++) {
        super.addSelectionInterval(intervals[i][0], intervals[i][1]);
      }
    }

    @Override
    public void addSelectionInterval(int index0, int index1) {
      int[][] intervals = getAllowedIntervals(index0, index1);
      for (int[] interval : intervals) {
        super.addSelectionInterval(interval[0], interval[1]);
      }
    }

    private int[][] getAllowedIntervals(int index0, int index1) {
      List<int[]> list = checkInterval(new int[] {index0, index1});
      return list.toArray(new int[list.size()][]);
    }

    /**
     * Walks the range in either direction and splits it at each header. For 2..6 with headers at 4
     * and 6 the result is [2,3],[5,5]; an interval's ends may be swapped when the walk goes
     * downward.
     */
    private ImmutableList<int[]> checkInterval(int[] interval) {
      int start = interval[0];
      int finish = interval[1];

      int step = (start <= finish) ? 1 : -1;
      int i;
      for (i = start; i != finish + step; i += step) {
        Object e = fancyModel.getElementAt(i);
        if (e instanceof GroupingJList.Group) {
          int[] headInterval = new int[] {start, i - step};
          int[] tailInterval = new int[] {i + step, interval[1]};
          if (i == start) {
            if (i == finish) {
              return ImmutableList.of();
            } else {
              return checkInterval(tailInterval);
            }
          } else if (i == finish) {
            return ImmutableList.of(headInterval);
          } else {
            return ImmutableList.<int[]>builder().add(headInterval)
                .addAll(checkInterval(tailInterval)).build();
          }
        }
      }
      return ImmutableList.of(interval);
    }
  }

  private class ExpandCollapseMouseListener extends MouseAdapter {
    @Override
    public void mouseReleased(MouseEvent e) {
      if (SwingUtilities.isLeftMouseButton(e)) {
        int selectedIndex = locationToIndex(e.getPoint());
        if (selectedIndex != -1) {
          Object value = fancyModel.getElementAt(selectedIndex);
          if (value instanceof GroupingJList.Group
              && ((e.getX() > 0 && e.getX() <= 14) || (e.getClickCount() == 2))) {
            Group group = (Group) value;
            fancyModel.toggleExpanded(group);
          }
        }
      }
    }
  }

  /**
   * The lead selected item; null when nothing or a group header is selected.
   */
  @Override
  @SuppressWarnings("unchecked")
  public T getSelectedValue() {
    Object value = super.getSelectedValue();
    return (value instanceof GroupingJList.Group) ? null : (T) value;
  }

  public GroupingJList() {
    setModel(fancyModel);
    setCellRenderer(new FancyRenderer());
    setSelectionModel(new AvoidGroupSelectionModel());
    addMouseListener(new ExpandCollapseMouseListener());
  }

  public void setGroupingFn(Function<T, H> groupingFn) {
    fancyModel.setGroupingFn(groupingFn);
  }

  public Function<T, H> getGroupingFn() {
    return fancyModel.groupingFn;
  }

  public void setGroupSortingFn(Comparator<H> groupSortingFn) {
    fancyModel.setGroupSortingFn(groupSortingFn);
  }

  public void setSortingFn(Comparator<T> sortingFn) {
    fancyModel.setSortingFn(sortingFn);

  }

  public Object getSortingFn() {
    return fancyModel.sortingFn;
  }

  /**
   * Works only while the renderer set in the constructor is still in place; another renderer
   * causes a ClassCastException.
   */
  public void setItemCellRenderer(ListCellRenderer itemRenderer) {
    ((FancyRenderer) getCellRenderer()).itemRenderer = itemRenderer;
  }

  public void setElements(Collection<? extends T> elements) {
    fancyModel.set(elements);
  }

  public void addElement(T element) {
    fancyModel.add(element);
  }

  public void fireElementChanged(T element) {
    fancyModel.fireElementChanged(element);
  }


  public static void main(String[] args) throws ClassNotFoundException, InstantiationException,
      IllegalAccessException, UnsupportedLookAndFeelException {
    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    GroupingJList<String, String> list = new GroupingJList<String, String>();
    list.fancyModel.add("Job Type = Complete");
    list.fancyModel.add("Job Type = In Progress");
    list.fancyModel.add("Name contains Install");
    list.fancyModel.add("Conflicted");
    list.fancyModel.add("Feeder Buffers");
    list.fancyModel.add("Project Buffers");
    list.fancyModel.setGroupingFn(new Function<String, String>() {
      @Override
      public String apply(String o) {
        return "" + o.charAt(0);
      }
    });

    JPanel content = new JPanel(new BorderLayout());
    content.add(new JScrollPane(list));
    content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    JFrame frame = new JFrame();
    frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    frame.add(content);
    frame.pack();
    frame.setVisible(true);
  }
}
