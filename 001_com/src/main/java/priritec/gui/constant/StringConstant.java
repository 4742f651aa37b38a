package priritec.gui.constant;

/**
 * This class defines certain standard strings that need to be used
 * consistently throughout an application.
 *
 * Strings can come from multiple languages - this class is intended
 * to be only a facility for English-only text which must be shared
 * between components.  To allow switching between languages, it is better
 * to put strings in .properties files (or some other scheme).
 */
public class StringConstant
{

    /**
     * This is the constant used for dialog titles and other
     * places where a title for a file has not yet been given.
     */
  public static final String UNNAMED_TITLE = "<Untitled>";
  
    /**
     * These strings are always thought of with a capital letter,
     * so they are treated as constants in the dialog package.
     * They may be used as Action Commands.
     * (Don't use lowercase "ok" anymore...)
     */
  public static final String OK = "Ok";
  /**
   * Button handlers compare labels by reference against these constants, so a button must be
   * labelled with these exact String objects, not equal copies.
   */
  public static final String CANCEL = "Cancel";
  public static final String YES = "Yes";
  public static final String APPLY = "Apply";
  /**
   * YES_NO_OPTION lists YES before NO; option dialogs return the index of the chosen entry in that
   * order.
   */
  public static final String NO = "No";

    /**
     * This is an empty String used for value operations.
     */
  public static final String EMPTY = "";

    /**
     * These are options for Yes/No questions which will be
     * be passed into a JOptionPane.showOptionDialog(),
     * or a even a confirmDialog().
     * (Remember to use the OPTION versions of these classes!!)
     */
  public static final String[] YES_NO_OPTION = {
    StringConstant.YES, StringConstant.NO
  };

}
