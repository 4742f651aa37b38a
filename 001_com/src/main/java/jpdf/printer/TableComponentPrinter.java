package jpdf.printer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.lang.reflect.Constructor;
import java.util.Arrays;

import javax.print.attribute.AttributeSet;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import jpdf.ability.CloneableViewTable;
import jpdf.attribute.AlignmentFactorHorizontal;
import jpdf.attribute.ColumnHeaders;
import jpdf.attribute.ContentHeadersOnEveryPage;
import jpdf.attribute.HighlightSelections;
import jpdf.attribute.RowHeaders;
import jpdf.attribute.SelectedRows;
import jpdf.attribute.SizeColumnsToFitData;
import jpdf.attribute.SplitColumns;
import jpdf.attribute.TableGridHorizontal;
import jpdf.attribute.TableGridVertical;
import jpdf.printer.swing.PrintSwingUtility;
import jpdf.utility.PageDecorationUtility;
import jpdf.wrap.SelectedRowTableModelWrapper;

import priritec.gui.component.table.RowNumberTable;
import priritec.gui.plaf.PlafPainter;

/**
* An AbstractComponentPrinter subclass for printing JTables.
*
**/

public class TableComponentPrinter extends AbstractComponentPrinter
{

    public static final int MINIMUM_ROW_HEADER_WIDTH = 1;


    /**
    * This array stores the content X offsets computed for the printable
    * table.  There is one element in this array for each page grid
    * column.  The elements correspond to the X offset in the scaled and clipped
    * table of the end of each page grid column.
    **/
    private int[] pageEndTableXOffset = new int[5];


    /**
    * This array stores the content Y offsets computed for the printable table.
    * For each page grid row, there is an element in this array.  The element
    * stores the Y offset of the last table row on the page.
    **/
    private int[] pageEndTableYOffset = new int[10];


    /**
    * The table cannot always be sized so that an exact number of rows fit
    * on each page.  The number of extraneous pixels on the last page is
    * stored in this variable.
    **/
    private int emptySpaceAtLastPageBottom = 0;


    /**
    * This field stores the painter for the continuation text set via
    * setContinuationText(String, Color), or null if none was set.
    **/
    private ContinuationStringPainter continuationPainter = null;


    /**
    * This reference stores the JViewport containing the row header information.
    **/
    private JViewport rowHeaderView = null;


    /**
    * This reference stores a JViewport containing a row number row
    * header including all rows of the table to be printed.  In cases
    * where only selected rows are to be printed, a different JViewport
    * reference will be used.
    **/
    private JViewport rowHeaderViewAll = null;


    /**
    * This reference stores a JViewport containing a row number row
    * header including only the selected rows of the table to be printed.
    **/
    private JViewport rowHeaderViewSelected = null;


    /**
    * This field stores the scroll pane hosting the target table
    * when rendered for printing.
    **/
    private final CloneHostScrollPane CONTAINING_SCROLL_PANE;


    /**
    * This array holds the original columns widths for the pageable table.
    * The array is used to restore the table to its original column widths
    * after the widths were sized to fit the data.
    **/
    private final int[] ORIGINAL_COL_WIDTHS;


    /**
    * This ListSelectionModel is set temporarily while the table model
    * is being replaced, and stays in place when the original selections
    * are not to be highlighted.
    **/
    private final ListSelectionModel EMPTY_SELECTION_MODEL
    = new DefaultListSelectionModel();


    /**
    * This field retains the original row selection model for the table.
    **/
    private final ListSelectionModel ORIGINAL_SELECTION_MODEL;


    /**
    * This field retains the original column selection model for the table.
    **/
    private final ListSelectionModel ORIGINAL_COL_SELECTION_MODEL;


    /**
    * This data holder stores the original data model for the target table.
    * This model is used when not performing row selection printing, and
    * a wrapper of this model is used when performing row selection printing.
    **/
    private final TableModel ORIGINAL_DATA_MODEL;


    /**
    * This data model is a wrapper of the target table that allows only
    * selected rows to be shown.  It is initialized to null but reused
    * once initialized.
    **/
    private TableModel tableModelSelected = null;


    /**
    * This field maintains the size of the pageable table as of the
    * last layout.
    **/
    private final Dimension ORIGINAL_SIZE;


    /**
    * This variable maintains a status flag for any attempt to print selected
    * rows only.
    **/
    private boolean selectedRowsAllowed = true;


    /**
    * The maximum column width used when sizing columns to fit the data.
    **/
    private int fitColWidthMaximum = 216;


    /**
    * The minimum column width used when sizing columns to fit the data.
    **/
    private int fitColWidthMinimum = 10;


    /**
    * The extra padding width used when sizing columns to fit the data.
    **/
    private int fitColWidthExtra = 3;


    /**
    * Creates a printer for a clone of the parameter table, configured
    * for printing.
    *
    * @param tableComponent The table to print.
    * @param title The title of the print job.
    **/
    public TableComponentPrinter( JTable tableComponent, String title )
    {

        this( tableComponent, title, true, true );
    }


    /**
    * Creates a printer for the parameter table.
    *
    * @param tableComponent The table to print.
    * @param title The title of the print job.
    * @param isToCloneView Set to true to print a clone of the table view,
    * false to print the table itself.
    * @param isToConfigureForPrinting Set to true to configure an uncloned
    * table for printing.
    **/
    public TableComponentPrinter( JTable tableComponent,
                                  String title,
                                  boolean isToCloneView,
                                  boolean isToConfigureForPrinting )
    {

        super( isToCloneView ? cloneTableView(tableComponent) : tableComponent,
               title, true );


        CONTAINING_SCROLL_PANE = new CloneHostScrollPane( (JTable) TARGET_COMPONENT );
        ORIGINAL_SIZE = TARGET_COMPONENT.getSize();
        ORIGINAL_DATA_MODEL = ((JTable) TARGET_COMPONENT).getModel();
        ORIGINAL_SELECTION_MODEL = ((JTable) TARGET_COMPONENT).getSelectionModel();
        ORIGINAL_COL_SELECTION_MODEL =
        ((JTable) TARGET_COMPONENT).getColumnModel().getSelectionModel();
        ORIGINAL_COL_WIDTHS = getColumnPreferredWidths( (JTable) TARGET_COMPONENT );


        // The flag starts true and is only cleared. A table with no row selection and no wrapper
        // model cannot print selected rows only.
        if ( !isSelectedRowsAllowed( (JTable) TARGET_COMPONENT ) )
            setSelectedRowsNotAllowed();


        initializeRowHeaderViewAll();


        // The scroll pane is created first because getRowHeader on it supplies the all-rows header
        // view.
        setMinimumOffsets( 1, 1, 0, 1 );


        // Clones are configured inside cloneTableView already. Only an uncloned table needs
        // configuring here.
        if ( !isToCloneView && isToConfigureForPrinting )
            configureForPrinting( tableComponent );
    }


    /**
    * This method creates a new column model holding copies of the
    * columns of the parameter table, in view order, together with
    * the column selections.
    *
    * @param originalTable The table whose column model is copied.
    * @return Returns the new column model.
    **/
    public static TableColumnModel cloneTableColumnModel( JTable originalTable )
    {

        DefaultTableColumnModel cloneColModel = new DefaultTableColumnModel();
        TableColumnModel origColModel = originalTable.getColumnModel();
        ListSelectionModel cloneColSelectionModel = cloneColModel.getSelectionModel();
        TableColumn newColumn = null;
        TableColumn oldColumn = null;
        int[] colSelects = origColModel.getSelectedColumns();
        int colCount = originalTable.getColumnCount();


        cloneColModel.setColumnSelectionAllowed( origColModel.getColumnSelectionAllowed() );
        cloneColModel.setColumnMargin( origColModel.getColumnMargin() );


        for ( int ii = 0; ii < colCount; ii++ )
        {

            // Each new column is built in view order and points at the model index. The clone
            // therefore keeps the original's column arrangement.
            newColumn = new TableColumn( originalTable.convertColumnIndexToModel(ii) );
            cloneColModel.addColumn(newColumn);


            oldColumn = origColModel.getColumn(ii);
            newColumn.setCellRenderer( oldColumn.getCellRenderer() );
            newColumn.setHeaderRenderer( oldColumn.getHeaderRenderer() );
            newColumn.setPreferredWidth( oldColumn.getPreferredWidth() );
            newColumn.setWidth( oldColumn.getWidth() );
            newColumn.setHeaderValue( oldColumn.getHeaderValue() );
        }


        // Selected column indexes are view indexes. They carry over because the clone's columns
        // are in the same view order.
        for ( int ii = 0; ii < colSelects.length; ii++ )
        {

            cloneColSelectionModel.addSelectionInterval( colSelects[ii], colSelects[ii] );
        }


        return cloneColModel;
    }


    /**
    * A convenience method to create a scrollable view for printing.
    *
    * @param originalTable A JTable to use to generate a renderable,
    * print clone.
    * @returns The clone ready for printing.
    **/
    public static JTable cloneTableView(JTable originalTable)
    {

        JTable cloneTable = null;


        if (originalTable instanceof CloneableViewTable)
        {
            cloneTable = ((CloneableViewTable) originalTable).cloneView();

            // A clone that shares the original's column model would reorder or resize the
            // original. It gets its own copy instead.
            if (cloneTable.getColumnModel() == originalTable.getColumnModel())
                cloneTable.setColumnModel(cloneTableColumnModel(originalTable));
        } else {
            cloneTable = createTableClone( originalTable );

            // Copy some editable properties to the clone.
            setTableComponentCloneProperties( originalTable, cloneTable );
        }


        // Size the clone like the original table.
        cloneTable.setSize( originalTable.getWidth(), originalTable.getHeight() );


        configureForPrinting( cloneTable );


        return cloneTable;
    }


    /**
    * This method prepares a JTable for print rendering.
    *
    * @param tableComponent The JTable to prepare for print rendering.
    **/
    public static void configureForPrinting( JTable tableComponent )
    {

        TableCellRenderer cellRenderer = null;


        tableComponent.setDoubleBuffered(false);


        // The default renderer is not replaced on 1.4 VMs.
        if (!RUNNING_VM_1_4)
        {
            // If the default renderer is a UIResource, we need to replace
            // it with the print version.
            cellRenderer = tableComponent.getDefaultRenderer(Object.class);

            // Only look-and-feel default renderers are swapped for print versions. A renderer the
            // application installed is kept.
            if (cellRenderer instanceof UIResource)
            {
                cellRenderer =
                PrintSwingUtility.buildPrintTableCellRenderer(cellRenderer);

                tableComponent.setDefaultRenderer(Object.class, cellRenderer);
            }
        }


        // Insure we always use our custom table model and column model
        tableComponent.setAutoCreateColumnsFromModel(false);
        tableComponent.setAutoResizeMode(tableComponent.AUTO_RESIZE_OFF);


        PlafPainter.getPlafPainter().prepareToPrint(tableComponent);
    }


    /**
    * This method copies the actual column widths from the original
    * table to the target table of this printer.  The user should make
    * sure that the correct columns are being set using
    * convertColumnIndexToView() or convertColumnIndexToModel() if needed.
    *
    * @param originalTable The table from which to take column widths.
    **/
    public void copyColumnWidths( JTable originalTable )
    {

        JTable targetTable = (JTable) TARGET_COMPONENT;


        copyColumnWidths( originalTable, targetTable );
        doLayout();
    }


    /**
    * This method copies the actual column widths from the original
    * table to the clone table.  The user should make sure that the
    * correct columns are being set using convertColumnIndexToView()
    * or convertColumnIndexToModel() if needed.
    *
    * @param originalTable The table from which to take column widths.
    * @param cloneTable The table to set the column widths for.
    **/
    public static void copyColumnWidths( JTable originalTable,
                                         JTable cloneTable )
    {

        // Widths are copied by view position, so the column counts must match. Otherwise indexes
        // would fall out of range.
        if ( originalTable.getColumnCount() != cloneTable.getColumnCount() )
        {

            // Column counts must be equal.
            String msg = new StringBuilder( "These tables do not have " )
            .append( "equal column counts: " )
            .append( originalTable.getColumnCount() ).append( " != " )
            .append( cloneTable.getColumnCount() )
            .toString();
            throw new IllegalArgumentException( msg );
        }


        TableColumnModel originalColumnModel = originalTable.getColumnModel();
        TableColumnModel cloneColumnModel = cloneTable.getColumnModel();


        // Copy the actual column widths.  Copy the same column width
        // for preferred widths.
        copyColumnWidths( originalColumnModel, cloneColumnModel );
    }


