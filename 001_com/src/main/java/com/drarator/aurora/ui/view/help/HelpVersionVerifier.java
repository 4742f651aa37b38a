/*
 * Checks a local help file against the file of the same name in SERVER_FOLDER, using the inherited
 * verifyFileVersion.
 */
package com.drarator.aurora.ui.view.help;

import com.drarator.aurora.filing.filer.networked.ClientFileUpdateChecker;

import java.io.File;

public class HelpVersionVerifier extends ClientFileUpdateChecker
{
    public static final String SERVER_FOLDER = ".";
    
    public void verifyHelpVersion(String clientUrl)
    {
        File file = new File(clientUrl);
        // For example, a client path ending in help.html gives the server path .\help.html.
        String serverUrl = SERVER_FOLDER + "\\" + file.getName();
        verifyFileVersion(clientUrl, serverUrl);
    }
    
}
