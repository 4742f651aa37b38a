package jpdf.report.decoration;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * This class creates a simple Title component containing
 * a Total Row Count, enclosing it in a Panel with the
 * specified Foreground and Background Color and Alignment.
 * <br><br>
 * The Row Count includes all Tables in the entire
 * Report Body.
 *
 */
public class TableRowCountTitleBuilder extends AbstractReportTitleBuilder
{
   /**
    * Fixed at construction; may be null, in which case the title text begins with the word "null".
    */
   private final String TITLE_PREFIX;
   /**
    * Null means the decorated table's own row count is used; set only through setCountTableClass,
    * which accepts JTable subclasses only.
    */
   private Class        countTableClass = null;

   /**
    * Instantiate a new TableRowCountTitleBuilder object with the specified
    * Default properties.
    *
    * @param isHeaderBuilder Set TRUE if this is a builder for a Header Title, or
    *                        FALSE if this is a builder for a Footer Title.
    *                        It is used to set the Style Classes (Name
    *                        and Alignment) of the output Title panel.
    * @param thePrefix The prefix to display in the Title, before the Total Row Count.
    * @param theColor The Foreground Color of the Title.
    * @param theFont The Font of the Title.
    * @param theAlignment The horizontal alignment of the Title label.
    *                The value must be one of: SwingConstants.LEFT,
    *                SwingConstants.CENTER, or SwingConstants.RIGHT
    * @param theTopInset The number of pixels in the 
    *                          Top Inset of the Title Panel 
    *                          (ie. the space above the label).
    * @param theBottomInset The number of pixels in the Bottom Inset of 
    *                       the Title (ie. the space below the label).
    * @exception IllegalArgumentException if the Font Object is null or
    *                                     the horizontal alignment is invalid.
    */
   public TableRowCountTitleBuilder(boolean isHeaderBuilder,
                               String thePrefix,
                               Color theColor, Font theFont,
                               int theAlignment,
                               int theTopInset, int theBottomInset )
   {
      super(isHeaderBuilder, theColor, theFont, theAlignment,
            theTopInset, theBottomInset);
      TITLE_PREFIX = thePrefix;
   }

   /**
    * Instantiate a new TableRowCountTitleBuilder object with the specified
    * Default properties.
    *
    * @param isHeaderBuilder Set TRUE if this is a builder for a Header Title, or
    *                        FALSE if this is a builder for a Footer Title.
    *                        It is used to set the Style Classes (Name
    *                        and Alignment) of the output Title panel.
    * @param thePrefix The prefix to display in the Title, before the Total Row Count.
    * @param theOptions The TitleOptions Object specifying the attributes
    *                   (Colors, Font, Insets, Alignment) for the Title component.
    */
   public TableRowCountTitleBuilder(boolean isHeaderBuilder,
                               String thePrefix,
                               TitleOptions theOptions)
   {
      super(isHeaderBuilder, theOptions);
      TITLE_PREFIX = thePrefix;
   }