    /**
    * This method does all necessary layout functions as when a table's
    * size or content is changed for the purposes of printing.
    **/
    public void doLayout()
    {

        JTable targetTable = (JTable) TARGET_COMPONENT;


        // After a table's backing data has been changed, the table must be
        // sized appropriately so we always get the correct number of pages.
        CONTAINING_SCROLL_PANE.prepareForDisplay( targetTable );


        ORIGINAL_SIZE.width = targetTable.getWidth();
        ORIGINAL_SIZE.height = targetTable.getHeight();
    }


    /**
    * Returns the number of unused pixels at the bottom of the last page,
    * as computed during the page grid computation.
    *
    * @return The empty space at the bottom of the last page.
    **/
    @Override
    public int getEmptySpaceAtLastPageBottom()
    {

        return emptySpaceAtLastPageBottom;
    }


    /**
    * This method retrieves the current extra width parameter set via
    * setFitColWidthExtra(int).  If not changed, the default value of 3
    * is returned.
    *
    * @return The current extra width factor (default of 3).
    **/
    public int getFitColWidthExtra()
    {

        return fitColWidthExtra;
    }


    /**
    * This method retrieves the current maximum column width parameter
    * set via setFitColWidthMaximum(int).  If not changed, the default
    * value of 216 is returned.
    *
    * @return The current maximum width allowed for a column (default
    * of 216).
    **/
    public int getFitColWidthMaximum()
    {

        return fitColWidthMaximum;
    }


    /**
    * This method retrieves the current minimum column width parameter
    * set via setFitColWidthMinimum(int).  If not changed, the default
    * value of 10 is returned.
    *
    * @return The current minimum width allowed for a column (default
    * of 10).
    **/
    public int getFitColWidthMinimum()
    {

        return fitColWidthMinimum;
    }


    /**
    * This method returns the fit scaling support code of tables, which
    * may be scaled both in height and width.
    *
    * @return Returns the fit scaling support code (2).
    **/
    @Override
    public int getFitScalingSupportCode()
    {

        return 2;
    }


    /**
    * This method returns the dimensions of the target component that will
    * be printed as part of this printing job, including any headers to
    * be printed.
    *
    * @returns The dimensions that will be printed.
    **/
    @Override
    public Dimension getTargetComponentPrintSize()
    {

        AttributeSet attributeSet = getAttributeSet();
        Dimension printSize = TARGET_COMPONENT.getSize();
        Component headerComponent = null;
        JViewport headerView = null;
        boolean isToPrintRowHeaders = RowHeaders.isToInclude(attributeSet);
        boolean isToPrintColHeaders = ColumnHeaders.isToInclude(attributeSet);


        if (isToPrintColHeaders)
        {
            headerView = CONTAINING_SCROLL_PANE.getColumnHeader();

            if (headerView != null)
            {
                headerComponent = headerView.getView();

                if (headerComponent != null)
                    printSize.height += headerComponent.getHeight();
            }
        }


        if (isToPrintRowHeaders)
        {
            headerView = getRowHeaderView();

            if (headerView != null)
            {
                headerComponent = headerView.getView();

                if (headerComponent != null)
                    printSize.width += headerComponent.getWidth();
            }
        }


        return printSize;
    }


    /**
    * This method returns a status indicator that shows whether or not row
    * selection printing is allowed.
    *
    * @return Returns true if row selection printing is allowed,
    * false otherwise.
    **/
    public boolean isSelectedRowsAllowed()
    {

        return selectedRowsAllowed;
    }


    /**
    * This utility method returns an indication of whether or not the parameter
    * properly specifies a configuration allowing row selection printing.
    *
    * @param table A reference to the JTable to test.
    * @return Returns true if the table specifies a configuration
    * allowing row selection printing, false otherwise.
    **/
    public static boolean isSelectedRowsAllowed( JTable table )
    {

        // Note that even if row selection is disabled in the
        // table, data models of type SelectedRowTableModelWrapper can be
        // used to provide for selection printing.
        return ( !table.getRowSelectionAllowed() ||
                 table.getSelectedRowCount() <= 0 ) &&
               !(table.getModel() instanceof SelectedRowTableModelWrapper) ?
               false : true;
    }


    /**
    * This method returns true if all rows of the parameter table have
    * the same height.  Small tables are checked row by row, larger
    * tables are checked by their preferred height.
    *
    * @param table A reference to the table to test.
    * @return True if the table has rows of a single height, false otherwise.
    **/
    public static boolean isSingleRowHeightTable( JTable table )
    {

        boolean isSingleRowHeight = true;
        int singleRowHeight = table.getRowHeight();
        int rowCount = table.getRowCount();


        // Tables with fewer than 25 rows are checked row by row.
        if ( rowCount < 25 )
        {

            for ( int ii = 0; ii < rowCount; ii++ )
            {

                if ( table.getRowHeight(ii) != singleRowHeight )
                {

                    isSingleRowHeight = false;
                    break;
                }
            }
        } else {
            isSingleRowHeight =
            table.getPreferredSize().height == ( singleRowHeight * rowCount );
        }


        return isSingleRowHeight;
    }


    /**
    * This method sets the column width for the column having the
    * parameter model index.  This changes the both the actual and preferred
    * width to the width specified by the parameter value.
    *
    * @param modelColIndex The index of the column as reported
    * by the model.
    * @param width The new width for the specified column.
    **/
    public void setColumnWidth( int modelColIndex, int width )
    {

        JTable targetTable = (JTable) TARGET_COMPONENT;
        TableColumnModel colModel = targetTable.getColumnModel();
        TableColumn col = null;
        int colIndex = 0;


        // First translate the model column index to a view index in case
        // the view's column ordering differs from the order in the model.
        colIndex = targetTable.convertColumnIndexToView( modelColIndex );
        col = colModel.getColumn(colIndex);


        col.setPreferredWidth(width);
        col.setWidth(width);


        // Save the new width in the original widths array.  This way
        // we always preserve a correct set of column widths.
        ORIGINAL_COL_WIDTHS[colIndex] = width;


        doLayout();
    }


    /**
    * This method sets the column width for each column having the parameter
    * model index.  This changes both the actual and preferred
    * width to the widths specified by the parameter values.
    * <p>
    * If the length of the width array differs from the number of
    * columns in the table model, the length of the shortest parameter
    * will be used to determine the number of columns affected.
    *
    * @param modelColWidth An array containing column widths in a one-to-one
    * correspondence with the modeled column indexes.
    **/
    public void setColumnWidths( int[] modelColWidth )
    {

        JTable targetTable = (JTable) TARGET_COMPONENT;
        TableColumnModel colModel = targetTable.getColumnModel();
        int colCount = Math.min( modelColWidth.length, colModel.getColumnCount());


        // First call static setColumnWidths() method to manage current widths.
        setColumnWidths( targetTable, modelColWidth );


        // Finally update the original widths array so as to preserve the
        // desired column widths after display.
        for ( int modelColIndex = 0; modelColIndex < colCount; modelColIndex++ )
            ORIGINAL_COL_WIDTHS[targetTable.convertColumnIndexToView( modelColIndex )] =
            modelColWidth[modelColIndex];


        doLayout();
    }

    
    /**
    * This static method sets the column width for each column having
    * the parameter model index.  This changes the both the actual and
    * preferred width to the widths specified by the parameter values.
    * <p>
    * If the length of the width array differs from the number of
    * columns in the table model, the length of the shortest parameter
    * will be used to determine the number of columns affected.
    *
    * @param table The table who's columns will have their widths set.
    * @param modelColWidth An array containing column widths in a one-to-one
    * correspondence with the modeled column indexes.
    **/
    public static void setColumnWidths( JTable table, int[] modelColWidth )
    {

        TableColumnModel colModel = table.getColumnModel();
        TableColumn col = null;
        int colIndex = 0;
        int colCount =
        Math.min( modelColWidth.length, colModel.getColumnCount() );


        for ( int modelColIndex = 0; modelColIndex < colCount; modelColIndex++ )
        {

            // First translate the model column index to a view index
            // in case the view's column ordering differs from the order in
            // the model.
            colIndex = table.convertColumnIndexToView( modelColIndex );
            col = colModel.getColumn(colIndex);


            col.setPreferredWidth(modelColWidth[modelColIndex]);
            col.setWidth(modelColWidth[modelColIndex]);
        }
    }


    /**
    * This method sets a single maximum column width parameter
    * for use in sizing columns based on actual data.  See the
    * setColumnWidthsToFitData(JTable, int, int[], int) method for details.
    *
    * @param minColWidth The global minimum size for column widths.  No column
    * will be sized smaller than this value.
    * @param maxColWidth The maximum width for any column.
    * @param extraWidth The number of additional pixels to add to then
    * current column to account for white space padding.
    **/
    public void setColumnWidthsToFitData( int minColWidth,
                                          int maxColWidth,
                                          int extraWidth )
    {

        // Call static column sizing method.
        setColumnWidthsToFitData( (JTable) TARGET_COMPONENT, minColWidth,
                                  maxColWidth, extraWidth );
        doLayout();
    }


    /**
    * This static method sets a single maximum column width parameter
    * for use in sizing columns based on actual data.  See the
    * setColumnWidthsToFitData(JTable, int, int[], int) method for details.
    *
    * @param table The table who's columns will have their widths set.
    * @param minColWidth The global minimum size for column widths.  No column
    * will be sized smaller than this value.
    * @param maxColWidth The maximum width for any column.
    * @param extraWidth The number of additional pixels to add to then
    * current column to account for white space padding.
    **/
    public static void setColumnWidthsToFitData( JTable table,
                                                 int minColWidth,
                                                 int maxColWidth,
                                                 int extraWidth )
    {

        int[] maxColWidthArray = new int[table.getColumnCount()];


        Arrays.fill( maxColWidthArray, maxColWidth );


        // Call computation method.
        setColumnWidthsToFitData( table, minColWidth, maxColWidthArray,
                                  extraWidth );
    }


    /**
    * This method sizes the columns widths in the table based on actual
    * data.  The current column widths of the table are ignored and new
    * widths are set based on the preferred widths of the rendered header
    * and cells.
    * <p>
    * Whatever width is derived, it is incremented by the amount
    * specified in the extra width parameter plus the column margin.
    * The result is then limited by the minimum column width parameter
    * and the maximum column width for the column.
    * <p>
    * For example, if the minimum width were 50, the maximum were 75, and the
    * extra width were 4, a derived width of 40 would become 50, and a
    * derived width of 80 would become 75.  Columns for which no width
    * can be derived are left unchanged.
    *
    * @param table The table who's columns will have their widths set.
    * @param minColWidth The global minimum size for column widths.
    * @param maxColWidth An integer array of maximum column widths, one for
    * each column in the table.
    * @param extraWidth The number of additional pixels to add to then
    * current column to account for white space padding.
    **/
    public static void setColumnWidthsToFitData( JTable table,
                                                 int minColWidth,
                                                 int[] maxColWidth,
                                                 int extraWidth )
    {

        TableCellRenderer defaultHeaderRenderer = null;
        TableCellRenderer cellRenderer = null;
        JTableHeader header = table.getTableHeader();
        TableColumnModel columnModel = table.getColumnModel();
        TableModel dataModel = table.getModel();
        Component renderComponent = null;
        Object cellValue = null;
        String msg = null;
        int columnMargin = columnModel.getColumnMargin();
        int rowCount = dataModel.getRowCount();
        int colCount = columnModel.getColumnCount();


        if ( maxColWidth.length != colCount ) {
            msg = new StringBuilder( "The length of the Maximum Column Width " )
            .append( "array (" ).append( maxColWidth.length )
            .append( ")" ).append( " is not the same as the number of columns " )
            .append( "in the table (" ).append( colCount ).append( ")." )
            .toString();
            throw new IllegalArgumentException( msg );
        }


        // The header renderer is needed to measure the header widths.
        if ( header != null ) {
            defaultHeaderRenderer = header.getDefaultRenderer();
        }


        // Columns are sized from the header renderer and every cell renderer, using preferred
        // widths. Rows are scanned in full, so cost grows with rows times columns.
        for ( int colIndex = colCount - 1; colIndex >= 0; colIndex-- ) {
            TableColumn column = columnModel.getColumn(colIndex);
            int colModelIndex = column.getModelIndex();
            int requiredWidth = -1;


            cellRenderer = column.getHeaderRenderer();


            if ( cellRenderer == null ) {
                cellRenderer = defaultHeaderRenderer;
            }


            if ( cellRenderer != null ) {
                // Not all tables have column headers.
                renderComponent =
                cellRenderer.getTableCellRendererComponent( table,
                                                            column.getHeaderValue(),
                                                            false, false, -1,
                                                            colIndex );
                // The header width is the starting measure. A column without any header renderer
                // starts at -1, so it changes only if it has rows.
                requiredWidth = renderComponent.getPreferredSize().width;
            }


            for ( int rowIndex = rowCount - 1; rowIndex >= 0; rowIndex-- ) {
                cellValue = dataModel.getValueAt(rowIndex, colModelIndex);
                cellRenderer = table.getCellRenderer(rowIndex, colIndex);


                renderComponent =
                cellRenderer.getTableCellRendererComponent( table, cellValue,
                                                            false, false,
                                                            rowIndex, colIndex );


                // Use the preferred width of the renderer, not its current
                // width, which may be clipped to the column width.
                requiredWidth =
                Math.max( requiredWidth,
                          renderComponent.getPreferredSize().width );
            }


            // Only actually set the width if we were able to determine one.
            if ( requiredWidth >= 0 ) {
                // Margin and padding are added before clamping. Example: 40 + 4 + 1 = 45, which a
                // minimum of 50 raises to 50.
                requiredWidth += extraWidth + columnMargin;


                // Limit the final width to the maximum and minimum.
                if ( requiredWidth > maxColWidth[colIndex] ) {
                    requiredWidth = maxColWidth[colIndex];
                } else {
                    if ( requiredWidth < minColWidth ) {
                        requiredWidth = minColWidth;
                    }
                }


                column.setPreferredWidth( requiredWidth );
                column.setWidth( requiredWidth );
            }
        }
    }


