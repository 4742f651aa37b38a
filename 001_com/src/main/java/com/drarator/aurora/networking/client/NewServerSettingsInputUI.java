package com.drarator.aurora.networking.client;

import com.drarator.aurora.util.Pair;

import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

class NewServerSettingsInputUI
{
	private static final String NAME_PROPERTY_NAME = "Name";
	private static final String URL_PROPERTY_NAME = "URL";
	
	private JPanel		_panel;
	private JTextField _nameField;
	private JTextField _urlField;
	private JCheckBox  _isTestServer;
	
	private boolean		_okClicked = false;
	
	NewServerSettingsInputUI()
	{
		_nameField = new JTextField();
		_urlField = new JTextField();
		_isTestServer = new JCheckBox( "Test Server" );
		_isTestServer.setToolTipText("Indicates this is a test server. The server will be annotated as such in the server list.");
		_urlField.addFocusListener( new UrlAdjuster() );
		
		JButton okButton = new JButton(new com.drarator.aurora.util.RunnableAction("OK", this::handleOkClick));
		JButton cancelButton = new JButton(new com.drarator.aurora.util.RunnableAction("Cancel", this::closeDialog));
		
		// wrap 2 gives a label column and an input column; hints use skip to sit under their
		// field, and the empty panel fills the label cell so the checkbox lines up with the
		// fields.
		_panel = new JPanel( new MigLayout("wrap 2") );
		
		addInputWidget( NAME_PROPERTY_NAME, _nameField );
		addInputHint("Descriptive name for the new connection (e.g.<br>IFT or Alex's Test Server)");

		addInputWidget(URL_PROPERTY_NAME, _urlField);
		addInputHint( "Server name or IP address, with optional<br>"+
				"information about connection method and port<br>" +
				"(e.g. test-server1.example or<br>tcp://test-server2.example:61616)" );
		_panel.add( new JPanel() );
		_panel.add( _isTestServer, "wrap" );
		
		// span, split puts both buttons in one full-width cell, centred and pushed to the bottom.
		_panel.add( okButton, "span, split, center, pushy, bottom" );
		_panel.add( cancelButton, "bottom" );
	}

    public boolean isTestServer()
    {
        return _isTestServer.isSelected();
    }
    
	JPanel getPanel()
	{
		return _panel;
	}
	
	boolean userClickedOK()
	{
		return _okClicked;
	}
	
	/**
	 * Returns the trimmed name first and the trimmed URL second.
	 */
	Pair<String, String> getUserInput()
	{
		return new Pair<>( getTextInput(_nameField), getUrlInput() );
	}
	
	
	
	private void handleOkClick()
	{
		System.out.println( "Clicked ok" );
		if ( validateInput() )
		{
			_okClicked = true;
			closeDialog();
		}
	}

	private void addInputWidget(String propertyName, JTextField textField)
	{
		_panel.add( new JLabel(propertyName + ":"), "right" );
		_panel.add( textField, "pushx, growx" );
	}
	
	private void addInputHint( String hint )
	{
		_panel.add( new JLabel( String.format("<html>%s</html>", hint)), "skip, gapbottom 10" );
	}

	private void closeDialog()
	{
		System.out.println( "Closing dialog" );
		ServerOptionHelper.getParentWindow(_panel).dispose();
	}

	private String getTextInput(JTextField textField)
	{
		return textField.getText().trim();
	}
	
	private String getUrlInput()
	{
		return getTextInput(_urlField);
	}
	
	private boolean validateInput()
	{
		// The name is checked first and && stops there, so at most one error dialog appears per
		// click.
		if ( validateInput(_nameField, NAME_PROPERTY_NAME) &&
				 validateInput(_urlField, URL_PROPERTY_NAME) )
		{
			return true;
		}
		return false;
	}
	
	private boolean validateInput(JTextField textField, String propertyName)
	{
		String input = getTextInput( textField );
		// Whitespace-only input counts as empty because getTextInput trims it; the dialog stays
		// open after the error.
		if ( input.isEmpty() )
		{
			Window parent = ServerOptionHelper.getParentWindow(_panel);
			String message = "Please enter a value for " + propertyName;
			JOptionPane.showMessageDialog(parent, message, "Input Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	private class UrlAdjuster extends FocusAdapter
	{
		@Override
		public void focusLost(FocusEvent e)
		{
			String urlInput = getUrlInput();
			String urlAdjusted = urlInput;
			// Empty input is left alone, so the field stays blank for validation to catch.
			if ( ! urlInput.isEmpty() )
			{
				String urlInputLower = urlInput.toLowerCase();
				if ( ! (urlInputLower.startsWith("tcp") || urlInputLower.startsWith("ssl")) )
				{
					urlAdjusted = "tcp://" + urlAdjusted;
				}
				// The default port 61616 is appended only when no port is given, so "host:1234" stays as is.
				if ( ! urlInput.matches( ".*:\\d+" ) )
				{
					urlAdjusted += ":61616";
				}
			}
			if ( ! urlInput.equals(urlAdjusted) )
			{
				String urlAdjustedFinal = urlAdjusted;
				// The field is updated later on the event thread, after this focus event has been
				// handled, and only when the text actually changed.
				SwingUtilities.invokeLater(() -> _urlField.setText(urlAdjustedFinal) );
			}
		}
	}
	
	
}
