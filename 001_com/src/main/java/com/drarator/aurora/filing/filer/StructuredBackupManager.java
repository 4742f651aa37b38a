package com.drarator.aurora.filing.filer;

import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;
import com.google.common.io.Files;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the backup of saved files. Each saved file is copied into a
 * directory named after the user and the file, under a name built from the
 * date/time stamp of the save.
 */
public class StructuredBackupManager implements Subscriber {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(StructuredBackupManager.class);

	public static final String BACKUPS_DIR = "backups";
	
	/**
	 * The stamp has one-second resolution, so two saves in the same second map to the same backup
	 * name; receiveMsg handles that collision. SimpleDateFormat is not thread-safe, and each
	 * manager holds its own instance.
	 */
	private final DateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd_HH-mm-ss");

	/**
	 * Creates a back up message with the parameters for the backup manager
	 * 
	 * @param filename
	 *            - The filename to backup
	 * @param username
	 *            - The user who we do the back up for
	 * @param saveTime
	 *            - When the file was saved (milliseconds since epoch)
	 * @return A message that can be dispatched to the backup manager
	 */
	public static AuroraMessage createBackupMsg(String filename,
			String username, Long saveTime) {
		final AuroraMessage msg = new AuroraMessage(PERFORM_STRUCTURED_BACKUP_MSG);
		msg.setField(FileManager.FILENAME_PARAM, filename);
        msg.setField(FileManager.USERNAME_PARAM, username);
		msg.setField(FileManager.TIME_PARAM, saveTime);
		return msg;
	}

	
	public static final String PERFORM_STRUCTURED_BACKUP_MSG = "PerformStructuredFileBackup";

	public StructuredBackupManager(Dispatcher dispatcher) {
		dispatcher.subscribe(this, PERFORM_STRUCTURED_BACKUP_MSG);
	}

	@Override
	public boolean receiveMsg(AuroraMessage msg) {

        // Only the time and username get fallbacks below, so the message must carry a filename.
        String filename = (String) msg.getField(FileManager.FILENAME_PARAM);

        String username = (String) msg.getField(FileManager.USERNAME_PARAM);

		Long time = (Long) msg
				.getField(FileManager.TIME_PARAM);
        if (time == null) {
            LOGGER.warn("Attempting to make a structured backup without save time. Using currentTimeMillis");
            time = System.currentTimeMillis();
        }
        if (username == null) {
            LOGGER.warn("Attempting to make a structured backup for an unknown user");
            username = "Unknown";
        }

        // The file name without its path, passed through removeExtension with "cmp", names the
        // backup directory: backups/<username>/<that name>.
        String filenameSimple = FileManager.removeExtension(
                new File(filename).getName(), "cmp");

        File dir = new File(BACKUPS_DIR);
        dir = new File(dir, username);
        dir = new File(dir, filenameSimple);

        // The path is relative to the working directory.
        dir.mkdirs();

        File origin = new File(filename);
        String timeString = DATE_FORMAT.format(new Date(time));
        File destination = new File(dir, timeString + ".cmp");

        // If the destination already exists, move it aside with an "_SCA" suffix.
        if (destination.exists()) {
            // An earlier backup from the same second is kept as "<stamp>_SCA.cmp" so the new copy
            // can take the plain name.
            File dest2 = new File(dir, timeString + "_SCA" + ".cmp");
            destination.renameTo(dest2);
            destination = new File(dir, timeString + ".cmp");
        }


        int counter = 0;
        // If the plain name is still taken and its contents are not compatible, this tries
        // "<stamp>.0.cmp", "<stamp>.1.cmp" and so on. It stops at the first free name or the first
        // file that may be overwritten.
        while (destination.exists() && ! isOKToOverwrite(origin,destination)) {
            destination = new File(dir, timeString + "." + counter + ".cmp");
            ++counter;
        }

        // Copy the file to the backup location, if it exists.
        try {
            LOGGER.info("Backing up {} to {}",origin,destination);
            if (origin.exists()) {
                // Guava's Files.copy replaces an existing destination, which is why compatibility
                // is checked first.
                Files.copy(origin, destination);
            }
            else {
                System.out.println(origin+" not found; this is probably an approved execution backup (otherwise it is an error)");
            }


        } catch (IOException e) {
            LOGGER.error("Problem copying to backup location",e);
        }

        // Always returns false, whether or not a copy was made.
        return false;
    }


    /**
     * Look at the existing destination file.  Look to see if it contains just a subset of original files.
     * If it does, return true.  It will be overwritten.  If the destination contains some files that the
     * origin does not, we need to exit with failure because there is incompatibily in the content of the files.
     *
     * @param origin
     * @param destination
     * @return true if the content destination file is compatible and can be written.
     */
    private boolean isOKToOverwrite(File origin, File destination) {
        // An unwritable destination, or one that cannot be opened as a zip, is never overwritten;
        // the caller then moves on to a numbered name.
        boolean ok = false;

        if (!destination.canWrite()) {
            LOGGER.info("Destination {} exists by is not writeable",destination.getPath());
            return ok;
        }
        try (ZipFile destZip = new ZipFile(destination);
             ZipFile originZip = new ZipFile(origin)) {
            Map<String, Long> destFiles = createChecksumMap(destZip);
            Map<String, Long> originFiles = createChecksumMap(originZip);

            MapDifference<String, Long> difference = Maps.difference(originFiles, destFiles);

            // Entries only in the origin are allowed. Example: origin {a:1, b:2} with destination
            // {a:1} is ok. A destination of {a:1, c:3} or {a:9} is not.
            ok =  difference.entriesOnlyOnRight().isEmpty() &&  // verify no destination only elements
                    difference.entriesDiffering().isEmpty() ;    // verify no differeing

            if (ok) {
                LOGGER.info("Destination {} contains a subset of the files in {}. It will be overwritten",destination.getPath(),origin.getPath());
            }
            else {
                LOGGER.info("Destination {} already exists and represents different file from {}. It will not be overwritten",destination.getPath(),origin.getPath());
            }

        } catch (IOException e) {
            LOGGER.warn("Problem checking the content of possible destination. Leaving it alone.",e);
            ok = false;
        }
        return ok;
    }

    /**
     * Create a map of checksum values keyed by filename
     *
     * @param zipFile
     * @return
     */
    private static final Map<String,Long> createChecksumMap(ZipFile zipFile) {

        Map<String, Long> crcMap = Maps.newHashMap();

        for (Enumeration<? extends ZipEntry> entries = zipFile.entries();
             entries.hasMoreElements();) {

            ZipEntry originEntry = entries.nextElement();
            String name = originEntry.getName();
            // getCrc returns -1 when the CRC is unknown, so two entries both lacking a CRC compare
            // as equal.
            long crc = originEntry.getCrc();

            crcMap.put(name, crc); }

        return crcMap;
    }
}
