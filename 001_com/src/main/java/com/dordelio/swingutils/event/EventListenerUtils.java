package com.dordelio.swingutils.event;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.JTextComponent;

/**
 * Utility functions for adding some common kinds of listeners to Swing
 * components.
 * 
 * There are also some helpers for miscellaneous idioms.
 */
public class EventListenerUtils {
	/*
	 * Focus
	 */

	/**
	 * There does not seem to be a way in java to detect when editing is complete.
	 * focusLost comes close, so the runnable is run whenever the component loses
	 * focus.
	 */
	public static void addFocusLostListener(Component component, Runnable runnable) {
		// Builds a fresh listener on each call, so calling this twice on the same component runs
		// the runnable twice per focus loss.
		component.addFocusListener(createFocusLostListener(runnable));
	}

	/**
	 * Passes the focus event to the consumer whenever the component loses focus.
	 */
	public static void addFocusLostListener(Component component, Consumer<FocusEvent> eventConsumer) {
		// Unlike the Runnable overload, the listener is created inline here, so no handle to it is
		// kept for later removal.
		component.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				eventConsumer.accept(e);
			}
		});
	}

	public static FocusListener createFocusLostListener(Runnable runnable) {
		return new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				runnable.run();
			}
		};
	}

	/*
	 * Item (select)
	 */

	public static void addItemSelectedListener(JComboBox<?> comboBox, Runnable runnable) {
		// Only selection events reach the runnable, so a change of selection in a combo box runs
		// it once rather than also for the deselected item.
		comboBox.addItemListener(createItemSelectedListener(runnable));
	}

	/*
	 * Passes the newly selected item to the consumer; deselection events are
	 * ignored.
	 */
	public static <T> void addItemSelectedListener(JComboBox<T> comboBox, Consumer<T> itemConsumer) {
		comboBox.addItemListener(createItemSelectedListener(itemConsumer));
	}

	public static ItemListener createItemSelectedListener(Runnable runnable) {
		return e -> {
			// A combo box fires DESELECTED for the old item and then SELECTED for the new one;
			// checking the state skips the first of the pair.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				runnable.run();
			}
		};
	}

	public static <T> ItemListener createItemSelectedListener(Consumer<T> itemConsumer) {
		return e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				// The cast is unchecked; the item is assumed to be of the combo box's element type
				// T, so a mismatched consumer fails only when it runs.
				itemConsumer.accept((T)e.getItem());
			}
		};
	}

	public static void addCheckBoxListener(JCheckBox checkBox, Consumer<Boolean> selectedCallback) {
		// Runs on both selection and deselection and passes the box's current state rather than
		// the event's state change.
		checkBox.addItemListener(e -> selectedCallback.accept(checkBox.isSelected()));
	}

	public static void addCheckBoxMenuItemListener(JCheckBoxMenuItem checkBoxMenuItem,
			Consumer<Boolean> selectedCallback) {
		checkBoxMenuItem.addItemListener(e -> selectedCallback.accept(checkBoxMenuItem.isSelected()));
	}

	/*
	 * Key
	 */

	public static void addEnterKeyPressedListener(JTextField textField, Runnable runnable) {
		// A JTextField fires an action event when Enter is pressed, which is why an action
		// listener stands in for a key listener here.
		textField.addActionListener(e -> {
			runnable.run();
		});
	}

	public static void addStandardTextInputChangeListeners(JTextField textField, Runnable runnable) {
		// Both listeners run the same runnable, so pressing Enter and then moving focus away runs
		// it twice; the runnable should tolerate repeated calls with unchanged text.
		addFocusLostListener(textField, runnable);
		addEnterKeyPressedListener(textField, runnable);
	}

	public static void addHyperlinkActivatedListener(JEditorPane editorPane, Runnable runnable) {
		editorPane.addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				runnable.run();
			}
		});
	}

	public static void addHyperlinkActivatedListener(JEditorPane editorPane, Consumer<String> urlConsumer) {
		editorPane.addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				// Passes the link's description, which holds the href text as written and can be
				// present even when no URL could be built from it.
				urlConsumer.accept(e.getDescription());
			}
		});
	}

	/*
	 * Document (insertions, removals)
	 */

	public static void addTextChangedListener(JTextComponent textComponent, Runnable runnable) {
		// The listener goes on the current document only; if setDocument later replaces it, no
		// more changes are reported.
		textComponent.getDocument().addDocumentListener(createDocumentListener(runnable));
	}

	/**
	 * This will be called on insertions and removals, but not
	 * documentProperties/attributes/styles changes.
	 */
	public static DocumentListener createDocumentListener(Runnable runnable) {
		return new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent de) {
				runnable.run();
			}

			@Override
			public void insertUpdate(DocumentEvent de) {
				runnable.run();
			}

			// Attribute changes are ignored.
			@Override
			public void changedUpdate(DocumentEvent de) {
			}
		};
	}

	/*
	 * Ancestor and mouse events
	 */

	/**
	 * Runs the runnable once, the first time the component is added to an
	 * ancestor; the listener then removes itself.
	 */
	public static void addAncestorAddedListener(JComponent component, Runnable runnable) {
		component.addAncestorListener(new AncestorAdapter() {
			@Override
			public void ancestorAdded(AncestorEvent event) {
				// Removed before running, so the runnable is not run a second time if the
				// component is removed and added again.
				component.removeAncestorListener(this);
				runnable.run();
			}
		});
	}

	public static void addSingleLeftClickListener(Component component, Runnable runnable) {
		addSingleLeftClickListener(component, e -> runnable.run());
	}

	public static void addSingleLeftClickListener(Component component, Consumer<MouseEvent> clickFn) {
		// The click count must equal 1 exactly, so the second click of a double click does not
		// also count as a single click here, though the first click of every double click does.
		addLeftClickListener(component, 1, clickFn);
	}

	public static void addDoubleLeftClickListener(Component component, Runnable runnable) {
		addDoubleLeftClickListener(component, e -> runnable.run());
	}

	public static void addDoubleLeftClickListener(Component component, Consumer<MouseEvent> clickFn) {
		addLeftClickListener(component, 2, clickFn);
	}

	/**
	 * To distinguish between single and double clicks, delay running the single
	 * click event by the system's double-click interval. This is not the same as
	 * adding the single and double left click listeners directly to the component;
	 * the single click listener fires only if there is no second click on the
	 * component in time, and the double-click listener fires once the second click
	 * occurs.
	 */
	public static void addDistinctLeftClickListeners(Component component, Runnable singleClickRunnable,
			Runnable doubleClickRunnable) {
		addDistinctLeftClickListeners(component, e -> singleClickRunnable.run(), e -> doubleClickRunnable.run());
	}

	/**
	 * @see #addDistinctLeftClickListeners(Component, Runnable, Runnable)
	 */
	public static void addDistinctLeftClickListeners(Component component, Consumer<MouseEvent> singleClickFn,
			Consumer<MouseEvent> doubleClickFn) {
		// One disambiguator per component, because its timer and last event are shared by every
		// click it receives.
		MouseClickDisambiguator mouseClickDisambiguator = new MouseClickDisambiguator();
		mouseClickDisambiguator.setSingleClickCallback(e -> {
			// The disambiguator sees every mouse button, so the left-button filter is applied
			// inside each callback rather than before the timer starts.
			if (SwingUtilities.isLeftMouseButton(e)) {
				singleClickFn.accept(e);
			}
		});
		mouseClickDisambiguator.setDoubleClickCallback(e -> {
			if (SwingUtilities.isLeftMouseButton(e)) {
				doubleClickFn.accept(e);
			}
		});
		component.addMouseListener(mouseClickDisambiguator);
	}

	public static void addButtonClickedListener(AbstractButton button, Runnable runnable) {
		button.addActionListener(e -> runnable.run());
	}

	public static void addListSelectionListener(JList<?> list, Runnable runnable) {
		addListSelectionModelListener(list.getSelectionModel(), runnable);
	}

	public static void addTableSelectionListener(JTable table, Runnable runnable) {
		addListSelectionModelListener(table.getSelectionModel(), runnable);
	}
	
    public static void addWindowClosedListener(Window window, Runnable runnable) {
    	addWindowClosedListener(window, runnable, false);
    }
    
    public static void addWindowClosedListener(Window window, Runnable runnable, boolean disposeOnClosing) {
        // Without disposeOnClosing, windowClosed only fires if the window is disposed some other
        // way, such as through its default close operation.
        window.addWindowListener(new WindowAdapter() {
        	@Override
            public void windowClosing(WindowEvent evt) {
                if (disposeOnClosing) {
                    // Disposing here is what makes the window fire windowClosed, which then runs
                    // the runnable.
                    evt.getWindow().dispose();
                }
            }
            @Override
            public void windowClosed(WindowEvent evt) {
                runnable.run();
            }
        });
    }

	public static void addTabSelectedListener(JTabbedPane tabbedPane, Runnable runnable) {
		// Fires on every change event from the pane, not only on a user's tab switch, so the
		// runnable may also run when tabs are added or removed.
		tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				runnable.run();
			}
		});
	}

	/*
	 * Implementation details
	 */

	private static void addListSelectionModelListener(ListSelectionModel selectionModel, Runnable runnable) {
		selectionModel.addListSelectionListener(e -> {
			// Skips the intermediate events fired while a selection is still being dragged out, so
			// the runnable runs once when it settles.
			if (!e.getValueIsAdjusting()) {
				runnable.run();
			}
		});
	}

	private static void addLeftClickListener(final Component component, final int clickCount,
			final Consumer<MouseEvent> clickFn) {
		component.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == clickCount) {
					clickFn.accept(e);
				}
			}
		});
	}

}
