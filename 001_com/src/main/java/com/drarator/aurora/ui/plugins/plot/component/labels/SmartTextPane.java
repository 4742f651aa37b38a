package com.drarator.aurora.ui.plugins.plot.component.labels;

import javax.swing.JTextPane;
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
 * Text pane for labels in narrow boxes: a word longer than the available width is broken between
 * characters instead of running past the right edge (a plain JTextPane only breaks at spaces).
 */
public class SmartTextPane extends JTextPane {
	/**
	 * Serialization id for the pane.
	 */
	private static final long serialVersionUID = 1L;

	public SmartTextPane() {
		// Setting the kit replaces the pane's document with one from the kit, so this has to
		// happen before any text is set.
		setEditorKit(new WrappingEditorKit());
	}

	/**
	 * Editor kit whose text runs may be broken anywhere.
	 */
	private static class WrappingEditorKit extends StyledEditorKit {
		private static final long serialVersionUID = 1L;
		/**
		 * One factory serves every view this kit builds.
		 */
		private final ViewFactory _factory = new WrappingViewFactory();

		@Override
		public ViewFactory getViewFactory() {
			return _factory;
		}
	}

	private static class WrappingViewFactory implements ViewFactory {
		@Override
		public View create(Element elem) {
			// Element kinds are mapped as in the standard styled kit, except that content runs
			// become WrappingLabelView.
			String kind = elem.getName();
			if (AbstractDocument.ContentElementName.equals(kind)) {
				return new WrappingLabelView(elem);
			} else if (AbstractDocument.ParagraphElementName.equals(kind)) {
				return new ParagraphView(elem);
			} else if (AbstractDocument.SectionElementName.equals(kind)) {
				return new BoxView(elem, View.Y_AXIS);
			} else if (StyleConstants.ComponentElementName.equals(kind)) {
				return new ComponentView(elem);
			} else if (StyleConstants.IconElementName.equals(kind)) {
				return new IconView(elem);
			}
			// Any other element kind is shown as a plain, unwrapped text run.
			return new LabelView(elem);
		}
	}

	/**
	 * A text run that asks for no minimum width, so the paragraph may break it at any character.
	 */
	private static class WrappingLabelView extends LabelView {
		WrappingLabelView(Element elem) {
			super(elem);
		}

		@Override
		public float getMinimumSpan(int axis) {
			// Only the horizontal minimum is dropped; the vertical one still gives the line its
			// height.
			if (axis == View.X_AXIS) {
				return 0;
			}
			return super.getMinimumSpan(axis);
		}
	}
}
