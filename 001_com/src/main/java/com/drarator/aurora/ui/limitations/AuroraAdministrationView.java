/*
 * Standalone Swing tool for producing and inspecting encrypted limitation files. The Write File
 * panel collects an expiration date, use counts and two optional limits into an
 * AuroraViewerLimitations and hands it to AuroraViewerLimitationsFileConduit.write with a file the
 * user picks. The Read File panel decrypts a chosen file with StringEncoderDecoder and shows the
 * plain text. main sets the look and feel and the conduit's debug flag before the frame is built
 * on the event thread.
 */
package com.drarator.aurora.ui.limitations;

import com.drarator.aurora.ui.view.helpers.DatePickerBuilder;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.StringEncoderDecoder;
import com.dordelio.swingutils.SwingUtils;
import com.dordelio.swingutils.event.SimpleAction;
import com.dordelio.swingutils.filechooser.CustomFileChooser;
import com.dordelio.swingutils.window.WindowOpener;
import com.dordelio.swingutils.window.WindowUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;
import net.sourceforge.jdatepicker.JDatePicker;

public class AuroraAdministrationView
{

	public static void main (String[] args)
	{
		try
		{
			String laf = UIManager.getSystemLookAndFeelClassName();
			UIManager.setLookAndFeel (laf);
		}
		catch (Exception exc)
		{
			// A look-and-feel failure is only printed; the tool still opens with the default look
			// and feel.
			exc.printStackTrace();
		}
		
		// Every file written from this tool is also echoed in plain text to the console, because
		// the conduit checks this flag on each write.
		AuroraViewerLimitationsFileConduit._printContentOfWrittenFile = true;
		// Swing components are built on the event dispatch thread.
		SwingUtilities.invokeLater (() -> showFrame());
	}

	private static void showFrame ()
	{
		// The settings view object is held only by the button actions it registers, which keep its
		// fields reachable for later writes.
		final JPanel limitationsFileSettingsPanel = new LimitationsFileSettingsView().buildPanel();
		final JPanel limitationsFileReaderPanel = buildLimitationsFileReaderPanel();
		
		final JButton exitButton = new JButton (new SimpleAction ("Exit", evt -> WindowUtils.getParentWindow(evt).dispose()));
		
		final JPanel contentPane = new JPanel (new MigLayout ("wrap 1"));
		contentPane.add (limitationsFileSettingsPanel);
		contentPane.add (limitationsFileReaderPanel, "growx");
		contentPane.add (exitButton, "center");
		
		final JFrame frame = new JFrame();
		frame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
		frame.setContentPane (contentPane);
		
		new WindowOpener().
			pack().
			centerOnScreen().
			show (frame);
		
	}

	private static JPanel buildLimitationsFileReaderPanel ()
	{
		// Five visible rows; the width comes from the growx constraint in the panel layout, not
		// from the column count.
		final JTextArea textArea = new JTextArea (5, 1);
		textArea.setEditable (false);
		
		final ActionListener selectFile =
			evt -> selectLimitationsFile (evt, textArea);
			
		final JButton selectFileButton = new JButton (new SimpleAction ("Select File", selectFile));
		
		final JPanel panel = new JPanel (new MigLayout ("wrap 1"));
		panel.setBorder (BorderFactory.createTitledBorder ("Read File"));
		panel.add (selectFileButton);
		panel.add (new JScrollPane (textArea), "pushx, growx");
		
		return panel;
	}

	/**
	 * Reads the whole chosen file as one string, decrypts it and shows the result. An I/O or
	 * decryption failure is printed and leaves the text area with its previous content.
	 */
	@SuppressWarnings ("resource")
	private static void selectLimitationsFile (
		final ActionEvent evt,
		final JTextArea textArea)
	{
		
		final JFileChooser fileChooser = new JFileChooser (new File ("."));
		
		final int option =
			fileChooser.showOpenDialog (WindowUtils.getParentWindow (evt));
		// Cancel or a dialog error leaves the text area unchanged.
		if (option != JFileChooser.APPROVE_OPTION) return; // no file chosen
		
		try
		{
			final String encryptedLimitations =
				Files.readString (fileChooser.getSelectedFile().toPath());
			final String limitationsStr =
				StringEncoderDecoder.decrypt (encryptedLimitations);
			textArea.setText (limitationsStr);
		}
		catch (IOException | GeneralSecurityException exc)
		{
			exc.printStackTrace();
		}
	}
		
	/**
	 * Holds the input fields between buildPanel and writeFile; buildPanel must run first, because
	 * writeFile and getUserInput read the fields it creates.
	 */
	private static class LimitationsFileSettingsView
	{
		private JTextField _maxUsesField;
		private JTextField _numUsesField;
		private JTextField _maxFileSizeField;
		private JTextField _activityLimitField;
		
