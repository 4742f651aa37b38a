/*
 * A Swing window collects an input and an output path. Its Encode action calls writeEncodedFile,
 * which parses the input with an AbstractConfigObject whose getChunkForLine is overridden: a line
 * starting with <start_encryption> opens an EncryptingConfigChunk, and every other line goes to
 * the default handling. encryptChunksAsNeeded produces the output lines, which are written
 * unchanged. EncryptingConfigChunk writes its lines encrypted between <encrypted> and <end>.
 * ChooseFileAction is also used by the decoder window; it fills a text field with the chosen path
 * relative to the working directory.
 */
package com.drarator.aurora.util;

import com.drarator.aurora.ui.view.GuiUtil;
import com.dordelio.swingutils.border.BorderUtils;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
* Small Swing tool that reads a configuration file and encrypts the chunks marked with &lt;start_encryption&gt;,
* writing the result to another file.
*/
public class ConfigObjectEncoder
{

public static void main(String[] args)
{
	JFrame frame = new JFrame();
	frame.getContentPane().add(new EncoderUI().getPanel());
	frame.pack();
	frame.setLocationRelativeTo(null);
	frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	frame.setVisible(true);
}

private static void writeEncodedFile(File inFile, File outFile) throws Exception
	{
	// An anonymous subclass, so only this tool treats the start marker as the beginning of an
	// encrypting chunk.
	AbstractConfigObject configFileHelper = new AbstractConfigObject()
		{
		@Override
		protected AbstractConfigObject.ConfigChunk getChunkForLine(String line)
			{
			// A prefix match, so a marker line with extra text after the marker still opens a
			// chunk, and the whole line is kept.
			if (line.startsWith("<start_encryption>"))
				{
				return new EncryptingConfigChunk(line);
				}
			return super.getChunkForLine(line);
			}
		};
	try (InputStream is = new FileInputStream(inFile);
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));)
	{
	// The result already has encrypted chunks in place of marked ones and is dumped as it is.
	List<String> encryptedFile = configFileHelper.encryptChunksAsNeeded(reader, null);
	AuroraUtil.doDumpToFile(outFile, null, encryptedFile);
	}
	catch (Throwable thr)
	{
	// Wrapping every Throwable lets the UI report it through getMessage.
	throw new Exception(thr);
	}
	}