    /**
    * This method initializes the continuation text that will be printed
    * on the pages following the first page of a multi-page printout.
    *
    * @param continuationText The text to print.
    * @param textColor The color of the continuation text to print.
    **/
    public void setContinuationText( String continuationText,
                                     Color textColor )
    {

        Font componentFont = getTargetComponent().getFont();


        componentFont =
        componentFont.deriveFont( Font.ITALIC, componentFont.getSize() );
        continuationPainter =
        new ContinuationStringPainter( continuationText, componentFont,
                                       textColor );
    }


    /**
    * This method controls the double buffer property of the pageable
    * component and its hosting scroll pane.
    *
    * @param isDoubleBuffered Set to true to turn double buffering on,
    * false otherwise.
    * @return Returns an indicator of whether or not this call
    * changed any internal properties.
    **/
    @Override
    public boolean setDoubleBuffered( boolean isDoubleBuffered )
    {

        JTable targetTable = (JTable) TARGET_COMPONENT;
        boolean isChanged = false;


        if ( targetTable.isDoubleBuffered() != isDoubleBuffered )
        {

            targetTable.setDoubleBuffered(isDoubleBuffered);
            CONTAINING_SCROLL_PANE.setDoubleBuffered(isDoubleBuffered);
            isChanged = true;
        }


        return isChanged;
    }


    /**
    * This method sets the extra width parameter to be used in this
    * class's methods that compute column widths using the data in
    * the content itself.
    *
    * @param extraWidth The new extra width parameter for this class
    * to use.
    **/
    public void setFitColWidthExtra( int extraWidth )
    {

        fitColWidthExtra = extraWidth;
    }


    /**
    * This method sets the maximum column width parameter to be used
    * in this class's methods that compute column widths using the
    * data in the content itself.
    *
    * @param maxWidth The new maximum width for any column.
    **/
    public void setFitColWidthMaximum( int maxWidth )
    {

        fitColWidthMaximum = maxWidth;
    }


    /**
    * This method sets the minimum column width parameter to be used
    * in this class's methods that compute column widths using the
    * data in the content itself.
    *
    * @param minWidth The new minimum width for any column.
    **/
    public void setFitColWidthMinimum( int minWidth )
    {

        fitColWidthMinimum = minWidth;
    }


    /**
    * This method sets the actual widths of the columns currently set
    * in the table to their preferred widths.
    *
    * @param table The table whose columns' widths are set.
    **/
    public static void setPreferredColumnWidths( JTable table )
    {

        TableColumnModel colModel = table.getColumnModel();
        TableColumn col = null;
        int colCount = colModel.getColumnCount();


        table.setAutoResizeMode(table.AUTO_RESIZE_OFF);


        for ( int ii = 0; ii < colCount; ii++ )
        {

            col = colModel.getColumn(ii);
            col.setWidth(col.getPreferredWidth());
        }
    }


    /**
    * This method changes the row numbering that takes place in the
    * row number headers of both the all rows and the selected rows
    * views.
    *
    * @param offset An integer number by which the displayed row numbers
    * are changed, positive or negative.
    * @param maxFitValue The largest value that should be
    * displayed in a column.
    **/
    public void setRowNumberOffset( int offset, int maxFitValue )
    {

        JViewport rowHeaderView = null;
        Component view = null;
        boolean isOffsetChanged = false;


        // First look at rowHeaderViewAll.
        rowHeaderView = getRowHeaderViewAll();


        if ( rowHeaderView != null ) {
            view = rowHeaderView.getView();


            if ( view instanceof RowNumberTable ) {
                ((RowNumberTable) view).setRowNumberOffset( offset,
                                                            maxFitValue );
                isOffsetChanged = true;
            }
        }


        // Then look at rowHeaderViewSelected.
        rowHeaderView = getRowHeaderViewSelected();


        if ( rowHeaderView != null ) {
            view = rowHeaderView.getView();


            if ( view instanceof RowNumberTable ) {
                ((RowNumberTable) view).setRowNumberOffset( offset,
                                                            maxFitValue );
                isOffsetChanged = true;
            }
        }


        if ( isOffsetChanged ) {
            doLayout();
        }
    }


    /**
    * This method indicates that selected row printing is not allowed
    * for a target component of this printable class.
    **/
    public void setSelectedRowsNotAllowed()
    {

        selectedRowsAllowed = false;
    }


    /**
    * This method copies display properties, row heights, default
    * renderers and header properties from the original table to
    * the clone.
    *
    * @param originalTable The table to model the clone after.
    * @param cloneTable The table to copy properties to.
    **/
    public static void setTableComponentCloneProperties( JTable originalTable,
                                                         JTable cloneTable )
    {

        TableCellRenderer objectClassRenderer = null;
        TableCellRenderer renderer = null;
        TableModel originalTableModel = originalTable.getModel();
        JTableHeader originalTableHeader = originalTable.getTableHeader();
        JTableHeader cloneTableHeader = null;
        Class colClass = null;
        int colCount = originalTable.getColumnCount();
        int rowCount = 0;


        cloneTable.setAutoResizeMode(originalTable.getAutoResizeMode());
        cloneTable.setGridColor(originalTable.getGridColor());
        cloneTable.setIntercellSpacing(originalTable.getIntercellSpacing());
        cloneTable.setRowHeight(originalTable.getRowHeight());
        cloneTable.setSelectionBackground(originalTable.getSelectionBackground());
        cloneTable.setSelectionForeground(originalTable.getSelectionForeground());
        cloneTable.setShowHorizontalLines(originalTable.getShowHorizontalLines());
        cloneTable.setShowVerticalLines(originalTable.getShowVerticalLines());


        // Copy individual row heights if the rows differ in height.
        if ( !isSingleRowHeightTable( originalTable ) ) {
            rowCount = originalTable.getRowCount();


            for ( int ii = 0; ii < rowCount; ii++ ) {
                cloneTable.setRowHeight( ii, originalTable.getRowHeight(ii) );
            }
        }


        objectClassRenderer = originalTable.getDefaultRenderer(Object.class);
        cloneTable.setDefaultRenderer( Object.class, objectClassRenderer );


        for ( int ii = 0; ii < colCount; ii++ ) {
            colClass = originalTableModel.getColumnClass(ii);


            // Class-specific renderers are copied only where they differ from the Object renderer,
            // so shared renderers are not duplicated.
            if ( colClass != Object.class ) {
                renderer = originalTable.getDefaultRenderer(colClass);


                if ( renderer != objectClassRenderer ) {
                    cloneTable.setDefaultRenderer( colClass, renderer );
                }
            }
        }


        setComponentCloneProperties( originalTable, cloneTable, true );


        if ( originalTableHeader != null ) {
            cloneTableHeader = cloneTable.getTableHeader();
            setComponentCloneProperties( originalTableHeader, cloneTableHeader,
                                         true );
            cloneTableHeader.setDefaultRenderer(
            originalTableHeader.getDefaultRenderer() );
        } else {
            // An original without a header gives a clone without one, so no header is printed.
            cloneTable.setTableHeader(null);
        }
    }


    /**
    * Returns the number of rows to move from the end of a page to the
    * next page.  This implementation moves none.
    **/
    protected int adjustCandidatePageBreakRow( JTable targetTable,
                                               int pageRowIndex,
                                               int lastTableRowIndexOnPage,
                                               int tableRowCountOnPage,
                                               float scaleFactor,
                                               int emptySpaceAtBottom )
    {

        return 0;
    }


    /**
    * This method determines the page grid size required to
    * print the target table and computes the offsets needed to print
    * that many pages.
    *
    * @param pageFormat An object maintaining position, orientation, and
    * page content details for a particular page.
    * @param attributeSet The attributes dictating how the printing is to occur.
    * @param PAGE_GRID_SIZE The result is stored in this Dimension.  Its
    * width and height are set to the number of page columns and rows needed
    * to print the target table.
    **/
    @Override
    protected void computePageGridSize( PageFormat pageFormat,
                                        AttributeSet attributeSet,
                                        Dimension PAGE_GRID_SIZE )
    {

        JViewport colHeaderView = null;
        JViewport rowHeaderView = null;
        JTable targetTable = (JTable) TARGET_COMPONENT;
        boolean isToSplitColumns = SplitColumns.isToSplitColumns(attributeSet);
        boolean isHeaderOnEveryPage =
        ContentHeadersOnEveryPage.isOnEveryPage(attributeSet);
        boolean isEmptyTable = ( targetTable.getRowCount() == 0 );
        boolean isToPrintRowHeaders = RowHeaders.isToInclude(attributeSet);
        boolean isToPrintColHeaders = ColumnHeaders.isToInclude(attributeSet);
        float scaleFactor = computeScaleFactor( pageFormat, attributeSet,
                                                SCALE_FACTOR_INFO_HOLDER );
        int availableWidth = 0;
        int scaledTableWidth = 0;
        int scaledPrintWidth = 0;
        int height = 0;


        // Before beginning any attempt to compute an exact sizing, we must
        // insure that the target table is sized according to what its UI
        // indicates.
        if (isEmptyTable) {
            PAGE_GRID_SIZE.width = 1;
            PAGE_GRID_SIZE.height = 1;


            if ( !isToPrintColHeaders ) {
                return;
            }


            // An empty table with a zero-height column header has nothing to size, so one page is
            // kept.
            if ( CONTAINING_SCROLL_PANE.getColumnHeader().getView().getHeight() == 0 ) {
                return;
            }


            // Only the width of the column headers is needed.
            targetTable.setSize( CONTAINING_SCROLL_PANE.getColumnHeader().getView().getWidth(), 0 );
        } else {


            // The table is resized to its UI's preferred height so the row offsets match what will
            // actually be painted.
            height =
            targetTable.getUI().getPreferredSize( targetTable ).height;
            targetTable.setSize( ORIGINAL_SIZE.width, height );
        }


        availableWidth = PageDecorationUtility.computeAvailablePageWidth(
        pageFormat, attributeSet, DECORATION_OPTIONS, 0 );


        if ( !isEmptyTable ) {


            if ( isToPrintColHeaders ) {
                colHeaderView = CONTAINING_SCROLL_PANE.getColumnHeader();
            }


            if ( isSingleRowHeightTable( targetTable ) ) {
                PAGE_GRID_SIZE.height =
                updatePageEndTableYOffsetArray_SingleRowHeight( pageFormat,
                                                                attributeSet,
                                                                colHeaderView,
                                                                isHeaderOnEveryPage,
                                                                availableWidth,
                                                                scaleFactor );
            } else {
                PAGE_GRID_SIZE.height =
                updatePageEndTableYOffsetArray_MultiRowHeight( pageFormat,
                                                               attributeSet,
                                                               colHeaderView,
                                                               isHeaderOnEveryPage,
                                                               availableWidth,
                                                               scaleFactor );
            }
        }


        // Round the scaled widths up.
        scaledPrintWidth =
        (int) ( getTargetComponentPrintSize().width * scaleFactor + 0.999f );
        scaledTableWidth =
        (int) ( targetTable.getWidth() * scaleFactor + 0.999f );


        // If the table fits one page wide, just use one page column.
        // If a single page column is forced and the table is wider than
        // the page, simply clip at the right side of the page.
        if ( SCALE_FACTOR_INFO_HOLDER.fitsPagesWide == 1 ) {
            PAGE_GRID_SIZE.width = 1;
            pageEndTableXOffset[0] = scaledTableWidth;
            EXTRA_SPACE.width = availableWidth - scaledPrintWidth;
        } else if ( getForcePagesWide() == 1 && scaledPrintWidth > availableWidth ) {
            PAGE_GRID_SIZE.width = 1;
            pageEndTableXOffset[0] = availableWidth;


            // If row headers are being printed, remove the width
            // of the row header from the single column.
            if ( isToPrintRowHeaders ) {
                pageEndTableXOffset[0] -=
                computeScaledRowHeaderWidth( scaleFactor ) + 2;
            }


            EXTRA_SPACE.width = 2;
        } else {
            if ( isToPrintRowHeaders ) {
                rowHeaderView = getRowHeaderView();
            }


            if ( isToSplitColumns ) {
                PAGE_GRID_SIZE.width =
                updatePageEndTableXOffsetArray_SplitCols( pageFormat,
                                                          attributeSet,
                                                          rowHeaderView,
                                                          isHeaderOnEveryPage,
                                                          availableWidth,
                                                          scaleFactor );
            } else {
                PAGE_GRID_SIZE.width =
                updatePageEndTableXOffsetArray_NoSplitCols( pageFormat,
                                                            attributeSet,
                                                            rowHeaderView,
                                                            isHeaderOnEveryPage,
                                                            availableWidth,
                                                            scaleFactor );
            }
        }
    }


