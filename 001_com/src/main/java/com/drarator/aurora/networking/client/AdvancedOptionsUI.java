/*
 * Builds a Swing panel for editing a ServerOptionHelper.AdvancedOptions object: the quick start
 * context, Java location, command line, a manual or calculated heap limit, and whether to use the
 * cached jar. The constructor seeds each widget from the options and lays them out with MigLayout,
 * one component per row, plus a separate OK/Cancel button panel. Both buttons dispose the panel's
 * parent window, and OK also sets the flag read through userClickedOK. Widget values are copied
 * back into the options only when applyUserInput is called, except that unchecking the
 * manual-memory box clears the stored limit at once.
 */
package com.drarator.aurora.networking.client;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

class AdvancedOptionsUI
{
	/**
	 * Shared options object, read in the constructor and written by applyUserInput and by the
	 * manual-memory listener.
	 */
	private ServerOptionHelper.AdvancedOptions _advancedOptions;
	
	private JPanel 		 _panel;
	private JPanel 		 _buttonPanel;
	
	private JCheckBox 	 _useCachedClientJarCB;
	private JCheckBox 	 _manualXmx;
	private JSpinner 	 _clientXmxSpinner;
	protected boolean 	 _userEditedMemory;
	private JTextField	 _quickStartContextTF;
	private JTextField	 _javaVersionTF;
	private JTextField   _commandLineTF;
	
