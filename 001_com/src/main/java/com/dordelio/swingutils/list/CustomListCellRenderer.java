package com.dordelio.swingutils.list;

import java.awt.Color;
import java.awt.Component;
import java.util.function.Function;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * This is similar to {@link DefaultListCellRenderer} except that you can specify a
 * {@link Function} to provide the text to use for the list cells instead of
 * overriding the {@link DefaultListCellRenderer#setValue(Object)} method. It is useful
 * when your list contains raw values (e.g. Java AtomicBooleans) that cannot be modified
 * to represent themselves as text.<br>
 * <br>
 * Any methods that take {@link Function}s as parameters may use
 * <a target="_blank" href="https://docs.oracle.com/javase/tutorial/java/javaOO/lambdaexpressions.html">lambda expressions</a>.
 * Below is an example of how to use them when constructing a list for your UI:
 * <pre>
 *   <b>JList</b>&lt;String&gt; someList = new <b>JList</b>&lt;String&gt;();
 *   someList.setCellRenderer(
 *     new <b>CustomListCellRenderer</b>()
 *       .setDisplayTextFn((Object value) -&gt;
 *         value instanceof Integer ? "Index #" + value : String.valueOf(value))
 *       .setFillColorProvider((Object value, boolean selected) -&gt;
 *         selected ? Color.blue : Color.gray)
 *       .setTextColorProvider((Object value, boolean selected) -&gt;
 *         selected ? Color.white : Color.black)
 *   );
 * </pre>
 * The default display text function uses the value's <b>toString</b> method, the fill
 * color provider relies on the look and feel to provide the background color, and the
 * text color provider relies on the look and feel to provide the text color by default.
 * ({@link DefaultListCellRenderer} string values that spans multiple lines can be made
 * to work with {@link CustomListCellRenderer} with a display text function that breaks
 * the lines into HTML (Example: 'string.replace(System.lineSeparator(), "&lt;br/&gt;")'))
 */
public class CustomListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	private ColorProvider fillColorProvider;
	private ColorProvider textColorProvider;
	private Function<Object, String> displayTextFn;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The parent call sets up the default text and the selection colors first. Each provider
		// below then overrides only what it returns.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (displayTextFn != null)
			setText(displayTextFn.apply(value));
		if (fillColorProvider != null) {
			Color fillColor = fillColorProvider.getColor(value, isSelected);
			// A null color keeps the look and feel's color for this cell.
			if (fillColor != null)
				setBackground(fillColor);
		}
		if (textColorProvider != null) {
			Color textColor = textColorProvider.getColor(value, isSelected);
			if (textColor != null)
				setForeground(textColor);
		}
		return this;
	}

	/**
	 * Gets the value and whether its cell is selected. Returning null keeps the default color.
	 */
	public interface ColorProvider {
		Color getColor(Object value, boolean isSelectedCell);
	}
	
	public CustomListCellRenderer setDisplayTextFn(Function<Object, String> displayTextFn) {
		this.displayTextFn = displayTextFn;
		return this; // Enable method chaining
	}

	public CustomListCellRenderer setFillColorProvider(ColorProvider fillColorProvider) {
		this.fillColorProvider = fillColorProvider;
		return this; // Enable method chaining
	}

	public CustomListCellRenderer setTextColorProvider(ColorProvider textColorProvider) {
		this.textColorProvider = textColorProvider;
		return this; // Enable method chaining
	}
}
