package com.drarator.aurora.ui.view.helpers;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;

/**
 * A Dialog that remembers its bounds and location in a Rectangle object
 * supplied by the caller, so the caller (persister) can use it as it sees fit.
 * The bounds are written back when the dialog is closed or disposed. If the
 * Rectangle has no width and height yet, the dialog is centered on its owner.
 */
public class PositionMemoryDialog extends HighlightedDialog {


	/**
	 * Use to create a dialog without content; call setContent to add it.
	 * 
	 * @param parent
	 *            the window that owns this dialog
	 * @param b
	 *            whether the dialog is modal
	 */
	public PositionMemoryDialog(Window parent, String name, boolean b, Rectangle savedBounds) {
		super(parent, name, b);
		// The caller owns this Rectangle; the dialog both reads initial bounds from it and writes
		// back into it.
		_savedBounds = savedBounds;
	}

	/**
	 * Adds the content and sizes the dialog by pack().
	 */
	public PositionMemoryDialog(Window parent, String name, boolean b,
			JComponent content, Rectangle savedBounds) {
		super(parent, name, b);
		_savedBounds = savedBounds;
		// Content must be added before initializePositionMemory, since its pack() measures it.
		this.add(content);
		this.initializePositionMemory();
		this.highlightContents();
	}
	
	public PositionMemoryDialog(Window parent, JComponent content, Rectangle savedBounds){
		super(parent);
		_savedBounds = savedBounds;
		this.add(content);
		this.initializePositionMemory();
		this.highlightContents();
	}

	public PositionMemoryDialog(Window parent, String name, boolean b, JComponent content,
			int defaultWidth, int defaultHeight, Rectangle savedBounds) {
		super(parent, name, b);
		_savedBounds = savedBounds;
		this.add(content);
		this.initializePositionMemory(defaultWidth, defaultHeight);
		this.highlightContents();
	}

	public PositionMemoryDialog(Window parent, String name, boolean b, int defaultWidth,
			int defaultHeight, Rectangle savedBounds) {
		super(parent, name, b);
		_savedBounds = savedBounds;
		this.initializePositionMemory(defaultWidth, defaultHeight);
		this.highlightContents();
	}

	public PositionMemoryDialog(Window parent, int defaultWidth,
			int defaultHeight, Rectangle savedBounds) {
		super(parent);
		_savedBounds = savedBounds;
		this.initializePositionMemory(defaultWidth, defaultHeight);
		this.highlightContents();
	}

	/**
	 * Tells the dialog about it's content. Required to finish a constructor
	 * that provides the Rectangles but no actual component. Also highlights the
	 * dialog contents on this occasion.
	 * 
	 * @param content
	 */
	public void setContent(JComponent content) {
		this.add(content);
		this.initializePositionMemory();
		this.highlightContents();
	}

	protected void initializePositionMemory() {
		// The packed size becomes the default width and height used when no bounds are saved.
		this.pack();
		this.initializePositionMemory(this.getWidth(), this.getHeight());
	}

	private void initializePositionMemory(int defaultWidth, int defaultHeight) {

		// Each call adds another closing listener, so calling setContent more than once registers
		// the save repeatedly.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				PositionMemoryDialog.this.saveDialogState();
			}
		});

		/* The whole point of the pack is to get a width and height. If we don't
		 * have it, pack.
		 */
		if (defaultWidth == 0 || defaultHeight == 0) {
			pack(); // Will preserve the width and height properties of the
					// panel that was added
		}
		// If we need a width or height, get from a packed component.
		if (defaultWidth == 0) {
			defaultWidth = this.getWidth();

		}
		if (defaultHeight == 0) {
			defaultHeight = this.getHeight();

		}

		this.setBounds(defaultWidth, defaultHeight);
	}

	/**
	 * Copy the bounds of this dialog to the predefined Rectangle.
	 */
	public void saveDialogState() {
		_savedBounds.setBounds(this.getBounds());
	}

	@Override
	public void dispose() {
		super.dispose();
		// Runs after super.dispose(), so getBounds() still reports the last bounds of the disposed
		// window.
		saveDialogState();
	}

	/**
	 * Applies the saved bounds, first centering the dialog on its owner if no
	 * bounds were saved yet.
	 * 
	 * @param defaultWidth
	 * @param defaultHeight
	 */
	private void setBounds(int defaultWidth, int defaultHeight) {
		// Only when both saved width and height are 0 is the dialog centered; a saved rectangle
		// with just one zero dimension is applied as is.
		if (_savedBounds.width == 0 && _savedBounds.height == 0
				&& this.getOwner() != null) {
			int x, y;
			Rectangle ownerBounds = this.getOwner().getBounds();

			// E.g. owner at x 100 width 800 and dialog width 400 gives x = 100 + 200 = 300.
			x = ownerBounds.x + (ownerBounds.width - (defaultWidth)) / 2;
			y = ownerBounds.y + (ownerBounds.height - (defaultHeight)) / 2;

			// Make sure we're on screen
			Rectangle screenBounds = this.getOwner().getGraphicsConfiguration()
					.getBounds();

			// Keep the top-left corner within the owner's screen
			if (x < screenBounds.x)
				x = screenBounds.x;
			if (y < screenBounds.y)
				y = screenBounds.y;
			_savedBounds.setBounds(x, y, defaultWidth, defaultHeight);
		} else if (_savedBounds.width == 0 && _savedBounds.height == 0) {
			_savedBounds.setSize(defaultWidth, defaultHeight);
		}
		// The dialog always takes the shared rectangle, whether just computed or saved earlier.
		this.setBounds(_savedBounds);
	}

	private final Rectangle _savedBounds;


}
