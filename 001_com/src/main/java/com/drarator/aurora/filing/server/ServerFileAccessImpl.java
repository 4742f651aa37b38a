/*
 * Answers GET_MODEL_LIST requests on the client link passed at construction, which it subscribes
 * to immediately. For each request the subscriber reads the conversation id and target directory
 * and collects model files under that directory with getAvailableModelList. It then sends a
 * REPLY_GET_MODEL_LIST message echoing the id through getReplyTo. The directory is searched
 * recursively only when its canonical path lies inside the process working directory; otherwise
 * the reply carries an empty list.
 */
package com.drarator.aurora.filing.server;

import static com.drarator.aurora.filing.server.ServerFileAccessDelegator.CONVERSATION_ID_FIELD;
import static com.drarator.aurora.filing.server.ServerFileAccessDelegator.GET_MODEL_LIST;
import static com.drarator.aurora.filing.server.ServerFileAccessDelegator.MODEL_LIST_PARAM;
import static com.drarator.aurora.filing.server.ServerFileAccessDelegator.REPLY_GET_MODEL_LIST;
import static com.drarator.aurora.filing.server.ServerFileAccessDelegator.TARGET_DIR_PARAM;

import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.filing.server.ServerFileAccessDelegator.RichFileInfo;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.view.filedialog.FileInfoLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements server-side logic to service requests from any client side {@link ServerFileAccessDelegator}
 *
 */
public class ServerFileAccessImpl {
   protected CommunicationLink _clientLink;
   
   public ServerFileAccessImpl(CommunicationLink clientLink) {
      _clientLink = clientLink;
      subscribeForMessages(clientLink);
   }
   
   protected void subscribeForMessages(CommunicationLink link) {
      link.subscribe(new DelegatorSubscriber() {
         @Override
         public void process(AuroraMessage msg) throws Exception {
            
            // The conversation id is echoed unchanged in the reply; a missing id is echoed as
            // null.
            String conversationId = (String) msg.getField(CONVERSATION_ID_FIELD);
            
            CommunicationLink replyTo = getReplyTo(msg);
           
            String targetDir = (String) msg.getField(TARGET_DIR_PARAM);
            
            List<RichFileInfo> modelInfo = getAvailableModelList(targetDir);
            
            Map<String,Object> data = new HashMap<String,Object>(2);
            data.put(CONVERSATION_ID_FIELD, conversationId);
            data.put(MODEL_LIST_PARAM, modelInfo);
            AuroraMessage outMsg = new AuroraMessage(REPLY_GET_MODEL_LIST, data);
            replyTo.sendOutgoingMessage(outMsg);
         }
      }, GET_MODEL_LIST);
   }
   
   /**
    * The initial capacity of 100 only sizes the list; further entries are still added.
    */
   protected List<RichFileInfo> getAvailableModelList(String targetDir) {
      List<RichFileInfo> fileList = new ArrayList<RichFileInfo>(100);
      
      File target = new File(targetDir);
      
      if (!isWithinWorkingDirectory(target)) {
         return fileList;
      }
      
      readAvailableModels(target, fileList);
      
      return fileList;
   }

   /**
    * Both paths are canonicalized, resolving .. segments, before comparing. The separator is
    * appended so that with base /work/app a target /work/app2 fails while /work/app/backups
    * passes. Any IOException rejects the target.
    */
   private static boolean isWithinWorkingDirectory(File target) {
      try {
         String base = new File("").getCanonicalPath();
         String path = target.getCanonicalPath();
         String prefix = base.endsWith(File.separator) ? base : base + File.separator;
         return path.equals(base) || path.startsWith(prefix);
      }
      catch (IOException e) {
         return false;
      }
   }

   /**
    * Walks depth first: a missing path adds nothing, a directory recurses into each child, and a
    * plain file is kept when its name ends in .cmp or contains .cmp_back anywhere, as in
    * plan.cmp_back2.
    */
   protected void readAvailableModels(File currFile, List<RichFileInfo> fileList) {
      if (!currFile.exists()) {
         return;
      }
      
      if (currFile.isDirectory()) {
         for (File child : currFile.listFiles()) {
            readAvailableModels(child, fileList);
         }
         return;
      }
      String filename = currFile.getName();
      if (filename.endsWith(".cmp") ||
          filename.contains(".cmp_back")) {
         /*
          * Only take model files
          */
         FileInfo fileInfo = FileInfoLoader.loadFileInfo(currFile);
         // Files for which FileInfoLoader returns null are left out of the list.
         if (fileInfo != null) {
            String path = currFile.getPath();
            fileList.add(new RichFileInfo(filename, path, fileInfo));
         }
      }
   }
   
   /**
    * Always replies on the link given at construction; the message argument is not consulted here.
    */
   protected CommunicationLink getReplyTo(AuroraMessage msg) {
      return _clientLink;
   }
   
   /**
    * Adapts Subscriber to a process method that may throw: any exception is printed and swallowed.
    * receiveMsg returns true whether or not processing succeeded, so a failed request sends no
    * reply.
    */
   protected abstract class DelegatorSubscriber implements Subscriber {
      @Override
      public boolean receiveMsg(AuroraMessage msg) {
         try {
            process(msg);
         }
         catch (Exception e) {
            e.printStackTrace();
         }
         
         return true;
      }

      protected abstract void process(AuroraMessage msg) throws Exception;
   }
}