   /**
    * Create the Decoration component (Title) for the
    * specified Report Component list and Table Component.  Return
    * the Decoration component. If a Count Table Class was defined
    * with a previously called setCountTableClass() method, the Title
    * contains the Total Row Count of all Tables of that Class in the
    * Report Component list; otherwise it contains the Row Count of
    * the input Table Component.
    *
    * @param theReportComponentList The ReportComponent list, of which
    *        a Table is a component.
    * @param theDecoratedTable The Table Component whose Row Count is
    *        used when no Count Table Class is set.
    * @return The Decoration component (Title) containing the Row Count.
    * @exception IllegalArgumentException if no Count Table Class is set
    *                                     and the Table to be decorated
    *                                     is not a JTable.
    */
   public JComponent buildDecorationComponent(ArrayList theReportComponentList,
                                       JComponent theDecoratedTable)
   {
      String theTitleText = null;
      String theMsg       = null;
      // Read through the getter rather than the field, so a subclass that overrides
      // getCountTableClass changes which tables are counted.
      Class  theCountTableClass = getCountTableClass();
      int    theRowCount        = 0;

      // A count class takes precedence: the decorated component is then ignored and need not be a
      // JTable, and every matching table in the list is summed.
      if (theCountTableClass != null)
      {
         theRowCount =
             computeTableRowCount(theReportComponentList, theCountTableClass);
      }

      else  if (theDecoratedTable instanceof JTable)
      {
         // getRowCount reports the rows the table model exposes through the table, so with a
         // sorter or filter installed it counts visible rows, not model rows.
         theRowCount = ((JTable) theDecoratedTable).getRowCount();
      }
      else
      {
         // A null decorated table with no count class fails here with a NullPointerException
         // rather than this IllegalArgumentException.
         theMsg = new StringBuilder("This component is not a Table: ")
                         .append(theDecoratedTable.getClass().getName())
                         .toString();

         throw new IllegalArgumentException( theMsg);
      }

      // String.valueOf turns a null prefix into "null"; a prefix "Rows: " with 12 rows gives
      // "Rows: 12".
      theTitleText = new StringBuilder(String.valueOf(TITLE_PREFIX))
                         .append(theRowCount)
                         .toString();

      return buildTitlePanel(theTitleText);
   }

   /**
    * Compute and return the Total Row Count for the
    * specified, Report Component list Tables of the
    * specified Class.
    *
    * @param theObjectList The ReportComponent list, of which
    *        a Table is a component.
    * @param theCountTableClass The Class Object for the 
    *                           Tables to be counted.
    * @return The Total Row Count for all Tables of
    *         the specified class in the Report Component list.
    */
   public static int computeTableRowCount(List theObjectList,
                                          Class theCountTableClass)
   {
      Object theListItem    = null;
      int theTotalRowCount = 0;
      // The size is read once, so the list must not change length while counting; an empty list
      // gives 0.
      int theListLength    = theObjectList.size();
   
      for (int ii = 0; ii < theListLength; ii++)
      {
         theListItem = theObjectList.get(ii);

         // isInstance is false for null items, so nulls are skipped; subclasses of the count class
         // are counted too.
         if (theCountTableClass.isInstance(theListItem))
         {
            // The cast holds only while the count class is a JTable type, which setCountTableClass
            // enforces; calling this static method directly with another class can throw
            // ClassCastException. The sum is an int and wraps past Integer.MAX_VALUE.
            theTotalRowCount +=
                                   ((JTable) theListItem).getRowCount();
         }
      }
   
      return theTotalRowCount;
   }
	
   /**
    * Get the Table Class whose total Row Count
    * will be used in a Report Title, created by
    * this class.
    *
    * @return The Table Class whose total Row Count
    *         will be displayed in a Report Title,
    *         or null if the Row Count of the decorated
    *         Table is used.
    * @see #setCountTableClass(Class theCountTableClass)
    */
   public Class getCountTableClass()
   {
      return countTableClass;
   }

   /**
    * Specify the Table Class whose total Row Count
    * will be used in a Report Title, created by
    * this class.
    *
    * @param theCountTableClass The Table Class whose total
    *                           Row Count will be displayed
    *                           in a Report Title. This
    *                           class must be a JTable Class
    *                           or a subclass of it.
    * @exception IllegalArgumentException if the input Class is not 
    *                                     that of a JTable Component.
    */
   public void setCountTableClass(Class theCountTableClass)
   {
      String theMsg;
      // A null argument throws NullPointerException here, so the count class cannot be cleared
      // back to null through this method.
      if (!JTable.class.isAssignableFrom(theCountTableClass))
      {
         theMsg = new StringBuilder("This is not a JTable class: ")
                         .append(theCountTableClass)
                         .toString();

         throw new IllegalArgumentException( theMsg);
      }
   
      countTableClass = theCountTableClass;
   }
}