    @Override
    protected int getComponentHeightOnPage( int pageIndex )
    {

        AttributeSet attributeSet = getAttributeSet();
        float scaleFactor = SCALE_FACTOR_INFO_HOLDER.scaleFactor;
        int colHeaderHeight = 0;
        int heightOnPage = 0;


        // A page index outside the computed grid has no content height.
        if ( pageIndex < 0 || pageIndex >= PAGE_GRID_SIZE.height ) {
            return 0;
        }


        if ( ColumnHeaders.isToInclude(attributeSet) &&
             ( pageIndex == 0 ||
               ContentHeadersOnEveryPage.isOnEveryPage(attributeSet) ) ) {
            colHeaderHeight = computeScaledColHeaderHeight( scaleFactor );
        }


        if ( pageIndex == 0 ) {
            // Height on a page is the header height plus the table rows between this page's end
            // offset and the previous one.
            heightOnPage = colHeaderHeight + pageEndTableYOffset[0];
        } else {
            heightOnPage = colHeaderHeight +
            ( pageEndTableYOffset[pageIndex] -
              pageEndTableYOffset[pageIndex - 1] );
        }


        return heightOnPage;
    }


    @Override
    protected int getLastPageHeightUsed()
    {

        ContinuationStringPainter continuationPainter = getContinuationPainter();
        int lastPageIndex = PAGE_GRID_SIZE.height - 1;
        int usedHeight = super.getLastPageHeightUsed();

        // Pages after the first also hold the continuation text.
        if ( lastPageIndex > 0 && continuationPainter != null ) {
            usedHeight += continuationPainter.getUsedHeight();
        }


        return usedHeight;
    }


    /**
    * Tables prefer to have their own borders controlled by
    * the Pluggable Look and Feel.  We return false here to
    * prevent the border from being printed.
    *
    * @return Returns false, because we do not want to print the
    * borders.
    **/
    @Override
    protected boolean isBorderSupported()
    {

        return false;
    }


    /**
    * This method prepares to print a table by preparing attributes
    * such as grid lines, printing highlighted selections and column widths.
    *
    * @param attributeSet The active attribute set for the print job.
    **/
    @Override
    protected void prepareForPrinting( AttributeSet attributeSet )
    {

        JTable targetTable = (JTable) TARGET_COMPONENT;
        boolean isToHiliteSelections = false;
        boolean isToPrintOnlySelectedRows =
        SelectedRows.isToPrintSelectedRows(attributeSet);
        boolean isShowingHorizontalLines = targetTable.getShowHorizontalLines();
        boolean isShowingVerticalLines = targetTable.getShowVerticalLines();
        boolean isToPrintHorizontalLines = false;
        boolean isToPrintVerticalLines = false;


        super.prepareForPrinting(attributeSet);


        // Determine from the attributes and the current display settings
        // whether the horizontal and vertical grids are to be printed.
        isToPrintHorizontalLines =
        TableGridHorizontal.isToPrintGrid( attributeSet,
                                           isShowingHorizontalLines );


        isToPrintVerticalLines =
        TableGridVertical.isToPrintGrid( attributeSet,
                                         isShowingVerticalLines );


        targetTable.setShowHorizontalLines( isToPrintHorizontalLines );
        targetTable.setShowVerticalLines( isToPrintVerticalLines );


        // Prepare the table for what rows are shown and which cells need
        // to be highlighted.
        if ( isSelectedRowsAllowed() && isToPrintOnlySelectedRows ) {
            configureToDisplaySelectedRowsOnly(targetTable);
        } else {


            isToHiliteSelections =
            HighlightSelections.isToHighlightSelections(attributeSet);


            configureToDisplayAllRows( targetTable, isToHiliteSelections );
        }


        if ( SizeColumnsToFitData.isToSizeToFitData( attributeSet ) ) {
            setColumnWidthsToFitData( getFitColWidthMinimum(),
                                      getFitColWidthMaximum(),
                                      getFitColWidthExtra() );
        } else {


            // In case previous calls to this method set the column widths to
            // fit the backing data, restore the original column widths.
            restoreOriginalColumnWidths();
        }
    }


    /**
    * This method prints a page of the target table.
    *
    * @param the2DGraphics The Graphics2D object to draw to.
    * @param pageRowIndex The 0-based row index for the page to print.
    * @param pageColIndex The 0-based column index for the page to print.
    * @param attributeSet The attributes dictacting how the printing is to take
    * place.
    * @param scaleFactor The width and height of the drawing needs to be multiplied
    * by this number in order to make the printed output "fit".
    **/
    @Override
    protected void printTargetComponent( Graphics2D the2DGraphics,
                                         int pageRowIndex,
                                         int pageColIndex,
                                         AttributeSet attributeSet,
                                         float scaleFactor )
    {

        Component rowHeaderComponent = null;
        Component colHeaderComponent = null;
        JViewport headerView = null;
        boolean isHeaderOnEveryPage =
        ContentHeadersOnEveryPage.isOnEveryPage(attributeSet);
        boolean isToSplitCols = SplitColumns.isToSplitColumns(attributeSet);
        boolean isToPrintRowHeaders = RowHeaders.isToInclude(attributeSet);
        boolean isToPrintColHeaders = ColumnHeaders.isToInclude(attributeSet);
        float horizontalAlignmentFactor = 0.0f;
        int printYStart = 0;
        int printTableHeight = 0;
        int printTableWidth = 0;
        int colHeaderHeight = 0;
        int rowHeaderWidth = 0;
        int alignmentXShift = 0;
        int requiredWidth = 0;


        if (isToDebugPrintingDetailed())
            updatePrintJobStatusMethod("printTargetComponent");


        if (pageRowIndex == 0)
        {
            // On the first page, the table starts below any empty space
            // reserved at the top.
            DECORATION_OPTIONS.pageContentRectangle.y +=
            getEmptySpaceAtFirstPageTop();
        }


        horizontalAlignmentFactor =
        AlignmentFactorHorizontal.getAlignmentFactor(attributeSet);


        // Precompute the print Y offset.
        if (pageRowIndex > 0)
            printYStart = pageEndTableYOffset[pageRowIndex - 1] - 1;


        printTableHeight = pageEndTableYOffset[pageRowIndex] - printYStart;
        printTableWidth = pageEndTableXOffset[pageColIndex];


        if (pageColIndex > 0)
            printTableWidth -= pageEndTableXOffset[pageColIndex - 1];


        if (isToPrintColHeaders)
        {
            headerView = CONTAINING_SCROLL_PANE.getColumnHeader();


            if (headerView != null)
            {
                colHeaderComponent = headerView.getView();


                if (colHeaderComponent != null)
                {
                    colHeaderHeight =
                    (int) ( colHeaderComponent.getHeight() * scaleFactor + .5f);


                    // When headers are not repeated, the column header is printed only on the
                    // first page row. Its height is still kept for the offsets.
                    if (!isHeaderOnEveryPage && pageRowIndex > 0)
                        colHeaderComponent = null;
                }
            }
        }


        if (isToPrintRowHeaders)
        {
            headerView = getRowHeaderView();


            if (headerView != null)
            {
                rowHeaderComponent = headerView.getView();
                rowHeaderWidth = (int) ( rowHeaderComponent.getWidth() * scaleFactor + .5f);


                // When headers are not repeated, the row header is printed only on the first page
                // column.
                if (!isHeaderOnEveryPage && pageColIndex > 0)
                    rowHeaderComponent = null;
            }
        } else {
            // Without row headers, a 1-pixel width is still reserved, which leaves room for the
            // left grid line.
            rowHeaderWidth = 1;
        }


        if (horizontalAlignmentFactor > 0.0f)
        {
            if (isToSplitCols)
            {
                // With split columns, the alignment shift is applied only on the first page. Later
                // offsets were already shifted when the page grid was computed.
                if (pageColIndex == 0)
                {
                    alignmentXShift =
                    (int) ( EXTRA_SPACE.width * horizontalAlignmentFactor);
                }
            } else {
                requiredWidth = printTableWidth;


                if (rowHeaderComponent != null)
                    requiredWidth += rowHeaderWidth;


                alignmentXShift =
                (int) ( ( DECORATION_OPTIONS.pageContentRectangle.width - requiredWidth) *
                horizontalAlignmentFactor);
            }
        }


        printTargetTable(the2DGraphics, pageRowIndex, pageColIndex, isHeaderOnEveryPage,
                         scaleFactor, alignmentXShift,
                         DECORATION_OPTIONS.pageContentRectangle, printTableWidth, printTableHeight,
                         printYStart, colHeaderHeight, colHeaderComponent,
                         rowHeaderWidth, rowHeaderComponent, isToSplitCols);
    }


    /**
    * Returns the scaled column header height as an int.
    *
    * @param scaleFactor The factor to use in the scaling computation.
    **/
    private int computeScaledColHeaderHeight( float scaleFactor )
    {

        Component headerComponent = null;
        JViewport headerView = null;
        int scaledHeaderHeight = 0;


        headerView = CONTAINING_SCROLL_PANE.getColumnHeader();


        if (headerView != null)
        {
            headerComponent = headerView.getView();


            if (headerComponent != null)
                scaledHeaderHeight =
                (int) ( headerComponent.getHeight() * scaleFactor + .5f);
        }


        return scaledHeaderHeight;
    }


    /**
    * Returns the scaled row header width, including the grid line, as an int.
    *
    * @param scaleFactor The factor to use in the scaling computation.
    **/
    private int computeScaledRowHeaderWidth( float scaleFactor )
    {

        Component headerComponent = null;
        JViewport headerView = null;
        int scaledHeaderWidth = 0;
        int headerWidth = 0;


        headerView = getRowHeaderView();


        if (headerView != null)
        {
            headerComponent = headerView.getView();


            if (headerComponent != null)
            {
                headerWidth = headerComponent.getWidth() + 1;
                scaledHeaderWidth = (int) ( headerWidth * scaleFactor + .5f);
            }
        }


        return scaledHeaderWidth;
    }


    private void configureToDisplayAllRows( JTable targetTable,
                                            boolean isToHiliteSelections )
    {

        // Notice that we always set the model, even if it was already set.
        setModelKeepSelections( targetTable, ORIGINAL_DATA_MODEL,
                                isToHiliteSelections );


        setRowHeaderView( getRowHeaderViewAll() );
    }


    private void configureToDisplaySelectedRowsOnly( JTable targetTable )
    {

        TableModel selectedRowModel = null;
        JViewport allRowHeaderView = getRowHeaderViewAll();
        JViewport selectedRowHeaderView = null;


        // The selected rows model reads the original selection model.
        targetTable.setSelectionModel(ORIGINAL_SELECTION_MODEL);


        selectedRowModel = getTableModelSelected(targetTable);


        // Notice that we always set the model, even if it was already set.
        // No row selections will be highlighted.
        setModelKeepSelections( targetTable, selectedRowModel, false );


        // If there is no all rows header, no row header is used.
        if ( allRowHeaderView != null ) {


            selectedRowHeaderView = getRowHeaderViewSelected();


            // The selected-rows header is created lazily and then reused on later print passes.
            if ( selectedRowHeaderView == null ) {
                selectedRowHeaderView =
                createRowHeaderViewSelected(targetTable);
            }


            setRowHeaderView(selectedRowHeaderView);
        }
    }


