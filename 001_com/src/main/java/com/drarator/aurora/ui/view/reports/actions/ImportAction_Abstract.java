/*
 * Swing action that asks for a file and passes it, with a delimiter based on its name, to a
 * subclass's doImportFromFile. A click goes to actionPerformed, then queryUserForFileAndImport,
 * then importFromFile with a window, then importFromFile with a cursor flag, and finally
 * doImportFromFile. The selected filter's extension is used only to choose the delimiter, and the
 * file itself is passed on unchanged.
 */
package com.drarator.aurora.ui.view.reports.actions;

import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.ExtensionFileFilter;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public abstract class ImportAction_Abstract extends AbstractAction
{
    public ImportAction_Abstract( )
    {
        super( "", GuiUtil.DOCUMENT_IN_ICON);
    }


	public void actionPerformed(ActionEvent e)
    {
		queryUserForFileAndImport(e);
    }

	public void queryUserForFileAndImport(ActionEvent e) {
		String dir = getDefaultDirectory();
        JFileChooser chooser = new JFileChooser( dir );
        
        addFileFilters(chooser);

        // A null event falls back to the main window, so the chooser can also be opened
        // programmatically.
        Window w = SwingUtilities.windowForComponent( e == null? GuiFacade.getMainWindow() :(Component)e.getSource() );

        int option = chooser.showDialog(w, getFileChooserTitle());
        if (option == JFileChooser.APPROVE_OPTION)
        {
            File file = chooser.getSelectedFile();
            // Both a cancelled chooser and an approved one without a file end here without
            // importing.
            if (file == null) return;

            FileFilter filter = chooser.getFileFilter();
            
            importFromFile(file, filter, w);
        }
		
	}

    protected String getFileChooserTitle() {
		return "Import";
	}

	protected String getDefaultDirectory( )
    {
        // Falls back to the projects directory when no import directory is set.
        String dir = SchedulingFileManager.getImportDirectory();
        if (dir == null)
        {
            dir = SchedulingFileManager.getProjectsDirectory();
        }

        return dir;
    }
	
	protected void importFromFile( File file, FileFilter filter, Window w) {
		// A missing file shows a dialog and returns; an existing one is imported with cursor
		// updates on.
		if (!file.exists())
        {
            String msg[] = new String[2];
            msg[0] = new StringBuilder("File ").append(file.getName()).append(" not found.").toString();
            msg[1] = "Check the file name and try again";
            String options[] = {"OK"};
            JOptionPane.showOptionDialog(w,
                                         msg, "File Not Found",
                                         JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                                         null, options, options[0]);
            return;
        }

        importFromFile(file, filter, true);
	}
	
	protected void importFromFile( File file, FileFilter filter, boolean updateCursor )
    {
		String filename;
		// With a filter, the filter's extension is appended when it is missing. For example,
		// "data.csv" chosen under the txt filter becomes "data.csv.txt" and gets a tab; only the
		// delimiter changes, and the original file is still imported.
		if(filter == null) {
			filename = file.getPath();
		}
		
		else {
			// The cast relies on the filter being an ExtensionFileFilter, as all filters added by
			// addFileFilters here are.
			filename = constructFilename( file, ((ExtensionFileFilter) filter).getExtension() );
		}

		if (updateCursor)
        {
            GuiUtil.setWaitCursor();
        }

        char delimiter = getDefaultDelimiter(filename);

        doImportFromFile(file, delimiter);

        // The default cursor is restored as soon as doImportFromFile returns.
        if (updateCursor)
        {
            GuiUtil.setDefaultCursor();
        }

    }

    /**
     * Only a name ending in "csv", in any case, yields a comma. Anything else, including xlsx, gets a tab.
     */
    public static char getDefaultDelimiter(String filename) {
		char delimiter;
		// Lower-casing first means "REPORT.CSV" yields a comma.
		if ( filename.toLowerCase().endsWith( "csv" ))
		{
			delimiter = ',';
		}
		else
		{
			delimiter = '\t';
		}
		return delimiter;
	}

	protected abstract void doImportFromFile( File file, char delimiter );

    protected void addFileFilters(JFileChooser chooser)
    {
        ExtensionFileFilter tabFilter = new ExtensionFileFilter( "txt", "Tab-delimited file (*.txt)");
        ExtensionFileFilter csvFilter = new ExtensionFileFilter( "csv", "Comma separated values (*.csv)");

        // Turning off the accept-all filter means getFileFilter always returns one of the added
        // extension filters.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(tabFilter);
        chooser.addChoosableFileFilter(csvFilter);
        chooser.setFileFilter(tabFilter);
    }

    private String constructFilename(File file, String ext )
    {
        String filename = file.getPath();
        // The case-insensitive check keeps "plan.TXT" unchanged, while "plan" becomes "plan.txt".
        if (filename.toLowerCase().endsWith( new StringBuilder().append('.').append(ext).toString()))
        {
            return filename;
        }

        return new StringBuilder(filename).append( '.').append( ext).toString();
    }


}
