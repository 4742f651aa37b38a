/*
 * Builds a dialog that shows an HTML summary of the running version, optional environment, trial
 * limits, the current user's identity, role, sub-domain and the Java runtime. The constructor
 * calls init, which wraps the text pane from buildMessagePane in a fixed-size scroller and puts a
 * Close button below it. buildMessagePane relies on getDisplayString, which calls the protected
 * append hooks in a fixed order, so a subclass can override the trial, identity or role sections.
 * The dialog is shown only when display is called, and Close disposes it.
 */
package com.drarator.aurora.ui.view.menu;

import com.google.common.base.MoreObjects;
import com.drarator.aurora.trialperiod.TrialPeriodOptions;
import com.drarator.aurora.trialperiod.TrialPeriodUtility;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.ConfigObject;
import com.dordelio.swingutils.event.RunnableAction;
import com.dordelio.utils.HtmlGenerator;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class AboutDialog extends HighlightedDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Config key for the version text; getDisplayString falls back to a fixed default name when
	 * the key has no value.
	 */
	protected static final String VERSION_PARAM = "Version";

	/**
	 * Creates a new AboutDialog.
	 * 
	 * @param config
	 *            ConfigObject containing version to display.
	 */
	public AboutDialog(ConfigObject config) {
		super(GuiFacade.getMainWindow(), "About Aurora", true);
		init(config);
	}

	/**
	 * Result is appended after "You are running ", so with Environment "Test" and no version set
	 * the text begins "You are running in Test with " followed by the default name and then the
	 * trial, identity, role and sub-domain sections in that order.
	 */
	protected String getDisplayString(ConfigObject config) {
		StringBuilder sb = new StringBuilder();

		String environment = config
				.getStringParam("Environment");
		if (environment != null) {
			sb.append(" in " + environment + " with ");
		}
		String ver = (String) MoreObjects.firstNonNull(
				config.getStringParam(VERSION_PARAM), "Aurora");
		sb.append((ver));
		appendTrialInformation(sb);

		appendIdentityInformation(sb);

		if (includeRoleInfo()) {
			String roleInfo = config
					.getStringParam("role_descriptor");
			if (roleInfo != null) {
				sb.append("<BR><BR>Your role is: ");
				// A long role list is split onto indented lines only when it has fewer than 30
				// comma-separated entries: 5 entries of 30 characters (150 chars) become 5 lines,
				// while 30 or more entries are left as one wrapping line.
				if (roleInfo.length() > 100) {
					String[] chunkCheck = roleInfo.split(",");
					if (chunkCheck.length < 30) {
						// do some initial slicing to avoid sillily long lines
						roleInfo = roleInfo.replaceAll(",",
								"<BR>&nbsp&nbsp&nbsp&nbsp&nbsp");
					}
				}
				sb.append(roleInfo);
				sb.append(".");
			}
		}
		// Uses hasParam rather than a null check, so the line appears whenever the key exists,
		// even if its value reads back as null.
		if (config.hasParam("SubDomain")) {
			sb.append("<BR>");
			sb.append("Sub-Domain: "
					+ config.getStringParam("SubDomain"));
			sb.append(".");
		}
		return sb.toString();
	}

	protected String getLongTestRole() {
		StringBuilder str = new StringBuilder();
		str.append("You are a test user with a very very long role; ");
		str.append("let's see how this goes. Accessible programs:");
		for (char ch = 'A'; ch <= 'Z'; ch++) {
			for (int ii = 1; ii <= 100; ii++) {
				str.append("" + ch + "-" + ii);
				str.append(", ");
			}
		}
		str.append("Whew, that's it!");
		return str.toString();
	}

	protected void appendIdentityInformation(StringBuilder sb) {
		sb.append("<BR>");
		sb.append("Username: " + GuiFacade.getUsername());
		sb.append("<BR>");
		sb.append("Long username: " + GuiFacade.getLongUsername());
		sb.append("<BR>");
		sb.append("User ID: " + GuiFacade.getUserId());
		sb.append("<BR>");
	}

	protected boolean includeRoleInfo() {
		return true;
	}

	/**
	 * The two leading breaks are always written; the limit and expiry lines are added only when
	 * the trial flag is set.
	 */
	protected void appendTrialInformation(StringBuilder sb) {
		sb.append("<BR>");
		sb.append("<BR>");
		if (TrialPeriodOptions.TRIAL_VERSION) {
			sb.append("<BR>");
			int actLimit = 10000;
			if (actLimit > 0) {
				sb.append(actLimit);
				sb.append(" maximum activities allowed for scheduling.");
			} else {
				sb.append("Unlimited activity scheduling.");
			}
			sb.append("<BR>");

			// A null last date is reported as no expiration rather than as an error.
			String lastDate = TrialPeriodUtility.getLastDate();
			if (lastDate == null) {
				sb.append("No expiration date.");
			} else {
				sb.append("Expires ");
				sb.append(lastDate);
				sb.append(".");
			}
		}
	}

	public void display() {
		setLocationRelativeTo(GuiFacade.getMainWindow());
		setVisible(true);
	}

	/**
	 * highlightContents runs only after every component is in the content pane, and pack runs last
	 * so the size follows the 500 by 500 scroller plus the button row; the dialog cannot be
	 * resized afterwards.
	 */
	protected void init(ConfigObject config) {
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		JPanel mainPanel = new JPanel(new BorderLayout());

		JTextPane messagePane = buildMessagePane(config);
		JScrollPane scroller = new JScrollPane(messagePane);
		scroller.setPreferredSize(new Dimension(500, 500));
		mainPanel.add(scroller);
		mainPanel.add(buildButtonPanel(), BorderLayout.SOUTH);

		content.add(mainPanel);

		highlightContents();

		setResizable(false);
		pack();
		setSize(getPreferredSize());
	}

	/**
	 * The generated markup is shown as text/html; the display-properties client property makes the
	 * pane use the component's font instead of the HTML default.
	 */
	protected JTextPane buildMessagePane(ConfigObject config) {
		HtmlGenerator hg = new HtmlGenerator();
		
		hg.addText(String.format("You are running " + getDisplayString(config)));
		hg.addLineBreaks(2);
		hg.addText(getJavaInfo() + ".");
		
		JTextPane messagePane = new JTextPane();
		messagePane.setContentType("text/html");
		messagePane.putClientProperty("JEditorPane.honorDisplayProperties", true);
		messagePane.setText(hg.generate());
		messagePane.setEditable(false);
		return messagePane;
	}

	protected JPanel buildButtonPanel() {
		// Close disposes the dialog instead of hiding it, so a new instance is needed to show it
		// again.
		JButton button = new JButton(new RunnableAction("Close", this::dispose));
		JPanel panel = new JPanel();
		panel.add(button);
		return panel;
	}

	/**
	 * A missing system property is appended as the text "null", since getProperty returns null for
	 * an absent key.
	 */
	private String getJavaInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("Java version ");
		sb.append(System.getProperty("java.runtime.version"));
		sb.append(", ");
		sb.append(System.getProperty("sun.arch.data.model"));
		sb.append(" bit");
		return sb.toString();
	}

}
