package A.A.A.A;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.StringTokenizer;

import y.A.V;
import y.A.W;
import y.B.j;
import y.D.sA;
import y.J.LA;
import y.J.aB;
import y.J.gA;

/**
 * Action that adjusts the node label's font size and/or the word wrap attribute such that 
 * all node labels exactly fit into their associated node.
 */
public class NodeLabelSizeAdapter extends j {

	private static final String VERTICAL_BORDER_KEY = "VERTICAL_BORDER";

	private static final String NODE_LABEL_SIZE_ADAPTER_NAME = "NODE_LABEL_SIZE_ADAPTER";

	private static final String ONLY_ACT_ON_SELECTED_NODES_KEY = "ONLY_ACT_ON_SELECTED_NODES";

	private static final String HORIZONTAL_BORDER_KEY = "HORIZONTAL_BORDER";

	private static final String STRATEGY_KEY = "STRATEGY";

	private static final String RESIZE_FONT_OPTION = "RESIZE_FONT";

	private static final String WRAP_LINES_OPTION = "WRAP_LINES";

	private static final String WRAP_LINES_AND_RESIZE_FONT_OPTION =
		"WRAP_LINES_AND_RESIZE_FONT";

	private double verticalBorder = 5;

	private double horizontalBorder = 5;
	
	private boolean onlyActOnSelectedNodes = false;

	/**
	 * Instantiates this action using the default name.
	 */
	public NodeLabelSizeAdapter() {
		super(NODE_LABEL_SIZE_ADAPTER_NAME);
	}
  public void ć(){
		
  }
	/**
	 * Creates a settings object that configures the parameter of this action.
	 */
	public sA createSpecification() {
		sA params = new sA(NODE_LABEL_SIZE_ADAPTER_NAME);

        //set the default values
		params.ā(VERTICAL_BORDER_KEY, verticalBorder, 0, 50);
		params.ā(HORIZONTAL_BORDER_KEY, horizontalBorder, 0, 50);
		params.ā(
			STRATEGY_KEY,
			new String[] {
				RESIZE_FONT_OPTION,
				WRAP_LINES_OPTION,
				WRAP_LINES_AND_RESIZE_FONT_OPTION,
			},
			0);
		params.ă(ONLY_ACT_ON_SELECTED_NODES_KEY, false);

		return params;
	}

	/**
	 * Configures this action using the specified parameters.
	 */
	public void ĉ() {
		// The strategy is not cached here; Đ reads it again from the parameters.
		sA params = ă();

        //default =5
		verticalBorder = params.ě(VERTICAL_BORDER_KEY);

        //default =5
		horizontalBorder = params.ě(HORIZONTAL_BORDER_KEY);
		onlyActOnSelectedNodes = params.Ę(ONLY_ACT_ON_SELECTED_NODES_KEY);
	}

	/**
	 * Triggers the node label size adjustment.
	 */
	public void doLayout() {
		boolean b = O.Ĉ;

		gA graph = Č();
		y.A.F nodes;

        //choose the nodes to work on
		if (onlyActOnSelectedNodes) {
			nodes = graph.ř();
			if(b) {
				nodes = graph.Ď();
			}
		} else {
			nodes = graph.Ď();
		}
        //which strategy do we use
		Object strategy = ă().đ(STRATEGY_KEY);
		if (strategy.equals(RESIZE_FONT_OPTION)) {
			resizeFontToFit(graph, nodes, verticalBorder, horizontalBorder);
			if(!b) {
				Č().Ř();
				return;
			}
		}
		if (strategy.equals(WRAP_LINES_OPTION)) {
			wrapLines(graph, nodes, verticalBorder, horizontalBorder);
			if(b) {
				adjustFontSizeToHeight(graph, nodes, verticalBorder, horizontalBorder);
			}
		} else {
			adjustFontSizeToHeight(graph, nodes, verticalBorder, horizontalBorder);
		}
		Č().Ř();
	}

