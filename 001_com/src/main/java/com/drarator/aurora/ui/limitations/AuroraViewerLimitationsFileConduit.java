/*
 * Stores AuroraViewerLimitations as five key:value lines in a fixed order, joined with newlines
 * and encrypted as one string with StringEncoderDecoder. read reverses the steps: it decrypts the
 * default file, splits it into lines, checks each key by its position and then parses the values.
 * An optional limit that is null is written as none and restored as null.
 */
package com.drarator.aurora.ui.limitations;

import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.StringEncoderDecoder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public class AuroraViewerLimitationsFileConduit {

    /**
     * Relative to the working directory; used by the one-argument write and by read.
     */
    private static final File AURORA_VIEWER_CONFIG_FILE = new File("runtime/acme/limitations.txt");
    
    private static final String KEY_VALUE_SEPARATOR = ":";

    /**
     * For example, formatLine(MAX_USES, 5) gives "max_uses:5".
     */
    private static final String LINE_FORMAT = "%s" + KEY_VALUE_SEPARATOR + "%s";
    private static final String NEWLINE = "\n";
    private static final String NO_LIMIT = "none";
    
    /**
     * When true, the plain content of a written file is printed to the
     * console. Useful for debugging.
     */
    static boolean _printContentOfWrittenFile = false;
    
    /**
     * The declaration order here is the line order write produces and checkFile requires.
     */
    private interface Keys {
        String EXPIRATION_DATE = "expiration_date";
        String MAX_USES = "max_uses";
        String NUM_USES = "num_uses";
        String FILE_SIZE = "file_size";
        String ACTIVITY_LIMIT = "activity_limit";
    }
    
    /**
     * Exactly one field is set: forLimitations leaves _error null, and forError leaves
     * _limitations null, so callers can test _error.
     */
    public static class ReadFileResult
    {
        public AuroraViewerLimitations _limitations;
        public String _error;

        private static ReadFileResult forLimitations (AuroraViewerLimitations limitations)
        {
            final ReadFileResult result = new ReadFileResult();
            result._limitations = limitations;
            return result;
        }

        private static ReadFileResult forError (String error)
        {
            final ReadFileResult result = new ReadFileResult();
            result._error = error;
            return result;
        }
    }

    public static void write(AuroraViewerLimitations limitations)
        throws GeneralSecurityException, IOException
    {
        write (limitations, AURORA_VIEWER_CONFIG_FILE);
    }
    
    /**
     * Lines are always written in the same five-key order, whatever the values are. Date
     * formatting is delegated to LimitationsFileUtils, and read parses it back with the same
     * class.
     */
    public static void write(AuroraViewerLimitations limitations, File file)
            throws GeneralSecurityException, IOException {
        
        final List<String> fileLines = new ArrayList<>();
        
        final String expirationDateStr =
            LimitationsFileUtils.formatDate (limitations.getExpirationDate());
        fileLines.add (formatLine (Keys.EXPIRATION_DATE, expirationDateStr));
        
        fileLines.add (formatLine (Keys.MAX_USES, limitations.getMaxUses()));
        fileLines.add (formatLine (Keys.NUM_USES, limitations.getNumUses()));

        final Integer maxFileSize = limitations.getMaxFileSize();
        // A null limit becomes "file_size:none"; a value of 2048 becomes "file_size:2048".
        fileLines.add (formatLine (Keys.FILE_SIZE, maxFileSize == null ? NO_LIMIT : maxFileSize));
        
        final Integer activityLimit = limitations.getActivityLimit();
        fileLines.add (formatLine (Keys.ACTIVITY_LIMIT, activityLimit == null ? NO_LIMIT : activityLimit));
        
        // No trailing newline, so splitting on the same separator in read yields exactly five
        // lines.
        String fileContent = String.join (NEWLINE, fileLines);
        
        if (_printContentOfWrittenFile)
        {
            System.out.println ("-------------------------");
            System.out.println (fileContent);
            System.out.println ("-------------------------");
        }
        
        final String encryptedConfig = StringEncoderDecoder.encrypt(fileContent);
        // An empty option array means the default open options, so an existing file is truncated
        // and replaced.
        Files.writeString(file.toPath(), encryptedConfig, new OpenOption[0]);
    }

    public static ReadFileResult read()
        throws IOException, GeneralSecurityException
    {
        // Always reads the default file, even though write can target any file.
        final String encryptedConfig = Files.readString(AURORA_VIEWER_CONFIG_FILE.toPath());
        final String config = StringEncoderDecoder.decrypt(encryptedConfig);
        // Lines are taken by position: a text with fewer than five lines throws
        // ArrayIndexOutOfBoundsException, and lines after the fifth are ignored.
        final String[] lines = config.split(NEWLINE);
        
        final Pair<String, String> expirationDate = readLine (lines[0]);
        final Pair<String, String> maxUses = readLine (lines[1]);
        final Pair<String, String> numUses = readLine (lines[2]);
        final Pair<String, String> fileSize = readLine (lines[3]);
        final Pair<String, String> activityLimit = readLine (lines[4]);
        
        // Only the keys are checked here; a non-numeric value still throws NumberFormatException
        // from Integer.valueOf below instead of producing an error result.
        String error = checkFile (
            expirationDate, maxUses, numUses, fileSize, activityLimit);
        if (error != null) {
            return ReadFileResult.forError(
                "Check the limitations.txt file: " + error);
        }
        
        final AuroraViewerLimitations limitations = new AuroraViewerLimitations();
        limitations.setExpirationDate (LimitationsFileUtils.parseDate (expirationDate.second));
        limitations.setMaxUses (Integer.valueOf (maxUses.second));
        limitations.setNumUses (Integer.valueOf (numUses.second));
        
        // "none" leaves the limit null, matching how write encodes a missing limit.
        if (!NO_LIMIT.equals (fileSize.second))
            limitations.setMaxFileSize (Integer.valueOf (fileSize.second));
        
        if (!NO_LIMIT.equals (activityLimit.second))
            limitations.setActivityLimit (Integer.valueOf (activityLimit.second));
        
        return ReadFileResult.forLimitations (limitations);
    }
    
    private static String formatLine (String key, Object value)
    {
        return String.format (LINE_FORMAT, key, value);
    }

    /**
     * Splits on every colon, so only the text before a second colon is kept as the value.
     * String.split drops trailing empty strings, so a line such as "max_uses:" has no second
     * element and throws. For example, "file_size:none" gives the pair (file_size, none).
     */
    private static Pair<String, String> readLine (String line)
    {
        final String[] split = line.split (KEY_VALUE_SEPARATOR);
        return new Pair<> (split[0], split[1]);
    }
    
    /**
     * Compares each key with the one expected at its position and returns the message for the
     * first mismatch, or null when all five match.
     */
    private static String checkFile (
        Pair<String, String> expirationDate,
        Pair<String, String> maxUses,
        Pair<String, String> numUses,
        Pair<String, String> fileSize,
        Pair<String, String> activityLimit)
    {
        if (!Keys.EXPIRATION_DATE.equals (expirationDate.first))
            return "Expiration date should be the first line";
        
        if (!Keys.MAX_USES.equals (maxUses.first))
            return "Max uses should be the second line";
        
        if (!Keys.NUM_USES.equals (numUses.first))
            return "Number of uses should be the third line";
        
        if (!Keys.FILE_SIZE.equals (fileSize.first))
            return "File size should be the fourth line";
        
        if (!Keys.ACTIVITY_LIMIT.equals (activityLimit.first))
            return "Activity limit should be the fifth line";
        
        return null;
    }
}
