/*
 * Paints the vertical axis of a plot: short ticks with optional labels at divisions, row-header
 * labels spanning a pixel range, and the axis line itself. paintComponent walks the shared
 * AxisDisplayLogic twice within the clip, first over divisions and then over labels. It resets the
 * logic's index before each pass because both passes advance it. Row headers are drawn by one
 * reused JTextPane that is sized and filled per label, optionally rotated a quarter turn, and in
 * the unrotated case shifted to stay inside the enclosing viewport. Colors and fonts come from
 * plot definition properties, with black and a default font as fallbacks.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.google.common.base.Joiner;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.control.AxisControl;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotDisplayLogic;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * <p>
 * Displays labels and separation lines on the vertical axis.
 */
public class YAxisDisplay extends AxisDisplay
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Read by drawLabel, where it changes placement only for unrotated row headers.
	 */
	private boolean _moveIntoVisibleRect = true;
	/**
	 * One text pane serves every row header; drawLabel resizes it and replaces its text for each
	 * label before painting, so it only holds state for the label being drawn.
	 */
	private final JTextPane _labelRenderer = initLabelRenderer(new JTextPane());

	public YAxisDisplay(PlotDisplay plotDisplay, AxisDisplayLogic displayLogic, int layerSize, int tickHeight, PlotEventHandler eventHandler)
	{
		super(plotDisplay, displayLogic, layerSize, tickHeight, eventHandler);
	}
	
	/**
	 * The pane is made borderless and transparent so that painting it onto the axis graphics
	 * leaves only the text over the axis background. Because this runs from a field initializer, a
	 * subclass override executes before that subclass's own fields are initialized.
	 */
	protected JTextPane initLabelRenderer(JTextPane renderer)
	{
		renderer.setBorder(null);
		renderer.setOpaque(false);
		renderer.setEditable(false);
		return renderer;
	}

	/**
	 * If true and the row header labels don't fit into visible view, the label
	 * will be shifted as much as needed so that the view and label intersection is
	 * maximal (default value: true)
	 */
	public boolean isMoveIntoVisibleRect()
	{
		return _moveIntoVisibleRect;
	}

	public void setMoveIntoVisibleRect(boolean move)
	{
		_moveIntoVisibleRect = move;
	}

	protected JTextPane getLabelRenderer()
	{
		return _labelRenderer;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

        Rectangle clippingArea = g.getClipBounds();
        if (clippingArea == null)
            // nothing to paint
            return;
        
        int clipY = clippingArea.y;
        int clipHeight = clippingArea.height;

        // The display logic is positioned at the index mapped from the clip's top row, so
        // iteration begins there rather than at index zero.
        _displayLogic.setIndex(getDisplayLogicIndex(clipY));
        
        // The loop ends when the logic has no more divisions, when the last division read lies
        // below the clip, or when a division comes back negative; starting at 0 lets the first
        // check pass.
        int nextDivision = 0;

        // Draw separation lines.
        while (_displayLogic.hasNextDivision()
        		&& nextDivision <= clipY + clipHeight
        		&& nextDivision >= 0)
        {
            // The color is looked up before getNextDivision is called, so it comes from the
            // divider the logic reports at the same index.
            g.setColor(getTickColor());
            nextDivision = _displayLogic.getNextDivision();
            // Divisions above the clip's top are read but not drawn, and the index is still
            // advanced below so the walk moves on.
            if (nextDivision >= clipY)
            {
            	// Draw a tick for each division.
            	drawTick(g, nextDivision);
            	String label = _displayLogic.getDivisionLabel();
            	if (label != null)
            	{
            		// Draw a label for 'major' divisions in the display logic.
            		drawTickLabel(g, nextDivision, label);
            	}
            }
            _displayLogic.incrementIndex();
        }
                
        // Black becomes the current color for the row headers and the axis line;
        // configureLabelRenderer copies it into the pane's foreground.
        g.setColor(Color.black);
        
        // The division pass moved the shared index forward, so it is rewound here and the label
        // pass starts at the same position.
        _displayLogic.setIndex(getDisplayLogicIndex(clipY));
        
        // Draw row headers.
        int labelEnd = 0;
        // labelEnd changes only when a non-null label is read, and the loop stops after the first
        // label whose end lies past the clip's bottom; that label is still drawn.
        while (_displayLogic.hasNextLabel()
        		&& labelEnd <= clipY + clipHeight)
        {
        	Object nextLabel = _displayLogic.getNextLabelObject();
            if (nextLabel != null)
            {
                labelEnd = _displayLogic.getLabelEnd();
                int labelStart = _displayLogic.getLabelStart();
                if (labelEnd >= clipY)
                    drawLabel(g, labelStart, labelEnd, nextLabel);
            }
            _displayLogic.incrementIndex();
        }       

        // The axis line runs along x = _minorAxisSize, where ticks end, down to the display
        // logic's full size, and it is skipped when that size is zero or less.
        int displayHeight = getDisplayHeight();
        if (displayHeight > 0) 
        {
        	g.drawLine(_minorAxisSize, 0, _minorAxisSize, displayHeight);
        }
        
	}
	
	protected int getDisplayHeight()
	{
		return _displayLogic.getSize();
	}
	
	private Color getTickColor()
	{
		// Index 0 is used when there is no divider. The index picks from the "horizontal line
		// colors" list, and black is used when the list is missing or too short, e.g. index 2 with
		// a two-color list gives black.
		int colorIndex = 0;
		// Get the color given by the display logic.
		AxisDisplayLogic.AxisDivider divider = _displayLogic.getNextDivider();
		if (divider != null)
		{
			colorIndex = divider.getColorIndex();
		}

		// Get a color list from the plot definition.
		PlotDefinition plotDef = _plotDisplay.getPlotPanel().getLogic().getDisplayLogic().getPlotDefinition();
		@SuppressWarnings("unchecked")
		List<Color> colors = (List<Color>) plotDef.getProperty("horizontal line colors");
		// Return the color in the color list that is at the color index of the divider.
		return colors != null && colors.size() > colorIndex ? colors.get(colorIndex) : Color.black;
	}
	
	public void drawTick(Graphics g, int tick)
	{
        // The tick spans _tickSize pixels to the left of the axis line and ends on it at the
        // division's y.
        g.drawLine(_minorAxisSize - _tickSize, tick, _minorAxisSize, tick);
	}
	
	public void drawTickLabel(Graphics g, int tick, String label)
	{
        Rectangle2D labelBounds = g.getFontMetrics().getStringBounds(label, g);
        // The label is right-aligned 2 pixels left of the axis line, with its baseline one text
        // height plus 2 pixels below the tick, so the text sits under the tick; e.g. an axis at 50
        // and a label 20 wide give x = 28.
        int x = (int) (_minorAxisSize - labelBounds.getWidth() - 2);
        int y = (int) (tick + 2 + labelBounds.getHeight());
        g.drawString(label, x, y);
	}
	
    protected void drawLabel(Graphics g, int labelStart, int labelEnd, Object labelObj)
    {
	    PlotDisplayLogic plotDisplayLogic = _plotDisplay.getPlotPanel().getLogic().getDisplayLogic();
	    PlotDefinition plotDefinition = plotDisplayLogic.getPlotDefinition();
        // The visible rectangle of the enclosing viewport drives the move-into-view placement
        // below.
        JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(
                JViewport.class, this);
        Rectangle viewBounds = viewport.getViewRect();

        String labelText;
        // A collection label is joined with newlines so each entry becomes its own line in the
        // pane; any other label object is cast to String.
        if (labelObj instanceof Collection)
        {
            @SuppressWarnings("unchecked")
            Collection<String> c = (Collection<String>)labelObj;
            labelText = Joiner.on('\n').join(c);
        }
        else
        {
            labelText = (String)labelObj;
        }
        
        // Calculate graphics context for label.
        Graphics labelGraphics;
        // Font, centering and foreground are reapplied for every label because the same pane is
        // reused.
        configureLabelRenderer(_labelRenderer, g, plotDefinition);
		_labelRenderer.setText(labelText);
		
        boolean rotate = Boolean.TRUE.equals(plotDefinition.getProperty("rotate row header"));
        if (rotate)
        {
            // In the rotated case the pane is laid out with the label's vertical span as its width
            // and the component width as its height, because the rotation swaps the two.
            int labelWidth = labelEnd - labelStart;
            _labelRenderer.setSize(new Dimension(labelWidth, getWidth()));

    		// If there is a label, then get its height.
    		int labelHeight = 0;
            try
            {
                // The caret rectangle at the end of the text marks the bottom of the last line, so
                // its y plus height is the laid-out text height; the height stays 0 if no
                // rectangle comes back.
                Rectangle viewRect = _labelRenderer.modelToView(labelText.length());
                if (viewRect != null)
                {
                	labelHeight = viewRect.y + viewRect.height;
                }
            }
            catch (BadLocationException e)
            {
                e.printStackTrace();
            }
            
            // Position label so that it is centered horizontally.
    		int startX = getWidth() / 2 - labelHeight/2;
            
    		int startY = labelStart;
    		int endY = labelEnd;
    		
            if (_moveIntoVisibleRect)
            {
            }
            
            // The origin moves to (startX, labelStart); rotating by minus a quarter turn and then
            // translating by minus the span maps pane x = 0 to the bottom of the span and x = span
            // to its top, so the text reads bottom to top.
            Graphics2D g2 = (Graphics2D)g.create(startX, startY, getWidth(), endY - startY);
            g2.rotate(-Math.PI / 2);
            g2.translate(-(labelEnd - labelStart), 0);
            labelGraphics = g2;
        }
        else
        {
            // In the unrotated case the pane gets the full component width and the label's span as
            // its height, and the centered paragraphs center each line horizontally.
            _labelRenderer.setSize(new Dimension(getWidth(), labelEnd - labelStart));
    		// If there is a label, then get its height.
    		int labelHeight = 0;
            try
            {
                Rectangle viewRect = _labelRenderer.modelToView(labelText.length());
                if (viewRect != null)
                {
                	labelHeight = viewRect.y + viewRect.height;
                }
            }
            catch (BadLocationException e)
            {
                e.printStackTrace();
            }
    		
            // Position label so that it is centered vertically.
            int middleY = (labelEnd + labelStart) / 2;
    		int startY = middleY - labelHeight/2;
            // If the centered top is above the view and the text still fits between the view top
            // and the label end, the text is pinned to the view top; e.g. a view top of 150 moves
            // 130 to 150 because 190 < 200. Otherwise, text running past the view bottom is raised
            // to end there, unless that would put it above the label start.
            if (_moveIntoVisibleRect && viewBounds != null)
            {
            	if (startY < viewBounds.y && viewBounds.y + labelHeight < labelEnd)
            	{
            		startY = viewBounds.y;
            	} 
            	else if (startY + labelHeight > viewBounds.y + viewBounds.height)
            	{
            		if (viewBounds.y + viewBounds.height - labelHeight >= labelStart)
            		{
            			startY = viewBounds.y + viewBounds.height - labelHeight;
            		}
            	}
            }
            
            // The derived graphics has its origin at the chosen top, so the pane paints its text
            // starting there.
            labelGraphics =  g.create(0, startY, getWidth(), startY + labelHeight);
        }
        
        // The derived graphics is disposed after painting, and the caller's g keeps its own state.
        _labelRenderer.paint(labelGraphics);
        labelGraphics.dispose();
    }

    protected void configureLabelRenderer(JTextPane labelRenderer,
			Graphics g,
			PlotDefinition plotDefinition)
    {
    	Font rowHeaderFont = (Font) plotDefinition.getProperty("row header font");
    	labelRenderer.setFont(rowHeaderFont == null ? GuiUtil.DEFAULT_FONT : rowHeaderFont);

    	MutableAttributeSet centeredStyle = new SimpleAttributeSet();
    	StyleConstants.setAlignment(centeredStyle, StyleConstants.ALIGN_CENTER);
    	// Center alignment is merged over the pane's current text length from offset 0, without
    	// replacing other paragraph attributes.
    	labelRenderer.getStyledDocument().setParagraphAttributes(0, labelRenderer.getText().length(), centeredStyle, false);
		labelRenderer.setForeground(g.getColor());
	}

	@Override
    public Dimension getPreferredSize()
    {
        // Preferred height is the logic's size plus the inner x-axis footer's preferred height
        // when a footer exists. The width is one more than the minor axis size, so the axis line
        // drawn at x = _minorAxisSize lies inside the component.
        int height = _displayLogic.getSize();
        Component footer = _plotDisplay.getInnerXAxisFooter();
        if (footer!=null)
            height+=footer.getPreferredSize().height;
        
        // Clamp the height so that adding one cannot overflow to a negative value.
        Dimension pref = new Dimension(_minorAxisSize + 1, Math.min(height, Integer.MAX_VALUE - 1) + 1);
        return pref; 
    }
    
    @Override
    public void setBounds(int x, int y, int w, int h)
    {
    	super.setBounds(x, y, w, h);
    }
    
    @SuppressWarnings("unchecked")
    public int calculateIdealWidth()
    {
		List<String> allLabels = new ArrayList<String>();
        // The walk starts at the index for pixel 0 and visits every label, which moves the shared
        // index; paintComponent resets the index before each pass. Only String labels and entries
        // of List labels are counted.
        _displayLogic.setIndex(getDisplayLogicIndex(0));
		while (_displayLogic.hasNextLabel())
		{
			Object nextLabel = _displayLogic.getNextLabelObject();
			if (nextLabel instanceof String)
			{
				allLabels.add((String)nextLabel);
			}
			else if (nextLabel instanceof List<?>)
			{
				allLabels.addAll((List<String>)nextLabel);
			}
			_displayLogic.incrementIndex();
		}
		
		int maxWidth = 0;
		// Widths use the pane's current font, which is whatever configureLabelRenderer last set,
		// or the pane's initial font if no row header has been drawn yet; with no labels the
		// result is 0.
		FontMetrics fm = _labelRenderer.getFontMetrics(_labelRenderer.getFont());
		for (String label : allLabels)
		{
			maxWidth = Math.max(maxWidth, fm.stringWidth(label));
		}
		return maxWidth;
    }

	@Override
	protected AxisControl createAxisControl()
	{
		// no size control for y axis
		return null;
	}
	
	/**
	 * Maps a pixel row to a display-logic index. Here the two are equal, and subclasses can
	 * override this protected hook to map them differently.
	 */
	protected int getDisplayLogicIndex(int y)
	{
		return y;
	}

}
