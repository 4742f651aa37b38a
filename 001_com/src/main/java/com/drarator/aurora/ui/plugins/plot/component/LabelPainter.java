/*
 * Paints a plot element's labels as styled text panes, each clipped to its label's screen
 * rectangle and turned a quarter when the label is rotated. LabelRendererCache builds one
 * JTextPane per label configuration and index the first time it is needed and keeps it until
 * clear(). Building a pane runs LabelRendererTextSetter, which inserts every text and font pair
 * and measures the wrapped height on a shared transient pane. If the text is too tall,
 * ShrinkFontSizesToFitTextStrategy shrinks fonts round-robin, and then any single word wider than
 * the label is shrunk. Inner labels are filtered by font height against the element and drawn with
 * an optional border, plus a translucent background over fill patterns. Fit results are kept per
 * configuration, so getLabelItems can report texts and final fonts when a label did not fit.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement.LabelCalcs;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.FontItem;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LabelBorder;
import com.drarator.aurora.ui.plugins.plot.component.labels.SmartTextPane;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.Pair;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter.DefaultHighlightPainter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Paints the labels on top of the graph internal graphics
 */
public class LabelPainter {

	/**
	 * Quarter turn in radians, used to turn rotated labels.
	 */
	private static final double NINETY_DEGREES = Math.toRadians(90);

	/**
	 * One measuring pane per key class, shared by all LabelPainter instances and only ever added
	 * to.
	 */
	private static Map<Class<?>, JTextPane> _transientRendererMap = new HashMap<>();
	
	/**
	 * Must not be reused!
	 */
	static JTextPane createTransientCellRenderer(Class<?> cls) {
		// Creates the pane for cls on first use and returns the same instance afterwards, so its
		// text and size are whatever the last caller left; getNeededHeight sets both before
		// measuring.
		JTextPane transientRenderer = _transientRendererMap.get(cls);
		if (transientRenderer == null) {
			transientRenderer = new SmartTextPane();
			configureTextPane(transientRenderer);
			_transientRendererMap.put(cls, transientRenderer);
		}
		return transientRenderer;
	}

	private static void configureTextPane(JTextPane textPane) {
		// Transparent, with no border or margin, so the preferred size measures only the text and
		// painting leaves the plot background visible.
		textPane.setOpaque(false);
		textPane.setBorder(null);
		textPane.setMargin(new Insets(0,0,0,0));
	}

	private final PlotElement _plotEl;
	/**
	 * Created on first use by getLabelRenderer; clearCache empties it rather than dropping it.
	 */
	private LabelRendererCache _labelRendererCache;

	public LabelPainter(PlotElement plotEl) {
		_plotEl = plotEl;

	}
	
	public void clearCache() {
		if (_labelRendererCache != null) {
			_labelRendererCache.clear();
		}
	}
	
	public void drawInnerLabels(Graphics g) {
		// Must run before getInnerLabels, which reads _labelRendererCache directly.
		LabelRendererCache renderer = getLabelRenderer();
		List<LabelConfiguration> innerLabels = getInnerLabels(g);
		boolean isInnerLabel = true;
		// The running counter is part of the renderer key, so two inner labels with the same
		// configuration still get separate panes.
		int labelCounter = 0;
		for (LabelCalcs labelCalcs : _plotEl.getLabelCalcsListInner(g, innerLabels)) {
			JTextPane labelRenderer = renderer.getRenderer(labelCalcs, labelCounter, g);
			drawLabel(g, labelRenderer, labelCalcs, isInnerLabel);
			labelCounter++;
		}
	}

	public void drawOuterLabel(Graphics g, LabelConfiguration labelConfig) {
		LabelRendererCache renderer = getLabelRenderer();
		// Outer labels are laid out against the clip bounds of g; a null result means there is
		// nothing to draw.
		LabelCalcs labelCalcs = _plotEl.getLabelCalcsListOuter(g.getClipBounds(), labelConfig);
		if (labelCalcs != null) {
			boolean isInnerLabel = false;
			// Index -1 keys the single renderer of an outer label, apart from the inner label
			// indices, which start at 0.
			JTextPane labelRenderer = renderer.getRenderer(labelCalcs, -1, g);
			drawLabel(g, labelRenderer, labelCalcs, isInnerLabel);
		}
	}

