package com.drarator.aurora.networking.userprofile.gui.remote;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.ui.view.layout.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 * A pop-up login dialog. If the login/password combination is accepted,
 * the dialog simply closes.
 */
public class UserListEditorLogin extends JDialog implements Subscriber {

    private static final long serialVersionUID = -9113996393294857081L;

    protected JTextField _userField;
    
    protected JTextField _passField;

    protected JmsLink _serverLink;

    /**
     * _msgLock guards _replyRcvd and _success. receiveMsg sets both under it and calls notifyAll,
     * so a thread waiting for the reply should wait on this lock and check _replyRcvd.
     */
    protected Object _msgLock;

    protected boolean _replyRcvd;

    protected boolean _success;
    
    public UserListEditorLogin(JmsLink serverLink) {
    	// With no owner frame and modal set to true, setVisible(true) blocks the caller until the
    	// dialog is disposed.
    	super((Frame)null, "Login", true);
    	_serverLink = serverLink;
    	// Only "replyAuthentication" messages are delivered to receiveMsg.
    	_serverLink.subscribe(this, "replyAuthentication");
    	_msgLock = new Object();
        
    	initGUI();
    	
    	addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the window ends the whole program, not just the dialog, so login cannot
                // be skipped.
                System.exit(0);
            }

            @Override
            public void windowOpened(WindowEvent e) {
                // Focus goes to the user name field once the window is open, so the user can start
                // typing at once.
                _userField.requestFocusInWindow();
            }
        });
    }


    protected void initGUI() {
        JPanel mainPanel = new JPanel(new BorderLayout());
        
        // First part of the main panel: textual input for login details
        JPanel fieldsPanel = new JPanel(new SpringLayout());
        fieldsPanel.add(new JLabel("Username: ", SwingConstants.RIGHT));
        _userField = new JTextField(15);
        fieldsPanel.add(_userField);
        fieldsPanel.add(new JLabel("Password: ", SwingConstants.RIGHT));
        _passField = new JPasswordField(15);
        fieldsPanel.add(_passField);        
        // 2 rows by 2 columns (label, field), no initial offset, a 5 px gap between columns and an
        // 8 px gap between rows.
        SpringUtilities.makeCompactGrid(fieldsPanel, 2, 2, 0, 0, 5, 8);
        mainPanel.add(fieldsPanel, BorderLayout.NORTH);

        // The Login button
        JButton btnLogin = new JButton("Login");
        btnLogin.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
                // The syntax check short-circuits, so no authentication is tried with an empty
                // field. The dialog closes only when both checks pass; otherwise it stays open for
                // another try.
                if (validateLoginSyntax() && validateUserPass()) {
                	// login succeeded
                	UserListEditorLogin.this.dispose();
                }
            }
        });
        JPanel spacer1 = new JPanel();
        spacer1.add(btnLogin);
        mainPanel.add(spacer1, BorderLayout.SOUTH);

        // Set the login button as the default button
        getRootPane().setDefaultButton(btnLogin);
        // Add main panel to window
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setContentPane(mainPanel);

        // pack must run before centering, because getWidth and getHeight are only set once the
        // dialog is sized. For example, a 300x120 dialog on a 1920x1080 screen goes to (810, 480).
        pack();
        setAlwaysOnTop(true);
        setResizable(false);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((screen.width - this.getWidth()) / 2,
        		(screen.height - this.getHeight()) / 2);
    }


    /**
     * Validate the basic syntax of the login user details.
     * @return true if both the username and the password are non-empty.
     */
    protected boolean validateLoginSyntax() {
        String loginName = getUsername();
        String password = getPassword();
        if (loginName == null || loginName.length() == 0) {
            displayError("Userame cannot be empty");
            return false;
        }
        if (password == null || password.length() == 0) {
            displayError("Password cannot be empty");
            return false;
        }
        return true;
    }


    /**
     * Check whether the login name and password are of a user authorized to
     * log in. This base implementation always rejects the login; subclasses
     * perform the actual authentication.
     * @return true iff they are.
     */
    protected boolean validateUserPass() {
    	// stop keeping the dialog always on top so that pop-up dialogs
    	// displayed during authentication won't get hidden behind it
    	setAlwaysOnTop(false);
        
        return false;
    }

    /**
     * @return the password in the Password field.
     */
    public String getPassword() {
        return _passField.getText();
    }

    /**
     * @return the user name in the User Name field.
     */
    public String getUsername() {
        return _userField.getText();
    }

    /**
     * Display an error dialog.
     * @param msg  The message to display in the dialog.
     */
    protected void displayError(String msg) {
        JOptionPane.showMessageDialog(this, msg,
                                      "Login Error",
                                      JOptionPane.ERROR_MESSAGE);
    }


	@Override
	//Receipt of the authentication reply records whether permission was granted
	//and wakes up any thread waiting for it
	public boolean receiveMsg(AuroraMessage msg) {
		synchronized (_msgLock) {
            // The reply must carry a Boolean "permission" field; it is unboxed into _success.
            _success = (Boolean) msg.getField("permission");
			_replyRcvd = true;
            _msgLock.notifyAll();
        }
		
		return false;
	}

}
