/*
 * Shows a list of model elements as mutually exclusive radio buttons, sorted case-insensitively by
 * the name property, and reports which one is chosen. The constructor sorts the given list, wraps
 * each element in a button that remembers it, puts every button in one ButtonGroup and selects the
 * first; getSelectedParent later walks that group to find the checked button's element. As a
 * Scrollable, the panel sizes and scrolls in steps of one button row.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.view;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.Scrollable;

public class NewElementParentSelectionPanel extends JPanel implements Scrollable {

    private static final long serialVersionUID = -892552161127712343L;

    private final int _rowHeight;
    private ButtonGroup _buttonGroup;
    private final String _nameProperty;

    protected class NameComparator implements Comparator<GuiModelElementWrapper> {

	public int compare(GuiModelElementWrapper o1, GuiModelElementWrapper o2) {
	    // case-insensitive sort by name; null names count as empty
	    String name1 = (String) o1.getPropertyValue(_nameProperty);
	    String name2 = (String) o2.getPropertyValue(_nameProperty);

	    if (name1 == null)
		name1 = "";
	    if (name2 == null)
		name2 = "";

	    name1 = name1.toLowerCase();
	    name2 = name2.toLowerCase();
	    return name1.compareTo(name2);
	}
    }

    public NewElementParentSelectionPanel(String nameProperty, List<GuiModelElementWrapper> elements) {
	_nameProperty = nameProperty;
	// Row height comes from a throwaway radio button's preferred height, so viewport size and
	// scroll steps line up with the real button rows.
	_rowHeight = new JRadioButton("Dummy").getPreferredSize().height;

	_buttonGroup = new ButtonGroup();
	setLayout(new GridLayout(elements.size(), 1));
	// Sorts the caller's list in place, so the caller sees the new order too.
	Collections.sort(elements, new NameComparator());
	for (GuiModelElementWrapper el : elements) {
	    JRadioButton radioBtn = new ElementRadioButton(el);
	    add(radioBtn);
	    _buttonGroup.add(radioBtn);
	}
	// The first button in the group holds the alphabetically first element; an empty list makes
	// nextElement throw NoSuchElementException, so elements must hold at least one entry.
	_buttonGroup.getElements().nextElement().setSelected(true);
    }

    public GuiModelElementWrapper getSelectedParent() {
	Enumeration<AbstractButton> e = _buttonGroup.getElements();
	ElementRadioButton radioBtn;
	while (e.hasMoreElements()) {
	    radioBtn = (ElementRadioButton) e.nextElement();
	    if (radioBtn.isSelected())
		return radioBtn._el;
	}
	return null;
    }

    /*
     * Scrollable interface methods
     */
    public Dimension getPreferredScrollableViewportSize() {
	int width = super.getPreferredSize().width;
	// The viewport asks for room for fifteen rows whatever the element count, e.g. 15 × 23 = 345
	// pixels when a button is 23 pixels tall.
	int height = _rowHeight * 15;
	return new Dimension(width, height);
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
	return _rowHeight;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
	// A page scroll keeps one row of overlap: a 300-pixel view with 20-pixel rows moves 280, and a
	// view shorter than one row gives 0 instead of a negative step.
	int increment = visibleRect.height - _rowHeight;
	return Math.max(increment, 0);
    }

    /**
     * Stretching to the viewport width leaves only vertical scrolling, and the height is not
     * tracked so long lists scroll.
     */
    public boolean getScrollableTracksViewportWidth() {
	return true;
    }

    public boolean getScrollableTracksViewportHeight() {
	return false;
    }

    private class ElementRadioButton extends JRadioButton {

	private static final long serialVersionUID = 531536367543087050L;
	private final GuiModelElementWrapper _el;

	private ElementRadioButton(GuiModelElementWrapper el) {
	    // Concatenation turns a null name into the text "null", while the comparator sorts that
	    // element as an empty name.
	    super("" + el.getPropertyValue(_nameProperty));
	    this._el = el;
	}
    }
}
