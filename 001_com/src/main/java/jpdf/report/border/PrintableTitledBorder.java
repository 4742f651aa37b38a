/*
 * Wraps another border and prints a title over its top edge. The wrapped border is drawn shifted
 * down by half the font size. A white box is then filled behind the title to hide the line under
 * it, and the glyph vector built once in the constructor is drawn in the title color. Insets come
 * from the wrapped border, except the top, which grows to fit the title.
 */
package jpdf.report.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.font.GlyphVector;

import javax.swing.border.AbstractBorder;

import jpdf.printer.text.PrintTextUtility;

public class PrintableTitledBorder extends AbstractBorder
{
	private final AbstractBorder TITLE_BORDER;
	private final GlyphVector TITLE_GLYPH_VECTOR;
	private final Color TITLE_COLOR;
	
	private final int TITLE_FONT_SIZE;
	private final int HALF_TITLE_FONT_SIZE;
	private final int TITLE_WIDTH;
	
	/**
	 * Make a titled border for printing
	 * 
	 * @param theTitle The title to be printed.
	 * @param theBorder The border to be decorated with a title.
	 * @param theTitleFont The font to be used for the title.
	 * @param theTitleColor The title color to be used.
	 */
	public PrintableTitledBorder(String theTitle, AbstractBorder theBorder, Font theTitleFont, Color theTitleColor)
	{
		TITLE_BORDER = theBorder;
		TITLE_GLYPH_VECTOR = PrintTextUtility.createGlyphVector(theTitleFont, theTitle);
		TITLE_COLOR = theTitleColor;

		TITLE_FONT_SIZE = theTitleFont.getSize();
		// Half the font size, rounded to the nearest int: size 11 gives (int) 6.0 = 6. The wrapped
		// border's top line sits this far down, so the title straddles it.
		HALF_TITLE_FONT_SIZE = (int) (TITLE_FONT_SIZE / 2f + 0.5f);

		TITLE_WIDTH = PrintTextUtility.getGlyphVectorVisibleWidth(TITLE_GLYPH_VECTOR);
	}
	
	@Override
	public void paintBorder(Component theComponent, Graphics theGraphics, int theX, int theY, int theWidth,
			int theHeight)
	{
		Color theOldColor = theGraphics.getColor();
		
		theY += HALF_TITLE_FONT_SIZE;
		theHeight -= HALF_TITLE_FONT_SIZE;

		TITLE_BORDER.paintBorder(theComponent, theGraphics, theX, theY, theWidth, theHeight);
		
		theX += 15;
		theY -= HALF_TITLE_FONT_SIZE;
		
		theGraphics.setColor(Color.WHITE);
		// The white box starts 15 pixels in and is 10 pixels wider than the title, which leaves 5
		// pixels clear on each side of the text drawn next.
		theGraphics.fillRect(theX, theY, TITLE_WIDTH + 10, TITLE_FONT_SIZE + 1);
		
		theX += 5;
		// Moves to a baseline two pixels above the bottom of the box, which is one font size high.
		theY += TITLE_FONT_SIZE - 2;
		theGraphics.setColor(TITLE_COLOR);
		PrintTextUtility.drawGlyphVector(TITLE_GLYPH_VECTOR, theX, theY, theGraphics);
		
		theGraphics.setColor(theOldColor);
	}
	
	@Override
	public Insets getBorderInsets(Component theComponent)
	{
		Insets theInsets = TITLE_BORDER.getBorderInsets(theComponent);
		theInsets.top = TITLE_FONT_SIZE + 4;
		return theInsets;
	}
	
	@Override
	public Insets getBorderInsets(Component theComponent, Insets theInsets)
	{
		theInsets = TITLE_BORDER.getBorderInsets(theComponent, theInsets);
		theInsets.top = TITLE_FONT_SIZE + 4;
		return theInsets;
	}
}