	public List<Pair<String, Font>> getLabelItems() {
		// Uses the element's own Graphics to force renderer creation, which fills _labelItems as a
		// side effect.
		drawInnerLabels(_plotEl.getGraphics());  // Labels items are calculated during this call
		List<Pair<String, Font>> labelItems = new ArrayList<>();
		boolean allSuccessfullyDrawn = true;
		// Holds entries only for renderers built since the cache was created; the LinkedHashMap
		// keeps them in build order.
		for (LabelItemsInfo labelItemsInfo : getLabelRenderer()._labelItems.values()) {
			for (LabelItem labelItem : labelItemsInfo._labelItems) {
				labelItems.add(new Pair<>(labelItem._text, labelItem._font));
			}
			allSuccessfullyDrawn = allSuccessfullyDrawn && labelItemsInfo._successfullyDrawn;
		}
		// Null signals that every label fit; otherwise all collected texts with their final fonts
		// are returned, including those of labels that did fit.
		return allSuccessfullyDrawn ? null : labelItems;
	}

	protected LabelRendererCache getLabelRenderer() {
		if (_labelRendererCache == null) {
			_labelRendererCache = new LabelRendererCache();
		}
		return _labelRendererCache;
	}

	private List<LabelConfiguration> getInnerLabels(Graphics g) {
		List<LabelConfiguration> innerLabels = new ArrayList<>();
		for (LabelConfiguration label : _plotEl.getLabelManager().getLabels()) {
			// Outside labels are drawn separately by drawOuterLabel; the fit check is cached per
			// configuration.
			if (!label.isOutsideElement() && _labelRendererCache.shouldDraw(label, g)) {
				innerLabels.add(label);
			}
		}
		return innerLabels;
	}

	private boolean shouldDrawInnerLabel(Graphics g, LabelConfiguration labelConfig) {
		int elementHeight = _plotEl.getHeight();
		for (FontItem fontItem : labelConfig.getFontItems()) {
			if (fontItem == null) {
				continue;
			}

			FontMetrics fm = g.getFontMetrics(fontItem.getFont());
			// A label is dropped when any one of its fonts has a line height at least the element
			// height, e.g. a 16 px line in a 15 px tall element.
			if (fm.getHeight() >= elementHeight) {
				return false;
			}
		}
		return true;
	}

	private void drawLabel(Graphics g, JTextPane labelRenderer, LabelCalcs labelCalcs, boolean isInnerLabel) {
		// The origin is now the label's top-left corner, clipped to its screen bounds and rotated
		// if needed.
		Graphics labelg = getGraphicsForLabelRenderer(g, labelCalcs, labelRenderer);
		LabelBorder labelBorder = labelCalcs._labelConfig.getBorder();
		// XXX check if bottom/left/right edges works but low priority
		if (labelBorder != null && labelBorder._topEdge != null) {
			labelg.setColor(labelBorder._topEdge._color);
			int thickness = labelBorder._topEdge._thickness;
			int clipWidth = labelg.getClipBounds().width;
			int clipHeight = labelg.getClipBounds().height;
			// A 1 px border uses drawRect with width-1 and height-1 so the right and bottom pixels
			// stay inside the clip; thicker borders are drawn as four filled strips along the
			// edges.
			if (thickness == 1) {
				labelg.drawRect(0, 0, clipWidth - 1, clipHeight - 1);
			} else {
				labelg.fillRect(0, 0, clipWidth - 1, thickness);
				labelg.fillRect(0, clipHeight - thickness, clipWidth - 1, thickness);
				labelg.fillRect(0, 0, thickness, clipHeight - 1);
				labelg.fillRect(clipWidth - thickness, 0, thickness, clipHeight - 1);
			}
		}
		
		// Only inner labels over a fill pattern get a background highlight.
		if (isInnerLabel && _plotEl._fillPatternUsed) {
			makeLabelTextEasierToRead(labelRenderer);
		}

		labelRenderer.paint(labelg);
		// labelg is a copy made by create, so disposing it leaves g untouched.
		labelg.dispose();
	}

