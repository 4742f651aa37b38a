/*
 * Collects dialog settings through chained setters and turns them into a JDialog. build() wraps
 * the content in a bordered panel, adds a row with OK and an optional Cancel button, picks the
 * parent, creates a HighlightedDialog, packs it, and can shrink it to fit inside the parent. The
 * button actions read the builder's fields when clicked, not when built, so changing the
 * validator, OK function or close flag after build() also changes how dialogs already built react.
 */
package com.drarator.aurora.ui.view;

import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.Provider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

/**
 * Builder for dialogs containing big content panel and ok/cancel buttons
 * 
 */
public class DialogBuilder {
	
	private Component _content;
	private String _title = "";
	private Dialog.ModalityType _modalityType = Dialog.ModalityType.APPLICATION_MODAL;
	private String _okButtonText = "OK";
	private boolean _includeCancelButton = false;
	private String _cancelButtonText = "Cancel";
	private boolean _closeDialogOnOk = true;
	/**
	 * Checked on each OK click; a false result leaves the dialog open and skips the OK function.
	 */
	private Provider<Boolean> _inputValidator = null;
	private Runnable _okFunction = null;
	private Border _contentBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
	private boolean _makeSmallerThanParent = true;
	private Window _parent;
	/**
	 * Replaced by each build(), which makes it the new dialog's default button so that Enter
	 * activates OK.
	 */
	private JButton _okButton;
	
	public DialogBuilder(Component content) {
		_content = content;
	}
	
	public DialogBuilder setTitle(String title) {
		_title = title;
		return this;
	}
	
	public DialogBuilder setModalityType(Dialog.ModalityType modalityType) {
		_modalityType = modalityType;
		return this;
	}
	
	public DialogBuilder setOkButtonText(String okButtonText) {
		_okButtonText = okButtonText;
		return this;
	}
	
	public DialogBuilder setIncludeCancelButton(boolean includeCancelButton) {
		_includeCancelButton = includeCancelButton;
		return this;
	}
	
	public DialogBuilder setCancelButtonText(String cancelButtonText) {
		_cancelButtonText = cancelButtonText;
		return this;
	}
	
	public DialogBuilder setCloseDialogOnOk(boolean closeDialogOnOk) {
		_closeDialogOnOk = closeDialogOnOk;
		return this;
	}
	
	public DialogBuilder setInputValidator(Provider<Boolean> inputValidator) {
		_inputValidator = inputValidator;
		return this;
	}
	
	public DialogBuilder setOkFunction(Runnable okFunction) {
		_okFunction = okFunction;
		return this;
	}
	
	public DialogBuilder setContentBorder(Border contentBorder) {
		_contentBorder = contentBorder;
		return this;
	}
	
	public DialogBuilder setMakeSmallerThanParent(boolean makeSmallerThanParent) {
		_makeSmallerThanParent = makeSmallerThanParent;
		return this;
	}
	
	public DialogBuilder setParent(Window parent) {
		_parent = parent;
		return this;
	}
	
	public JDialog build() {

        JPanel wrapper = new JPanel(new BorderLayout());
        wrapper.add(_content);
        wrapper.setBorder(_contentBorder);

        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.add(wrapper, BorderLayout.CENTER);
        JPanel spacer = buildButtonsPanel();
        contentPane.add(spacer, BorderLayout.SOUTH);

        // Without an explicit parent, the dialog is parented to the topmost registered modal
        // dialog, or to the main window when none is registered.
        Window aParent = (_parent == null) ?
            DialogManager.getInstance().requestDialogParent() : _parent;
        JDialog dialog = new HighlightedDialog(aParent, _title, _modalityType);
        dialog.setContentPane(contentPane);
		dialog.getRootPane().setDefaultButton(_okButton);
        // Packing comes before the size check so that the check works on the content's preferred
        // size.
        dialog.pack();
		
		if (_makeSmallerThanParent) {
			makeSmallerThanParent(dialog, aParent);
		}

		return dialog;		
	}

	private JPanel buildButtonsPanel() {
		
		_okButton = new JButton(new OkAction(_okButtonText));
        MigLayout spacerLayout = new MigLayout("center");
        if (_includeCancelButton) {
            // The size group gives the OK and Cancel columns the same width.
            spacerLayout.setColumnConstraints("[sg,fill][sg,fill]");
        }
        JPanel spacer = new JPanel(spacerLayout);
        spacer.add(_okButton);
        if (_includeCancelButton) {
            JButton cancelButton = new JButton(new CancelAction(_cancelButtonText));
            spacer.add(cancelButton);
        }
        
        return spacer;
	}

	private void makeSmallerThanParent(JDialog dialog, Window parent) {
		
		// A null parent leaves the packed size unchanged.
		if (parent == null) {
			return;
		}

        // Keeps a 40-pixel margin inside the parent with a 10-pixel floor: a 600 by 500 dialog
        // over a 500 by 300 parent becomes 460 by 260, and a parent 30 pixels wide gives -10,
        // which is raised to 10.
        int width = Math.min(dialog.getWidth(), parent.getWidth() - 40);
        int height = Math.min(dialog.getHeight(), parent.getHeight() - 40);

        if (width < 10) {
            System.out.println(String.format("Overriding default width (%s)", width));
            width = 10;
        }
        if (height < 10) {
            System.out.println(String.format("Overriding default height (%s)", height));
            height = 10;
        }

        dialog.setSize(width, height);
        
	}

	private class OkAction extends AbstractAction {

		private static final long serialVersionUID = 1L;
	
		private OkAction(String name) {
			super(name);
		}
	
		@Override
		public void actionPerformed(ActionEvent e) {
	
			if (_inputValidator != null && !_inputValidator.get()) {
				return;
			}
			
			// The dialog is found from the clicked button and disposed before the OK function
			// runs; with closing turned off, the function still runs and the dialog stays open.
			if (_closeDialogOnOk) {
				SwingUtilities.getWindowAncestor((Component)e.getSource()).dispose();
			}
			
			if (_okFunction != null) {
				_okFunction.run();
			}
		}
	
	}

	private class CancelAction extends AbstractAction {
		
		private static final long serialVersionUID = 1L;
	
		private CancelAction(String name) {
			super(name);
		}
	
		@Override
		public void actionPerformed(ActionEvent e) {
			// Closes without running the validator or the OK function.
			SwingUtilities.getWindowAncestor((Component)e.getSource()).dispose();
		}
	
	}

}
