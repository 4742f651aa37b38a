package com.dordelio.swingutils.window;

import com.dordelio.swingutils.DefaultSwingComponentFactory;
import com.dordelio.swingutils.SwingComponentFactory;
import com.dordelio.swingutils.container.DescendantComponentsRetriever;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Builder for a common use case of a dialog: a cancel button and an ok button
 * for the user to express a decision in response to some content.
 * <p>
 * Usage: configure the desired properties via the setters, and then call the
 * {@code build} method. For example:
 * </p>
 * <pre>
 * JDialog dialog = new DialogBuilder()
 *         .setOwner(mainFrame)
 *         .setTitle("This is the title")
 *         .setNonModal()
 *         .setContent(panel)
 *         .setOkButtonText("Add rule(s)")
 *         .setOkButtonTooltip("Look at me!")
 *         .setOkFunction(evt -> addRule())
 *         .build();
 * dialog.setVisible(true);
 * </pre>
 * <ul>
 * <li>Much of the configuration is optional</li>
 * <li>If no function or runnable is set for a button, the button only closes
 * the dialog</li>
 * <li>By default, the built dialog is application modal; call
 * {@code setNonModal} to make it modeless</li>
 * </ul>
 */
public class DialogBuilder {

	private Window owner;
	private String title;
	private Component content;
	private String message;
	private Dialog.ModalityType modalityType = Dialog.ModalityType.APPLICATION_MODAL;
	private String okButtonText;
	private String okButtonTooltip;
	private Consumer<ActionEvent> okFunction;
	private Runnable okRunnable;
	private String cancelButtonText;
	private String cancelButtonTooltip;
	private Consumer<ActionEvent> cancelFunction;
	private Runnable cancelRunnable;
	private boolean hideCancelButton = false;
	private Supplier<Boolean> inputValidator;
	private Function<JDialog, Boolean> xButtonPressConfirmer;
	private Map<Integer, JButton> customButtons = new HashMap<>();
	private boolean textFieldActionsTriggerOk = false;
	private boolean disposeOnClose = true;
	private SwingComponentFactory componentFactory;
	private ButtonAdder buttonAdder = this::addButtons;
	
	private JDialog dialog;
	private JButton okButton;

	public static interface ButtonAdder {
		public void addButtons(JPanel contentPane, List<JButton> buttons);
		
	}
	
	public DialogBuilder setOwner(Window owner) {
		this.owner = owner;
		return this;
	}

	public DialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public DialogBuilder setContent(Component content) {
		this.content = content;
		return this;
	}

	public DialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public DialogBuilder setNonModal() {
		this.modalityType = Dialog.ModalityType.MODELESS;
		return this;
	}

	public DialogBuilder setSwingComponentFactory(SwingComponentFactory componentFactory) {
		this.componentFactory = componentFactory;
		return this;
	}

	public DialogBuilder setOkFunction(Consumer<ActionEvent> okFunction) {
		this.okFunction = okFunction;
		return this;
	}

	public DialogBuilder setOkRunnable(Runnable okRunnable) {
		this.okRunnable = okRunnable;
		return this;
	}

	public DialogBuilder setOkButtonText(String okButtonText) {
		this.okButtonText = okButtonText;
		return this;
	}

	public DialogBuilder setOkButtonTooltip(String okButtonTooltip) {
		this.okButtonTooltip = okButtonTooltip;
		return this;
	}

	public DialogBuilder setCancelFunction(Consumer<ActionEvent> cancelFunction) {
		this.cancelFunction = cancelFunction;
		return this;
	}

	public DialogBuilder setCancelRunnable(Runnable cancelRunnable) {
		this.cancelRunnable = cancelRunnable;
		return this;
	}

	public DialogBuilder setCancelButtonText(String cancelButtonText) {
		this.cancelButtonText = cancelButtonText;
		return this;
	}

	public DialogBuilder setCancelButtonTooltip(String cancelButtonTooltip) {
		this.cancelButtonTooltip = cancelButtonTooltip;
		return this;
	}

	public DialogBuilder hideCancelButton() {
		this.hideCancelButton = true;
		return this;
	}

	/**
	 * Prevent the ok button from performing its behavior until the given
	 * validator says it is okay to proceed. Examples of usages include checking
	 * that the user has entered some necessary info (the okFunction may rely on
	 * it to be entered) or that the user has selected a radio button if the
	 * rest of the program wouldn't work if a radio button option must be
	 * selected.
	 */
	public DialogBuilder setInputValidator(Supplier<Boolean> inputValidator) {
		this.inputValidator = inputValidator;
		return this;
	}

