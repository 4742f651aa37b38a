package priritec.gui.component.table;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import jpdf.printer.swing.SwingPropertyCopier;

/**
 * Utility class to capture the default table header renderer attributes
 * for use with un-set table cell renderers.
*/
public class TableCellRendererWrapper extends DefaultTableCellRenderer
{

   /**
    * The header renderer that paints the cell background; this wrapper paints only its own text
    * and icon over it.
    */
   protected final DefaultTableCellRenderer TARGET_RENDERER;
   
   
   /**
    * Constructs a new instance.
    *
    * @param theTable  the table to capture the default table header
    *                    renderer attributes  from
   */
   public TableCellRendererWrapper(JTable theTable)
   { this(theTable, null); }
   
   
   /**
    * Constructs a new instance with an icon.
    *
    * @param theTable  the table to capture the default table header
    *                    renderer attributes  from
    * @param theIcon  the icon to place on each cell
   */
   public TableCellRendererWrapper(JTable theTable, Icon theIcon)
   {
      // Assumes the header's default renderer is a DefaultTableCellRenderer; otherwise the cast
      // throws.
      TARGET_RENDERER = (DefaultTableCellRenderer) 
         theTable.getTableHeader().getDefaultRenderer();
      
      // Rendering one dummy cell lets the header renderer pick up the table's attributes before
      // they are copied; skipped for an empty table.
      if (theTable.getRowCount() > 0)
      {          
         TARGET_RENDERER.getTableCellRendererComponent(theTable, "   ", false, 
            false, 0, 0);
      }
      
      SwingPropertyCopier.copyLabelVisibleProperties(TARGET_RENDERER, this);
      // Transparent so the target renderer painted underneath stays visible.
      setOpaque(false);
      setIcon(theIcon);
   }
   
   
   /**
    * Constructs a new instance.
    *
    * @param theTargetRenderer  the component renderer to delegate rendering to
   */
   public TableCellRendererWrapper(DefaultTableCellRenderer theTargetRenderer)
   { this(theTargetRenderer, null); }
   
   
   /**
    * Constructs a new instance with an icon.
    *
    * @param theTargetRenderer  the component renderer to delegate rendering to
    * @param theIcon  the icon to place on each cell
   */
   public TableCellRendererWrapper(DefaultTableCellRenderer theTargetRenderer,
      Icon theIcon)
   {
      TARGET_RENDERER = theTargetRenderer;
      SwingPropertyCopier.copyLabelVisibleProperties(theTargetRenderer, this);
      setOpaque(false);
      setIcon(theIcon);
   }

   
   public Component getTableCellRendererComponent(JTable theTable, 
      Object theCellValue, boolean isSelected, boolean hasFocus, int theRow, 
      int theColumn)
   {
      if (theTable != null)
      {
         JTableHeader theTableHeader = theTable.getTableHeader();
         
         if (theTableHeader != null) { setFont(theTableHeader.getFont()); }
      }
      
      setText((theCellValue == null) ? "" : theCellValue.toString());
      // The target is configured with null text so only its background and border show beneath
      // this label's text.
      TARGET_RENDERER.getTableCellRendererComponent(theTable, null,
         isSelected, hasFocus, theRow, theColumn);
      return(this);
   }
   
   
   public DefaultTableCellRenderer getTargetRenderer() 
   { return(TARGET_RENDERER); }

   
   /**
    * Paints the target sized to this cell first, then this label's content on top.
    */
   public void paint(Graphics theGraphics)
   {
      TARGET_RENDERER.setSize(getSize());
      TARGET_RENDERER.paint(theGraphics);
      super.paintComponent(theGraphics);
   }
   
}
