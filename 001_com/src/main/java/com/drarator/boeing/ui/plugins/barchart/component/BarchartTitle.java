package com.drarator.boeing.ui.plugins.barchart.component;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsReconfigureEvent;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.view.helpers.VerticallyCenteredEditorKit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * A label for the barchart plot.
 */
public class BarchartTitle extends JComponent {
	private static final long serialVersionUID = -7646385593117511843L;
	
	private final SchedulingPlotDisplayLogic _displayLogic;
	private final JTextPane _textPane;
	private final PlotEventHandler _eventHandler;

	/**
	 * Create a new barchart title for a given display logic.
	 * 
	 * @param displayLogic
	 */
	public BarchartTitle(SchedulingPlotDisplayLogic displayLogic, PlotEventHandler eventHandler) {
		_displayLogic = displayLogic;
		_eventHandler = eventHandler;
		// Registers this component's @PlotEventMethod handlers, such as handlePlotReconfigure,
		// with the plot event handler.
		_eventHandler.attachListeners(this);
		
		_textPane = new JTextPane();
		_textPane.setEditorKit(new VerticallyCenteredEditorKit());
		_textPane.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
			}
			public void insertUpdate(DocumentEvent e) {
				// Inserts and removes both send the full new text to the property. Attribute
				// changes are ignored, since restyling only fires changedUpdate.
				handleTextEdited(e.getDocument());
			}
			public void removeUpdate(DocumentEvent e) {
				handleTextEdited(e.getDocument());
			}
		});
		
		_textPane.setBackground(Color.blue);
		
		this.setLayout(new BorderLayout());
		this.add(_textPane);
	}
	
	/**
	 * Complete initialization.  This must be called once the display logic is ready.
	 */
	public void completeInitialization() {
    	handlePropertyChanged();
	}
	
	//When the title is updated in the logic, be sure it's shown
	private void handlePropertyChanged() {
		String title = (String)_displayLogic.getPlotDefinition().getProperty("chart title");
		if (title != null) {
			_textPane.setText(title);
			autoStyleTextPane();
		}
		//If title missing, just don't change
	}
	
	//When the text pane is updated, transmit to the logic
	private void handleTextEdited(final Document d) {
		// Restyling is put off until after this event, because document listeners must not change
		// the document while it is sending notifications.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				autoStyleTextPane();
			}
		});
		
		final ElementProperty ep = _displayLogic.getPlotDefinition().getPropertyAsElementProperty("chart title");
		// With no "chart title" property, edits stay in the pane only.
		if (ep != null) {
			try {
				ep.setValue(d.getText(0, d.getLength()));
			} catch (BadLocationException e1) {
				e1.printStackTrace();
			}
		}
	}

	private void autoStyleTextPane() {
		// Searches font sizes from 9 to 36, and 9 is the fallback when nothing fits.
		autoStyleTextPane(9, 9, 36);
	}

	//Binary search on the largest font size that makes the text in the text pane just barely fit within it
	private void autoStyleTextPane(int bestEver, int minimum, int maximum) {
		// A pane with zero width, such as one not yet laid out, cannot be measured, so the best
		// size found so far is used.
		if (_textPane.getWidth() == 0 || maximum <= minimum) {
			setText(bestEver);
			return; //Hit the bottom of the binary search; pane not present; we can't know how to resize
		}
		
		// For example, with the range 9 to 36 the first size tried is 22. If it fits, the search
		// moves to 23 to 36, and if not, to 9 to 21.
		int size = (minimum+maximum)/2;
		setText(size);
		if (textFits()) {
			autoStyleTextPane(Math.max(bestEver, size), size+1, maximum);//Try things bigger
		} else {
			autoStyleTextPane(bestEver, minimum, size-1);//This is too big
		}
	}

	private void setText(int size) {
		SimpleAttributeSet s = new SimpleAttributeSet();
		StyleConstants.setAlignment(s,StyleConstants.ALIGN_CENTER);
		StyleConstants.setForeground(s, Color.white);
		StyleConstants.setFontSize(s, size);
		StyleConstants.setBold(s, true);

		// Applies the style to every paragraph; replace=false keeps attributes that are not named
		// here.
		_textPane.getStyledDocument().setParagraphAttributes(0, _textPane.getText().length(), s, false);
	}

	private boolean textFits() {
		try {
			// The text fits when the caret position after the last character lies inside the
			// pane's bounds.
			Rectangle position = _textPane.modelToView(_textPane.getText().length());
			if (position == null) {
				return false;
			}
			
			if ((position.x + position.width <= _textPane.getWidth()) && (position.y + position.height <= _textPane.getHeight())) {
				return true;
			}
			
			return false;
		} catch (BadLocationException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@PlotEventMethod(PlotNeedsReconfigureEvent.class)
	public void handlePlotReconfigure(PlotNeedsReconfigureEvent ev) {
		//If this is not related to our text property, don't bother
		if (!"chart title".equals(ev.getReasonAttribute())) {
			return;
		}
		
		//Safe to assume the property has changed, or that the logic object's been
		//replaced and we should reset the text pane to the current value
    	handlePropertyChanged();
	}

}
