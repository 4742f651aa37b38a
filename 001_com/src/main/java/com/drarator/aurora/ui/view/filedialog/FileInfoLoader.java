package com.drarator.aurora.ui.view.filedialog;

import com.google.common.base.Objects;
import com.drarator.aurora.filing.filer.DirectDispatchFileManager;
import com.drarator.aurora.filing.filer.FileConversionException;
import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.filing.filer.VersionHandler;
import com.drarator.aurora.filing.filer.guiinfo.conversions.GuiInfoVersionRelations;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This simple class exposes the <code>loadFileInfo(...)</code> method to allow retrieval of FileInfo
 * objects from saved files. This will work for files saved under any one of the previous versions, as long
 * as the conversion does not throw a FileConversionException.
 * 
 * @see FileInfo
 * @see DirectDispatchFileManager
 *
 */
public class FileInfoLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileInfoLoader.class);

    /**
     * Holds the name of the temporary file we will write to when converting saved FileInfo locations.
     * <p>
     * This is a relative path, resolved against the current working directory.
     */
    private static String TEMP_FILE_NAME = "tempInf";

    /**
     * The size of the read and write buffers used in the unzipping utility (i.e. the max number of
     * bytes we can read or write in a single operation).
     */
    private static int READ_WRITE_BUFFER_SIZE = 1024*1024;

    /**
     * The version handler that encapsulates our conversion map for currently supported FileInfo objects, which
     * we require to load from old standard locations into the current format. 
     * <p>
     * See {@link com.drarator.aurora.filing.filer.guiinfo.conversions} for more details.
     */
    private static VersionHandler converter = null;

    /**
     * The classes a saved FileInfo is made of, with its version: the program's own and the JDK's.
     */
    private static final ObjectInputFilter FILE_INFO_CLASSES = ObjectInputFilter.Config.createFilter("com.drarator.**;java.**;!*");

    /**
     * Loads the FileInfo object saved in the given location before closing the stream to this location.
     * <p>
     * The FileInfo object is saved at the location written to <code>location/inf</code> as a standard Java object.
     * This method can load a valid file saved with with any version of the FileInfo object (see
     * {@link com.drarator.aurora.filing.filer.guiinfo.conversions} for more information).
     * <p>
     * Potential errors include an incompatible version for which there are no conversions (ie. the location
     * contains a FileInfo object saved with an unrecognizable version), or the location does not
     * point to a file saved with this version (as is the case with all previous version).
     * If all is ok it is assumed we are importing a File that was indeed saved under the designated
     * location. In this case, the FileInfo object is loaded from the location.
     *
     * @param location The location we are loading the FileInfo from.
     * @return The FileInfo object within the location. If we return null this
     *         means there is a problem with the location or its contents could not be loaded.
     */
    public static synchronized FileInfo loadFileInfo(String location) {
        return loadFileInfo(new File(location));
    }

    /**
     * Returns the {@link FileInfo} instance saved under the given file. See {@link #loadFileInfo(String)}
     * above.
     * 
     * @param file the file we are loading information from.
     * @return the file info object loaded from the given file.
     */
    public static synchronized FileInfo loadFileInfo(File file) {
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }

        FileInfo summary = null;
        ObjectInputStream inputStream = null;
        try
        {
            //open our inputstream and save the version line
            JarFile jar = new JarFile(file);
            ZipEntry entry = jar.getEntry("inf");
            if (entry != null) {

                inputStream = new ObjectInputStream(jar.getInputStream(entry));
                inputStream.setObjectInputFilter(FILE_INFO_CLASSES);
                Object version = inputStream.readObject();

                //now check if the version matches the current version,
                //and then proceed to load the FileInfo object if yes
                if (Objects.equal(VersionHandler.createDefaultVersionMap(DirectDispatchFileManager.CURRENT_VERSION), version)) {
                    //skip the saved modification time, which is not used
                    inputStream.readLong();
                    summary = (FileInfo) inputStream.readObject();
                    inputStream.close();
                    jar.close();
                } else { //if no then convert it first and then load
                    //First close the stream so we can unzip into it
                    inputStream.close();

                    //Unzip the file to get at inf
                    File tempInf = unzip(jar.getInputStream(entry));
                    //close the jarfile
                    jar.close();

                    //convert and load the inf
                    summary = convertAndLoad(tempInf);

                    //and finally delete the temp file
                    tempInf.delete();
                }
            }
        } catch (FileConversionException e) {
            LOGGER.warn(e.getMessage());
        } catch (Exception e) {
            LOGGER.error("Unexpected exception", e);
        }

        return summary;
    }


    /**
     * Updates the <code>info</code> file to be saved under the given
     * <code>file</code> if this file is a valid jar file. 
     * 
     * 
     * @param file The file we are saving the FileInfo into.
     * @param info The FileInfo we are saving under the given file, overwritting all info there
     *            if such present.
     * @return True only if we could make legal modifications to the given file 
     *         (ie. it is a valid, modifiable jar file).
     */
    public static synchronized boolean updateFileInfo(File file, FileInfo info){
        if ( file == null || !file.exists() || file.isDirectory())
            return false;

        long lastModifiedTime = file.lastModified();  //preserve modification time

        //save the file info object first
        //save it to the filesystem
        File infFile = new File(file.getParent() + "\\" + "inf");
        ObjectOutputStream outputStream = null;
        try {
            outputStream = new ObjectOutputStream(new BufferedOutputStream( new FileOutputStream(infFile)));
            outputStream.writeObject(DirectDispatchFileManager.CURRENT_VERSION);
            //a modification time slot is also written, which is not used
            outputStream.writeLong(0);
            outputStream.writeObject(info);
            outputStream.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        //now we need to add our FileInfo file to the zip file as /inf
        Path myFilePath = Paths.get(infFile.getAbsolutePath());

        Path zipFilePath = Paths.get(file.getAbsolutePath());

        boolean success = false;
        try {
            try(FileSystem fs = FileSystems.newFileSystem(zipFilePath, (ClassLoader) null)) {
                Path fileInsideZipPath = fs.getPath("/inf");
                Files.copy(myFilePath, fileInsideZipPath,StandardCopyOption.REPLACE_EXISTING);
                success = true;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        //finally delete the inf we created from the filesystem
        infFile.delete();

        file.setLastModified(lastModifiedTime);
        return success;
    }




    /**
     * This method unzips the FileInfo object under the given inputstream to
     * the temp file in the working directory, writing the bytes directly from the jar.
     * <p>
     * This method then closes both the inputstream and outstream.
     * 
     * 
     * @param inStream The stream we are reading from.
     * @return A file handle to the extracted file, which must be deleted after use.
     */
    protected static File unzip(InputStream inStream) {
        FileOutputStream outStream = null;

        // Decompress the bytes into the temp file
        try {
            outStream = new FileOutputStream(TEMP_FILE_NAME);
            byte[] buffer = new byte[READ_WRITE_BUFFER_SIZE];

            int bytesRead;
            while ((bytesRead = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            LOGGER.error("Unexpected exception", e);
        } finally {
            //now close the streams
            try {
                inStream.close();
                if(outStream != null) {
                    outStream.close();
                }
            } catch (Exception ignore) {}
        }

        return new File(TEMP_FILE_NAME);
    }

    /**
     * This method takes the temp file 
     * generated from unzipping, finds and returns the FileInfo object within this file after
     * converting it to current version.
     * 
     * 
     * @param infFile The temp file the corresponding zip entry was extracted into.
     * @throws IOException 
     * @throws ClassNotFoundException 
     * @throws FileConversionException 
     */
    protected static FileInfo convertAndLoad(File infFile) throws IOException, ClassNotFoundException, FileConversionException {
        FileInfo summary = null;

        if ( converter == null ) { //lazy initialization
            converter = new VersionHandler(new GuiInfoVersionRelations(), true, "com.drarator.aurora.filing.filer.guiinfo.conversions");
            converter.setInputFilter(FILE_INFO_CLASSES);
        }

        InputStream in = converter.getCurrentVersionInputStream(infFile.getAbsolutePath(), 
                VersionHandler.createDefaultVersionMap(DirectDispatchFileManager.CURRENT_VERSION), 
                false, 
                null);
        if ( in != null ) { //if it is then we know we have a valid inputstream

            //create the standard object stream from it and load the file info
            ObjectInputStream inputStream = new ObjectInputStream(in);
            inputStream.setObjectInputFilter(FILE_INFO_CLASSES);

            //read and discard version line which we know we need here
            inputStream.readObject();
            //skip the saved modification time, which is not used
            inputStream.readLong();
            summary = (FileInfo) inputStream.readObject();
            inputStream.close();
        }

        return summary;
    }
}
