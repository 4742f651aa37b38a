/*
 * Wrapping text-area cell renderer that takes its colors and border from a TabularCellRenderer.
 * Each call first runs that reference renderer so its layered coloring is computed, then copies
 * the results onto this component. The row count set at construction caps the visible lines. When
 * the wrapped text needs more lines than that, paintComponent paints over the tail of the bottom
 * text row and draws "..." there.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.Utilities;

public class TabularCellRenderer_Multiline
	extends JTextArea implements TableCellRenderer {

	private static final long serialVersionUID = 2857217928804073356L;
	
	private final TabularCellRenderer _reference;

	public TabularCellRenderer_Multiline(TabularCellRenderer reference,
										 int numberOfLines) {
		_reference = reference;
		setLineWrap(true);
		setWrapStyleWord(true);
		setFont(_reference.getFont());
		// A row count of 0 leaves the line count uncapped and turns off both the width estimate
		// and the ellipsis.
		setRows(numberOfLines);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// The returned component is ignored; the call is made only so the reference label's
		// background, foreground and border reflect this cell.
		_reference.getTableCellRendererComponent(table, value, isSelected, hasFocus,
												 row, column);
		// A null value shows as empty text.
		setText(value == null ? null : value.toString());
		setBackground(_reference.getBackground());
		setForeground(_reference.getForeground());
		setBorder(_reference.getBorder());
		return this;
	}

	public Dimension getPreferredSize() {
		Dimension preferredSize = super.getPreferredSize();
    	if (getRows() == 0) {
    		return preferredSize;
    	} else {
    		String valueStr = getText();
    		FontMetrics fontMetrics = getFontMetrics(getFont());
    		// Cuts the text into getRows() slices with equal character counts. For 25 characters
    		// and 3 rows the length is 8, so the slices are 0-8, 8-16 and 16-24, and the last
    		// character is never measured. Text shorter than the row count gives empty slices.
    		int length = valueStr.length() / getRows();
    		int maxWidth = preferredSize.width;
    		for (int lineNumber = 0; lineNumber < getRows(); lineNumber++) {
    			int lineBegin = Math.min(lineNumber * length, valueStr.length());
    			int lineEnd = Math.min((lineNumber+1) * length, valueStr.length());
    			String line = valueStr.substring(lineBegin, lineEnd);
    			maxWidth = Math.max(fontMetrics.stringWidth(line), maxWidth);
    		}
    		// The preferred width is the widest slice or the superclass width, whichever is
    		// larger; the height is left unchanged.
    		preferredSize.width = maxWidth;
    		return preferredSize;
    	}
	}
	
    @Override
    protected void paintComponent(Graphics g) {
    	super.paintComponent(g);

    	String[] lines = getWrappedText();
    	int numRows = getRows();
    	
    	// The ellipsis is drawn only when the wrapped lines outnumber the row cap.
    	if (numRows > 0 && lines.length > numRows) {
			String lastVisibleLine = lines[numRows - 1];
			drawEllipsis(g, lastVisibleLine);
    	}
    }
	
	/**
	 * Walks the document one visual row at a time. The result depends on the current layout width,
	 * because Utilities.getRowEnd measures the laid-out view.
	 */
	private String[] getWrappedText() {
		int len = getDocument().getLength();
		int offset = 0;
		
		List<String> list = new ArrayList<>();

		try {
			while (offset < len) {
				int end = Utilities.getRowEnd(this, offset);
				// getRowEnd returns -1 when no view position is available, for example before
				// layout; the walk stops with the lines found so far.
				if (end < 0) break;
				// getRowEnd gives the offset of the row's last character, so one is added to
				// include it, clamped to the document length.
				end = Math.min(end + 1, len);
				String line = getDocument().getText(offset, end - offset);
				if (line.endsWith("\n")) {
					line = line.substring(0, line.length() - 1);
				}
				list.add(line);
				offset = end;
			}
		} catch (BadLocationException e) {
		}
		
		return list.toArray(new String[list.size()]);
	}

	private void drawEllipsis(Graphics g, String lastVisibleLine) {
		FontMetrics fontMetrics = g.getFontMetrics();
		int lineWidth = fontMetrics.stringWidth(lastVisibleLine);
		
		String ellipsis = "...";
		int ellipsisWidth = fontMetrics.stringWidth(ellipsis);
		
		int fontHeight = fontMetrics.getHeight();
		// The blanked strip is the bottom font-height band of the component, measured from its
		// actual height.
		int whiteoutY = getHeight() - fontHeight;
		int ellipsisY = whiteoutY + fontMetrics.getAscent();
		
		int whiteoutX;
		int whiteoutWidth;
		int ellipsisX;
		
		if (getWidth() > ellipsisWidth) {
			// One extra pixel keeps a gap between the trimmed text and the dots.
			ellipsisWidth++;
			// Drops one trailing character at a time until the text plus the ellipsis fits the
			// width.
			while (lineWidth + ellipsisWidth > getWidth()) {
				lastVisibleLine = lastVisibleLine.substring(0, lastVisibleLine.length() - 1);
				lineWidth = fontMetrics.stringWidth(lastVisibleLine);
			}
			whiteoutX = lineWidth;
			whiteoutWidth = getWidth() - lineWidth;
			ellipsisX = whiteoutX + 1;
		} else {
			// When the component is narrower than the ellipsis, the whole bottom band is blanked
			// and the dots start at x 0.
			whiteoutX = 0;
			whiteoutWidth = getWidth();
			ellipsisX = whiteoutX;
		}
		
		whiteOutThenPaintEllipsis(g, whiteoutX, whiteoutY, whiteoutWidth, 
				fontHeight, ellipsis, ellipsisX, ellipsisY);
	}

	private void whiteOutThenPaintEllipsis(Graphics g, int whiteoutX,
			int whiteoutY, int whiteoutWidth, int fontHeight, String ellipsis,
			int ellipsisX, int ellipsisY) {
		
		Color holdColor = g.getColor();
		// Fills with the component background to hide the text underneath, then restores the
		// previous color so the dots are drawn in it.
		g.setColor(getBackground());
		g.fillRect(whiteoutX, whiteoutY, whiteoutWidth, fontHeight);
		g.setColor(holdColor);
		g.drawString(ellipsis, ellipsisX, ellipsisY);
	}
}