	/**
	 * Ask for confirmation when the user presses the X button. The dialog is
	 * only closed (as if cancel were clicked) if the function returns true.
	 * <p>
	 * For example, this can check that the user actually intends to discard
	 * their work.
	 */
	public DialogBuilder setXButtonPressConfirmer(Function<JDialog, Boolean> xButtonPressConfirmer) {
		this.xButtonPressConfirmer = xButtonPressConfirmer;
		return this;
	}

	/**
	 * Allows you to add custom buttons among the ok and cancel buttons. The
	 * index is the button's position in the button row; for example, a value
	 * of 1 means the button is the second button below the content.
	 * <p>
	 * Adding a button with an index that is already used replaces the earlier
	 * button.
	 * 
	 * @param index
	 *            a non-negative integer
	 */
	public DialogBuilder addCustomButton(int index, JButton button) {
		customButtons.put(index, button);
		return this;
	}

	/**
	 * Make ActionEvents triggered on text fields (hitting enter) trigger the ok
	 * button event.
	 */
	public DialogBuilder setTextFieldActionsTriggerOk(boolean textFieldActionsTriggerOk) {
		this.textFieldActionsTriggerOk = textFieldActionsTriggerOk;
		return this;
	}

	public DialogBuilder setDisposeOnClose(boolean disposeOnClose) {
		this.disposeOnClose = disposeOnClose;
		return this;
	}

	public DialogBuilder setButtonAdder(ButtonAdder buttonAdder) {
		this.buttonAdder = buttonAdder;
		return this;
	}
	
	static public class OkClickListener implements Runnable {
		public boolean okClicked = false;

		@Override
		public void run() {
			okClicked = true;
		}
	}

	static public class CancelClickListener implements Runnable {
		public boolean cancelClicked = false;

		@Override
		public void run() {
			cancelClicked = true;
		}
	}

	/**
	 * Register an OkClickListener as the ok runnable and return it. This
	 * replaces any runnable set with {@code setOkRunnable}.
	 * <p>
	 * Example usage:
	 * 
	 * <pre>
	 * DialogBuilder builder = new DialogBuilder()
	 * 		.setOwner(mainFrame)
	 * 		.setTitle("some choice")
	 * 		.setContent(optionPanel);
	 * DialogBuilder.OkClickListener okClickListener = builder.registerOkClickListener();
	 * JDialog dialog = builder.build();
	 * dialog.setVisible(true);
	 * if (okClickListener.okClicked) { ... }
	 * </pre>
	 */
	public OkClickListener registerOkClickListener() {
		OkClickListener okClickListener = new OkClickListener();
		this.okRunnable = okClickListener;
		return okClickListener;
	}

	/**
	 * Register a CancelClickListener as the cancel runnable and return it. This
	 * replaces any runnable set with {@code setCancelRunnable}.
	 * <p>
	 * Example usage:
	 * 
	 * <pre>
	 * DialogBuilder builder = new DialogBuilder()
	 * 		.setOwner(mainFrame)
	 * 		.setTitle("some choice")
	 * 		.setContent(optionPanel);
	 * DialogBuilder.CancelClickListener cancelClickListener = builder.registerCancelClickListener();
	 * JDialog dialog = builder.build();
	 * dialog.setVisible(true);
	 * if (cancelClickListener.cancelClicked) { ... }
	 * </pre>
	 */
	public CancelClickListener registerCancelClickListener() {
		CancelClickListener cancelClickListener = new CancelClickListener();
		this.cancelRunnable = cancelClickListener;
		return cancelClickListener;
	}

