package jpdf.gui.controller;

import java.util.Locale;

import javax.print.attribute.TextSyntax;
import javax.print.attribute.standard.RequestingUserName;

import jpdf.manage.ResourceAdministrator;

/**
 *  A <code>UserNameInputPanel</code> contains controls for
 *  entering the username.
 */
public class UserNameInputPanel extends AbstractTextInputPanel {
    
    /**
     *  Constructs the user name panel with the specified label
     *  width.
     *
     *  @param theLabelWidth  the width of the label
     */
    public UserNameInputPanel( int theLabelWidth ) {

        // Defaults to a 20-column text field with a fixed English title.
        this( "User Name", theLabelWidth, 20 );

    }

    /**
     *  Constructs the user name panel with the
     *  specified <code>Locale</code> and label width.
     *
     *  @param theLocale        the <code>Locale</code>
     *  @param theLabelWidth  the width of the label
     */
    public UserNameInputPanel( Locale theLocale, int theLabelWidth ) {

        // The Locale argument is not passed on; the label comes from whatever locale the resource
        // lookup uses.
        this( ResourceAdministrator.getLocalizedString("label.username"), 
              theLabelWidth, 
              20 );

    }
    
    /**
     *  Constructs the user name panel with the specified label
     *  width and text field columns.
     *
     *  @param theLabelWidth        the width of the label
     *  @param theTextFieldColumns  the number of columns in the
     *             user name text field
     */
    public UserNameInputPanel( int theLabelWidth, int theTextFieldColumns ) {

        this( "User Name", theLabelWidth, theTextFieldColumns );

    }

    /**
     *  Constructs the user name panel with the specified 
     *  panel title and label width.
     *
     *  @param theName        the panel title
     *  @param theLabelWidth  the width of the label
     */
    public UserNameInputPanel( String theName, int theLabelWidth ) {
        this( theName, theLabelWidth, 20 );
    }

    /**
     *  Constructs the user name panel with the
     *  specified <code>Locale</code>, label width,
     *  and number of columns in the text field.
     *
     *  @param theLocale            the <code>Locale</code>
     *  @param theLabelWidth        the width of the label
     *  @param theTextFieldColumns  the number of columns in the
     *             user name text field
     */
     public UserNameInputPanel( Locale theLocale, int theLabelWidth, int theTextFieldColumns ) {
        this( ResourceAdministrator.getLocalizedString("label.username"), 
              theLabelWidth, 
              theTextFieldColumns );
    }

    /**
     *  Constructs the user name panel with the specified
     *  panel title, label width, and number of columns in the
     *  text field.
     *
     *  @param theName              the panel title
     *  @param theLabelWidth        the width of the label
     *  @param theTextFieldColumns  the number of columns in the
     *             user name text field
     */
    public UserNameInputPanel( 
        String theName, 
        int theLabelWidth, 
        int theTextFieldColumns ) {
        
        // The attribute class passed here tells the superclass which attribute this panel reads
        // and writes.
        super( theName, theLabelWidth, RequestingUserName.class, theTextFieldColumns );

    }

    /* ----------------------------------------------------------------------------
    * Implementation of AbstractTextInputPanel Methods
    * ----------------------------------------------------------------------------
    */

    /**
     *  Creates a <code>RequestingUserName</code> attribute
     *  using the specified <code>String</code>.
     *
     *  @param theUserName  the user name
     *
     *  @return             the created <code>RequestingUserName</code>
     */
    protected TextSyntax createAttribute(String theUserName) {
        // A null locale makes the text attribute take the default locale, as the javax.print text
        // syntax defines.
        return new RequestingUserName(theUserName, null);
    }

}