	/**
	 * Adjusts the font size of the <b>first</b> label attached to every node of 
	 * the specified graph such that all labels fit into their associated nodes 
	 * and have a maximum possible height. 
	 * @param graph the graph
	 * @param nodes the selction of nodes to work on
	 * @param verticalBorder the maximum difference between label and node width.
	 * @param horizontalBorder the maximum difference between label and node height.
	 */
	public static void adjustFontSizeToHeight(
		gA graph,
		y.A.F nodes,
		double verticalBorder,
		double horizontalBorder) {

		boolean b = O.Ĉ;

		nodes.ą();

		while (nodes.ă()) {
			V node = nodes.ĉ();
			LA labels;

			labels = graph.Ģ(node);

			// only the first label is processed
			for (int i = 1; i <= labels.labelCount(); i++) {
				aB label = labels.getLabel();

				double freeSpace;
				double labelHeight;

                // Add the two borders and remove margin
				freeSpace = labels.getHeight() - 2 * horizontalBorder;

				String originalString = label.getText();
				if (originalString == null
					|| originalString.trim().length() == 0) {
					break;
				}
				int originalFontSize = label.getFontSize();

				wrapLines(
					graph,
                    new W(node).Ƙ(),verticalBorder,horizontalBorder);

                    labelHeight = getLabelBox(label).ǀ();
					if (labelHeight == 0) {
						// a label of length 0.
						break;
					}
					
					if (labelHeight > freeSpace) {
						// decrease font size as long as the label does not fit into the node,
						// but not below a font size of 5

						while (labelHeight > freeSpace){
                            // Shrinking stops once the size is below 6, so the font is never
                            // reduced below 5 even if the label still overflows.
                            if(originalFontSize < 6){
                                break;
                            }
                            // Each size is tried on the original text re-wrapped at that size, so
                            // line breaks from an earlier size do not carry over.
                            label.setText(originalString);
                            originalFontSize--;
                            label.setFontSize(originalFontSize);
                            wrapLines(
                                    graph,
                                    new W(node).Ƙ(),verticalBorder,horizontalBorder);
                            labelHeight = getLabelBox(label).ǀ();
                        }
                        break;
					} 
					// The size grows one point at a time until the label reaches the free space,
					// then steps back one. For example, if size 10 measures 48 and size 11
					// measures 53 against 50, size 10 is kept.
					while(labelHeight < freeSpace)
                    {
                        label.setText(originalString);
                        originalFontSize++;
                        label.setFontSize(originalFontSize);
                        wrapLines(
                                graph,
                                new W(node).Ƙ(),verticalBorder,horizontalBorder);
                        labelHeight = getLabelBox(label).ǀ();
                        if(b) {
							break;
						}
                    }
                    //take the last size that fits
                    label.setText(originalString);
                    originalFontSize--;
                    label.setFontSize(originalFontSize);
                    wrapLines(
                        graph,
                        new W(node).Ƙ(),verticalBorder,horizontalBorder);
                    break;

			}
			nodes.Ă();
			if(b) {
				break;
			}
		}

	}

	/**
	 * Resizes the font of the <b>first</b> label attached to every node of the specified 
	 * graph such that all labels fit into their associated nodes while keeping the height 
	 * vs. width relation of the label boxes.
	 * @param graph the graph
	 * @param nodes the selction of nodes to work on
	 * @param verticalBorderSize the maximum difference between label and node width.
	 * @param horizontalBorderSize the maximum difference between label and node height.
	 */
	public static void resizeFontToFit(
		gA graph,
		y.A.F nodes,
		double verticalBorderSize,
		double horizontalBorderSize) {
		boolean b = O.Ĉ;

		nodes.ą();

		while (nodes.ă()) {
			V node = nodes.ĉ();

			LA labels = graph.Ģ(node);
			if (labels.labelCount() < 1) {
                nodes.Ă();
				if(b) {
					break;
				}
				continue;
			}
			aB label = labels.getLabel();
			// The floors of 1 keep the free area positive when the borders exceed the node size.
			double freeWidth =
				Math.max(1, labels.getWidth() - 2 * verticalBorderSize);
			double freeHeight =
				Math.max(1, labels.getHeight() - 2 * horizontalBorderSize);

			// now, calculate the original size vs. the wrapped height and 
			// then setFont to scale width and height with the added space 
			y.I.K box = getLabelBox(label);
			double boxWidth = box.ƿ();
			double boxHeight = box.ǀ();

			double resizeFactor = 1;

			// check whether we have to make bigger or smaller dimensions
			if ((freeWidth / freeHeight) > (boxWidth / boxHeight)) {
				// height must be resized

				resizeFactor = freeHeight / boxHeight;
				if(b) {
					resizeFactor = freeWidth / boxWidth;
				}
			}

			else {
				// width must be resized
				resizeFactor = freeWidth / boxWidth;

			}
			// now resize font with resizeFactor such that label fits in the node

			Font oldFont = (label.getFont());

			// The size is floored at 1 so that a tiny factor cannot yield a zero size.
			float newSize =
				Math.max(1, (float) oldFont.getSize() * (float) resizeFactor);

			Font newFont = oldFont.deriveFont(newSize);
			label.setFont(newFont);
			nodes.Ă();
			if(b) {
				break;
			}
		}
	}