	/**
	 * Build the dialog with the specified settings.
	 */
	public JDialog build() {

		SwingComponentFactory aComponentFactory = getComponentFactory();

		// An explicit content component takes precedence over a message; the message becomes a
		// label only when no content is set.
		if (content == null && message != null) {
			JPanel panel = aComponentFactory.createPanel(new MigLayout());
			panel.add(aComponentFactory.createLabel(message));
			content = panel;
		}

		// Only text fields already inside the content when build runs are wired to the ok action;
		// fields added later are not.
		if (textFieldActionsTriggerOk && content instanceof Container) {
			DescendantComponentsRetriever retriever = new DescendantComponentsRetriever((Container) content);
			retriever.getAllOfType(JTextField.class)
					.forEach(textField -> textField.addActionListener(evt -> okClicked(evt)));
		}

		// Also assigns okButton, so getOkButton stays null until build.
		List<JButton> buttons = createButtons();

		JPanel contentPane = aComponentFactory.createPanel(new MigLayout("wrap 1", "", "[]10[]"));
		// Content goes in first so it fills the single column above the button row.
		contentPane.add(content, "push, grow");

		buttonAdder.addButtons(contentPane, buttons);

		// A new dialog is created on every call and replaces the reference used by the close
		// handlers, so buttons from an earlier build act on the newest dialog.
		dialog = new JDialog(owner, title, modalityType);
		dialog.setContentPane(contentPane);
		// Closing is handled only by the listener below, which lets the confirmer veto the X
		// button.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent evt) {
				if (xButtonPressConfirmer == null || xButtonPressConfirmer.apply(dialog)) {
					// The X button behaves like cancel, passing a null event to the cancel
					// function.
					cancelClicked(null);
				}
			}
		});

		return dialog;
	}
	
	/**
	 * @return the ok button; null until {@code build} has been called
	 */
	public JButton getOkButton() {
		return okButton;
	}
	
	private List<JButton> createButtons() {
		
		List<JButton> buttons = new ArrayList<>();
		
		// The ok button is always present, even when the cancel button is hidden.
		okButton = createButton(okButtonText == null ? "OK" : okButtonText);
		okButton.addActionListener(this::okClicked);
		okButton.setToolTipText(okButtonTooltip);
		buttons.add(okButton);

		if (!hideCancelButton) {
			JButton cancelButton = createButton(cancelButtonText == null ? "Cancel" : cancelButtonText);
			cancelButton.addActionListener(this::cancelClicked);
			cancelButton.setToolTipText(cancelButtonTooltip);
			buttons.add(cancelButton);
		}

		if (!customButtons.isEmpty()) {
			// Indices are inserted in ascending order so each lands at its final position; with ok
			// and cancel present, index 1 goes between them. An index larger than the current list
			// size throws IndexOutOfBoundsException.
			customButtons.keySet().stream().sorted()
					.forEach(index -> buttons.add(index, customButtons.get(index)));
		}

		return buttons;
	}

	private void addButtons(JPanel contentPane, List<JButton> buttons) {
		Iterator<JButton> buttonIterator = buttons.iterator();

		int numButtons = buttons.size();
		// MigLayout's split keeps all buttons in one centered cell; for example, 3 buttons give
		// "split 3, center".
		String c = numButtons > 1 ? String.format("split %s, center", numButtons) : "center";

		// The constraint goes only on the first button; the rest fall into the split cell. An
		// empty list would throw NoSuchElementException, but ok is always present.
		contentPane.add(buttonIterator.next(), c);
		while (buttonIterator.hasNext()) {
			contentPane.add(buttonIterator.next());
		}
	}

	private JButton createButton(String text) {
		JButton button = getComponentFactory().createButton();
		button.setText(text);
		return button;
	}

	private void okClicked(ActionEvent evt) {
		// A failed validation leaves the dialog open and runs neither callback.
		if (inputValidator != null && !inputValidator.get()) {
			return;
		}
		// The dialog closes before the callbacks run, so a modal setVisible caller may resume only
		// after them, and the callbacks see the dialog already hidden or disposed.
		closeTheDialog();
		if (okFunction != null) {
			// The function runs before the runnable when both are set.
			okFunction.accept(evt);
		}
		if (okRunnable != null) {
			okRunnable.run();
		}
	}

	private void cancelClicked(ActionEvent evt) {
		// Cancel has no validator; it always closes before running its callbacks.
		closeTheDialog();
		if (cancelFunction != null) {
			cancelFunction.accept(evt);
		}
		if (cancelRunnable != null) {
			cancelRunnable.run();
		}
	}

	private SwingComponentFactory getComponentFactory() {
		return componentFactory == null ? DefaultSwingComponentFactory.INSTANCE : componentFactory;
	}

	private void closeTheDialog() {
		if (disposeOnClose) {
			// Disposing frees the window's native resources; hiding keeps the dialog for reuse
			// with setVisible.
			dialog.dispose();
		} else {
			dialog.setVisible(false);
		}
	}
}
