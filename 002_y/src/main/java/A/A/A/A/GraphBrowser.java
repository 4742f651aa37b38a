/*
 * Lets the user browse graph files in a chosen directory. createSpecification offers a directory
 * parameter that defaults to the user's home directory. doLayout lists the matching files of that
 * directory, sorted, in a separate window. Picking a name in that window reads the file with a
 * reader chosen by its extension. Both entry points first check that the home directory property
 * can be read, and they stop when a security manager forbids it.
 */
package A.A.A.A;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.AccessControlException;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import y.B.j;
import y.D.__;
import y.D.sA;
import y.E.R;

/**
 *    Menu-driven file browser for *.ygf, *.gml and *.tgf files.
 */
public class GraphBrowser extends j {
    
    private final static String GRAPH_BROWSER_KEY = "GRAPH_BROWSER";
    private final static String DIRECTORY_KEY = "DIRECTORY";
    
    public GraphBrowser() {
        super(GRAPH_BROWSER_KEY);
    }
    public sA createSpecification() {
        // Without read access to user.home there is no default directory, so null is returned
        // instead of a parameter set.
        if(isHomeAccessible()) {
            String homeDir = System.getProperty("user.home");
            sA params = new sA(ċ());
            __ p = params.ĉ(DIRECTORY_KEY,homeDir);
            JFileChooser fc = new JFileChooser();
            fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            // A JFileChooser that accepts both files and directories is attached to the directory
            // option under this key.
            p.ā("FileOptionItem.fileChoose",fc);

            return params;
        }
        return null; //access not permitted
    }
    private boolean isHomeAccessible(){
        boolean homeAccessible=false;
        try {
            // The value is ignored; the call only probes whether a security manager throws
            // AccessControlException here.
            System.getProperty("user.home");
            homeAccessible=true;
        } catch(AccessControlException ace) {
        }
        return homeAccessible;
    }
    
    public void doLayout() {
        if(!isHomeAccessible()) {
            JOptionPane.showMessageDialog(null, "File access not permitted!", "Security Message",
            JOptionPane.ERROR_MESSAGE);
            return;
        }
        String directoryName = ă().ē(DIRECTORY_KEY);
        File directory = new File(directoryName);
        // Matching is case-sensitive on the name's ending, so a file named "A.GML" is not listed.
        FilenameFilter filter = new FilenameFilter() {
            
            public boolean accept(File dir, String name) {
                return name.endsWith(".ygf")||name.endsWith(".gml")||name.endsWith(".tgf");
            }
        };
        // When the chosen path is a file or does not exist, its parent is listed instead, e.g. a
        // chosen "/home/u/a.gml" lists "/home/u".
        if(!directory.exists()||!directory.isDirectory()) {
            directory = directory.getParentFile();
        }
        String[] files = directory.list(filter);
        // Sorting the bare names gives alphabetical order in the list.
        Arrays.sort(files);
        FileListFrame flf = new FileListFrame(directory,files);
        flf.pack();
        flf.setVisible(true);
    }
    
    
    
    
    
    class FileListFrame extends JFrame implements ListSelectionListener{
        JList list;
        File directory;
        
        
        FileListFrame(File directory,String[] files) {
            this.directory = directory;
            list = new JList(files);
            JPanel p = new JPanel();
            p.setLayout(new BorderLayout());
            JScrollPane sp = new JScrollPane(list);
            sp.setPreferredSize(new Dimension(250,500));
            list.addListSelectionListener(this);
            p.add("Center",sp);
            setContentPane(p);
        }
        
        public void valueChanged(ListSelectionEvent e){
            
            // The reader is skipped while the selection is still changing (such as during a mouse
            // drag), so each settled choice is read once.
            if (!e.getValueIsAdjusting()) {
                String fileName = (String)list.getSelectedValue();
                y.H.G reader = null;
                if (fileName.endsWith(".ygf")) {
                    reader = new y.H.E();
                } else if (fileName.endsWith(".gml")) {
                    reader = new y.H.H();
                } else if (fileName.endsWith(".tgf")) {
                    reader = new y.H.M();
                }
                // Names in the list are relative, so each one is resolved against the directory
                // that was listed.
                File file = new File(directory, fileName);
                Č().Ą();
                try {
                    reader.Ă(Č(), file.toString());
                } catch (IOException ex) {
                    R.Ă(ex);
                }
                ą().Ř();
                Č().Ř();
            }
            
        }
    }
    
    
    
    
    
}
