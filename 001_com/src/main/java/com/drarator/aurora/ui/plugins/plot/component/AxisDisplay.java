package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.control.AxisControl;
import com.drarator.aurora.ui.plugins.plot.events.AxisReinitEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotDisplayLogic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Base class for graphics objects along a plot axes. 
 */
public abstract class AxisDisplay extends JPanel { 
	private static final long serialVersionUID = -1379707140764831428L;
	
	protected AxisDisplayLogic _displayLogic;
	protected int _minorAxisSize;  // For x-axis, this will be pixel height; for y-axis, pixel width.
	protected int _tickSize;
	
	protected PlotDisplay _plotDisplay;
	
	protected AxisControl _control;
	private final PlotEventHandler _eventHandler;
	
	/**
	 * Constructor 
	 * @param displayLogic the AxisDisplayLogic object to use for calculating dimensions and positioning.
	 * @param layerSize the size for the x axis is the pixel height, for the y-axis the pixel width.
	 * @param tickHeight the height of the tick length, if any.
	 */
	public AxisDisplay(PlotDisplay plotDisplay, AxisDisplayLogic displayLogic, int layerSize, int tickHeight, PlotEventHandler eventHandler) {
		// Defaults to creating the axis control and the mouse forwarding listeners.
		this(plotDisplay, displayLogic, layerSize, tickHeight, true, eventHandler);
	}
	
	/**
	 * Constructor 
	 * @param displayLogic the AxisDisplayLogic object to use for calculating dimensions and positioning.
	 * @param layerSize the size for the x axis is the pixel height, for the y-axis the pixel width.
	 * @param tickHeight the height of the tick length, if any.
	 */
	public AxisDisplay(PlotDisplay plotDisplay, AxisDisplayLogic displayLogic, int layerSize, int tickHeight, boolean createControls, PlotEventHandler eventHandler) {		
		setBackground(Color.white);
		
		_plotDisplay = plotDisplay;
		_eventHandler = eventHandler;
		_displayLogic = displayLogic;
		_minorAxisSize = layerSize;
		_tickSize = tickHeight;
		
		// Listeners are attached before any control exists, so annotated handlers can fire as soon
		// as the handler dispatches; removeListeners undoes this.
		_eventHandler.attachListeners(this);
		
		// With createControls false the panel gets no mouse listeners at all, which suits a
		// sub-display nested inside another axis that owns the control.
		if (createControls) {
			_control = createAxisControl();
			// A subclass may return null from createAxisControl to have no control, while the
			// mouse forwarding listeners below are still added.
			if (_control != null) {
				addMouseListener(_control);
				addMouseMotionListener(_control);				
			}
			
			// The mouse motion listener will dispatch mouse moves to the PlotPanel.
			addMouseMotionListener(new MouseMotionAdapter() {
				@Override
				public void mouseMoved(MouseEvent ev) {
					// The event is converted to plot panel coordinates so the panel sees the
					// pointer where it would be over the plot area.
					_plotDisplay._plotPanel.dispatchEvent(
							SwingUtilities.convertMouseEvent(
									(Component) ev.getSource(), // the source, i.e the Y or X axis
									ev,
									_plotDisplay._plotPanel)); // the event dispatch target, i.e. the plot panel
				}
			});
			
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseExited(MouseEvent ev) {
					// Forwarded without conversion, so the coordinates stay relative to this axis;
					// the panel only learns that the pointer left.
					_plotDisplay._plotPanel.dispatchEvent(ev);
				}
			});
		}
	}
	
	/**
	 * Must be called when this display is discarded, or the event handler keeps a reference to it
	 * and keeps delivering events.
	 */
	public void removeListeners() {
		_eventHandler.detachListeners(this);
	}
	
	public PlotEventHandler getEventHandler() {
		return _eventHandler;
	}
	
	/**
	 * Called from the constructor before subclass fields are assigned, so implementations must not
	 * rely on their own instance state.
	 */
	protected abstract AxisControl createAxisControl();

	public AxisDisplayLogic getDisplayLogic() {
		return _displayLogic;
	}
	
	public AxisLogic<?> getAxisLogic() {
		return _displayLogic.getLogic();
	}

	public PlotDisplay getPlotDisplay() {
		return _plotDisplay;
	}
		
	@PlotEventMethod(AxisReinitEvent.class)
	public void handleAxisReinitEvent(AxisReinitEvent event) {
		// Reinit runs first because getPreferredSize depends on the recalculated display logic.
		_displayLogic.reinit();
		
		Dimension d = getPreferredSize();
		setBounds(0, 0, d.width, d.height);
	}
	
	@PlotEventMethod(PlotNeedsRescaleEvent.class)
	public final void handleRescaleEvent(PlotNeedsRescaleEvent event) {
		
		// Only rescales when the event targets this axis or both axes.
		if (event.getWhichAxis() == PlotConfigEvent.WhichAxis.BOTH || event.getWhichAxis() == getAxisLogic().getWhichAxis()) {
			handleRescaleThisAxisEvent();
		}
	}
	
	/**
	 * Subclasses that override this should call super so the bounds still follow the preferred
	 * size.
	 */
	protected void handleRescaleThisAxisEvent() {
	
		Dimension d = getPreferredSize();
		
		setBounds(0, 0, d.width, d.height);
	}
	
	public int getMinorAxisSize() {
		return _minorAxisSize;
	}

	public void setMinorAxisSize(int axisSize) {
		_minorAxisSize = axisSize;
	}

	public int getTickSize() {
		return _tickSize;
	}

	public void setTickSize(int size) {
		_tickSize = size;
	}
	
	protected PlotDefinition getPlotDefinition() {
		PlotDisplayLogic plotDisplayLogic = _plotDisplay.getPlotPanel().getLogic().getDisplayLogic();
		return plotDisplayLogic.getPlotDefinition();
	}
	
	protected Font getTimelineFont() {
		// Assumes the plot definition holds a Font under this key; the cast fails for any other
		// type and a null result is passed on.
		return (Font) getPlotDefinition().getProperty("timeline font");
	}
}