	/**
	 * Set only by the OK handler, so a window closed with Cancel leaves it false.
	 */
	private boolean		 _okClicked = false;
	
	
	AdvancedOptionsUI( ServerOptionHelper.AdvancedOptions advancedOptions, int calculatedMemLimit )
	{
		_advancedOptions = advancedOptions;
		
		_manualXmx = new JCheckBox( "Manual Memory Limit" );
		if ( advancedOptions._clientXmx != null )
			_manualXmx.setSelected( true );
		// A stored limit wins over the calculated one; e.g. a null stored limit and a
		// calculatedMemLimit of 4000 start the spinner at 4000 with the box unchecked.
		int initValue = (advancedOptions._clientXmx != null)? advancedOptions._clientXmx : calculatedMemLimit;

		// The start value must lie in 1000..9000 MB, or SpinnerNumberModel throws
		// IllegalArgumentException.
		_clientXmxSpinner = new JSpinner( new SpinnerNumberModel(initValue, 1000, 9000, 1) );
		_clientXmxSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				_userEditedMemory = true;
			}
		});
		String clientXmxHint = "The size of heap (Java argument -Xmx) that will be reserved on your machine for the Aurora UI. " +
				"You can increase it if you will be using very large models, " +
				"but if your machine does not have sufficient memory, the Aurora UI will not be able to start.";
		// The spinner is editable only while a manual limit is chosen.
		if ( ! _manualXmx.isSelected() )
		{
			_clientXmxSpinner.setEnabled( false );
		}

		// Keeps the spinner's enabled state in step with the checkbox; unchecking also writes null
		// into the shared options immediately, before any OK.
		_manualXmx.addItemListener( new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				_clientXmxSpinner.setEnabled( _manualXmx.isSelected() );
				if ( ! _manualXmx.isSelected() )
				{
					_advancedOptions._clientXmx = null;
				}
			}});
		
		
		_useCachedClientJarCB = new JCheckBox("Use cached Aurora UI jar", advancedOptions._useCachedClientJar);
		String useCachedClientJarHint = 
				"You can check this box to use the Aurora jar currently on your machine " +
						"(primarily used if using an older/test/nonstandard jar)";

		_quickStartContextTF = new JTextField(advancedOptions._quickStartContext);
		String quickStartContextHint = "This allows you to start a session and auto-load a model. " +
				"To retrieve a Quick Start Context from an active Aurora session, click the Get Model " +
				"Context menu item under the File menu.";
		
		_panel = new JPanel( new MigLayout("wrap 1") );
		// split 2 puts the label and the field side by side in one row of the single-column
		// layout.
		_panel.add( new JLabel("Quick Start Context:"), "split 2" );
		_panel.add( _quickStartContextTF, "growx, pushx" );
		addHintLabel( quickStartContextHint, null );
		
		addSeparator();
		
		_javaVersionTF = new JTextField(advancedOptions._javaLocation);
		if ( advancedOptions._javaLocation != null )
		{
			_javaVersionTF.setText(_advancedOptions._javaLocation);
		}
		String javaVersionHint = "This allows you to specify a different Java version. If blank or set to default, "+
				"it will use the same Java version that is used for the Startup Helper."+
                "<br>&#9A relative or absolute path will work. The path should either end with java.exe, or it should be the Java base folder."+
				"<br>64-bit versions are recommended.<br>&#9Example:<br>&#9&#9C:\\Program Files\\Java\\jre11";
		_panel.add( new JLabel("Java version:"), "split 2");
		_panel.add( _javaVersionTF, "growx, pushx" );

		addHintLabel( javaVersionHint, null );
		_panel.add(new JPanel());
		
		_commandLineTF = new JTextField(advancedOptions._commandLine);
		String commandLineHint = "This allows you to change the Java command-line startup parameters." +
				"<br>Please only update it if you have confirmed the change with Aurora support." +
				"<br>If there are multiple command-line arguments, they should be separated by spaces.";
        _commandLineTF.setToolTipText("Clearing all text will revert to default; setting to text none will run without supplemental command arguments.");
		_panel.add( new JLabel("Java command line:"), "split 2");
		_panel.add( _commandLineTF, "growx, pushx" );
		addHintLabel( commandLineHint, null );
		
		addSeparator();
		
		_panel.add( new JLabel("UI Heap:"), "split 4");
		_panel.add( _manualXmx );
		_panel.add( _clientXmxSpinner );
		_panel.add( new JLabel("MB") );
		addHintLabel( clientXmxHint, null );
		
		addSeparator();
		
		_panel.add( _useCachedClientJarCB );
		addHintLabel( useCachedClientJarHint, "pad -5 0 0 0" );
		
		_buttonPanel = new JPanel( new FlowLayout() );
		// The buttons go in their own panel, returned by getButtonPanel, so the caller decides
		// where they are placed.
		JButton okButton = new JButton(new com.drarator.aurora.util.RunnableAction("OK", this::handleOkClick));
		JButton cancelButton = new JButton(new com.drarator.aurora.util.RunnableAction("Cancel", this::closeDialog));
		_buttonPanel.add( okButton );
		_buttonPanel.add( cancelButton );
	}

	
	public boolean isDefaultMemory()
	{
		return ! _manualXmx.isSelected();
	}
	
	JPanel getPanel()
	{
		return _panel;
	}
	
	JPanel getButtonPanel()
	{
		return _buttonPanel;
	}
	
	boolean userClickedOK()
	{
		return _okClicked;
	}
	

	/**
	 * Copies every widget's value into the options; e.g. with the manual box checked and the
	 * spinner at 4096, _clientXmx becomes 4096, and with it unchecked it becomes null whatever the
	 * spinner shows. Text fields are stored as typed, untrimmed.
	 */
	void applyUserInput()
	{
		_advancedOptions._useCachedClientJar = _useCachedClientJarCB.isSelected();
		_advancedOptions._clientXmx = ( _manualXmx.isSelected() )? ((Integer) _clientXmxSpinner.getValue()).intValue() : null;
		
		_advancedOptions._quickStartContext = _quickStartContextTF.getText();
		_advancedOptions._javaLocation = _javaVersionTF.getText();
		_advancedOptions._commandLine = _commandLineTF.getText();
	}


	private void handleOkClick()
	{
		System.out.println( "Clicked OK" );
		_okClicked = true;
		closeDialog();
	}

	private void closeDialog()
	{
		System.out.println( "Closing dialog" );
		// Disposes whatever window ServerOptionHelper.getParentWindow reports for the panel, so
		// the panel must already be shown inside a window.
		ServerOptionHelper.getParentWindow(_panel).dispose();
	}
	
	private void addSeparator()
	{
		_panel.add( new JSeparator(), "growx, pushx, gapy 5 5" );
	}
	
	private void addHintLabel( String text, String addOnConstraints )
	{
		// The fixed-width HTML table makes the label wrap long hints at 535 pixels instead of
		// widening the panel. Extra constraints are appended after the indent, e.g. "gapleft 10,
		// pad -5 0 0 0".
		JLabel hintLabel = new JLabel(String.format("<html><table width=535><tr><td>%s</td></tr></table></html>", text));
		String constraints = "gapleft 10";
		if ( addOnConstraints != null )
		{
			constraints += ", "+addOnConstraints;
		}
		_panel.add( hintLabel, constraints );
	}
	
}