	private void setTextForLabelRenderer(JTextPane labelRenderer, List<LabelItem> labelItems) {
		// Clears earlier content; each item is then appended with its own font family, size, bold
		// and italic, taken through the element's getLabelFont.
		labelRenderer.setText("");
		StyledDocument document = labelRenderer.getStyledDocument();
		int insertionOffset = 0;
		for (Iterator<LabelItem> i = labelItems.iterator(); i.hasNext();) {
			LabelItem labelItem = i.next();
			Font labelFont = _plotEl.getLabelFont(labelItem._font);
			
			SimpleAttributeSet attrSet = new SimpleAttributeSet();
			StyleConstants.setFontFamily(attrSet, labelFont.getFamily());
			StyleConstants.setFontSize(attrSet, labelFont.getSize());
			StyleConstants.setBold(attrSet, labelFont.isBold());
			StyleConstants.setItalic(attrSet, labelFont.isItalic());
			final String labelText = labelItem._text;
			try {
				document.insertString(insertionOffset, labelText, attrSet);
				insertionOffset += labelText.length();
				// A newline goes between items and none after the last, so the items "Ab" and "C"
				// give "Ab\nC".
				if (i.hasNext()) {
					document.insertString(insertionOffset, "\n", null);
				}
				insertionOffset += 1;
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
	}

	private void setLabelRendererAttributes(JTextPane labelRenderer, LabelConfiguration label) {
		// Styles are registered on the pane by alignment pair and reused on later calls with the
		// same pair.
		String styleName = label.getAlign() + ":" + label.getVAlign();
		Style style = labelRenderer.getStyle(styleName);
		if (style == null) {
			style = labelRenderer.addStyle(styleName, labelRenderer.getLogicalStyle());
			switch (label.getAlign()) {
			case LEFT:
				StyleConstants.setAlignment(style, StyleConstants.ALIGN_LEFT);
				break;
			case CENTER:
				StyleConstants.setAlignment(style, StyleConstants.ALIGN_CENTER);
				break;
			case RIGHT:
				StyleConstants.setAlignment(style, StyleConstants.ALIGN_RIGHT);
				break;
			}
			// StyleConstants offers only horizontal alignment, so the vertical alignment goes
			// under PlotElement's own key.
			style.addAttribute(PlotElement.VERTICAL_ALIGNMENT_KEY, label.getVAlign());
		}
		// Negative spacing tightens the lines; it is set again on every call, also on a reused
		// style.
		StyleConstants.setLineSpacing(style, -0.2f);
		StyledDocument doc = labelRenderer.getStyledDocument();
		// Applied over the current text length, so the text must already be set; false merges
		// these attributes with the existing paragraph attributes instead of replacing them.
		doc.setParagraphAttributes(0, labelRenderer.getText().length(), style, false);
	}

	private void makeLabelTextEasierToRead(JTextPane labelRenderer) {
		// A fresh highlighter on each draw holds exactly one highlight, which spans the whole
		// text.
		labelRenderer.setHighlighter(new SimpleHighlighter());
		PlotDefinition plotDef = _plotEl.getEntity().getPlotLogic().getDisplayLogic().getPlotDefinition();
		boolean grayscaleMode = (boolean)plotDef.getProperty("grayscale mode");
		Color baseColor = grayscaleMode ? Color.white : _plotEl._fillColor;

		boolean printing = GuiUtil.isPrintOperationInProgress();
		// Translucent on screen (alpha 175 of 255) so the pattern shows through, and fully opaque
		// when printing.
		int alpha = printing ? 255 : 175;
		Color highlightColor = new Color(baseColor.getRed(), baseColor.getGreen(),
				baseColor.getBlue(), alpha);
		try {
			labelRenderer.getHighlighter().addHighlight(0, labelRenderer.getText().length(),
					new DefaultHighlightPainter(highlightColor));
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	private Graphics getGraphicsForLabelRenderer(Graphics g, LabelCalcs labelCalcs, JTextPane labelRenderer) {
		Rectangle screenBounds = labelCalcs._screenBounds;
		// create both moves the origin to the label's corner and clips to the label's width and
		// height.
		Graphics2D labelg = (Graphics2D) g.create(
				screenBounds.x, screenBounds.y,
				screenBounds.width, screenBounds.height);
		labelRenderer.setLocation(new Point(0, 0));
		if (!labelCalcs._rotated) {
			labelRenderer.setSize(screenBounds.width, screenBounds.height);
		} else {
			labelRenderer.setSize(screenBounds.height, screenBounds.width);
			if (labelCalcs._reverseRotation) {
				// With bounds W wide and H tall, rotating by +90 degrees and translating by -W
				// maps pane point (x, y) to (W - y, x), so the text runs top to bottom.
				labelg.rotate(NINETY_DEGREES);
				labelg.translate(0, -screenBounds.width);
			} else {
				// Rotating by -90 degrees and translating by -H maps (x, y) to (y, H - x), so the
				// text runs bottom to top.
				labelg.rotate(-NINETY_DEGREES);
				labelg.translate(-screenBounds.height, 0);
			}
		}
		return labelg;
	}

	/**
	 *  A FontBucket represents a list of fonts, from the original font to the lowest (acceptable) font.
	 *  
	 */
	private class FontBucket {
		private final int _fontCount;
		/**
		 * Consumed by stepDownFontSize; its first next() yields the original font, so the size
		 * first drops on the second step.
		 */
		private final Iterator<Font> _fontIterator;

		/**
		 * Lists the original font, then one derived font per size from one below it down to
		 * getShrinkFontSize inclusive; e.g. 12 with shrink size 9 gives 12, 11, 10, 9 (count 4). A
		 * shrink size below 0 or not below the original size keeps only the original.
		 */
		private FontBucket(FontItem fontItem) {
			List<Font> allFonts = new ArrayList<>();
			Font font = fontItem.getFont();
			allFonts.add(font);
			int endSize = fontItem.getShrinkFontSize();
			if (endSize > -1) {
				for (int size = font.getSize() - 1; size >= endSize; size--) {
					allFonts.add(font.deriveFont((float) size));
				}
			}
			_fontCount = allFonts.size();
			_fontIterator = allFonts.iterator();
		}
	}

	private class LabelItem {
		private final String _text;
		/**
		 * Current font; it starts as the item's own font and is replaced as shrinking proceeds.
		 */
		private Font _font;
		private final FontItem _fontItem;
		/**
		 * Null until a shrink pass calls initFontBucket.
		 */
		private FontBucket _fontBucket;

		private LabelItem(String text, FontItem fontItem) {
			_text = text;
			_font = fontItem.getFont();  // Initial font
			_fontItem = fontItem;
		}

		private void initFontBucket() {
			_fontBucket = new FontBucket(_fontItem);
		}

		private void stepDownFontSize() {
			// Callers check hasNext first, since next() throws once the bucket is exhausted.
			_font = _fontBucket._fontIterator.next();
		}
	}
	
	/**
	 * Sorts Label items according to font "bucket" size (smallest to biggest font count)
	 */
	private class LabelItemSorter implements Comparator<LabelItem> {
		@Override
		public int compare(LabelItem item1, LabelItem item2) {
			// Items with fewer sizes to give come first; every compared item must have its bucket
			// initialised.
			Integer count1 = item1._fontBucket._fontCount;
			Integer count2 = item2._fontBucket._fontCount;
			return count1.compareTo(count2);
		}
	}

	private class LabelItemsInfo {
		private List<LabelItem> _labelItems;
		private boolean _successfullyDrawn;
		
		private LabelItemsInfo(List<LabelItem> labelItems, boolean successfullyDrawn) {
			_labelItems = labelItems;
			_successfullyDrawn = successfullyDrawn;
		}
	}

	private class LabelRendererCache {
		/**
		 * Keyed by label configuration and per-draw index; each pane already holds its fitted
		 * text.
		 */
		Map<Pair<LabelConfiguration, Integer>, JTextPane> _cellRenderers = new HashMap<>(5);
		Map<LabelConfiguration, Boolean> _shouldDraw = new HashMap<>(5);
		/**
		 * Fit result per configuration, written when its renderer is built; a later build for the
		 * same configuration replaces it.
		 */
		Map<LabelConfiguration, LabelItemsInfo> _labelItems = new LinkedHashMap<>(5);

		public boolean shouldDraw(LabelConfiguration label, Graphics g) {
			Boolean result = _shouldDraw.get(label);
			if (result == null) {
				result = shouldDrawInnerLabel(g, label);
				_shouldDraw.put(label, result);
			}
			return result;
		}

		public JTextPane getRenderer(LabelCalcs labelCalcs, int labelIndex, Graphics g) {
			Pair<LabelConfiguration, Integer> rendererKey = new Pair<>(labelCalcs._labelConfig, labelIndex);
			JTextPane cellRenderer = _cellRenderers.get(rendererKey);
			if (cellRenderer == null) {
				cellRenderer = initRenderer(labelCalcs);
				_cellRenderers.put(rendererKey, cellRenderer);
			}
			return cellRenderer;
		}

		protected JTextPane initRenderer(LabelCalcs labelCalcs) {
			SmartTextPane cellRenderer = new SmartTextPane() {
				private static final long serialVersionUID = 1L;

				@Override
				public void setFont(Font font) {
					// Any base font set on the pane is forced to size 1; the visible sizes come
					// from the per-item attributes.
					super.setFont(font.deriveFont(1.0f));
				}
			};
			configureTextPane(cellRenderer);
			// Text is set and fitted before the paragraph attributes, which span the current text
			// length.
			LabelItemsInfo labelItemsInfo = new LabelRendererTextSetter().run(cellRenderer, labelCalcs);
			_labelItems.put(labelCalcs._labelConfig, labelItemsInfo);
			setLabelRendererAttributes(cellRenderer, labelCalcs._labelConfig);
			cellRenderer.setForeground(_plotEl._textColor);
			// No highlighter by default; makeLabelTextEasierToRead installs one when needed.
			cellRenderer.setHighlighter(null);
			return cellRenderer;
		}

		public void clear() {
			// Fit results in _labelItems are kept; only the fit checks and the panes are rebuilt
			// on the next draw.
			_shouldDraw.clear();
			_cellRenderers.clear();
		}
	}

	/**
	 * Makes sure that the text is set according to the given Label Dimensions
	 * (Shrinks it if needed)
	 * 
	 */
	private class LabelRendererTextSetter {
		
		private LabelItemsInfo run(JTextPane labelRenderer, LabelCalcs labelCalcs) {
			// The width is fixed by the reference rectangle; only the height decides whether the
			// wrapped text fits.
			Dimension size = labelCalcs._refRectangle.getSize();
			int fixedWidth = size.width;
			int availableHeight = size.height;

			List<LabelItem> labelItems = new ArrayList<>();
			for (Pair<String, FontItem> pair : labelCalcs._labelData) {
				labelItems.add(new LabelItem(pair.getFirst(), pair.getSecond()));
			}
			// The configured fonts are tried first, and fonts are shrunk round-robin only if the
			// text is too tall; long-word shrinking runs in either case.
			boolean success = trySetTextForLabelRenderer(labelRenderer, labelItems, fixedWidth, availableHeight);
			if (!success) {
				success = new ShrinkFontSizesToFitTextStrategy(this).run(labelRenderer, labelItems, fixedWidth, availableHeight);
			}
			maybeShrinkForLongWords(labelRenderer, labelItems, fixedWidth);
			return new LabelItemsInfo(labelItems, success);
		}
		
		private boolean trySetTextForLabelRenderer(JTextPane labelRenderer, List<LabelItem> labelItems, int fixedWidth, int availableHeight) {
			setTextForLabelRenderer(labelRenderer, labelItems);
			try {
				// Measured on the shared transient pane, not on labelRenderer.
				int neededHeight = getNeededHeight(labelItems, fixedWidth);
				if (availableHeight >= neededHeight) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				// A failed measurement is treated as fitting
				e.printStackTrace();
				return true;
			}
		}

		private int getNeededHeight(List<LabelItem> labelItems, int fixedWidth) {
			JTextPane cellRenderer = createTransientCellRenderer(LabelPainter.class);
			// A fixed width with a near-unlimited height makes the preferred height reflect the
			// wrapped lines.
			cellRenderer.setSize(fixedWidth, Short.MAX_VALUE);
			setTextForLabelRenderer(cellRenderer, labelItems);
	     	return cellRenderer.getPreferredSize().height;
		}
		
		private void maybeShrinkForLongWords(JTextPane labelRenderer, List<LabelItem> labelItems,
				int fixedWidth) {
			int repaintCount = 0;
			for (LabelItem labelItem : labelItems) {
				// Go over all label items
				if (labelItem._fontBucket == null) { // Init FontBucket
					labelItem.initFontBucket();
					if (labelItem._fontBucket._fontCount == 1) {
						// Don't shrink if this is the only font
						continue;
					}
				}
				if (labelItem._fontBucket._fontIterator.hasNext()) {
					Font startFont = labelItem._font;
					// Steps down while any word is wider than the label, e.g. a 95 px word in an
					// 80 px label, until the word fits or the sizes run out.
					while (labelItem._fontBucket._fontIterator.hasNext() && hasLongWord(labelItem, fixedWidth)) {
						labelItem.stepDownFontSize();
						repaintCount ++;
					}
					if (hasLongWord(labelItem, fixedWidth)) {
						// Shrinking did not help, so keep the original font
						labelItem._font = startFont;
						// Takes back one count for the restore; the text is set again only when
						// repaintCount ends above zero.
						repaintCount--;
					}
				}
			}
			if (repaintCount > 0) {
				setTextForLabelRenderer(labelRenderer, labelItems);
			}
		}

		private boolean hasLongWord(LabelItem labelItem, int fixedWidth) {
			JTextPane cellRenderer = createTransientCellRenderer(LabelPainter.class);
			FontMetrics fm = cellRenderer.getFontMetrics(labelItem._font);
			// Splits on single whitespace characters and measures each piece in the item's current
			// font.
			for (String word : labelItem._text.split("\\s")) {
				if (fm.stringWidth(word) > fixedWidth) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Shrink the fonts according to priority (in round-robin fashion), until 
	 * they all fit inside the label (or when no more shrinking is possible).
	 * 
	 * <p>Priority is given according to the sizes of the Font Buckets.
	 *  
	 */
	private class ShrinkFontSizesToFitTextStrategy {
		private final LabelRendererTextSetter _textSetter;

		private ShrinkFontSizesToFitTextStrategy(LabelRendererTextSetter textSetter) {
			_textSetter = textSetter;
		}
		
		private boolean run(JTextPane labelRenderer, List<LabelItem> labelItems, int fixedWidth,
				int availableHeight) {
			// Every bucket is created again here, so each item restarts from its original font.
			for (LabelItem labelItem : labelItems) {
				labelItem.initFontBucket();
			}
			List<LabelItem> labelItemsSorted = new ArrayList<>(labelItems);
			// The sorted copy decides the order of steps, while the original list keeps the
			// display order for setting the text.
			Collections.sort(labelItemsSorted, new LabelItemSorter());
			boolean success = false;
			int index = 0;
			// canStepDownFontSize guarantees that the inner loop finds an item with sizes left, so
			// that loop ends.
			while (!success && canStepDownFontSize(labelItems)) {
				// Step down the font size in round-robin fashion
				while (true) {
					// index wraps to 0 past the end, so items A, B and C step in the order A, B,
					// C, A and so on; exhausted items are skipped.
					LabelItem labelItem = labelItemsSorted.get(index++);
					if (index >= labelItemsSorted.size()) {
						index = 0;
					}
					if (labelItem._fontBucket._fontIterator.hasNext()) {
						labelItem.stepDownFontSize();
						break;
					} 
				}

				// Each single step is followed by setting and measuring the whole text again.
				success = _textSetter.trySetTextForLabelRenderer(
						labelRenderer, labelItems, fixedWidth, availableHeight);
			}
			return success;
		}

		private boolean canStepDownFontSize(List<LabelItem> labelItems) {
			for (LabelItem labelItem : labelItems) {
				if (labelItem._fontBucket._fontIterator.hasNext()) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * A simple Highlighter with no gaps between highlights
	 *
	 */
	private static class SimpleHighlighter implements Highlighter {
		private static class SimpleHighlight implements Highlight {
			public int startOffset;
			public int endOffset;
			public HighlightPainter painter;

			@Override
			public int getStartOffset() {
				return startOffset;
			}

			@Override
			public int getEndOffset() {
				return endOffset;
			}

			@Override
			public HighlightPainter getPainter() {
				return painter;
			}
		}

		/**
		 * This list only grows; the removal methods throw.
		 */
		private final List<SimpleHighlight> highlights = new ArrayList<>();
		private JTextComponent component;

		@Override
		public void install(JTextComponent c) {
			component = c;
		}

		@Override
		public void deinstall(JTextComponent c) {
			component = null;
		}

		@Override
		public void paint(Graphics g) {
			for (SimpleHighlight highlight : highlights) {
				// Each highlight is painted within the component's area inside its insets, in the
				// component's own coordinates.
				Rectangle bounds = component.getBounds();
				Insets insets = component.getInsets();
				bounds.x = insets.left;
				bounds.y = insets.top;
				bounds.width -= insets.left + insets.right;
				bounds.height -= insets.top + insets.bottom;
				highlight.getPainter().paint(g, highlight.startOffset, highlight.endOffset,
						bounds, component);
			}
		}

		@Override
		public Object addHighlight(int start, int end, HighlightPainter painter) throws BadLocationException {
			SimpleHighlight highlight = new SimpleHighlight();
			highlight.startOffset = start;
			highlight.endOffset = end;
			highlight.painter = painter;
			highlights.add(highlight);
			return highlight;
		}

		@Override
		public void removeHighlight(Object tag) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void removeAllHighlights() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void changeHighlight(Object tag, int start, int end) throws BadLocationException {
			throw new UnsupportedOperationException();
		}

		@Override
		public Highlight[] getHighlights() {
			return highlights.toArray(new Highlight[0]);
		}
	}
}
