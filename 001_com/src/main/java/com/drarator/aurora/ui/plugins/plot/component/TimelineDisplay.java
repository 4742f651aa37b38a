package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.ui.plugins.plot.control.AxisControl;
import com.drarator.aurora.ui.plugins.plot.control.TimelineControl;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.ActiveAxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.DailyTimelineDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TimelineConfiguration;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * The time axis header of a temporal plot. It shows several layers stacked from coarse (top) to
 * fine (bottom), e.g. months, days and hours; which layers and which option of each layer (date
 * format and step) are shown is decided by a {@link MultiLayeredTimeline} from the plot's
 * "timeline configuration" and from the room the current zoom leaves for the labels. Without a
 * timeline configuration a single layer of days is shown.
 */
public class TimelineDisplay extends XAxisDisplay
{
	private static final long serialVersionUID = 1L;

	private final TemporalAxisLogic _axisLogic;
	/** the single layer used until (or unless) the layered timeline is set up */
	private final AxisDisplayLogic _defaultLogic;
	private MultiLayeredTimeline _timeline;
	private final List<AxisDisplayLogic> _layers = new ArrayList<AxisDisplayLogic>();
	private ActiveAxisDisplayLogic _activeAxisDisplayLogic;

	/**
	 * @param layerSize height of one layer in pixels, until {@link #init} sizes the layers to the timeline font
	 * @param tickHeight height of the ticks of the finest layer
	 */
	public TimelineDisplay(TemporalPlotDisplay plotDisplay, TemporalAxisLogic axisLogic, int layerSize, int tickHeight,
			PlotEventHandler eventHandler)
	{
		// The day layer must exist before the superclass constructor runs, so it goes through a
		// second constructor that hands it to both classes.
		this(plotDisplay, axisLogic, new DailyTimelineDisplayLogic(axisLogic), layerSize, tickHeight, eventHandler);
	}

	private TimelineDisplay(TemporalPlotDisplay plotDisplay, TemporalAxisLogic axisLogic, AxisDisplayLogic defaultLogic,
			int layerSize, int tickHeight, PlotEventHandler eventHandler)
	{
		super(plotDisplay, defaultLogic, layerSize, tickHeight, eventHandler);
		_axisLogic = axisLogic;
		_defaultLogic = defaultLogic;
		// Until init runs, the day layer is the only layer.
		_layers.add(defaultLogic);
		_activeAxisDisplayLogic = new ActiveAxisDisplayLogic(defaultLogic);
	}

	/**
	 * Sets up the layered timeline and chooses the layers. With resetConfigurations the layer
	 * choice of the plot's timeline configuration is set up anew from the available options.
	 */
	public void init(boolean resetConfigurations)
	{
		Object config = getPlotDefinition().getProperty("timeline configuration");
		// Any other value, including none, creates no layered timeline; one set up earlier is
		// kept.
		if (config instanceof TimelineConfiguration)
		{
			_timeline = new MultiLayeredTimeline(_axisLogic, _plotDisplay, resetConfigurations);
		}
		// Layers are chosen even without a timeline, so the display is sized to the font either
		// way.
		selectLayers();
	}

	public MultiLayeredTimeline getMultiLayeredTimeline()
	{
		return _timeline;
	}

	/**
	 * Chooses the layers for the current zoom and font, sizes each layer to the timeline font's
	 * height, then resizes the display.
	 */
	public void selectLayers()
	{
		// The list never stays empty: without a timeline, or when no layer fits, the day layer is
		// used.
		_layers.clear();
		if (_timeline != null)
		{
			_layers.addAll(_timeline.selectActiveLayers(getApproxCharWidth()));
		}
		if (_layers.isEmpty())
		{
			_layers.add(_defaultLogic);
		}
		// The finest layer becomes the logic the superclass works with.
		_displayLogic = currentAxisDisplayLogic();
		_activeAxisDisplayLogic = new ActiveAxisDisplayLogic(_displayLogic);
		// Layer height is set from the font before getPreferredSize, which multiplies it by the
		// number of layers.
		GuiUtil.updateFontForXAxisDisplayWithFullTicks(this, getTimelineFont());
		Dimension d = getPreferredSize();
		setBounds(getX(), getY(), d.width, d.height);
		revalidate();
		repaint();
	}

