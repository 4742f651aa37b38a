package com.drarator.aurora.ui.view.helpers;

import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/** A text field without margins that can use its column count as a character limit. */
public class OgmaTextField extends JTextField
{

  /**
   * When true, getColumns() is also the maximum text length.
   */
  protected boolean _isColumnLimit;

  /** @param limitString true if the number of columns should serve as character limit */
  public OgmaTextField(int columns, boolean limitString)
  {
    super(columns);
    _isColumnLimit = limitString;
    setFont(GuiUtil.DEFAULT_FONT);
  }

  /** Column width is the width of the '0' character in the current font */
  @Override
  public int getColumnWidth()
  {
    // Uses the width of '0' so the preferred width follows the current font, which is set in the
    // constructor.
    FontMetrics metrics = getFontMetrics(getFont());
    return metrics.charWidth('0');
  }

  /** Overridden to remove margins */
  @Override
  public Insets getMargin()
  {
    // A fresh zero Insets is returned each call, so callers cannot alter a shared instance.
    return new Insets(0, 0, 0, 0);
  }

  @Override
  protected Document createDefaultModel()
  {
    return new TextFieldDocument();
  }

  protected class TextFieldDocument extends PlainDocument
  {

    /**
     * Override to create custom behavior for each field.
     */
    protected boolean validateString(String result)
    {
      // Always valid if not overriden
      return true;
    }

    /**
     * Override to create restriction for each field.
     */
    protected boolean validChar(char c)
    {
      return true;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
    {

      // Characters rejected by validChar are skipped rather than failing the insert, so "a1b" with
      // digits disallowed inserts "ab".
      char[] source = str.toCharArray();
      char[] result = new char[source.length];
      int j = 0;
      for (int i = 0; i < result.length; i++)
      {
        if (validChar(source[i]))
        {
          result[j++] = source[i];
        }
        int length = this.getLength();
        // The limit check runs after every source character and reads the document length, which
        // this loop never changes, so a full field drops the whole insert; the column count is
        // compared to the existing text only, so one paste can exceed it.
        if (_isColumnLimit && length >= getColumns())
        {
          // Prevent more characters from added
          return;
        }
      }
      // Nothing is inserted when every character was filtered out, which also leaves
      // validateString uncalled.
      if (j > 0) // Something insertable
      {
        String resultString = new String(result, 0, j);
        // Validation sees the whole resulting text: the text before the offset, the new
        // characters and the text after the insertion point.
        if (validateString(getText(0, offs) + resultString + getText(offs, getLength() - offs)))
        {
          super.insertString(offs, resultString, a);
        }
      }
    }
  }

}
