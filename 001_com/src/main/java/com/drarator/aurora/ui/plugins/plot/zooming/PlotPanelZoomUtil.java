package com.drarator.aurora.ui.plugins.plot.zooming;

import com.drarator.aurora.ui.plugins.pert.component.PertPlotPanel;
import com.drarator.aurora.util.Rational;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.jdesktop.jxlayer.JXLayer;
import org.pbjar.jxlayer.plaf.ext.MouseEventUI;
import org.pbjar.jxlayer.plaf.ext.TransformUI;
import org.pbjar.jxlayer.plaf.ext.transform.DefaultTransformModel;

public class PlotPanelZoomUtil
{
	/**
	 * This method relies on {@link MouseEventUI.PBTransformMouseEvent}, so the JXLayer has to be set up first. Otherwise,
	 * it just returns getPoint(). If {@link MouseEventUI} is ever replaced by another mechanism that doesn't use
	 * {@link TransformUI}, getRealPoint could stop working.
	 */
	public static Point getRealPoint(MouseEvent e)
	{
		// only events coming through a JXLayer carry the transform
		if(e instanceof MouseEventUI.PBTransformMouseEvent)
		{
			// Safe cast: the instanceof check above guarantees the event type; the generic
			// argument is unchecked.
			MouseEventUI.PBTransformMouseEvent<? extends JComponent> evt = (MouseEventUI.PBTransformMouseEvent<? extends JComponent>)e;
			return getTransformedPoint(evt);
		}
		else
		{
			// default
			return e.getPoint();
		}
	}
	
	/**
	 * <p>Ensures that (if necessary), a plot component is scrolled to *if* it's inside a scroll
	 * pane. This occurs if the plot component is being dragged partially outside of the scroll pane's viewport.
	 * Components living in a {@link PertPlotPanel} additionally cause the scroll pane to be repainted.</p>
	 * 
	 * <p>Specifically, this method will rely on zoom to calculate the scroll-to rectangle if
	 * the {@link PertPlotPanel} that contains the given Component is zoomed.</p>
	 * 
	 * @param comp - the plot component to (maybe) scroll to
	 */	
	public static void maybeScrollToDraggedPlotComponent(Component comp)
	{
		// Nothing happens when the component has no JScrollPane ancestor.
		JScrollPane scrollPane;
		if((scrollPane=(JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, comp)) != null)
		{
			Rectangle scrollTo = getScrollToRect(scrollPane, comp);
			((JComponent)scrollPane.getViewport().getView()).scrollRectToVisible(scrollTo);
			
			// repaint the scroll pane so the PertPlotPanel in the viewport is redrawn after the scroll
			if(SwingUtilities.getAncestorOfClass(PertPlotPanel.class, comp) != null){
				scrollPane.repaint();				
			}
		}
	}
	
	public static Point getMouseLocation(MouseEventUI.PBTransformMouseEvent<? extends JComponent> evt)
	{
		/*
		 * The event point is relative to the JXLayer, which is zoomed by an AffineTransform. The translation of
		 * that transform is divided by its scale and applied to the point, giving the location in unscaled coordinates.
		 */
		Point point = new Point(evt.getPoint());
		JXLayer<? extends JComponent> jxlayer = evt.getJXLayer();
		AffineTransform at = getAffineTransform(jxlayer);
		
		// Dividing the translation by the scale gives it in unscaled units, e.g. scale 2 with
		// translate 40 moves the point by 20; only the translation is applied, not the scale.
		double translateX = (1/at.getScaleX()) * at.getTranslateX();
		double translateY = (1/at.getScaleY()) * at.getTranslateY();
		at = AffineTransform.getTranslateInstance(translateX, translateY);
		at.transform(point, point);
		return point;
	}
	
	/**
	 * Returns the component's bounds, scaled by the zoom only when a zoomed PertPlotPanel contains
	 * the component.
	 */
	private static Rectangle getScrollToRect(JScrollPane scrollPane, Component comp)
	{
		PertPlotPanel pertPanel;
		Rectangle rect = comp.getBounds();
		if((pertPanel=(PertPlotPanel)SwingUtilities.getAncestorOfClass(PertPlotPanel.class, comp))!=null && pertPanel.getLogic().zoomIsOn())
		{
			Rational zoom = pertPanel.getLogic().getZoom();
			
			// Each value is truncated to an int after scaling, e.g. zoom 3/2 on x = 5 gives 7, not
			// 7.5.
			int x = zoom.multiply(rect.x).intValue();
			int y = zoom.multiply(rect.y).intValue();
			int w = zoom.multiply(rect.width).intValue();
			int h = zoom.multiply(rect.height).intValue();
			
			rect = new Rectangle(x, y, w, h);
		}
		return rect;
	}

	/**
	 * Maps the event point through the layer's transform: into layer coordinates, transformed,
	 * then back into the event component's coordinates.
	 */
	private static Point getTransformedPoint(MouseEventUI.PBTransformMouseEvent<? extends JComponent> evt)
	{
		Point point = new Point(evt.getPoint());
		JXLayer<? extends JComponent> jxlayer = evt.getJXLayer();
		// The transform is defined in the layer's coordinate space, so the point must be converted
		// before transforming and converted back after.
		point = SwingUtilities.convertPoint(evt.getComponent(), point, jxlayer);
		AffineTransform at = getAffineTransform(jxlayer);
		at.transform(point, point);
		point = SwingUtilities.convertPoint(jxlayer, point, evt.getComponent());
		return point;
	}
	
	/**
	 * Assumes the layer's UI is a TransformUI with a DefaultTransformModel; any other UI or model
	 * makes these casts throw ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	private static AffineTransform getAffineTransform(JXLayer<? extends JComponent> jxlayer)
	{
		TransformUI transformUI = (TransformUI)jxlayer.getUI();
		DefaultTransformModel model = (DefaultTransformModel)transformUI.getModel();
		return model.getTransform(jxlayer);
	}
}
