/*
 * A Swing window collects an input and an output path. Its Decode action checks them and then
 * calls the static writeDecodedFile. That method uses a plain AbstractConfigObject only as a
 * parser, to split the input into chunks, and writes each chunk's interpreted lines in order.
 * Lines of encrypted chunks are put between marker lines so that the encoder can read the result
 * again.
 */
package com.drarator.aurora.util;

import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
* Small Swing tool that reads a configuration file, decrypts its encrypted chunks and writes the result,
* with each formerly encrypted chunk wrapped in &lt;start_encryption&gt; / &lt;end_encryption&gt; markers, to another file.
*/
public class ConfigObjectDecoder
{

public static void main(String[] args)
{
	JFrame frame = new JFrame();
	frame.getContentPane().add(new DecoderUI().getPanel());
	frame.pack();
	frame.setLocationRelativeTo(null);
	// Closing the frame ends the process; the Exit button instead disposes the window.
	frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	frame.setVisible(true);
}

/**
 * Any failure, including non-Exception throwables, comes out as one Exception for the UI to
 * report.
 */
private static void writeDecodedFile(File inFile, File outFile) throws Exception
	{
	AbstractConfigObject configFileHelper = new AbstractConfigObject();
	try (InputStream is = new FileInputStream(inFile);
	BufferedReader reader = new BufferedReader(new InputStreamReader(is));)
	{
	List<AbstractConfigObject.ConfigChunk> chunks = configFileHelper.extractChunks(reader, null);
	
	List<String> decryptedFile = new LinkedList<String>();
	for (AbstractConfigObject.ConfigChunk chunk : chunks)
		{
		// Only EncryptedConfigChunk instances get the marker lines; every other chunk is copied
		// through without them.
		boolean isEncrypted = chunk instanceof AbstractConfigObject.EncryptedConfigChunk;
		if (isEncrypted)
			{
			decryptedFile.add("<start_encryption>");
			}
		// For an encrypted chunk these are the readable lines, placed between its two markers.
		List<String> interpretedLines = chunk.getInterpretedLines();
		decryptedFile.addAll(interpretedLines);
		if (isEncrypted)
			{
			decryptedFile.add("<end_encryption>");
			}
		}	
	
	AuroraUtil.doDumpToFile(outFile, null, decryptedFile);
	}
	catch (Throwable thr)
	{
	// Wrapping with a cause makes getMessage return the cause's toString, so the dialog shows the
	// exception type and its text.
	throw new Exception(thr);
	}
	}

private static class DecoderUI
{

private static final String INSTRUCTIONS = "Select the configuration file that you want to decrypt";

private JPanel _panel;
private JTextField _inPathField = new JTextField();
/**
 * Reuses the encoder's file picker; each button gets its own action and chooser.
 */
private JButton _chooseInPathButton = new JButton(new ConfigObjectEncoder.ChooseFileAction(_inPathField));
private JTextField _outPathField = new JTextField();
private JButton _chooseOutPathButton = new JButton(new ConfigObjectEncoder.ChooseFileAction(_outPathField));

private DecoderUI()
	{
	Action encodeAction = new RunnableAction("Decode", this::tryWriteDecodedFile);
	Action exitAction = new RunnableAction("Exit", () -> GuiUtil.getParentWindow(_panel).dispose());
	
	_panel = new JPanel(new MigLayout("insets 10, wrap 2", "", "[]20[][]20[][]20[]"));
	
	_panel.add(new JLabel("<html>" + INSTRUCTIONS + "</html>"), "span");
	
	_panel.add(new JLabel("Example Input"));
	_panel.add(new JLabel("Example Output"));
	
	_panel.add(new JLabel("In File:", JLabel.RIGHT), "sgx, span, split 3");
	_panel.add(_inPathField, "pushx, growx");
	_panel.add(_chooseInPathButton);
	
	_panel.add(new JLabel("Out File:"), "sgx, span, split 3");
	_panel.add(_outPathField, "pushx, growx");
	_panel.add(_chooseOutPathButton);
	
	_panel.add(new JButton(encodeAction), "center, span, split 2");
	_panel.add(new JButton(exitAction));
	}

private JPanel getPanel() { return _panel; }

/**
 * Checks the fields first, so a bad path leads to an error dialog and no write is attempted.
 */
private void tryWriteDecodedFile()
	{
	String error = checkInputs();
	if (error == null)
		{
		writeDecodedFile();
		}
	else
		{
		Window parent = GuiUtil.getParentWindow(_panel);
		JOptionPane.showMessageDialog(parent, error, null, JOptionPane.ERROR_MESSAGE);
		}
	}

/**
 * Returns the first problem as a message, or null if both fields are usable; the output path only
 * needs to be non-blank.
 */
private String checkInputs()
	{
	String inPath = _inPathField.getText();
	if (inPath.isBlank())
		{
		return "Please enter an 'In File'";
		}
	if (!new File(inPath).exists())
		{
		return "Could not find " + inPath;
		}
	
	String outPath = _outPathField.getText();
	if (outPath.isBlank())
		{
		return "Please enter an 'Out File'";
		}

	return null;
	}

private void writeDecodedFile()
	{
	Window parent = GuiUtil.getParentWindow(_panel);
	try
		{
		File inFile = new File(_inPathField.getText());
		String outPath = _outPathField.getText();
		// Any failure reaches the catch below and is shown to the user; nothing is thrown past
		// this method.
		ConfigObjectDecoder.writeDecodedFile(inFile, new File(outPath));
		String message = "Dumped decrypted file to " + outPath;
		JOptionPane.showMessageDialog(parent, message, "Success", JOptionPane.DEFAULT_OPTION);
		}
	catch (Exception exc)
		{
		String message = String.format("<html>Failed to create file:<br>%s</html>", exc.getMessage());
		JOptionPane.showMessageDialog(parent, message, null, JOptionPane.ERROR_MESSAGE);
		}
	}

}

}
