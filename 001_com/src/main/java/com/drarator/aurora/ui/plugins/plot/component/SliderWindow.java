package com.drarator.aurora.ui.plugins.plot.component;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JWindow;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * JWindow to display a slider whose changes are passed
 * on to a listener while the slider is being adjusted.
 * This window will disappear when the user releases
 * the slider or when focus is lost.
 */
public class SliderWindow extends JWindow
	implements ChangeListener, FocusListener
{
	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Slider shown in this window.
	 */
	protected JSlider _slider;
	
	/**
	 * Listener that is notified while the slider value is adjusting.
	 */
	protected ChangeListener _listener;
	
	/**
	 * Constructor.
	 * 
	 * @param frame Parent frame that manages this window.
	 * @param orientation Orientation of the slider (SwingConstants.HORIZONTAL,
	 *                    SwingConstants.VERTICAL).
	 * @param listener Listener to be notified of changes.
	 */
	public SliderWindow(JFrame frame, int orientation, ChangeListener listener)
	{
		super(frame);
		_listener = listener;
		// With a non-opaque root pane, only the padded panel and the slider appear.
		getRootPane().setOpaque(false);
		_slider = new JSlider();
		_slider.setUI(new InformativeSliderUI(_slider));
		_slider.setOrientation(orientation);
		_slider.addChangeListener(this);
		// The focus listener is attached to the slider, not the window, so the window hides when
		// the slider loses focus.
		_slider.addFocusListener(this);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(_slider);
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(panel);
	}
	
	/**
	 * Retrieve the internal slider.
	 * @return The slider.
	 */
	public JSlider getSlider()
	{
		return _slider;
	}
	
	/**
	 * The point is in the slider's coordinates, taken from the thumb bounds last computed by the
	 * UI.
	 */
	public Point getThumbCenter()
	{
		Rectangle thumbRect = ((InformativeSliderUI)_slider.getUI()).getThumbRect();
		return new Point(thumbRect.x + thumbRect.width/2,
				thumbRect.y + thumbRect.height/2);
	}

	@Override
	public void stateChanged(ChangeEvent ev)
	{
		// The listener sees only events that arrive while the user is still dragging. The final
		// settling event is not forwarded to it; instead it hides the window and gives focus back
		// to the parent.
		if(!_slider.getValueIsAdjusting())
		{
			getParent().requestFocus();
			setVisible(false);
		}
		else _listener.stateChanged(ev);
	}
	
	@Override
	public void focusGained(FocusEvent event)
	{
	}
	
	@Override
	public void focusLost(FocusEvent event)
	{
		setVisible(false);
	}
	
	/**
	 * Slider UI that exposes the current thumb bounds.
	 */
	private static class InformativeSliderUI extends BasicSliderUI
	{
		public InformativeSliderUI(JSlider ev)
		{
			super(ev);
		}
		
		public Rectangle getThumbRect()
		{
			// The geometry is recomputed first, so the returned rectangle matches the slider's
			// current size and value rather than an earlier layout.
			calculateGeometry();
			// This returns the UI's own rectangle, so callers share it with the UI instead of
			// getting a copy.
			return thumbRect;
		}
	}
}
