/*
 * A table header that keeps an ordered list of generators, each of which wraps a header renderer;
 * SmartTable calls buildTableCellRenderer to get the fully wrapped renderer.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.google.common.collect.Lists;

import java.util.List;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class SmartTableHeader extends JTableHeader
{
   private static final long serialVersionUID = 1L;

   public interface HeaderCellRendererGenerator
   {
      public TableCellRenderer createHeaderRenderer(TableCellRenderer defaultRenderer);
   }

   private List<HeaderCellRendererGenerator> _headerCellRendererGenerators = Lists.newArrayList();

   public SmartTableHeader(TableColumnModel cm)
   {
      super(cm);
   }

   public void addHeaderCellRendererGenerator(HeaderCellRendererGenerator generator)
   {
      _headerCellRendererGenerators.add(generator);
   }

   public TableCellRenderer buildTableCellRenderer(TableCellRenderer defaultHeaderRenderer)
   {
      TableCellRenderer renderer = defaultHeaderRenderer;
      // Each generator wraps the previous result, so generators A then B give B(A(default)); with
      // none registered the default renderer comes back unchanged.
      for (HeaderCellRendererGenerator generator : _headerCellRendererGenerators)
      {
         renderer = generator.createHeaderRenderer(renderer);
      }
      return renderer;
   }

}
