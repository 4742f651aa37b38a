package com.drarator.aurora.filing.filer.networked;

import com.drarator.aurora.filing.filer.FileManager;

/**
 * Represents server and client file message names, out FilePath and RefPath will be used to save relevant information. Files will be accessed and the contents
 * will be saved or imported using this class' interface.
 */
public class FileMessageManipulator
{
   /**
    * Since the inputs and outputs of SimpleFileMessageConverter are flipped depending on whether the conversion is incoming
    * or outgoing, we have to be able to figure out which of the messages is going to the client and which is going to the server.
    * We assume the server messages are for transferring.
    */
   protected String _transferMessage;
   protected String _clientMessage;
   
   /**
    * Saved reference path (when on server, will be client path and vice versa)
    */
   protected String _clientFilePath;
   
   /**
    * Path to file on the filesystem for the current running system (Server or Client)
    */
   protected String _serverFilePath;
   
   protected boolean _incoming;
   
   /**
    * Whether file path is set at location 1 or location 2
    */
   protected boolean _swapParams;
   
   protected String _extension;
   
   /**
    * The extension is used only when deriving a server path for a null ref name.
    */
   public FileMessageManipulator(String transferMessage, String clientMessage, String extension, boolean incoming, boolean swapParams)
   {
      
      // For an outgoing conversion the two names trade places. The getters then return the roles
      // for the current direction, not the constructor argument order.
      _transferMessage = incoming ? transferMessage : clientMessage;
      _clientMessage = incoming ? clientMessage : transferMessage;
      _incoming = incoming;
      _swapParams = swapParams;
      _extension = extension;
   }
   
   public FileMessageManipulator(String transferMessage, String clientMessage, boolean incoming, boolean swapParams)
   {
      this(transferMessage, clientMessage, FileManager.EXT, incoming, swapParams);
   }
   
   public String getClientMessage()
   {
      return _clientMessage;
   }
   
   public String getTransferMessage()
   {
      return _transferMessage;
   }
   
   /**
    * 
    * @param fileName is the filePath on a client
    * @param refName is the filePath to be used on server
    * @see deriveServerFilePath for situation where refName is null
    */
   protected void setFilename(String fileName, String refName)
   {
      // A missing ref name falls back to a path derived from fileName under "tmp/".
      refName = refName == null ? deriveServerFilePath(fileName) : refName;
      
      // swapParams decides which argument becomes the file path and which becomes the reference
      // path.
      _serverFilePath = _swapParams ? refName : fileName;
      _clientFilePath = _swapParams ? fileName : refName;
   }
   
   public String getFilePath()
   {
      return _serverFilePath;
   }
   
   public String getRefPath()
   {
      return _clientFilePath;
   }

   protected String deriveServerFilePath(String clientFilePath)
   {
      return deriveServerFilePath(clientFilePath, _extension);
   }
   
   /**
    * derives a server file path by setting the extension, stripping off the path, then prefixing "tmp/"
    * @param clientFilePath path of the file on the client
    * @param extension extension to set
    * @return the derived server file path
    */
   public static String deriveServerFilePath(String clientFilePath, String extension)
   {
      // The order matters: the extension is set first, then the directory is stripped. The bare
      // name is then placed under the relative "tmp/" directory.
      String filename = FileManager.setExtension(clientFilePath, extension);
      filename = FileManager.getFileFromPath(filename);
      filename = "tmp/" + filename;
      return filename;
   }
}
