/*
 * Title builder with fixed text. buildDecorationComponent ignores both of its arguments and, on
 * each call, returns a new title panel that the parent class builds from this text and the
 * configured options.
 */
package jpdf.report.decoration;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;

public class BasicReportTitleBuilder extends AbstractReportTitleBuilder
{
	/**
	 * Set once at construction and used unchanged for every panel built.
	 */
	public final String TITLE_TEXT;
	
	public BasicReportTitleBuilder(boolean isHeaderBuilder, String theTitleText, TitleOptions theOptions)
	{
		super(isHeaderBuilder, theOptions);
		
		TITLE_TEXT = theTitleText;
	}
	
	public BasicReportTitleBuilder(boolean isHeaderBuilder, String theTitleText, Color theTitleColor, Font theTitleFont,
				int theAlignment, int theTopInset, int theBottomInset)
	{
		super(isHeaderBuilder, theTitleColor, theTitleFont, theAlignment, theTopInset, theBottomInset);
		
		TITLE_TEXT = theTitleText;
	}
	
	@Override
	public JComponent buildDecorationComponent(ArrayList theReportComponentList, JComponent theTitledComponent)
	{
		// Build the panel holding the title label
		return buildTitlePanel(TITLE_TEXT);
	}
}
