package com.drarator.aurora.ui.view.helpers;

import java.awt.Toolkit;

import javax.swing.SwingConstants;
import javax.swing.text.Document;

/**
 * Text field with restricted character entry.
 * <P>
 * An OgmaTextField that beeps on and rejects characters not allowed by its
 * character type.
 */
public class AlphaNumericField extends OgmaTextField
{
    /**
     * ALPHA_CHARS accepts only letters and ALL_CHARS accepts every character; any other value
     * makes validChar reject every character.
     */
    public static final int ALL_CHARS = 0;
    public static final int ALPHA_CHARS = 1;
    private Toolkit _toolkit;
    protected int _charTypes;
    
    /**
     * Constructor.
     *
     * @param columns
     *            the number of columns to use to calculate the preferred width
     */
    public AlphaNumericField(int columns, boolean columnLimit, int charTypes)
    {
        super(columns, columnLimit);
        _toolkit = Toolkit.getDefaultToolkit();
        _charTypes = charTypes;
        // Text is right-aligned.
        setHorizontalAlignment(SwingConstants.RIGHT);
    }
    
    public AlphaNumericField(int columns, boolean columnLimit)
    {
        this(columns, columnLimit, ALPHA_CHARS);
    }
    
    @Override
    protected Document createDefaultModel()
    {
        return new AlphaNumericDocument();
    }
    
    protected class AlphaNumericDocument extends TextFieldDocument
    {
        protected AlphaNumericDocument()
        {
            super();
        }
        
        @Override
        protected boolean validChar(char c)
        {
            // Every character is accepted with ALL_CHARS and letters with ALPHA_CHARS; everything
            // else beeps and is rejected.
            if (_charTypes == ALL_CHARS || (_charTypes == ALPHA_CHARS && Character.isLetter(c)))
                return true;
            _toolkit.beep();
            return false;
        }
    }
}
