/*
 * Holds shared icons loaded from class-path resources, plus a reader that turns a class's
 * companion text file into Properties. All icons are loaded once, when the class is initialized,
 * through two helpers that pass this class to the base GUI utility: one loads a plain icon and the
 * other builds a multi-image icon. The text reader splits the file into named sections, each
 * started by a line beginning with "**".
 */
package com.drarator.boeing.ui.view;

import com.drarator.aurora.ui.view.GuiUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.swing.Icon;

public class BoeingGuiUtil
{
  /**
   * Most icon fields are public and non-final, so any code can reassign them; only the last three
   * are final.
   */
  public static Icon UNSEL_CHECK_ICON      = loadIcon("icons/unsel_box_sm.png");
  public static Icon UNSEL_CHECK_ICON2     = loadIcon("icons/unsel_box_sm6.png");
  public static Icon SEL_CHECK_ICON_GRN    = loadIcon("icons/sel_box_grn_sm.png");
  public static Icon SEL_CHECK_ICON_BLCK   = loadIcon("icons/sel_box_blck_sm.png");
  public static Icon SEL_CHECK_ICON_GRAY   = loadIcon("icons/sel_box_gray_sm2.png");
  public static Icon SMALL_RSRC_INST_ICON  = loadIcon("icons/resource_instance_sm.png");
  public static Icon COLUMN_DELETE_ICON    = createMultiImageIcon("icons/column_delete.png");
  public static Icon ROW_DELETE_ICON       = createMultiImageIcon("icons/row_delete.png");
  public static Icon NAVIGATE_LEFT_ICON    = loadIcon("icons/navigate_left.png");
  public static Icon NAVIGATE_LEFT2_ICON   = loadIcon("icons/navigate_left2.png");
  public static Icon NAVIGATE_LEFT3_ICON   = loadIcon("icons/navigate_left3.png");
  public static Icon ERROR_ICON            = loadIcon("icons/error.png");
  public static Icon WARNING_ICON          = loadIcon("icons/warning.png");
  public static Icon GOOD_TO_GO_ICON       = loadIcon("icons/check.png");
  public static Icon MARK_FOR_IMPORT_ICON  = loadIcon("icons/mark_filtered_for_import2.png");
  public static Icon UNMARK_FOR_IMPORT_ICON = loadIcon("icons/unmark_filtered_for_import2.png");
  public static Icon MARK_ALL_FOR_IMPORT_ICON = loadIcon("icons/mark_all_for_import.png");
  public static Icon UNMARK_ALL_FOR_IMPORT_ICON = loadIcon("icons/unmark_all_for_import.png");
  public static Icon FILTER_ICON           = createMultiImageIcon("icons/venn.png");
  public static Icon SORT_ICON             = loadIcon("icons/aToZ.png");
  public static Icon CONFIGURE_SUMMARY_BARS_ICON  = loadIcon("icons/configure_summary_bars.png");
  public static Icon GANTT_CONFIG_ICON     = loadIcon("icons/gantt_config8.png");
  public static Icon MARKUP_ICON           = loadIcon("icons/markup.png");
  public static Icon OVERFLOW_MARKUP_ICON  = loadIcon("icons/overflow_markup.png");
  public static Icon LEGEND_ICON           = loadIcon("icons/legend2.png");
  public static Icon PERT_OVERVIEW_ICON    = createMultiImageIcon("icons/context_display_b2.png");
  public static Icon VEL_AUR_UPDATE_ICON   = loadIcon("icons/vel_aur_update3.png");
  public static Icon MERGE_ICON            = loadIcon("icons/update_actuals.png");
  public static Icon PERFORM_EDITS_ICON    = loadIcon("icons/perform_edits2.png");
  public static Icon PRIORITIZE_ICON       = loadIcon("icons/prioritization.png");
  public static Icon CREATE_DATA_ICON      = createMultiImageIcon("icons/data_new.png");
  public static Icon DELETE_DATA_ICON      = createMultiImageIcon("icons/data_delete.png");
  
  public static final Icon CHOOSE_NUM_OF_DAYS_ICON = loadIcon("icons/ChooseNumberOfDays.png");
  public static final Icon DETAILED_ROW_HEADER_ICON = loadIcon("icons/detailed_header.png");
  public static final Icon DETAILED_ROW_FOOTER_ICON = loadIcon("icons/detailed_footer.png");
  
  
  /**
   * Passes this class along so that the base GUI utility resolves the path against it; what
   * happens for a missing file depends on that utility.
   */
  private static Icon loadIcon(String file)
  {
    return GuiUtil.loadIcon(file, BoeingGuiUtil.class);
  }
  
  public static Icon createMultiImageIcon(String file)
  {
    return GuiUtil.createMultiImageIcon(file, BoeingGuiUtil.class);
  }
  
  
 /**
  * Reads "<simple class name>.txt" from the class's own resources, so a class Foo reads "Foo.txt"
  * from Foo's package. Each "**name" line starts property "name", and the lines that follow, up to
  * the next marker, form its value. Those lines are joined by "<br>" when isHtml is true and by a
  * newline otherwise.
  */
 public static Properties readTextProperties(Class<?> cls, boolean isHtml)
 {
   Properties textProperties = new Properties();

   // text resource file named after the class
   String textFileName = cls.getSimpleName() + ".txt";

   // Try-with-resources closes the reader and then the stream when the block ends, whether or not
   // reading fails.
   try (InputStream inputStream = cls.getResourceAsStream(textFileName);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));)
   {
     String currentPropName = null;
     StringBuilder propTextSB = new StringBuilder();

     String line = null;
     while ((line = bufferedReader.readLine()) != null)
     {
       // Lines before the first marker are gathered into the builder but dropped at the first
       // marker, since no name is current yet. For example, with isHtml true the lines "**title",
       // "Hello", "World", "**body", "x" give title="Hello<br>World" and body="x".
       if (line.startsWith("**"))
       {
         if (currentPropName != null)
           textProperties.setProperty(currentPropName, propTextSB.toString());

         // indicates new property - the previous property, if any, was flushed above
         currentPropName = line.substring(2);
         propTextSB = new StringBuilder();
       }
       else
       {
         // A separator goes only between lines. While the builder is still empty, blank lines add
         // nothing, so leading blank lines of a section vanish without leaving a separator.
         if (propTextSB.length() > 0)
           propTextSB.append(isHtml ? "<br>" : "\n");
         propTextSB.append(line);
       }
     }

     // set the last property
     if (currentPropName != null)
       textProperties.setProperty(currentPropName, propTextSB.toString());
   }
   catch (IOException e)
   {
     // On a read error the stack trace is printed and the properties gathered so far are returned;
     // the section in progress is not stored.
     e.printStackTrace();
   }

   // The result may be empty, for example when the file has no "**" marker at all.
   return textProperties;
 }

}