	private int getApproxCharWidth()
	{
		Font font = getTimelineFont() != null ? getTimelineFont() : getFont();
		// Without any font 7 pixels per character are assumed; otherwise the width of '0' is used.
		return font == null ? 7 : getFontMetrics(font).charWidth('0');
	}

	/**
	 * The finest layer shown (the bottom one); its divisions are the ones the plot draws.
	 */
	public AxisDisplayLogic currentAxisDisplayLogic()
	{
		// Cannot fail on an empty list, because the constructor and selectLayers always leave at
		// least one layer.
		return _layers.get(_layers.size() - 1);
	}

	public ActiveAxisDisplayLogic getActiveAxisDisplayLogic()
	{
		return _activeAxisDisplayLogic;
	}

	public List<AxisDisplayLogic> getLayers()
	{
		// A copy, so callers cannot change the layers shown.
		return new ArrayList<AxisDisplayLogic>(_layers);
	}

	/**
	 * A zoom change can make other layer options fit.
	 */
	@Override
	protected void handleRescaleThisAxisEvent()
	{
		// Layers are chosen first, so the superclass handles the rescale with the new finest layer
		// already set.
		selectLayers();
		super.handleRescaleThisAxisEvent();
	}

	@Override
	protected AxisControl createAxisControl()
	{
		return new TimelineControl(this, getEventHandler());
	}

	@Override
	public Dimension getPreferredSize()
	{
		int width = getDisplayWidth();
		// Three layers of 18 pixels give 54, plus one for the bottom line makes 55.
		int height = _layers.size() * _minorAxisSize;
		// The width is clamped so adding one cannot overflow.
		return new Dimension(Math.min(width, Integer.MAX_VALUE - 1) + 1, height + 1);
	}

	/**
	 * Each layer is drawn in its own strip: a divider line at every division (full strip height,
	 * ticks of tick height in the bottom layer) and the labels centered over their spans.
	 */
	@Override
	protected void paintComponent(Graphics g)
	{
		g.setColor(getBackground());
		Rectangle clip = g.getClipBounds();
		if (clip == null)
			return;
		g.fillRect(clip.x, clip.y, clip.width, clip.height);

		Font font = getTimelineFont();
		if (font != null)
			g.setFont(font);
		FontMetrics fm = g.getFontMetrics();

		for (int layer = 0; layer < _layers.size(); layer++)
		{
			AxisDisplayLogic logic = _layers.get(layer);
			int top = layer * _minorAxisSize;
			int bottom = top + _minorAxisSize;
			boolean finest = layer == _layers.size() - 1;

			// dividers
			logic.setIndex(clip.x);
			// The walk starts at the clip's left edge and stops at the first division right of the
			// clip.
			while (logic.hasNextDivision())
			{
				int x = logic.getNextDivision();
				if (x > clip.x + clip.width)
					break;
				AxisDisplayLogic.AxisDivider divider = logic.getNextDivider();
				g.setColor(getDividerColor(_plotDisplay, divider != null ? divider.getColorIndex() : 0));
				// In the finest layer, plain divisions (color index 0 or no divider) get a short
				// tick from the bottom; all others span the whole strip.
				int tickTop = finest && (divider == null || divider.getColorIndex() == 0) ? bottom - _tickSize : top;
				g.drawLine(x, tickTop, x, bottom);
				logic.incrementIndex();
			}

			// labels
			g.setColor(Color.black);
			// The index is reset because the divider walk moved it past the clip.
			logic.setIndex(clip.x);
			while (logic.hasNextLabel())
			{
				int start = logic.getLabelStart();
				if (start > clip.x + clip.width)
					break;
				Object label = logic.getNextLabelObject();
				if (label != null)
				{
					int end = logic.getLabelEnd();
					String text = label.toString();
					int textWidth = fm.stringWidth(text);
					// labels that do not fit their span are left out
					if (textWidth <= end - start)
					{
						// A span from 100 to 160 with text 40 wide puts the text at x 110.
						int x = start + (end - start - textWidth) / 2;
						// Centres the text vertically in the strip; the baseline sits one ascent
						// below the top of the text.
						int y = top + (_minorAxisSize - fm.getHeight()) / 2 + fm.getAscent();
						g.drawString(text, x, y);
					}
				}
				logic.incrementIndex();
			}

			g.setColor(Color.black);
			// The line along each strip's bottom separates it from the layer below.
			g.drawLine(clip.x, bottom, clip.x + clip.width, bottom);
		}
	}
}