private static class EncoderUI
{

/**
 * The sentences joined by "<br>" are shown as HTML in a JLabel; literal angle brackets must stay
 * escaped as &lt; and &gt;.
 */
private static final String INSTRUCTIONS =
	"Select the configuration file that you want to partially encrypt for secure use on the server and" +
	"<br>elsewhere. Aurora will automatically decrypt the configurations at run-time." +
	"<br><br>How the configuration file is encrypted depends on the markings within the ini file. If there are" +
	"<br>no annotations, nothing will be encrypted." +
	"<br><br>&lt;start_encryption&gt;" +
	"<br>will initiate the encryption of a chunk of the configuration file. It will continue encrypting the" +
	"<br>properties until it finds" +
	"<br>&lt;end&gt;." +
	"<br><br>Because comments are currently encoded, it's a good idea to keep them outside of the encrypted blocks.";
/**
 * Shown side by side with EXAMPLE_OUTPUT in bordered labels; these strings are display text only
 * and are never parsed.
 */
private static final String EXAMPLE_INPUT =
	"ConfigurationA<br>" +
	"ConfigurationB<br>" +
	"# Database URL. Example: ...<br>" +
	"&lt;start_encryption&gt;<br>" +
	"databaseUrl<br>" +
	"databaseUsername<br>" +
	"# expires 1/1/26<br>" +
	"databasePassword<br>" +
	"&lt;end&gt;<br>" +
	"ConfigurationC";
private static final String EXAMPLE_OUTPUT =
	"ConfigurationA<br>" +
	"ConfigurationB<br>" +
	"# Database URL. Example: ...<br>" +
	"&lt;encrypted&gt;<br>" +
	"as;ldkfjas;lkdjf<br>" +
	"and;flkjasd;lkfj<br>" +
	"sdfgasdfdgs<br>" +
	"sdfg;jlksdfgj<br>" +
	"&lt;end&gt;<br>" +
	"ConfigurationC";

private JPanel _panel;
private JTextField _inPathField = new JTextField();
private JButton _chooseInPathButton = new JButton(new ChooseFileAction(_inPathField));
private JTextField _outPathField = new JTextField();
private JButton _chooseOutPathButton = new JButton(new ChooseFileAction(_outPathField));

private EncoderUI()
	{
	Action encodeAction = new RunnableAction("Encode", this::tryWriteEncodedFile);
	Action exitAction = new RunnableAction("Exit", () -> GuiUtil.getParentWindow(_panel).dispose());
	
	_panel = new JPanel(new MigLayout("insets 10, wrap 2", "", "[]20[][]20[][]20[]"));
	
	_panel.add(new JLabel("<html>" + INSTRUCTIONS + "</html>"), "span");
	
	_panel.add(new JLabel("Example Input"));
	_panel.add(new JLabel("Example Output"));
	
	_panel.add(createInputOutputLabel(EXAMPLE_INPUT), "pushx, growx");
	_panel.add(createInputOutputLabel(EXAMPLE_OUTPUT), "pushx, growx");
	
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
 * Wraps the text in <html> so "<br>" breaks lines, then adds 5 pixels of padding and a gray line
 * border.
 */
private JLabel createInputOutputLabel(String html)
	{
	JLabel label = new JLabel("<html>" + html + "</html>");
	BorderUtils.addEmptyBorder(label, 5);
	BorderUtils.addBorder(label, BorderFactory.createLineBorder(Color.gray));
	return label;
	}

/**
 * Validation runs before any file access; a problem appears in an error dialog, and nothing is
 * written.
 */
private void tryWriteEncodedFile()
	{
	String error = checkInputs();
	if (error == null)
		{
		writeEncodedFile();
		}
	else
		{
		Window parent = GuiUtil.getParentWindow(_panel);
		JOptionPane.showMessageDialog(parent, error, null, JOptionPane.ERROR_MESSAGE);
		}
	}

/**
 * Returns the first problem as a message, or null when the input exists and the output path is
 * non-blank.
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

private void writeEncodedFile()
	{
	Window parent = GuiUtil.getParentWindow(_panel);
	try
		{
		File inFile = new File(_inPathField.getText());
		String outPath = _outPathField.getText();
		ConfigObjectEncoder.writeEncodedFile(inFile, new File(outPath));
		String message = "Dumped encrypted file to " + outPath;
		JOptionPane.showMessageDialog(parent, message, "Success", JOptionPane.DEFAULT_OPTION);
		}
	catch (Exception exc)
		{
		String message = String.format("<html>Failed to create file:<br>%s</html>", exc.getMessage());
		JOptionPane.showMessageDialog(parent, message, null, JOptionPane.ERROR_MESSAGE);
		}
	}

}

/**
 * The "..." button next to a path field: it opens a file chooser and writes the chosen path back
 * into the field.
 */
protected static class ChooseFileAction extends AbstractAction
{

private static final long serialVersionUID = 1L;

private JTextField _textField;
private JFileChooser _fileChooser;

protected ChooseFileAction(JTextField textField)
	{
	super("...");
	_textField = textField;
	_fileChooser = new JFileChooser();
	}

@Override
public void actionPerformed(ActionEvent evt)
	{
	String path = _textField.getText();
	File file = new File(path);
	// A blank or missing path opens the chooser in the working directory with nothing selected.
	if (path.isBlank() || !file.exists())
		{
		_fileChooser.setCurrentDirectory(new File("."));
		_fileChooser.setSelectedFile(null);
		}
	else
		{
		// An existing path opens the chooser in its folder with that file selected.
		_fileChooser.setCurrentDirectory(file.getParentFile());
		_fileChooser.setSelectedFile(file);
		}
	
	int option = _fileChooser.showOpenDialog(_textField);
	if (option == JFileChooser.APPROVE_OPTION)
		{
		Path selectedPath = Paths.get(_fileChooser.getSelectedFile().getAbsolutePath());
		// The path is made relative to the working directory, and backslashes become "/", so the
		// field holds a portable relative path.
		Path runtimePath = Paths.get(new File(".").getAbsolutePath());
		String relativeSelectedPath = runtimePath.relativize(selectedPath).toString().replace('\\', '/');
		_textField.setText(relativeSelectedPath);
		}
	}

}

/**
 * A marked chunk whose collected _lines appear only in distribution output, one encrypted line per
 * source line.
 */
protected static class EncryptingConfigChunk extends AbstractConfigObject.MarkedChunk
{

/**
 * The whole marker line that opened this chunk.
 */
String _encryptionDetails;

protected EncryptingConfigChunk(String startLine)
	{
	_encryptionDetails = startLine;
	}

/**
 * Adds nothing, so none of this chunk's content reaches the official configuration list.
 */
@Override
protected void addOfficialConfigurations(List<String> configuration)
	{
	}

@Override
protected void addDistributionConfigurations(List<String> configuration)
	{
	// Framing: a chunk of 3 lines becomes 5 output lines: <encrypted>, three encrypted lines, then
	// <end>.
	configuration.add("<encrypted>");
	for (String line : _lines)
		{
		configuration.add(encrypt(line));
		}
	configuration.add("<end>");
	}

protected String encrypt(String line)
	{
	String encrypted = line;
	try
		{
		encrypted = StringEncoderDecoder.encrypt(line);
		}
	catch (Exception e)
		{
		e.printStackTrace();
		}
	return encrypted;
	}

}

}
