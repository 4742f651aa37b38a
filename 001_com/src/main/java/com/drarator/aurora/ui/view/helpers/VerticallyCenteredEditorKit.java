package com.drarator.aurora.ui.view.helpers;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Editor kit for text panes used as labels: the text is centred vertically in the pane instead
 * of starting at the top.
 */
public class VerticallyCenteredEditorKit extends StyledEditorKit
{
	private static final long serialVersionUID = 1L;

	/**
	 * One factory per kit; it keeps no state.
	 */
	private final ViewFactory _viewFactory = new CenteredViewFactory();

	@Override
	public ViewFactory getViewFactory()
	{
		return _viewFactory;
	}

	/**
	 * Creates the usual styled views, with a section view that centres its content.
	 */
	private static class CenteredViewFactory implements ViewFactory
	{
		@Override
		public View create(Element elem)
		{
			String kind = elem.getName();
			if (AbstractDocument.ContentElementName.equals(kind))
				return new LabelView(elem);
			if (AbstractDocument.ParagraphElementName.equals(kind))
				return new ParagraphView(elem);
			// Only the section view centres; paragraphs and runs are laid out as usual.
			if (AbstractDocument.SectionElementName.equals(kind))
				return new CenteredBoxView(elem, View.Y_AXIS);
			if (StyleConstants.ComponentElementName.equals(kind))
				return new ComponentView(elem);
			if (StyleConstants.IconElementName.equals(kind))
				return new IconView(elem);
			// Unknown element kinds are shown as plain text runs.
			return new LabelView(elem);
		}
	}

	/**
	 * Lays out its children top to bottom and moves them down by half the free space.
	 */
	private static class CenteredBoxView extends BoxView
	{
		CenteredBoxView(Element elem, int axis)
		{
			super(elem, axis);
		}

		@Override
		protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans)
		{
			// The base layout packs the children from offset 0 downwards.
			super.layoutMajorAxis(targetSpan, axis, offsets, spans);
			int used = 0;
			for (int span : spans)
				used += span;
			// Half of the free space. Example: target 100, children 40 gives a shift of 30.
			// Content taller than the pane gets 0 and stays at the top.
			int shift = Math.max(0, (targetSpan - used) / 2);
			for (int i = 0; i < offsets.length; i++)
				offsets[i] += shift;
		}
	}
}