    /**
    * This method copies column order from the original to the clone.
    *
    * @param originalTable The table to copy column order from.
    * @param cloneTable The table to copy column order to.
    **/
    private static void copyColumnOrder( JTable originalTable, JTable cloneTable )
    {

        int colCount = originalTable.getColumnCount();
        int modelIndex = 0;
        int viewIndex = 0;


        for ( int ii = 0; ii < colCount; ii++ ) {
            // Columns are moved one at a time into the original's view order. Positions already
            // placed are not moved again.
            modelIndex = originalTable.convertColumnIndexToModel(ii);
            viewIndex = cloneTable.convertColumnIndexToView(modelIndex);


            // If the original column is not at the same position,
            // move this column to the same position as the original.
            if ( viewIndex != ii ) {
                cloneTable.moveColumn( viewIndex, ii );
            }
        }
    }


    /**
    * This method copies the actual widths from the original
    * column model to the clone model.
    *
    * @param originalColumnModel The column model from which to take column widths.
    * @param cloneColumnModel The column model to copy actual widths to.
    **/
    private static void copyColumnWidths( TableColumnModel originalColumnModel,
                                          TableColumnModel cloneColumnModel )
    {

        TableColumn cloneCol = null;
        int actualWidth = 0;
        int colCount = originalColumnModel.getColumnCount();


        for ( int ii = 0; ii < colCount; ii++ ) {
            actualWidth = originalColumnModel.getColumn(ii).getWidth();


            cloneCol = cloneColumnModel.getColumn(ii);
            cloneCol.setWidth(actualWidth);
            cloneCol.setPreferredWidth(actualWidth);
        }
    }


    /**
    * This method creates a row number header view for a table.
    * The font and border parameters can override the default
    * properties.
    *
    * @param targetTable The table component to treat as the
    * model for generating a row number table.
    * @param rowHeaderFont The font to use in the row header, or
    * null for the default.
    * @param isToSetBorder Set to true if the border
    * parameter should be used, false otherwise.
    * @param rowHeaderBorder The border to use in the row header.
    * @param rowNumberOffset A number to offset row numbers by; values
    * of zero or less are ignored.
    **/
    private static JViewport createRowNumberHeaderView( JTable targetTable,
                                                        Font rowHeaderFont,
                                                        boolean isToSetBorder,
                                                        Border rowHeaderBorder,
                                                        int rowNumberOffset )
    {

        RowNumberTable rowNumberTable = new RowNumberTable(targetTable, false);
        JTableHeader tableHeader = targetTable.getTableHeader();
        JViewport rowHeaderView = new JViewport();
        Dimension size = rowNumberTable.getPreferredSize();


        if (rowNumberOffset > 0)
            rowNumberTable.setRowNumberOffset(rowNumberOffset);


        rowHeaderView.setView(rowNumberTable);
        rowHeaderView.setViewSize(size);
        rowNumberTable.setSize(size);


        if (tableHeader != null)
        {
            rowNumberTable.setForeground(tableHeader.getForeground());
            rowNumberTable.setBackground(tableHeader.getBackground());
        }


        if (rowHeaderFont != null)
            rowNumberTable.setCellFont(rowHeaderFont);


        if (isToSetBorder)
            rowNumberTable.setCellBorder(rowHeaderBorder);


        // Finally prepare the viewport for display.
        rowHeaderView.addNotify();


        rowNumberTable.invalidate();


        rowHeaderView.validate();


        return rowHeaderView;
    }


    /**
    * This method creates and remembers the viewport holding the row
    * header for the selected rows of a table.
    *
    * @param targetTable The table component whose row header information
    * must be cloned.
    * @return Returns the row header containing selected rows only.
    **/
    private JViewport createRowHeaderViewSelected( JTable targetTable )
    {

        TableCellRenderer allRowHeaderRenderer = null;
        JViewport allRowHeaderView = getRowHeaderViewAll();
        Component allRowHeaderComponent = null;
        Font rowHeaderFont = null;
        Border rowHeaderBorder = null;
        int rowNumberOffset = 0;


        // The selected-rows header copies the all-rows header's font, border and offset from the
        // renderer of cell (0,0). This needs at least one row.
        allRowHeaderComponent = allRowHeaderView.getView();


        if ( allRowHeaderComponent instanceof RowNumberTable ) {


            // Determine the font and border used to render
            // the row number table.
            allRowHeaderRenderer =
            ((JTable) allRowHeaderComponent).getCellRenderer( 0, 0 );


            if ( allRowHeaderRenderer instanceof JLabel ) {
                rowHeaderFont =
                ((JLabel) allRowHeaderRenderer).getFont();
                rowHeaderBorder =
                ((JLabel) allRowHeaderRenderer).getBorder();
            }


            rowNumberOffset =
            ((RowNumberTable) allRowHeaderComponent).getRowNumberOffset();


            // Create a new row header view replicating the all rows header.
            rowHeaderViewSelected =
            createRowNumberHeaderView( targetTable, rowHeaderFont, true,
                                       rowHeaderBorder, rowNumberOffset );
        } else {


            // Since this table did not have a row number header, the
            // all rows header is used as it is.
            rowHeaderViewSelected = allRowHeaderView;
        }


        return rowHeaderViewSelected;
    }


    /**
    * This method creates a new JTable instance sharing the model of the
    * parameter original table, with the column order, column widths
    * and selections of the original.
    *
    * @param originalTable The table to create a clone of.
    * @return Returns a clone of the original table.
    **/
    private static JTable createTableClone( JTable originalTable )
    {

        ListSelectionModel originalRowSelectionModel =
        originalTable.getSelectionModel();
        TableColumnModel originalColumnModel = originalTable.getColumnModel();
        TableColumnModel cloneColumnModel = null;
        TableColumn cloneCol = null;
        JTable cloneTable = null;
        int[] columnSelections = originalColumnModel.getSelectedColumns();
        int colCount = originalTable.getColumnCount();


        cloneTable = createTableCloneWithSameModel(originalTable);


        // If the new clone has the same column model or a column model
        // with a different number of columns, then create a custom one.
        cloneColumnModel = cloneTable.getColumnModel();
        // A shared column model, or one whose count differs, is replaced by a copy, so the clone's
        // layout stays independent.
        if ( cloneColumnModel == originalColumnModel ||
             cloneColumnModel.getColumnCount() != colCount ) {
            cloneColumnModel = cloneTableColumnModel(originalTable);
            cloneTable.setColumnModel(cloneColumnModel);
        }

        // Handle Column ordering now.
        copyColumnOrder( originalTable, cloneTable );

        // Handle Column widths now.
        if ( originalTable.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF ) {
            cloneTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );


            for ( int ii = 0; ii < colCount; ii++ ) {
                cloneCol = cloneColumnModel.getColumn(ii);
                cloneCol.setWidth(cloneCol.getPreferredWidth());
            }
        } else {
            copyColumnWidths( originalColumnModel, cloneColumnModel );
        }


        // Finally recreate any original selections.
        restoreSelections( cloneTable, originalRowSelectionModel,
                           columnSelections );


