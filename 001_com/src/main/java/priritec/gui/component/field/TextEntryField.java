package priritec.gui.component.field;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.Document;

/**
 * A basic data entry field (subclass of the normal JTextField). It is simply a
 * single line of text with no prompt.
 *
 * On construction, minimum size and maximum size parameters can be set for the
 * entry field to control the size as the component resizes.
 *
 *
 */
public class TextEntryField extends JTextField {
   /** The default minimum width of the entry field. */
   private static final int MIN_WIDTH = 20;
   /** The default maximum width of the entry field. */
   private static final int MAX_WIDTH = 500;
   /** Is <code>true</code> if transparent, disabled text fields are wanted. */
   private static final boolean TRANSAPARENT_DISABLED =
      Boolean.TRUE.equals(UIManager.get("TextEntryField.disabledTransparent"));

   /**
    * Creates a <code>JTextField</code> object with columns set to zero, an
    * empty default document and a default size.
    *
    * @see JTextField
    */
   public TextEntryField() {
      // 25 pixels is the default fixed height; width may range from MIN_WIDTH to MAX_WIDTH.
      this(new Dimension(MIN_WIDTH, 25), new Dimension(MAX_WIDTH, 25));
      return;
   }

   /**
    * Creates a <code>JTextField</code> object with the columns set to zero, an
    * empty default document and a fixed height.
    *
    * @param theFixedHeight
    *           the height of the field in pixels
    * @param theMinWidth
    *           the minimum width in pixels that the field can be
    * @param theMaxWidth
    *           the maximum width in pixels that the field can be
    *
    * @see JTextField
    */
   public TextEntryField(int theFixedHeight, int theMinWidth, int theMaxWidth) {
      this(new Dimension(theMinWidth, theFixedHeight),
            new Dimension(theMaxWidth, theFixedHeight));
      return;
   }

   /**
    * Creates a <code>JTextField</code> object with the columns set to zero, an
    * empty default document and a fixed size.
    *
    * @param theFixedSize
    *           the size of the field in pixels
    *
    * @see JTextField
    */
   public TextEntryField(Dimension theFixedSize) {
      this(theFixedSize, theFixedSize);
      return;
   }

   /**
    * Creates a <code>JTextField</code> object with the columns set to zero, an
    * empty default document and a non-fixed size. The minimum and maximum
    * sizes can be specified.
    *
    * @param theMinSize
    *           the minimum size of the field in pixels
    * @param theMaxSize
    *           the maximum size of the field in pixels
    *
    * @see JTextField
    */
   public TextEntryField(Dimension theMinSize, Dimension theMaxSize) {
      super();

      initializeContents(theMinSize, theMaxSize);
      return;
   }

   /**
    * Creates a <code>JTextField</code> object with the specified number of
    * columns, an empty default document and a default size.
    *
    * @param theCols
    *           the number of columns (size of the field) set visually for the
    *           field
    *
    * @see JTextField
    */
   public TextEntryField(int theCols) {
      // A null document makes JTextField create its own default document.
      this(theCols, null, 25);
      return;
   }

   /**
    * Creates a <code>JTextField</code> object with the specified number of
    * columns, an empty default document and a fixed size.
    *
    * @param theCols
    *           the number of columns (size of the field) set visually for the
    *           field
    * @param theFixedHeight
    *           the height of the field in pixels
    *
    * @see JTextField
    */
   public TextEntryField(int theCols, int theFixedHeight) {
      this(theCols, null, theFixedHeight);
      return;
   }

   /**
    * Creates a <code>JTextField</code> object with the specified number of
    * columns, a specific default document and a default size.
    *
    * @param theCols
    *           the number of columns (size of the field) set visually for the
    *           field
    * @param theDocument
    *           the initial document for the field
    *
    * @see JTextField
    */
   public TextEntryField(int theCols, Document theDocument) {
      this(theCols, theDocument, 25);
      return;
   }

   /**
    * Creates a <code>JTextField</code> object with the specified number of
    * columns, a specific default document and a fixed size.
    *
    * @param theCols
    *           the number of columns (size of the field) set visually for the
    *           field
    * @param theDocument
    *           the initial document for the field
    * @param theFixedHeight
    *           the height of the field in pixels
    *
    * @see JTextField
    */
   public TextEntryField(int theCols, Document theDocument, int theFixedHeight) {
      // Columns set the preferred width; the minimum and maximum sizes below still bound it to
      // 20..500 pixels wide at the given height.
      super(theDocument, "", theCols);

      initializeContents(new Dimension(MIN_WIDTH, theFixedHeight),
            new Dimension(MAX_WIDTH, theFixedHeight));
      return;
   }

   /*
    * Overridden to handle case where we want disabled fields to appear
    * transparent.
    *
    * @see javax.swing.JComponent#setEnabled(boolean)
    */
   @Override
   public void setEnabled(boolean isEnabled) {
      super.setEnabled(isEnabled);
      // With the flag on, a disabled field is made non-opaque so its parent shows through, and
      // enabling it makes it opaque again.
      if (TRANSAPARENT_DISABLED) {
         setOpaque(isEnabled);
      }
      return;
   }

   /**
    * Initializes the field's minimum and maximum sizes. If either size is
    * <code>null</code>, it is not applied.
    *
    * @param theMinSize
    *           the minimum size of the field in pixels
    * @param theMaxSize
    *           the maximum size of the field in pixels
    */
   private void initializeContents(Dimension theMinSize, Dimension theMaxSize) {
      // Null sizes are skipped, so the JTextField defaults for that bound remain.
      if (theMinSize != null) {
         setMinimumSize(theMinSize);
      }
      if (theMaxSize != null) {
         setMaximumSize(theMaxSize);
      }
      // Disabled text is drawn black so it stays readable against the transparent background that
      // setEnabled gives disabled fields.
      if (TRANSAPARENT_DISABLED) {
         setDisabledTextColor(Color.BLACK);
      }
      return;
   }
}
