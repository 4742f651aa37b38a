package com.drarator.aurora.ui.view.actions;

import java.awt.event.ActionEvent;

/**
 * Action that launches the help system at a specific sub page, using the
 * passed in list of urls.
 */
@SuppressWarnings("serial")
public class ContextSensitiveHelpLauncher extends LaunchSpecifiedHelpSystem {

    protected String _subTopic;
    
    /**
     * Factory method to create a ContextSensitiveHelpLauncher that should
     * take the user to a specific part of the help system.  The input
     * is the specific subtopic to go to (e.g. "nodesAndArcs.htm").  Note that
     * if there is no ".htm" extension, it will be added.  We use the default
     * help URL.
     * @param subTopic The subtopic to jump to.
     * @return The ContextSensitiveHelpLauncher that will launch the system.
     */
    public static ContextSensitiveHelpLauncher createContextSensitiveHelpLauncher(String subTopic) {
        // A null URL list is passed through to the parent class.
        return createContextSensitiveHelpLauncher(null, subTopic);
    }
    
    /**
     * Factory method to create a ContextSensitiveHelpLauncher that should
     * take the user to a specific part of the help system.  The inputs
     * are the help urls to try and the specific subTopic to go to
     * (e.g. "nodesAndArcs.htm").  Note that if there is no ".htm"
     * extension, it will be added.
     * @param urls The help URLs to try
     * @param subTopic The subtopic to jump to.
     * @return The ContextSensitiveHelpLauncher that will launch the system.
     */
    public static ContextSensitiveHelpLauncher createContextSensitiveHelpLauncher(String[] urls, String subTopic) {
        ContextSensitiveHelpLauncher contextSensitiveLauncher = new ContextSensitiveHelpLauncher(urls, subTopic);
        return contextSensitiveLauncher;
    }

    /**
     * Constructor.
     * @param urls initial list of URL(s) to try
     * @param subTopic Topic from help system to jump to
     */
    public ContextSensitiveHelpLauncher(String[] urls, String subTopic) {
        super(urls);
        _subTopic = subTopic;
    }    

    @Override
    public void actionPerformed(ActionEvent e) {
        String subTopic = _subTopic;
        // A null subtopic throws here; the suffix is appended only when missing, so "nodesAndArcs"
        // becomes "nodesAndArcs.htm".
        if (!subTopic.endsWith(".htm"))
            subTopic = subTopic + ".htm";
        launchHelpSystemSubPage(getHelpUrl(), subTopic);
    }

}
