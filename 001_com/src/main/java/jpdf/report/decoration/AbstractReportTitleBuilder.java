/*
 * Builds a title panel holding one label. The constructors fix an empty border from the given
 * insets and check the alignment. buildTitlePanel then assembles a decoration panel with a flow
 * layout and the current font, color, background and bottom-margin settings. The TitleOptions
 * constructor takes all of these, including the background color, from that object.
 */
package jpdf.report.decoration;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public abstract class AbstractReportTitleBuilder extends AbstractReportDecorationBuilder
{
	private final Border TITLE_BORDER;

	private Color titleColor = null;
	private Font titleFont = null;
	private boolean toColorContainer = true;
	/**
	 * FlowLayout alignment derived in setHorizontalAlignment. Every constructor reaches that call,
	 * so this initial 0 is always overwritten.
	 */
	private int layoutConstraint = 0;
	
	public AbstractReportTitleBuilder(boolean isHeaderBuilder, TitleOptions theOptions)
	{
		this(isHeaderBuilder, theOptions.getForegroundColor(), theOptions.getFont(),
				theOptions.getHorizontalAlignment(), theOptions.buildInsets());
		
		// Set after the chained constructor, because the background color belongs to the parent
		// class and has no constructor argument.
		setBackgroundColor(theOptions.getBackgroundColor());
	}
	
	public AbstractReportTitleBuilder(boolean isHeaderBuilder, Color theTitleColor, Font theTitleFont,
				int theHorizontalAlignment, int theTopInset, int theBottomInset)
	{
		this(isHeaderBuilder, theTitleColor, theTitleFont, theHorizontalAlignment,
				TitleOptions.buildInsets(theTopInset, theBottomInset));
	}
	
	public AbstractReportTitleBuilder(boolean isHeaderBuilder, Color theTitleColor, Font theTitleFont,
				int theHorizontalAlignment, Insets theTitleInsets)
	{
		super(isHeaderBuilder);

		TITLE_BORDER = BorderFactory.createEmptyBorder(theTitleInsets.top, theTitleInsets.left,
				theTitleInsets.bottom, theTitleInsets.right);
		
		setHorizontalAlignment(theHorizontalAlignment);
		setTitleColor(theTitleColor);
		setTitleFont(theTitleFont);
	}
	
	public Color getTitleColor()
	{
		return titleColor;
	}
	
	public Font getTitleFont()
	{
		return titleFont;
	}
	
	public boolean isToColorContainer()
	{
		return toColorContainer;
	}

	public void setTitleColor(Color theColor)
	{
		titleColor = theColor;
	}
	
	/**
	 * Maps a SwingConstants alignment to the matching FlowLayout constant. Any other value, such
	 * as SwingConstants.LEADING, throws IllegalArgumentException, which also stops construction.
	 */
	public void setHorizontalAlignment(int theHorizontalAlignment)
	{
		if(theHorizontalAlignment == SwingConstants.LEFT)
		{
			layoutConstraint = FlowLayout.LEFT;
		}
		else if(theHorizontalAlignment == SwingConstants.CENTER)
		{
			layoutConstraint = FlowLayout.CENTER;
		}
		else if(theHorizontalAlignment == SwingConstants.RIGHT)
		{
			layoutConstraint = FlowLayout.RIGHT;
		}
		else
		{
			String theMsg = "The Horizontal Alignment must be one of: SwingConstants.LEFT," +
					" SwingConstants.CENTER, or SwingConstants.RIGHT";
			throw new IllegalArgumentException(theMsg);
		}
	}
	
	public void setTitleFont(Font theFont)
	{
		titleFont = theFont;
	}
	
	public void setToColorContainer(boolean isToColorContainer)
	{
		toColorContainer  = isToColorContainer;
	}
	
	protected JPanel buildTitlePanel(String theTitleText)
	{
		ReportDecorationPanel theTitlePanel = null;
		// Horizontal and vertical gaps are zero, so the label sits flush and its spacing comes
		// only from the title border's insets.
		FlowLayout theLayout = new FlowLayout(getLayoutConstraint(), 0, 0);
		JLabel theTitleLabel = new JLabel(theTitleText);
		Color theBackgroundColor = getBackgroundColor();

		theTitlePanel = new ReportDecorationPanel(HEADER_BUILDER, theLayout, getBottomMargin());
		theTitleLabel.setFont(getTitleFont());
		theTitleLabel.setForeground(getTitleColor());
		theTitlePanel.setGapPainter(getBottomMarginPainter());
		theTitlePanel.add(theTitleLabel);
		theTitlePanel.setBorder(TITLE_BORDER);
		
		// With no background, panel and label are both transparent. With a background, the label
		// is always filled, and the panel is filled only when toColorContainer is set; otherwise
		// the color covers just the text.
		if(theBackgroundColor == null)
		{
			theTitlePanel.setOpaque(false);
			theTitleLabel.setOpaque(false);
		}
		else
		{
			theTitleLabel.setOpaque(true);
			theTitleLabel.setBackground(theBackgroundColor);
			
			if(isToColorContainer())
			{
				theTitlePanel.setOpaque(true);
				theTitlePanel.setBackground(theBackgroundColor);
			}
			else
			{
				theTitlePanel.setOpaque(false);
			}
		}
		
		return theTitlePanel;
	}
	
	private int getLayoutConstraint()
	{
		return layoutConstraint;
	}
}
