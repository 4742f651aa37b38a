/*
 * Asks the dispatcher, through a CheckFileUpdateStatus message, whether a local file needs
 * updating, sending both file names and the local file's last-modified time.
 */
package com.drarator.aurora.filing.filer.networked;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ClientFileUpdateChecker
{
   public void verifyFileVersion(String clientUrl, String serverUrl)
   {
      System.out.println("Checking help version at " + clientUrl);
      
      File file = new File(clientUrl);
      // Stays null when the local file does not exist, so the message then carries a null
      // last-modified value.
      Long lastModifiedDate = null;
      if (file.exists())
      {
         lastModifiedDate = file.lastModified();
      }
      
      Map<String, Object> params = new HashMap<>();
      params.put("server filename", serverUrl);
      params.put("client filename", clientUrl);
      params.put("last modified", lastModifiedDate);
      
      GuiFacade.getDispatcher().sendMessage(new AuroraMessage("CheckFileUpdateStatus", params));
   }
}