		/**
		 * Set by the date picker's consumer; stays null until a date is picked or after the picker
		 * is cleared, and while null nothing can be written.
		 */
		private Date _expirationDate;
		
		private JPanel buildPanel()
		{
			final JDatePicker expirationDatePicker = createExpirationDatePicker();
			
			_maxUsesField = new JTextField();
			_numUsesField = new JTextField();
			
			// Both optional limits start enabled. Unchecking a box disables its field through
			// syncEnabledStateWithCheckBox, and getUserInput then leaves that limit null, so the
			// file records no limit.
			final JCheckBox maxFileSizeCheckBox = new JCheckBox ("Max File Size:", true);
			_maxFileSizeField = new JTextField();
			
			final JCheckBox activityLimitCheckBox = new JCheckBox ("Activity Limit:", true);
			_activityLimitField = new JTextField();
			
			final JButton writeFileButton = new JButton (new SimpleAction ("Write File", this::writeFile));
			
			// Two columns: right-aligned labels, and values in a 200-pixel column that fills and
			// grows.
			final JPanel panel = new JPanel (new MigLayout ("wrap 2", "[right][200, fill, grow]"));
			panel.setBorder (BorderFactory.createTitledBorder ("Write File"));
			
			panel.add (new JLabel ("Expiration Date:"));
			panel.add ((Component) expirationDatePicker);
			
			panel.add (new JLabel ("Max Uses:"));
			panel.add (_maxUsesField);
			
			panel.add (new JLabel ("Num Uses:"));
			panel.add (_numUsesField);
			
			panel.add (maxFileSizeCheckBox);
			panel.add (_maxFileSizeField);
			
			panel.add (activityLimitCheckBox);
			panel.add (_activityLimitField);
			
			panel.add (writeFileButton, "span,left");
			
			SwingUtils.syncEnabledStateWithCheckBox (maxFileSizeCheckBox, _maxFileSizeField);
			SwingUtils.syncEnabledStateWithCheckBox (activityLimitCheckBox, _activityLimitField);
			
			return panel;
		}
		
		private JDatePicker createExpirationDatePicker()
		{
			// A null calendar from the picker clears the stored date.
			final Consumer<ShaiCalendar> calendarConsumer =
				cal -> _expirationDate = cal == null ? null : cal.getTime();
			
			return new DatePickerBuilder().
					setDateConsumer (calendarConsumer).
					build();
		}
		
		private void writeFile (ActionEvent evt)
		{
			final AuroraViewerLimitations limitations = getUserInput();
			// Invalid or incomplete input returns silently, before any save dialog is shown.
			if (limitations == null) return;
			
			final CustomFileChooser fileChooser = new CustomFileChooser();
			// The default file name matches the name of the conduit's default file, so the output
			// can be copied into place as it is.
			fileChooser.setConfirmOverwriteFile (true);
			fileChooser.setCurrentDirectory (new File ("."));
			fileChooser.setSelectedFile (new File ("limitations.txt"));
			
			final int option =
				fileChooser.showSaveDialog ((Component) evt.getSource());
			if (option != JFileChooser.APPROVE_OPTION) return; // no file
																// chosen
			
			try
			{
				AuroraViewerLimitationsFileConduit.write (limitations, fileChooser.getSelectedFile());
			}
			catch (GeneralSecurityException | IOException exc)
			{
				// A write failure is only printed; the user gets no dialog.
				exc.printStackTrace();
			}
		}
		
		/**
		 * Returns null if no date is picked or any enabled field fails Integer.parseInt. For
		 * example, Max Uses of "abc" or an empty field throws NumberFormatException, which becomes
		 * null. A disabled optional field is skipped even if its text is not a number.
		 */
		private AuroraViewerLimitations getUserInput()
		{
			if (_expirationDate == null) return null;
			
			try
			{
				final AuroraViewerLimitations limitations = new AuroraViewerLimitations();
				limitations.setExpirationDate (_expirationDate);
				limitations.setMaxUses (Integer.parseInt (_maxUsesField.getText()));
				limitations.setNumUses (Integer.parseInt (_numUsesField.getText()));
				
				if (_maxFileSizeField.isEnabled())
					limitations.setMaxFileSize (Integer.parseInt (_maxFileSizeField.getText()));
				
				if (_activityLimitField.isEnabled())
					limitations.setActivityLimit (Integer.parseInt (_activityLimitField.getText()));
				
				return limitations;
			}
			catch (NumberFormatException exc)
			{
				return null;
			}
		}
	}
	
}