	/**
	 * The original label is never modified; for policies other than 0 and 4 a copy is measured
	 * instead.
	 */
	private static y.I.K getLabelBox(final aB label) {
		// For autosize policies other than 0 and 4 the box may not reflect the size of the content,
		// so a copy of the label with autosize policy 0 is measured instead.

		switch (label.getAutoSizePolicy()) {
			case 0 :
			    // fall through
			case 4 :
				return label.getBox();
			default :
				aB tmpLabel = new aB();
				tmpLabel.adoptValues(label);
				tmpLabel.setAutoSizePolicy((byte) 0);
				// bind the realizer of the original label to the copy
				tmpLabel.bindRealizer(label.getRealizer());

				return tmpLabel.getBox();
		}
	}

	/**
	 * Wraps the lines of the first label of every given node to fit into
	 * their associated nodes using <code>java.awt.font.LineBreakMeasurer</code>.
	 * @param graph the graph
	 * @param nodes the selction of nodes to work on
	 * @param verticalBorderSize the maximum difference between label and node width.
	 * @param horizontalBorderSize the maximum difference between label and node height.
	 */
	public static void wrapLines(
		gA graph,
		y.A.F nodes,
		double verticalBorderSize,
		double horizontalBorderSize) {
		boolean b = O.Ĉ;

		// An identity transform with no antialiasing and no fractional metrics measures widths in
		// plain unscaled units.
		FontRenderContext frc =
			new FontRenderContext(new AffineTransform(), false, false);

		for (nodes.ą(); nodes.ă(); nodes.Ă()) {
			LA labels =
				graph.Ģ(nodes.ĉ());
			if (labels.labelCount() < 1) {
				continue;
			}
			aB label = labels.getLabel();
			// treat labels in order to divide it by paragraph and then use LineBreakMeasurer for wrapping 

			String originalText = label.getText();
			// Both characters act as delimiters and empty tokens are skipped, so "a\n\nb" and
			// "a\r\nb" both become "a b".
			StringTokenizer tok =
				new StringTokenizer(originalText, "\n" + "\r");

			StringBuffer resultBuffer = new StringBuffer();
			while (tok.hasMoreTokens()) {
				resultBuffer.append(tok.nextToken());
				if (tok.hasMoreTokens()) {
					resultBuffer.append(' '); // add a space to replace the line break
				}
			}
			originalText = resultBuffer.toString();
			// Blank text leaves the label unchanged.
			if (originalText.trim().length() == 0) {
				continue;
			}

			AttributedString as = new AttributedString(originalText);
			as.addAttribute(TextAttribute.FONT, label.getFont());

			AttributedCharacterIterator text = as.getIterator();
			LineBreakMeasurer measurer = new LineBreakMeasurer(text, frc);

			// verticalBorderSize is taken from the width, and the floor of 1 keeps the measurer's
			// width positive.
			float lineWidth =
				(float) Math.max(1, labels.getWidth() - 2* verticalBorderSize);

			StringBuffer text2 = new StringBuffer();
			double currentHeight  = 0;

			int oldPos = measurer.getPosition();

			while (measurer.getPosition() < originalText.length()) {
				// A line break is written before every line except the first.
				if (oldPos>0){
					text2.append('\n'); // start a new line
				}
				oldPos = measurer.getPosition();
				TextLayout nextLayout = measurer.nextLayout(lineWidth);
				
				currentHeight += nextLayout.getBounds().getHeight()
										+ nextLayout.getAscent();				
				int newPos = measurer.getPosition();
				
				//check if endchar has to be cut (can't be return or empty)
				if (newPos < originalText.length() && newPos>oldPos+1) {
					text2.append(originalText.substring(oldPos, 
					Character.isWhitespace(originalText.charAt(newPos-1)) ? newPos-1 : newPos));
					if(b) {
						text2.append(originalText.substring(oldPos, newPos));
						currentHeight += nextLayout.getDescent();
					}
				} else {
					// last line or a line with a single character
					text2.append(originalText.substring(oldPos, newPos));
					currentHeight +=  nextLayout.getDescent();
					
				}
				oldPos = newPos;
				if(b) {
					break;
				}
			}

			// The label text is replaced by the wrapped text, so a caller that needs to rewrap
			// must keep the original.
			label.setText(text2.toString());

		}
	}
}