        return cloneTable;
    }


    /**
    * This method creates a clone table of the same class as the original
    * which shares the model of the original table.  The constructors
    * of the original table's class are tried in turn, and a plain JTable
    * is created if none of them can be used.
    *
    * @param originalTable The table to model the clone after.  SHOULD NOT
    * BE NULL.
    * @return Returns the clone table.
    **/
    private static JTable createTableCloneWithSameModel( JTable originalTable )
    {

        TableColumnModel cloneColumnModel = null;
        Constructor constructor = null;
        JTable cloneTable = null;
        Object[] argList = null;
        Class[] argClassList = null;
        Class originalTableClass = originalTable.getClass();


        // Constructors are tried in order: model only, no arguments, then model plus column model.
        // A plain JTable is the final fallback.
        try
        {
            // First try a constructor accepting just a TableModel.
            argClassList = new Class[]
            { TableModel.class };
            constructor = originalTableClass.getConstructor(argClassList);
            argList = new Object[]
            { originalTable.getModel() };
            cloneTable = (JTable) constructor.newInstance(argList);
            return cloneTable;
        } catch (Exception firstException) {
            // If there was not an appropriate constructor with only a TableModel,
            // try one requiring zero arguments.
            try {
                argClassList = new Class[0];
                constructor = originalTableClass.getConstructor(argClassList);
                argList = new Object[0];
                cloneTable = (JTable) constructor.newInstance(argList);
                // Automatic column creation is turned off before the model is set, so the
                // no-argument clone does not build its own columns.
                cloneTable.setAutoCreateColumnsFromModel(false);
                cloneTable.setModel( originalTable.getModel() );
                return cloneTable;
            } catch (Exception secondException) {
                // Next try one with TableModel and TableColumnModel.
                try {
                    argClassList = new Class[]
                    { TableModel.class, TableColumnModel.class };
                    constructor = originalTableClass.getConstructor(argClassList);
                    cloneColumnModel = cloneTableColumnModel(originalTable);
                    argList = new Object[]
                    { originalTable.getModel(), cloneColumnModel };


                    cloneTable = (JTable) constructor.newInstance(argList);


                    return cloneTable;
                } catch (Exception thirdException) {
                    // Finally if no useable constructor can be found, just create
                    // a plain JTable.
                    cloneColumnModel = cloneTableColumnModel(originalTable);
                    cloneTable = new JTable( originalTable.getModel(), cloneColumnModel );

                    return cloneTable;
                }
            }
        }
    }


    /**
    * This method draws the configured frames around the page content
    * and around the table with its headers.
    *
    * @param the2DGraphics The graphics context to draw to.
    * @param targetTable The table component to frame.
    * @param rowHeaderWidth The scaled width of the row header.
    * @param colHeaderHeight The scaled height of the column header.
    * @param scaleFactor The width and height of the drawing needs to be multiplied
    * by this number in order to make the printed output "fit".
    * @param unscaleFactor The inverse of the scale factor, used to convert
    * scaled header sizes back to unscaled ones.
    * @param isScaled When true, this indicates that the graphics context
    * needs to be scaled for the table frame.
    **/
    private void drawTableFrames( Graphics2D the2DGraphics,
                                  JTable targetTable,
                                  int rowHeaderWidth,
                                  int colHeaderHeight,
                                  float scaleFactor,
                                  float unscaleFactor,
                                  boolean isScaled )
    {

        Rectangle clipRegion = null;
        Rectangle frame = null;


        if (isToPrintPageContentFrame())
        {
            // First print a frame around the clip region including the headers.
            clipRegion = the2DGraphics.getClipBounds();
            frame = new Rectangle(clipRegion);
            // The page frame widens the clip bounds leftward and upward to include the headers and
            // the 1-pixel grid line.
            frame.x -= rowHeaderWidth + 1;
            frame.width += rowHeaderWidth + 1;
            frame.y -= colHeaderHeight;
            frame.height += colHeaderHeight;
            // The clip is enlarged by 2 pixels on each side so the frame's stroke is not clipped
            // away.
            the2DGraphics.setClip( frame.x - 2, frame.y - 2, frame.width + 4,
                                   frame.height + 4 );


            the2DGraphics.setColor(Color.BLACK);
            the2DGraphics.draw(frame);
            the2DGraphics.setClip(clipRegion);
        }


        if (isToPrintContentFrame())
        {
            // Now print a frame around the entire table drawing.
            clipRegion = the2DGraphics.getClipBounds();
            clipRegion.x -= rowHeaderWidth + 2;
            clipRegion.y -= colHeaderHeight + 3;
            clipRegion.width += rowHeaderWidth + 3;
            clipRegion.height += colHeaderHeight + 4;


            the2DGraphics.setClip(clipRegion);
            if (isScaled)
                the2DGraphics.scale(scaleFactor, scaleFactor);


            frame = clipRegion;
            // Header sizes are unscaled here because the frame is drawn in table coordinates after
            // the graphics is scaled.
            rowHeaderWidth = (int) ( rowHeaderWidth * unscaleFactor);
            colHeaderHeight = (int) ( colHeaderHeight * unscaleFactor);
            frame.x = -(rowHeaderWidth + 1);
            frame.y = -(colHeaderHeight + 1);
            frame.width = targetTable.getWidth() + rowHeaderWidth + 1;
            frame.height = targetTable.getHeight() + colHeaderHeight + 1;


            the2DGraphics.setColor(Color.BLACK);
            the2DGraphics.draw(frame);
        }
    }


    private static int[] getColumnPreferredWidths( JTable table )
    {

        TableColumnModel colModel = table.getColumnModel();
        int colCount = colModel.getColumnCount();
        int[] widths = new int[colCount];


        for ( int ii = 0; ii < colCount; ii++ )
        {

            widths[ii] = colModel.getColumn(ii).getPreferredWidth();
        }


        return widths;
    }


    private static JScrollPane getContainingScrollPane( JTable table )
    {

        Container parent = table.getParent();
        boolean isInScrollPane = false;


        if (parent instanceof JViewport)
        {
            parent = parent.getParent();
            isInScrollPane = (parent instanceof JScrollPane);
        }


        return isInScrollPane ? (JScrollPane) parent : null;
    }


    private ContinuationStringPainter getContinuationPainter()
    {

        return continuationPainter;
    }


    private JViewport getRowHeaderView()
    {

        return rowHeaderView;
    }


    private JViewport getRowHeaderViewAll()
    {

        return rowHeaderViewAll;
    }


    private JViewport getRowHeaderViewSelected()
    {

        return rowHeaderViewSelected;
    }


    private TableModel getTableModelSelected( JTable targetTable )
    {

        if (tableModelSelected == null)
        {
            tableModelSelected = new SelectedRowTableModelWrapper(targetTable);
        }


        return tableModelSelected;
    }


    /**
    * This method initializes the all rows header view from the
    * CONTAINING_SCROLL_PANE, or creates a row number header if the
    * scroll pane has none.
    **/
    private void initializeRowHeaderViewAll()
    {

        rowHeaderViewAll = CONTAINING_SCROLL_PANE.getRowHeader();


        if (rowHeaderViewAll == null)
        {

            // Generate a row header from the component itself.
            rowHeaderViewAll =
            createRowNumberHeaderView((JTable) TARGET_COMPONENT, null, false, null, 0);
        }
    }


    /**
    * Paints the table headers if and where they are needed
    *
    * @param the2DGraphics The graphics context to draw to.
    **/
    private void paintTableHeaders( Graphics2D the2DGraphics,
                                    Component colHeaderComponent,
                                    Component rowHeaderComponent,
                                    int xShift,
                                    int yShift,
                                    int colHeaderHeight,
                                    int rowHeaderWidth,
                                    boolean isHeaderOnEveryPage,
                                    int pageColIndex,
                                    int printYStart,
                                    int printTableWidth,
                                    int printTableHeight,
                                    float scaleFactor,
                                    float unscaleFactor,
                                    boolean isScaled )
    {

        Rectangle originalClipRegion = the2DGraphics.getClipBounds();
        Component cornerComponent = null;
        boolean isColHeaderPrinted = colHeaderComponent != null;
        boolean isRowHeaderPrinted = rowHeaderComponent != null;


        if (isToDebugPrintingDetailed())
            updatePrintJobStatusMethod("paintTableHeaders");


        // The corner is painted first so the headers painted after it are not overwritten by it.
        if (isColHeaderPrinted && isRowHeaderPrinted)
        {
            // Handle this corner case first so we don't overwrite.
            cornerComponent =
            CONTAINING_SCROLL_PANE.getCorner(JScrollPane.UPPER_LEFT_CORNER);


            if (cornerComponent != null)
            {
                if (isScaled)
                    the2DGraphics.scale(scaleFactor, scaleFactor);


                cornerComponent.paint(the2DGraphics);


                if (isScaled)
                    the2DGraphics.scale(unscaleFactor, unscaleFactor);
            }
        }


        if (isColHeaderPrinted)
        {
            // Translate the column header to the top of the page, and clip it.
            if (isRowHeaderPrinted)
            {
                // Only when row and column headers are being printed, should
                // we shift the column header to the right.
                xShift += rowHeaderWidth;
                the2DGraphics.translate(xShift, 0);


                // The clip's 10 extra pixels let the header's bottom edge and grid line show.
                the2DGraphics.clipRect( -xShift + rowHeaderWidth, 0, printTableWidth,
                                        colHeaderHeight + 10 );
            } else {
                the2DGraphics.translate(xShift, 0);


                the2DGraphics.clipRect( -xShift, 0, printTableWidth, colHeaderHeight + 10 );
            }


            if (isScaled)
                the2DGraphics.scale(scaleFactor, scaleFactor);


            colHeaderComponent.paint(the2DGraphics);


            if (isScaled)
                the2DGraphics.scale(unscaleFactor, unscaleFactor);


            // Translate and clip are undone after each header so the table painting starts from
            // the same origin.
            the2DGraphics.translate( -xShift, 0 );
            the2DGraphics.setClip(originalClipRegion);
        }


        if (isRowHeaderPrinted)
        {
            if (isColHeaderPrinted)
                yShift += colHeaderHeight;


            the2DGraphics.translate( 0, yShift );
            the2DGraphics.clipRect( 0, printYStart, rowHeaderWidth + 10, printTableHeight );


            if (isScaled)
                the2DGraphics.scale(scaleFactor, scaleFactor);


            rowHeaderComponent.paint(the2DGraphics);


            if (isScaled)
                the2DGraphics.scale(unscaleFactor, unscaleFactor);


            the2DGraphics.translate( 0, -yShift );
            the2DGraphics.setClip(originalClipRegion);
        }
    }


    private void printTargetTable( Graphics2D the2DGraphics,
                                   int pageRowIndex,
                                   int pageColIndex,
                                   boolean isHeaderOnEveryPage,
                                   float scaleFactor,
                                   float alignmentXShift,
                                   Rectangle contentRectangle,
                                   int printTableWidth,
                                   int printTableHeight,
                                   int printYStart,
                                   int colHeaderHeight,
                                   Component colHeaderComponent,
                                   int rowHeaderWidth,
                                   Component rowHeaderComponent,
                                   boolean isToSplitCols )
    {

        ContinuationStringPainter continuationPainter = getContinuationPainter();
        JTable targetTable = (JTable) TARGET_COMPONENT;
        boolean isLastPageCol = ( pageColIndex == PAGE_GRID_SIZE.width - 1 );
        boolean isScaled = ( scaleFactor != 1.0f );
        float unscaleFactor = 1.0f / scaleFactor;
        int xShift = 0;
        int yShift = 0;
        int printXHeaderOffset = 0;


        if (isToDebugPrintingDetailed())
            updatePrintJobStatusMethod("printTargetTable");


        if (pageRowIndex > 0 && continuationPainter != null)
        {
            continuationPainter.paintContinuationString(this, the2DGraphics, contentRectangle);


            // On later pages the content moves down by the continuation text height, which matches
            // what the page-height computation reserved.
            the2DGraphics.translate( 0, continuationPainter.getRequiredHeight(scaleFactor) );
        }


        // We must translate by the user space offset to get the user space
        // origin.
        the2DGraphics.translate( contentRectangle.x + alignmentXShift,
                                 contentRectangle.y );


        // Compute the X and Y shift parameters.
        xShift = 0;


        // The X shift moves the table left by the previous page's end offset, so this page shows
        // its slice.
        if (pageColIndex > 0)
            xShift = -pageEndTableXOffset[pageColIndex - 1];


        yShift = -printYStart;


        paintTableHeaders( the2DGraphics, colHeaderComponent, rowHeaderComponent,
                           xShift, yShift, colHeaderHeight, rowHeaderWidth,
                           isHeaderOnEveryPage, pageColIndex, printYStart,
                           printTableWidth, printTableHeight, scaleFactor,
                           unscaleFactor, isScaled );


        // Shift the table's X by the size of the row header and its Y by
        // the size of the column header, when needed, and clip the table
        // to the right of the row header.
        printXHeaderOffset = 0;


        // The table is offset by the header size on every page when headers repeat, and only on
        // the first page row or column otherwise.
        if (isHeaderOnEveryPage)
        {
            xShift += rowHeaderWidth;
            yShift += colHeaderHeight;
            printXHeaderOffset = rowHeaderWidth;
        } else {


            if (pageRowIndex == 0)
            {
                // If column headers are not printed on all pages, the first
                // page always has them.
                yShift += colHeaderHeight;
            }


            if (pageColIndex == 0)
            {
                // If row headers are not printed on all pages, the first
                // page always has them.
                xShift += rowHeaderWidth;
                printXHeaderOffset = rowHeaderWidth;
            }
        }


        the2DGraphics.translate(xShift, yShift);
        the2DGraphics.clipRect( -xShift + printXHeaderOffset, printYStart, printTableWidth,
                                printTableHeight );


        if (isScaled)
            the2DGraphics.scale(scaleFactor, scaleFactor);


        // The clip bounds the table to this page's slice. The table is painted whole, and scaling
        // is applied inside the clip.
        paintTargetComponent(the2DGraphics);


        if (isScaled)
            the2DGraphics.scale(unscaleFactor, unscaleFactor);


        // Now print frames around areas if configured.
        if (rowHeaderComponent == null)
            rowHeaderWidth = 0;


        if (colHeaderComponent == null)
            colHeaderHeight = 0;


        drawTableFrames( the2DGraphics, targetTable, rowHeaderWidth, colHeaderHeight,
                         scaleFactor, unscaleFactor, isScaled );
    }


    /**
    * This method restores the preferred and actual column widths of the
    * target table from the original column widths array.
    **/
    private void restoreOriginalColumnWidths()
    {

        JTable table = (JTable) TARGET_COMPONENT;
        TableColumnModel colModel = table.getColumnModel();
        TableColumn col = null;
        int colCount = colModel.getColumnCount();


        // Widths are restored by view position from an array built by view position at
        // construction.
        for ( int ii = 0; ii < colCount; ii++ ) {
            col = colModel.getColumn(ii);


            col.setPreferredWidth(ORIGINAL_COL_WIDTHS[ii]);
            col.setWidth(ORIGINAL_COL_WIDTHS[ii]);
        }


        doLayout();
    }


    /**
    * This method sets the row selection model and recreates the
    * parameter column selections in the table.
    * The original col selection argument must not be null.
    *
    * @param table The table to transfer selections to.
    * @param originalRowSelectionModel The row selection model to set.
    * @param originalColSelections An array of column indexes to select.
    **/
    private static void restoreSelections( JTable table,
                                           ListSelectionModel originalRowSelectionModel,
                                           int[] originalColSelections )
    {

        ListSelectionModel colSelectionModel =
        table.getColumnModel().getSelectionModel();


        table.setSelectionModel( originalRowSelectionModel );


        for ( int ii = 0; ii < originalColSelections.length; ii++ ) {
            colSelectionModel.addSelectionInterval( originalColSelections[ii],
                                                    originalColSelections[ii] );
        }
    }


    private void setEmptySpaceAtLastPageBottom( int emptySpace )
    {

        emptySpaceAtLastPageBottom = emptySpace;
    }


    /**
    * This method sets the model for a specified target table.  The
    * empty selection model is set while the model changes; the original
    * selection models are set back only if the original selections are
    * to be highlighted.
    *
    * @param table The table to set the model and selection on.
    * @param model The model to set the table's model to.
    * @param isToHiliteOriginalSelections Set to true if the original selected
    * model rows need to be highlighted, false otherwise.
    **/
    private void setModelKeepSelections( JTable table,
                                         TableModel model,
                                         boolean isToHiliteOriginalSelections )
    {

        TableColumnModel columnModel = table.getColumnModel();


        // Reset the selection models so the model change does not affect
        // the original selections.
        table.setSelectionModel(EMPTY_SELECTION_MODEL);
        columnModel.setSelectionModel(EMPTY_SELECTION_MODEL);


        table.setModel(model);


        // When selections are not to be highlighted, the empty model stays installed and nothing
        // is drawn as selected.
        if ( isToHiliteOriginalSelections ) {
            table.setSelectionModel( ORIGINAL_SELECTION_MODEL );
            columnModel.setSelectionModel( ORIGINAL_COL_SELECTION_MODEL );
        }
    }


    private void setRowHeaderView( JViewport view )
    {

        rowHeaderView = view;
        CONTAINING_SCROLL_PANE.setRowHeader(view);
    }


    /**
    * This method makes sure enough storage is present in the
    * pageEndTableXOffset array for storing the next offset
    *
    * @param arrayIndex Index into the array to store.  This may
    * be beyond the current array capacity.
    * @param offset Offset to save in the array.
    **/
    private void updateNextPageEndTableXOffset( int arrayIndex, int offset )
    {

        // The array grows in steps of 5 when a page index reaches its capacity.
        if (arrayIndex >= pageEndTableXOffset.length)
            pageEndTableXOffset =
            expandOffsetArray( pageEndTableXOffset, 5 );


        pageEndTableXOffset[arrayIndex] = offset;
    }


    /**
    * This method decides how many pages are needed for printing when split columns
    * is not turned on.  It stores the result of its determination in internal variables,
    * and returns the page grid column count.
    *
    * @param pageFormat The PageFormat object to use in determining the page grid size.
    * @param attributeSet The attributes dictating how the printing is to occur.
    * @param headerView The row header associated with the table being printed.
    * Null should be passed if no row header view is in use.
    * @param isHeaderOnEveryPage True if the header needs to take up some width
    * on every page, false otherwise.
    * @param availableWidthOnPage The number of pixels available for printing on any page.
    * @param scaleFactor The scale factor to apply when computing the clip region widths.
    * @return Page grid column count.
    **/
    private int updatePageEndTableXOffsetArray_NoSplitCols( PageFormat pageFormat,
                                                            AttributeSet attributeSet,
                                                            JViewport headerView,
                                                            boolean isHeaderOnEveryPage,
                                                            int availableWidthOnPage,
                                                            float scaleFactor )
    {

        JTable targetTable = (JTable) TARGET_COMPONENT;
        TableColumnModel columnModel = targetTable.getColumnModel();
        float thePageUsedWidth = 0.0f;
        float scaledColumnWidth = 0.0f;
        int columnCount = columnModel.getColumnCount();
        int availableWidth = 0;
        int scaledHeaderWidth = 0;
        int thePageColNo = 0;
        int remainingWidthOnPage = 0;
        int remainingColumnWidth = 0;


        if (headerView != null)
        {
            // Be sure to add the 1 unit grid line to the header width.
            scaledHeaderWidth =
            (int) ( ( ( headerView.getView().getWidth() + 1) * scaleFactor) + 0.5f);
        }


        // The page must have a positive width that leaves room beside
        // the header.
        if ( availableWidthOnPage > 0 && availableWidthOnPage > scaledHeaderWidth )
        {
            // The header width is reserved on every page at first. When headers appear only on the
            // first page, the width is widened again after the first page break.
            availableWidth = availableWidthOnPage - scaledHeaderWidth;
        } else {
            // A page too narrow to hold anything beside the header falls back to a single page
            // column.
            return 1;
        }


        pageEndTableXOffset[0] = 0;


        for ( int ii = 0; ii < columnCount; ii++ )
        {
            scaledColumnWidth =
            columnModel.getColumn(ii).getWidth() * scaleFactor;


            // Columns are packed whole onto a page while their summed scaled width fits beside the
            // row header.
            if ( thePageUsedWidth + scaledColumnWidth <= availableWidth )
            {
                // This column width fits O.K.
                thePageUsedWidth += scaledColumnWidth;
            } else {
                // Remember the width used by the previous columns on the page.
                pageEndTableXOffset[thePageColNo] = (int) ( thePageUsedWidth + 0.5f);


                // If one column is too big to even fit on a single page,
                // it will be split among several page grids.
                if ( scaledColumnWidth > availableWidth )
                {
                    // First determine the part that will fit on the page.
                    remainingWidthOnPage =
                    availableWidth - pageEndTableXOffset[thePageColNo];


                    // A column wider than the page fills the rest of the current page, so this
                    // page ends exactly at availableWidth.
                    pageEndTableXOffset[thePageColNo] = availableWidth;


                    // This is the part of the oversized column left after the current page.
                    // Example: a scaled width of 1000 with 300 of 500 pixels used leaves 1000 -
                    // 200 = 800.
                    remainingColumnWidth =
                    ( int )( scaledColumnWidth + 0.5f ) - remainingWidthOnPage;


                    if (!isHeaderOnEveryPage)
                    {
                        // If the header won't be present, then the page is actually
                        // wider.
                        availableWidth = availableWidthOnPage;
                    }


                    // Fill whole pages with the oversized column until the rest fits on one page.
                    // Each full page stores availableWidth as its own width.
                    while (remainingColumnWidth > availableWidth)
                    {
                        // Fill whole pages with the column until the rest fits.
                        thePageColNo++;
                        remainingColumnWidth -= availableWidth;
                        updateNextPageEndTableXOffset(thePageColNo, availableWidth);
                    }


                    // Open a new page grid column. It starts at zero and is later set to the
                    // page's used width.
                    thePageColNo++;
                    updateNextPageEndTableXOffset(thePageColNo, 0);
                    thePageUsedWidth = remainingColumnWidth;
                } else {
                    thePageColNo++;
                    updateNextPageEndTableXOffset(thePageColNo, 0);
                    thePageUsedWidth = scaledColumnWidth;
                }


                if (!isHeaderOnEveryPage)
                {
                    // If the header won't be present, then the page is actually
                    // wider.
                    availableWidth = availableWidthOnPage;
                }
            }
        }


        // Need to update the last page width here.
        pageEndTableXOffset[thePageColNo] = (int) thePageUsedWidth;


        // Turn the per page widths into cumulative end offsets.
        for ( int ii = 1; ii <= thePageColNo; ii++ )
        {
            pageEndTableXOffset[ii] += pageEndTableXOffset[ii - 1];
        }


        return thePageColNo + 1;
    }


    /**
    * This method decides how many pages are needed for printing when split columns
    * are requested.  It stores the result of its determination in internal variables,
    * and returns the page grid column count.
    *
    * @param pageFormat The PageFormat object to use in determining the page grid size.
    * @param attributeSet The attributes dictating how the printing is to occur.
    * @param headerView The row header associated with the table being printed.
    * Null should be passed if no row header view is in use.
    * @param isHeaderOnEveryPage True if the header needs to take up some width
    * on every page, false otherwise.
    * @param availableWidthOnPage The number of pixels available for printing on any page.
    * @param scaleFactor The scale factor to apply when computing the clip region widths.
    * @return Page grid column count.
    **/
    private int updatePageEndTableXOffsetArray_SplitCols( PageFormat pageFormat,
                                                          AttributeSet attributeSet,
                                                          JViewport headerView,
                                                          boolean isHeaderOnEveryPage,
                                                          int availableWidthOnPage,
                                                          float scaleFactor )
    {

        JTable targetTable = (JTable) TARGET_COMPONENT;
        float horizontalAlignmentFactor = 0.0f;
        int scaledTableWidth = 0;
        int headerWidth = 0;
        int scaledHeaderWidth = 0;
        int requiredWidth = 0;
        int thePageGridWidth = 0;
        int previousPageGridWidth = -1;
        int totalAvailableWidth = 0;
        // Sum per-page widths into cumulative end offsets. Example: per-page widths 400, 400 and
        // 150 become 400, 800 and 950.
        int offsetShift = 0;


        scaledTableWidth =
        ( int )( targetTable.getWidth() * scaleFactor + 0.999f );


        if (headerView != null)
        {
            // Be sure to add the 1 unit grid line to the header width.
            headerWidth = headerView.getView().getWidth() + 1;
            scaledHeaderWidth = (int) ( ( headerWidth * scaleFactor) + 0.5f);
        }


        // The page must have a positive width that leaves room beside
        // the header.
        if ( availableWidthOnPage > 0 && availableWidthOnPage > scaledHeaderWidth )
        {
            if (isHeaderOnEveryPage)
            {
                // The number of header copies depends on the number of
                // pages, so repeat the computation until the page count
                // no longer changes.
                requiredWidth = scaledTableWidth;


                // Page count is a ceiling division. Example: a required width of 1250 on 500-pixel
                // pages gives 1250 / 500 + 0.999, which truncates to 3.
                thePageGridWidth =
                (int) ( ( ( float )requiredWidth ) / availableWidthOnPage + 0.999f );


                // Each page carries a header copy, which adds width, which can add pages. The loop
                // repeats until the page count is stable. The count only grows, so the loop ends.
                while ( thePageGridWidth != previousPageGridWidth )
                {

                    previousPageGridWidth = thePageGridWidth;
                    requiredWidth =
                    scaledTableWidth + thePageGridWidth * scaledHeaderWidth;
                    thePageGridWidth =
                    (int) ( ( ( float )requiredWidth ) / availableWidthOnPage + 0.999f );
                }
            } else {
                // Only the first page will have a header.
                requiredWidth = scaledHeaderWidth + scaledTableWidth;


                thePageGridWidth =
                (int) ( ( ( float )requiredWidth ) / availableWidthOnPage + 0.999f );
            }


            // The first page width is reduced by the header.
            pageEndTableXOffset[0] = availableWidthOnPage - scaledHeaderWidth;


            if (isHeaderOnEveryPage)
                availableWidthOnPage -= scaledHeaderWidth;


            for ( int ii = 1; ii < thePageGridWidth; ii++ )
            {
                updateNextPageEndTableXOffset( ii,
                                               pageEndTableXOffset[ii - 1] + availableWidthOnPage );
            }


            // The last page contains only the remaining part of the
            // table content.
            pageEndTableXOffset[thePageGridWidth - 1] = scaledTableWidth;


            totalAvailableWidth = thePageGridWidth * availableWidthOnPage;


            // If the header will not be present on every page, remove
            // its width from the area available to the table.
            if (!isHeaderOnEveryPage)
                totalAvailableWidth -= scaledHeaderWidth;


            // Extra space is the unused width across all pages. Horizontal alignment distributes
            // it.
            EXTRA_SPACE.width = totalAvailableWidth - scaledTableWidth;


            horizontalAlignmentFactor =
            AlignmentFactorHorizontal.getAlignmentFactor(attributeSet);


            // If horizontal alignment is to be performed, offset the table
            // columns here.
            offsetShift =
            ( int )( EXTRA_SPACE.width * horizontalAlignmentFactor + .5f );


            // Every page end but the last is shifted left by the alignment share, so the table
            // starts offset on the first page.
            if ( offsetShift > 0 )
            {

                // Don't shift the last offset.
                int theLastOne = thePageGridWidth - 1;


                for ( int ii = 0; ii < theLastOne; ii++ )
                {

                    pageEndTableXOffset[ii] -= offsetShift;
                }
            }
        } else
          thePageGridWidth = 1;


        return thePageGridWidth;
    }


    /**
    * This method decides how many pages are needed for printing.
    * The method supports tables whose rows differ in height by checking
    * every row.  For single row height tables, the less costly method
    * updatePageEndTableYOffsetArray_SingleRowHeight() is called instead.
    *
    * @param pageFormat The PageFormat object to use in determining the
    * page grid size.
    * @param attributeSet The attributes dictating how the printing is to occur.
    * @param colHeaderView The column header associated with the table being
    * printed.
    * @param isHeaderOnEveryPage True if the column header needs to take up some
    * height on every page, false otherwise.
    * @param availablePageWidth The width of the page to use for available space in the
    * print request.
    * @param scaleFactor The scale factor to apply when computing the clip region heights.
    * @return Page grid row count.
    **/
    private int updatePageEndTableYOffsetArray_MultiRowHeight( PageFormat pageFormat,
                                                               AttributeSet attributeSet,
                                                               JViewport colHeaderView,
                                                               boolean isHeaderOnEveryPage,
                                                               int availablePageWidth,
                                                               float scaleFactor )
    {

        ContinuationStringPainter continuationPainter = getContinuationPainter();
        Component theHeaderComponent = null;
        JTable targetTable = (JTable) TARGET_COMPONENT;
        boolean isAtTableBottom = false;
        float scaledRowHeight = 0.0f;
        float usedHeight = 0.0f;
        float lastPageBottomOffset = 0.0f;


        int availavleHeight = 0;
        int availableHeightOnPage = 0;
        int scaledHeaderHeight = 0;
        int pageGridRowIndex = 0;
        int lastTableRowIndex = targetTable.getRowCount() - 1;
        int lastTableRowIndexOnPage = -1;
        int pageFitCount = 0;
        int moveRowCount = 0;
        int emptySpaceAtBottom = 0;
        int lastPageUsedHeight = 0;


        // Be sure to add the 1 unit grid line to the header height.
        if ( colHeaderView != null )
        {

            theHeaderComponent = colHeaderView.getView();


            if (theHeaderComponent != null)
                scaledHeaderHeight =
                (int) ( theHeaderComponent.getHeight() * scaleFactor ) + 1;
        }


        PRINT_PARAM_HOLDER.pageGridWidth = 1;
        PRINT_PARAM_HOLDER.pageNo = 1 + getDisplayPageNumberOffset();
        PRINT_PARAM_HOLDER.scaleFactor = scaleFactor;


        availavleHeight =
        PageDecorationUtility.computeAvailablePageHeight( pageFormat, attributeSet,
                                                          DECORATION_OPTIONS, PRINT_PARAM_HOLDER);


        scaledRowHeight = targetTable.getRowHeight(0) * scaleFactor;


        // If not even the header plus the first row fits, a single page is used and no Y offsets
        // are computed.
        if ( availavleHeight <= ( scaledHeaderHeight + scaledRowHeight ) )
        {

            // This page cannot fit even one row, so use a single page.
            return 1;
        }


        // Leave room for any empty space reserved at the top.
        availavleHeight -= getEmptySpaceAtFirstPageTop();


        // Loop through the entire table, row by row to determine what fits on
        // each page.
        isAtTableBottom = ( lastTableRowIndexOnPage >= lastTableRowIndex );


        // Each pass fills one page grid row. Available height is recomputed per page because
        // decorations can depend on the page number.
        while (!isAtTableBottom)
        {

            if ( pageGridRowIndex > 0 && !isHeaderOnEveryPage )
            {

                // Pages after the first have no column header.
                availableHeightOnPage = availavleHeight;
            } else {
                // The column header takes up part of the page, subtract it.
                availableHeightOnPage = availavleHeight - scaledHeaderHeight;
            }


            if ( pageGridRowIndex > 0 && continuationPainter != null )
            {

                // Pages after the first include the continuation text.
                availableHeightOnPage -=
                continuationPainter.getRequiredHeight(scaleFactor);
            }


            usedHeight = 0.0f;
            pageFitCount = 0;


            for ( lastTableRowIndexOnPage++;
                  lastTableRowIndexOnPage <= lastTableRowIndex;
                  lastTableRowIndexOnPage++ ) {
                scaledRowHeight =
                targetTable.getRowHeight(lastTableRowIndexOnPage) * scaleFactor;


                usedHeight += scaledRowHeight;


                // A row that overflows the page is taken back and moved to the next page. The
                // index rolls back one step so the next pass starts at that row. A row that is
                // first on its page stays, so every page holds at least one row.
                if ( usedHeight > availableHeightOnPage ) {
                    if ( pageFitCount == 0 ) {
                        pageFitCount++;
                        break;
                    }

                    // This row does not fit, so take it back.
                    usedHeight -= scaledRowHeight;


                    // Roll back by one row to get the last row that
                    // fit in the available height on page.
                    lastTableRowIndexOnPage--;


                    break;
                }


                // This row fits fine on the page.
                pageFitCount++;
            }


            // Correct possible overshoot of last index, no matter why the loop
            // above terminated.
            if (lastTableRowIndexOnPage > lastTableRowIndex)
                lastTableRowIndexOnPage = lastTableRowIndex;


            isAtTableBottom = ( lastTableRowIndexOnPage >= lastTableRowIndex );


            if (!isAtTableBottom)
            {

                // Determine how much empty space is left at the bottom of the page.
                emptySpaceAtBottom =
                availableHeightOnPage - (int) ( usedHeight + 0.5f );


                // Let subclasses move the page break up.
                moveRowCount =
                adjustCandidatePageBreakRow( targetTable, pageGridRowIndex,
                                             lastTableRowIndexOnPage, pageFitCount,
                                             scaleFactor, emptySpaceAtBottom );


                // A subclass may move rows to the next page, but at least one row must stay.
                // Otherwise the loop would never advance.
                if ( moveRowCount >= pageFitCount )
                {

                    // At least one row stays on the page.
                    moveRowCount = pageFitCount - 1;
                }


                for ( int ii = 1; ii <= moveRowCount; ii++ )
                {

                    scaledRowHeight =
                    targetTable.getRowHeight(lastTableRowIndexOnPage) * scaleFactor;


                    // Give back the height of the last row on the page.
                    usedHeight -= scaledRowHeight;


                    lastTableRowIndexOnPage--;
                    pageFitCount--;
                }
            }


            // Keep track of the bottom offsets of the pages.
            lastPageBottomOffset += usedHeight;


            // Make sure we have storage available for the current end Y offset
            // computation.
            if (pageGridRowIndex >= pageEndTableYOffset.length)
                pageEndTableYOffset =
                expandOffsetArray( pageEndTableYOffset, lastTableRowIndex,
                                   lastTableRowIndexOnPage);


            // Offsets accumulate as floats and are rounded once per page, so rounding errors do
            // not pile up across pages.
            pageEndTableYOffset[pageGridRowIndex] = (int) ( lastPageBottomOffset + 0.5f);


            pageGridRowIndex++;


            // For the next row
            PRINT_PARAM_HOLDER.pageNo++;


            availavleHeight =
            PageDecorationUtility.computeAvailablePageHeight( pageFormat, attributeSet,
                                                              DECORATION_OPTIONS, PRINT_PARAM_HOLDER);
        }


        // Compute the height used on the last page.
        lastPageUsedHeight = pageEndTableYOffset[pageGridRowIndex - 1];


        if (pageGridRowIndex > 1)
            lastPageUsedHeight -= pageEndTableYOffset[pageGridRowIndex - 2];


        // The empty space uses the available height from the last loop pass, that is, the last
        // page.
        setEmptySpaceAtLastPageBottom( availableHeightOnPage - lastPageUsedHeight);


        return pageGridRowIndex;
    }


    /**
    * This method decides how many pages are needed for printing.
    * The method assumes that all rows of the table have the same
    * height.  See updatePageEndTableYOffsetArray_MultiRowHeight() for
    * tables whose rows differ in height.
    *
    * @param pageFormat The PageFormat object to use in determining the page grid size.
    * @param attributeSet The attributes dictating how the printing is to occur.
    * @param colHeaderView The column header associated with the table being printed.
    * @param isHeaderOnEveryPage True if the column header needs to take up some height
    * on every page, false otherwise.
    * @param availablePageWidth The width of the page to use for available space in the
    * print request.
    * @param scaleFactor The scale factor to apply when computing the clip region heights.
    * @return Page grid row count.
    **/
    private int updatePageEndTableYOffsetArray_SingleRowHeight( PageFormat pageFormat,
                                                                AttributeSet attributeSet,
                                                                JViewport colHeaderView,
                                                                boolean isHeaderOnEveryPage,
                                                                int availablePageWidth,
                                                                float scaleFactor )
    {

        ContinuationStringPainter continuationPainter = getContinuationPainter();
        Component theHeaderComponent = null;
        JTable targetTable = (JTable) TARGET_COMPONENT;
        boolean isAtTableBottom = false;
        float scaledRowHeight = 0.0f;
        int rowHeight = targetTable.getRowHeight();
        int availavleHeight = 0;
        int availableHeightOnPage = 0;
        int scaledHeaderHeight = 0;
        int pageGridRowIndex = 0;
        int lastTableRowIndex = targetTable.getRowCount() - 1;
        int lastTableRowIndexOnPage = -1;
        int pageFitCount = 0;
        int moveRowCount = 0;
        int emptySpaceAtBottom = 0;
        int lastPageUsedHeight = 0;


        scaledRowHeight = rowHeight * scaleFactor;


        // Be sure to add the 1 unit grid line to the header height.
        if ( colHeaderView != null )
        {

            theHeaderComponent = colHeaderView.getView();


            if (theHeaderComponent != null)
                scaledHeaderHeight =
                (int) ( theHeaderComponent.getHeight() * scaleFactor ) + 1;
        }


        PRINT_PARAM_HOLDER.pageGridWidth = 1;
        PRINT_PARAM_HOLDER.pageNo = 1 + getDisplayPageNumberOffset();
        PRINT_PARAM_HOLDER.scaleFactor = scaleFactor;


        availavleHeight =
        PageDecorationUtility.computeAvailablePageHeight( pageFormat, attributeSet,
                                                          DECORATION_OPTIONS, PRINT_PARAM_HOLDER);


        if ( availavleHeight <= ( scaledHeaderHeight + scaledRowHeight ) )
        {

            // This page cannot fit even one row, so use a single page.
            return 1;
        }


        // Leave room for any empty space reserved at the top.
        availavleHeight -= getEmptySpaceAtFirstPageTop();


        isAtTableBottom = ( lastTableRowIndexOnPage >= lastTableRowIndex );


        while (!isAtTableBottom)
        {

            if ( pageGridRowIndex > 0 && !isHeaderOnEveryPage )
            {

                // Pages after the first have no column header.
                availableHeightOnPage = availavleHeight;
            } else {
                // The column header takes up part of the page, subtract it.
                availableHeightOnPage = availavleHeight - scaledHeaderHeight;
            }


            if ( pageGridRowIndex > 0 && continuationPainter != null )
            {

                // Pages after the first include the continuation text.
                availableHeightOnPage -=
                continuationPainter.getRequiredHeight(scaleFactor);
            }


            // Compute how many rows will fit on the page.
            pageFitCount = (int) ( availableHeightOnPage / scaledRowHeight);


            // At least one row per page, so the loop always advances even when the row is taller
            // than the space.
            if ( pageFitCount < 1 )
            {

                pageFitCount = 1;
            }


            lastTableRowIndexOnPage += pageFitCount;


            // Correct possible overshoot of last index.
            if (lastTableRowIndexOnPage > lastTableRowIndex)
                lastTableRowIndexOnPage = lastTableRowIndex;


            isAtTableBottom = ( lastTableRowIndexOnPage >= lastTableRowIndex );


            if (!isAtTableBottom)
            {

                // Determine how much empty space is left at the bottom of the page.
                emptySpaceAtBottom =
                availableHeightOnPage - (int) ( pageFitCount * scaledRowHeight);


                // Let subclasses move the page break up.
                moveRowCount =
                adjustCandidatePageBreakRow( targetTable, pageGridRowIndex,
                                             lastTableRowIndexOnPage, pageFitCount,
                                             scaleFactor, emptySpaceAtBottom );


                if ( moveRowCount >= pageFitCount )
                {

                    // At least one row stays on the page.
                    moveRowCount = pageFitCount - 1;
                }


                if ( moveRowCount > 0 )
                {

                    pageFitCount -= moveRowCount;
                    lastTableRowIndexOnPage -= moveRowCount;
                }
            }


            // Make sure we have storage available for the current end Y offset
            // computation.
            if (pageGridRowIndex >= pageEndTableYOffset.length)
                pageEndTableYOffset =
                expandOffsetArray( pageEndTableYOffset, lastTableRowIndex,
                                   lastTableRowIndexOnPage);


            // With uniform rows, the end offset is the row count times the scaled height. Example:
            // 37 rows at 18.5 gives 684.5 + 0.5, which truncates to 685.
            pageEndTableYOffset[pageGridRowIndex] =
            ( int ) ( (lastTableRowIndexOnPage + 1) * scaledRowHeight + 0.5);


            pageGridRowIndex++;


            // For the next row
            PRINT_PARAM_HOLDER.pageNo++;


            availavleHeight =
            PageDecorationUtility.computeAvailablePageHeight( pageFormat, attributeSet,
                                                              DECORATION_OPTIONS, PRINT_PARAM_HOLDER);
        }


        // Compute the height used on the last page.
        lastPageUsedHeight = pageEndTableYOffset[pageGridRowIndex - 1];


        if (pageGridRowIndex > 1)
            lastPageUsedHeight -= pageEndTableYOffset[pageGridRowIndex - 2];


        setEmptySpaceAtLastPageBottom( availableHeightOnPage - lastPageUsedHeight);


        return pageGridRowIndex;
    }

    /**
    * This class extends JScrollPane to give the target JTable a
    * parent that renders the table in the exact same dimensions.
    * It exists in memory only for printing.
    *
    **/

    private static class CloneHostScrollPane extends JScrollPane
    {

        /**
        * This constructor hosts the parameter table in this memory-only
        * scroll pane and prepares it for display.
        *
        * @param theTable The table who's parent is to be set.
        **/
        public CloneHostScrollPane(JTable theTable)
        {

            // Make this scroller as thin as possible by chopping off scrollbars.
            super(theTable, VERTICAL_SCROLLBAR_NEVER,
                  HORIZONTAL_SCROLLBAR_NEVER);


            prepareForDisplay(theTable);


            // Under the 1.4 VM the pane is also placed in a panel, so it has a parent container.
            if (RUNNING_VM_1_4)
            {
                JPanel theParentPanel = new JPanel();


                theParentPanel.add(this);
            }
        }


        /**
        * This method sizes the scroll pane and the table to the table's
        * preferred size and validates them.
        **/
        private void prepareForDisplay(JTable theTable)
        {

            TableColumnModel theColModel = theTable.getColumnModel();
            Dimension thePreferredSize = theTable.getPreferredSize();


            // The width is forced to the total column width, so columns are never stretched to
            // fill the pane.
            thePreferredSize.width = theColModel.getTotalColumnWidth();


            theTable.setPreferredSize(thePreferredSize);


            setPreferredSize(thePreferredSize);
            setSize(thePreferredSize);


            // Turn off double buffering for memory images.
            setDoubleBuffered(false);


            // addNotify creates peer resources so the pane can lay out and paint without being
            // shown on screen.
            addNotify();


            theTable.invalidate();
            validate();
        }
    }
}
