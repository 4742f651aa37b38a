package jpdf.report.table;

import java.util.ArrayList;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;

import jpdf.attribute.OffsetLeft;
import jpdf.report.ReportStandardizer;
import jpdf.report.decoration.ReportDecorationBuilder;
import jpdf.report.decoration.TitleOptions;

/**
 * This class specifies a report section consisting of a tabular data panel.
 * Segmented data tables group table rows based on one or more chosen columns
 * (the leftmost columns of the table).  A separate table is built for each
 * unique combination of values in those columns, each preceded by its own
 * title component.<p>
 *
 * The header of each table of a deeper segmentation level carries a
 * continuation string containing the higher-level segmentation data for
 * its rows.  Deeper segmentation levels may be indented from the left
 * margin for readability.
 *
 **/
public class SegmentedTableSectionOptions
        extends TableSectionOptions
{
   /**
    * Client-property key under which header and footer components record their segmentation level,
    * so getPrintAttributeSet can indent them like the table they belong to.
    */
   private static final String SEG_LEVEL_PROPERTY_KEY  = "JPDF_SegLevel";
   private static final int    MINIMUM_HEADER_FONT_SIZE = 10;
   /**
    * Page units are taken as 72 per inch, so the indent is stored in inches and converted back on
    * each read.
    */
   private static final int    PIXELS_PER_INCH = 72;
   /**
    * A quarter inch, which reads back from getSegmentIndent as (int)(0.25 * 72) = 18.
    */
   private static final float  DEFAULT_SEGMENT_INDENT  = .25F;

   public final int SEGMENTATION_COLUMNS;

   /**
    * Lazily built indented attribute sets, indexed by level minus one and then by kind: 0 for a
    * tabular panel, 1 for a decoration panel. It is null when there is only one segmentation
    * column, because level 1 always uses the base class set and never reaches this array.
    */
   private final PrintRequestAttributeSet[][]  SEG_PRINT_ATTRIBUTE_SET;
   /**
    * Level numbers held as boxed Integers so that one shared instance per level is stored as a
    * client property, instead of a new box for each component.
    */
   private final Integer[]                     SEG_LEVEL;
   private final Integer[]                     SEG_START_NEW_PAGE_HEIGHT;
   private final ReportDecorationBuilder[]     SEG_HEADER_BUILDER;
   private final ReportDecorationBuilder[]     SEG_FOOTER_BUILDER;


   private float                       segmentIndentInches = DEFAULT_SEGMENT_INDENT;

/**
 *  Constructs the options for a table segmented on its leftmost columns.
 *
 *
 *  @param  theAttributeSet The named list of properties to be applied to the
 *                          JPrintable component, all of its descendents,
 *                          and the content they contain. These include the
 *                          font information, paper size, orientation, left and
 *                          right margins, top and bottom margins, and the
 *                          current page number.
 *  @param  theTableData    The spreadsheet-like structure that contains the
 *                          column names that will serve as table header-cells
 *                          and the data values that will serve as the rows.
 *
 *  @param  theSegCols      The number of segmentation columns out of the
 *                          table's data columns that are used to specify
 *                          the hierarchical arrangement of the data.  Note
 *                          that the order of the Nth leftmost data columns
 *                          is used to specify the hierarchical levels.
 *
 *  @throws IllegalArgumentException Thrown on attempt to pass an invalid
 *                                   number of segmentation columns.
 *
 **/
   public SegmentedTableSectionOptions(
                final PrintRequestAttributeSet   theAttributeSet,
                final TableData                  theTableData,
                final int                        theSegCols
              )
   {
      this(theAttributeSet, theTableData, null, theSegCols);
   }

/**
 *  Constructs the options for a table segmented on its leftmost columns.
 *
 *
 *  @param  theAttributeSet The named list of properties to be applied to the
 *                          JPrintable component, all of its descendents,
 *                          and the content they contain. These include the
 *                          font information, paper size, orientation, left and
 *                          right margins, top and bottom margins, and the
 *                          current page number.
 *  @param  theTableData    The spreadsheet-like structure that contains the
 *                          column names that will serve as table header-cells
 *                          and the data values that will serve as the rows.
 *
 *  @param  theFooterBuilder The builder used to construct the footer of
 *                           each table segment; may be null.
 *
 *  @param  theSegCols       The number of segmentation columns out of the
 *                           table's data columns that are used to specify
 *                           the hierarchical arrangement of the data.  Note
 *                           that the order of the Nth leftmost data columns
 *                           is used to specify the hierarchical levels.
 *
 *  @throws IllegalArgumentException Thrown on attempt to pass an invalid
 *                                   number of segmentation columns.
 *
 **/
   public SegmentedTableSectionOptions(
                final PrintRequestAttributeSet   theAttributeSet,
                final TableData                  theTableData,
                final ReportDecorationBuilder    theFooterBuilder,
                final int                        theSegCols
              )
   {
      super(theAttributeSet, theTableData, theFooterBuilder);

      // At least one column must drive the segmentation, otherwise the level arrays would be empty
      // and the level 1 lookups below would fail.
      if (theSegCols < 1)
      {
         final String theMsg = "The number of Segmentation Columns must be "
                        + "greater than zero.";

         throw new IllegalArgumentException(theMsg);
      }
      // At least one column must remain as table data after the segmentation columns. For example,
      // a table with 3 columns accepts 1 or 2 segmentation columns.
      if (theSegCols >= theTableData.COLUMN_NAMES.length)
      {
         final String theMsg = "The number of Segmentation Columns must "
                        + "be less than the number of columns in the table";

         throw new IllegalArgumentException(theMsg);
      }

      SEGMENTATION_COLUMNS = theSegCols;
      SEG_LEVEL = new Integer[SEGMENTATION_COLUMNS];
      for (int ii = 0; ii < SEGMENTATION_COLUMNS; ii++)
      {
         SEG_LEVEL[ii] = new Integer(ii + 1);
      }

      SEG_START_NEW_PAGE_HEIGHT = new Integer[SEGMENTATION_COLUMNS];
      SEG_HEADER_BUILDER        = new ReportDecorationBuilder[SEGMENTATION_COLUMNS];
      SEG_FOOTER_BUILDER        = new ReportDecorationBuilder[SEGMENTATION_COLUMNS];

      // Level 1 also becomes the inherited table header, so the base class and
      // SEG_HEADER_BUILDER[0] start out identical. The overridden setters keep them in step from
      // then on.
      SEG_HEADER_BUILDER[0] = buildSegmentTitleBuilder(theSegCols, 1);
      super.setTableHeaderBuilder(SEG_HEADER_BUILDER[0]);
      // This must run after super() has stored the footer builder. Deeper levels share this same
      // builder until setSegmentFooterBuilder replaces one of them.
      SEG_FOOTER_BUILDER[0] = getTableFooterBuilder();
      for (int ii = 1; ii < theSegCols; ii++)
      {
         SEG_HEADER_BUILDER[ii] = buildSegmentTitleBuilder(theSegCols, ii + 1);
         SEG_FOOTER_BUILDER[ii] = SEG_FOOTER_BUILDER[0];
      }

      // Indented attribute sets are only needed when a level 2 or deeper exists.
      if (theSegCols > 1)
      {
         SEG_PRINT_ATTRIBUTE_SET = new PrintRequestAttributeSet[SEGMENTATION_COLUMNS][2];
      }
      else
      {
         SEG_PRINT_ATTRIBUTE_SET = null;
      }
   }


/**
 *  Adds a segmented table consisting of report decoration components
 *  (to put the title of each segment group above its
 *  corresponding grid of data) paired with the associated
 *  gird of data panels.
 *
 *  @param  theComponentList the list to which the
 *                           constructed components are to be added.
 *
 *  @return returns the number of components added to the input
 *          component list.
 *
 **/
  public int addSectionComponents(ArrayList theComponentList)
  {
     ReportDecorationBuilder theDecorationBuilder = null;
     SegmentedReportTable    theReportTable       = null;
     JComponent              theDecorationComponent = null;
     final int               INITIAL_COMPONENT_COUNT;
     int                     theSectionComponentCount    = 0;

     // The size before anything is added marks where the section header must be inserted and is
     // the base for the count that is returned.
     INITIAL_COMPONENT_COUNT = theComponentList.size();

     //
     // Based on the segmentation columns, build the title component
     // for each group and a data table component for each group.
     // The latter are interleaved just below their corresponding
     // title components.
     //
     theReportTable = new SegmentedReportTable(this);
     theReportTable.addSegmentedTableComponents(this, theComponentList,
                                                                SEGMENTATION_COLUMNS
                                               );

     theDecorationBuilder = getSectionHeaderBuilder();
     if (theDecorationBuilder != null)
     {
        theDecorationComponent = theDecorationBuilder.buildDecorationComponent(
                                                                        theComponentList,
                                                                        null
                                                                        );
        // The section header is inserted ahead of all the segment components that were just
        // appended, even though it is built afterwards.
        theComponentList.add(INITIAL_COMPONENT_COUNT, theDecorationComponent);
     }

     theDecorationBuilder = getSectionFooterBuilder();
     if (theDecorationBuilder != null)
     {
        theDecorationComponent = theDecorationBuilder.buildDecorationComponent(
                                                                        theComponentList,
                                                                        null
                                                                        );
        theComponentList.add(theDecorationComponent);
     }

     // This counts everything this call added: segment titles, tables and footers, plus the
     // section header and footer when present.
     theSectionComponentCount = theComponentList.size() - INITIAL_COMPONENT_COUNT;
     return theSectionComponentCount;
  }


/**
 *  Gets the report decoration builder that is to be used
 *  to construct the footer component of the specified
 *  level of table segmentation.
 *
 *  @param  theSegmentationLevel The level of segmentation; where every
 *                               tabular panel is a level.
 *                               Valid values range from 1 to the number
 *                               of segmentation levels.
 *  @return the footer builder for the specified segment level.
 *
 *  @see    #setSegmentFooterBuilder
 *
 **/
  public ReportDecorationBuilder getSegmentFooterBuilder(
                                         final int theSegmentationLevel
                                        )
  {
     // Levels are numbered from 1, so a level of 0 or a level above SEGMENTATION_COLUMNS throws
     // ArrayIndexOutOfBoundsException.
     return SEG_FOOTER_BUILDER[theSegmentationLevel - 1];
  }


/**
 *  Gets the report decoration builder that is to be used
 *  to construct the header component of the specified
 *  level of table segmentation.
 *  The initial table header is applied to the first
 *  table level. Subsequent table segments are given an
 *  appropriate continuation-string. In either case, the
 *  header for a segmentation level may be set by using
 *  the setSegmentHeaderBuilder method.
 *
 *  @param  theSegmentationLevel The level of segmentation; where every
 *                               tabular panel is a level.
 *                               Valid values range from 1 to the number
 *                               of segmentation levels.
 *  @return the header builder for the specified segment level.
 *
 *  @see    #setSegmentHeaderBuilder
 *
 **/
  public ReportDecorationBuilder getSegmentHeaderBuilder(
                                         final int theSegmentationLevel
                                        )
  {
     return SEG_HEADER_BUILDER[theSegmentationLevel - 1];
  }




/**
 *  Gets the number of pixels each segment level is indented.
 *
 *  @return the nuumber of pixels by which each segment level is to
 *          be indented.
 *
 *  @see   #setSegmentIndent
 *
 **/
   public int getSegmentIndent()
   {
      // The value is truncated toward zero. A pixel indent passed to setSegmentIndent can read
      // back one lower because of float rounding.
      return (int)(segmentIndentInches * PIXELS_PER_INCH);
   }


/**
 *  Gets the height of the page, relative to the page's top margin,
 *  beyond which the first table row of the specified segmentation
 *  level is to appear on a new page, even if there is room for
 *  that header-cell row on the current page.
 *
 *  @param  theSegmentationLevel The level of segmentation; where every
 *                               tabular panel is a level.
 *                               Valid values range from 1 to the number
 *                               of segmentation levels.
 *
 *  @return the height beyond which the first table row of the specified
 *          segmentation level is to appear on a new page;
 *          null if none was specified for that segmentation level.
 *
 *  @see    #setSegmentStartNewPageHeight
 *
 **/
  public Integer getSegmentStartNewPageHeight(final int theSegmentationLevel)
  {
      // Returns null until setSegmentStartNewPageHeight has been called for this level.
      return SEG_START_NEW_PAGE_HEIGHT[theSegmentationLevel - 1];
  }


/**
 *  Sets the report decoration builder to be used to construct
 *  the footer of the specified level of table segmentation.
 *
 *  @param  theSegmentationLevel The level of segmentation; where every
 *                               tabular panel is a level.
 *                               Valid values range from 1 to the number
 *                               of segmentation levels.
 *  @param  theBuilder           An instance of a component factory that
 *                               can construct a report decoration component.
 *                               A null value will turn off that table
 *                               level's footer generation.
 *
 **/
   public void setSegmentFooterBuilder(
                                     final int                     theSegmentationLevel,
                                     final ReportDecorationBuilder theBuilder
                                   )
   {
      // Level 1 goes through the overridden setter so that the base class footer stays equal to
      // SEG_FOOTER_BUILDER[0].
      if (theSegmentationLevel == 1)
      {
         setTableFooterBuilder(theBuilder);
      }
      else
      {
         SEG_FOOTER_BUILDER[theSegmentationLevel - 1] = theBuilder;
      }
   }


/**
 *  Sets the report decoration builder to be used to construct
 *  the header of the specified level of table segmentation.
 *
 *  @param  theSegmentationLevel The level of segmentation; where every
 *                               tabular panel is a level.
 *                               Valid values range from 1 to the number
 *                               of segmentation levels.
 *  @param  theBuilder           An instance of a component factory that
 *                               can construct a report decoration component.
 *                               A null value will turn off that table
 *                               level's header generation.
 *
 **/
   public void setSegmentHeaderBuilder(
                                     final int                     theSegmentationLevel,
                                     final ReportDecorationBuilder theBuilder
                                   )
   {
      // Level 1 goes through the overridden setter so that the base class header stays equal to
      // SEG_HEADER_BUILDER[0].
      if (theSegmentationLevel == 1)
      {
         setTableHeaderBuilder(theBuilder);
      }
      else
      {
         SEG_HEADER_BUILDER[theSegmentationLevel - 1] = theBuilder;
      }
   }


/**
 *  Sets the number of pixels each table segment is indented.
 *
 *  A segment may be completely flushed-left by setting
 *  the indent to 0.
 *
 *  @param  theIndent The number of pixels to indent each segment;
 *                    a value less than 0 will produce no indenting.
 *
 *
 **/
   public void setSegmentIndent(final int theIndent)
   {
      // Zero and negative values both disable indenting. getPrintAttributeSet then falls back to
      // the base class set for every level.
      if (theIndent <= 0)
      {
         segmentIndentInches = 0;
      }
      else
      {
         // Stored in inches. For example, an indent of 36 becomes 0.5 inches.
         segmentIndentInches = (float)theIndent / PIXELS_PER_INCH;
      }
   }


/**
 *  Sets the height of the page, relative to the page's top margin,
 *  beyond which the first table row of the specified segmentation
 *  level is to appear on a new page, even if there is room for
 *  that header-cell row on the current page.
 *
 *  @param  theSegmentationLevel The level of segmentation; where every
 *                               tabular panel is a level.
 *                               Valid values range from 1 to the number
 *                               of segmentation levels.
 *
 *  @param  theHeight The maximum height to search for the first occurrence
 *                    of a table header-cell row of the given segmentation
 *                    level.
 *
 *  @see    #getSegmentStartNewPageHeight
 *
 **/
  public void setSegmentStartNewPageHeight(
                                             final int theSegmentationLevel,
                                             final int theHeight
                                          )
  {
      SEG_START_NEW_PAGE_HEIGHT[theSegmentationLevel - 1] = new Integer(theHeight);
  }


/**
 *  Sets the report decoration footer builder.
 *
 *  This overrides the method in the base class to also set the report
 *  decoration footer builder for the first level of table
 *  segmentation.
 *
 *  @param  theBuilder An instance of a component factory that
 *                     can construct a report decoration component.
 *                     A null value will turn off the component's auto-generation.
 *
 *  @see    #getTableFooterBuilder
 *  @see    #setSegmentHeaderBuilder
 *  @see    #setSegmentFooterBuilder
 *
 **/
   public void setTableFooterBuilder(final ReportDecorationBuilder theBuilder)
   {
      super.setTableFooterBuilder(theBuilder);
      // This runs after super so that the level 1 entry mirrors the base class value. It is called
      // from the base constructor path only through this override if the base class invokes it.
      SEG_FOOTER_BUILDER[0] = theBuilder;
   }


/**
 *  Sets the report decoration header builder.
 *
 *  This overrides the method in the base class to also set the report
 *  decoration header builder for the first level of table
 *  segmentation.
 *
 *  @param  theBuilder An instance of a component factory that
 *                     can construct a report decoration component.
 *                     A null value will turn off the component's auto-generation.
 *
 *  @see    #getTableHeaderBuilder
 *  @see    #setSegmentHeaderBuilder
 *  @see    #setSegmentFooterBuilder
 *
 **/
   public void setTableHeaderBuilder(final ReportDecorationBuilder theBuilder)
   {
      super.setTableHeaderBuilder(theBuilder);
      SEG_HEADER_BUILDER[0] = theBuilder;
   }


/**
 *  Adds a new table footer component built by the footer builder
 *  of the table's segmentation level, if there is one.
 *
 *  @param  theComponentList This maintains the list of components
 *                           to which the footer component is added.
 *
 *  @param  theSegmentTable  The previously constructed tabular panel
 *                           of the given level.
 *
 **/
   protected void addSegmentFooterComponent(
                                             ArrayList          theComponentList,
                                       final SegmentedReportTable theSegmentTable
                                           )
   {
      // This initial value is always overwritten by the per-level lookup below.
      ReportDecorationBuilder theFooterBuilder = getTableFooterBuilder();
      JComponent              theFooterComponent = null;
      int                     theSegmentationLevel;

      theSegmentationLevel = theSegmentTable.getSegmentationLevel();

      theFooterBuilder = getSegmentFooterBuilder(theSegmentationLevel);
      if (theFooterBuilder == null)
      {
         return;
      }

      theFooterComponent = theFooterBuilder.buildDecorationComponent(
                                                theComponentList,
                                                theSegmentTable
                                                                   );

      theComponentList.add(theFooterComponent);
      // The level is tagged after the component is added, so that getPrintAttributeSet indents the
      // footer together with its table.
      theFooterComponent.putClientProperty(SEG_LEVEL_PROPERTY_KEY,
                                           SEG_LEVEL[theSegmentationLevel - 1]
                                          );
   }

/**
 *  Adds this report panel's header title component built by the header
 *  builder of the table's segmentation level, if there is one.
 *
 *  @param  theComponentList This maintains the list of components
 *                           to which the header component is added.
 *
 *  @param  theSegmentTable  The previously constructed tabular panel
 *                           of the given level.
 *
 **/
  protected void addSegmentHeaderComponent(
                                           ArrayList theComponentList,
                                           SegmentedReportTable theSegmentTable
                                          )
   {
      ReportDecorationBuilder    theHeaderBuilder = null;
      JComponent                 theHeaderComponent = null;
      Integer                    theStartNewPageHeight = null;
      String                     theContinuationStringContentName = null;
      int                        theSegmentationLevel;


      theSegmentationLevel = theSegmentTable.getSegmentationLevel();

      theStartNewPageHeight = getSegmentStartNewPageHeight(theSegmentationLevel);

      theHeaderBuilder = getSegmentHeaderBuilder(theSegmentationLevel);
      if (theHeaderBuilder == null)
      {
         // When a level has no header, the start-new-page height is attached to the table itself
         // so that the page break still applies.
         if (theStartNewPageHeight != null)
         {
            theSegmentTable.putClientProperty("JPDF_SNPH",
                                             theStartNewPageHeight
                                            );
         }
         return;
      }

      theHeaderComponent = theHeaderBuilder.buildDecorationComponent(
                                                                theComponentList,
                                                                theSegmentTable
                                                                    );

      theComponentList.add(theHeaderComponent);

      if (theStartNewPageHeight != null)
      {
         theHeaderComponent.putClientProperty("JPDF_SNPH",
                                              theStartNewPageHeight
                                             );
      }

      // A continuation string is only meaningful when higher levels exist. Level 1 receives the
      // placeholder "[-none-]" because no higher levels precede it.
      if (SEGMENTATION_COLUMNS > 1)
      {
         if (theSegmentationLevel == 1)
         {
            theHeaderComponent.putClientProperty(  "JPDF_ContinuationString",
                                                   "[-none-]"
                                               );
         }
         else
         {
            theContinuationStringContentName = theSegmentTable.buildContinuationStringContentName();
            theHeaderComponent.putClientProperty(  "JPDF_ContinuationString",
                                                   theContinuationStringContentName
                                                );
         }
      }

      theHeaderComponent.putClientProperty(SEG_LEVEL_PROPERTY_KEY,
                                           SEG_LEVEL[theSegmentationLevel - 1]
                                          );

   }

/**
 *  Gets the list of page layout properties that affect the
 *  way the component provided in the input parameter is
 *  printed.  This overrides the base class method
 *  in order to indent deeper segmentation levels.
 *
 *  Components of the first segmentation level, and all components
 *  when the segment indent is 0, use the base class attribute set.
 *  Components of deeper levels are offset to the left by the
 *  segment indent once for each level below the first.
 *
 *  @param theComponent A component belonging to the JPrintable
 *                      component to which this object is listening.
 *
 *  @return The named list containing the properties controlling the
 *          printed component's left and top offsets.
 *
 **/
  protected PrintRequestAttributeSet getPrintAttributeSet(
                                                       final JComponent    theComponent
                                                   )

   {
      PrintRequestAttributeSet   theAttributeSet = null;
      Object                     theSegmentationLevelProperty = null;
      int                        theSegmentationLevel = -1;
      int                        theAttributeSetIndex = 0;
      int                        theColIndex = 0;


      // A table carries its own level. Decorations carry it in a client property. Any other
      // component keeps -1 and gets the base class set.
      if (theComponent instanceof SegmentedReportTable)
      {
         theSegmentationLevel = ((SegmentedReportTable)theComponent).getSegmentationLevel();
      }
      else
      {
         theSegmentationLevelProperty = theComponent.getClientProperty(SEG_LEVEL_PROPERTY_KEY);
         if (theSegmentationLevelProperty instanceof Integer)
         {
            theSegmentationLevel = ((Integer)theSegmentationLevelProperty).intValue();
         }
      }

      // Level 1 and untagged components are never indented. This also keeps
      // SEG_PRINT_ATTRIBUTE_SET, which is null with one column, from being read.
      if (theSegmentationLevel <= 1)
      {
         return super.getPrintAttributeSet(theComponent);
      }
      if (getSegmentIndent() == 0)
      {
         return super.getPrintAttributeSet(theComponent);
      }

      theAttributeSetIndex = theSegmentationLevel - 1;
      // Decoration panels and tables at the same level may have different base attribute sets, so
      // each is cached in its own slot.
      if (isDecorationPanel(theComponent))
      {
         theColIndex = 1;
      }

      // The cached entry is not invalidated when setSegmentIndent changes the indent later.
      theAttributeSet = SEG_PRINT_ATTRIBUTE_SET[theAttributeSetIndex][theColIndex];
      if (theAttributeSet == null)
      {
         theAttributeSet = buildSegmentAttributeSet(theComponent, theSegmentationLevel);
         SEG_PRINT_ATTRIBUTE_SET[theAttributeSetIndex][theColIndex] = theAttributeSet;
      }

      return theAttributeSet;
   }




/**
 *  Builds a list of page layout properties that affect the
 *  way the component is to be printed.
 *
 *  The component could be a title (report decoration) component
 *  or a tabular panel.  Each gets its own attribute set since indenting
 *  offsets are to be different for each segmentation level.
 *
 *  @param theComponent    A component belonging to the JPrintable
 *                         component to which this object is listening.
 *                         Another type of JComponent may be specified
 *                         for which an attribute set is required.
 *
 *  @param theSegmentationLevel The segmentation level of the input
 *                              component.
 *
 *  @return The named list containing the properties controlling the
 *          printed component's left and top offsets.
 *
 **/
   private PrintRequestAttributeSet buildSegmentAttributeSet(
                                                   final JComponent       theComponent,
                                                   final int              theSegmentationLevel
                                                            )
   {
      PrintRequestAttributeSet   theAttributeSet = super.getPrintAttributeSet(theComponent);
      float                      theLeftOffsetInches = 0.0F;

      //
      // Incrementally adjust the left offset for
      // each deeper segmentation level.
      //

      // Make sure we have an altered copy
      theAttributeSet = new HashPrintRequestAttributeSet(theAttributeSet);

      // 25400 micrometers per inch
      theLeftOffsetInches = OffsetLeft.getOffset(theAttributeSet, 25400, 0.0F);
      // The indent grows linearly with depth. For example, at level 3 with a 0.25 inch indent, 0.5
      // inches is added to the existing left offset.
      theLeftOffsetInches += getSegmentIndentInches() * (theSegmentationLevel - 1);

      theAttributeSet.add(new OffsetLeft(theLeftOffsetInches, true));

      return theAttributeSet;
   }



   private ReportDecorationBuilder buildSegmentTitleBuilder(
                                       final int   theSegmentationColCount,
                                       final int   theSegmentationLevel
                                                          )
   {
      TitleOptions     theTitleOptions = null;


      // With several segmentation levels, level 1 gets the more prominent section-style title. A
      // single level uses the subsection style.
      if (theSegmentationColCount > 1)
      {
         if (theSegmentationLevel == 1)
         {
            theTitleOptions = ReportStandardizer.getSectionHeaderTitleOptions();
         }
         else
         {
            theTitleOptions = ReportStandardizer.getSubsectionHeaderTitleOptions();
         }
      }
      else
      {
         theTitleOptions = ReportStandardizer.getSubsectionHeaderTitleOptions();
      }


      return new SegmentedReportTable.SegmentTitleBuilder( theTitleOptions );
   }



   private float getSegmentIndentInches()
   {
      return segmentIndentInches;
   }


}  // ** End of SegmentedTableSectionOptions Class **
