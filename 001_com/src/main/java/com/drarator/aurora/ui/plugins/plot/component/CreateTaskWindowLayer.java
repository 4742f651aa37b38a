/*
 * Draws a half-transparent rectangle marking the window of a task being created. Callers set or
 * clear the window with setWindow, which stores it and schedules a repaint, and paint draws
 * nothing while it is null. Border and fill colors come from the activity style looked up for the
 * unknown identifier.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class CreateTaskWindowLayer extends JComponent {
	private static final long serialVersionUID = 1L;

	private Rectangle _window;
	private PlotLogic _plotLogic;

	public CreateTaskWindowLayer(PlotLogic plotLogic) {
		_plotLogic = plotLogic;
	}

	public void setWindow(Rectangle win) {
		_window = win;
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		if (_window != null) {

			ScheduleDefinition actDef = _plotLogic.getDisplayLogic().getActivityVisualDefinition(Identifier.UNKNOWN_ID);

			Color borderColor = (Color) actDef.getProperty("border color");
			Color fillColor = (Color) actDef.getProperty("fill color");
			if (fillColor != null) {
				// Keeps the fill's RGB but sets alpha to 128, about half opacity, so the plot
				// under the window stays visible; a null fill stays null.
				fillColor = new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), 128);
			}

			PlotElementRectanglePainter.RectangleStyle style = new PlotElementRectanglePainter.RectangleStyle().setBackgroundColor(fillColor)
					.setBorderColor(borderColor)
					.setBorderWidth(1);			
			
			// Show the window for the new task being created.
			PlotElementRectanglePainter.paintRectangle(g, _window, style, false);
		}
	}
}
