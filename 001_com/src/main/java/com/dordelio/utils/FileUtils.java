package com.dordelio.utils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Utility methods for working with files and directories.
 *
 */
public class FileUtils
{

    /**
     * Returns a list of all files in the specified directory having the
     * specified extension.
     * <p>
     * If 1) the specified pathname does not exist, 2) it is not a directory, or
     * 3) an I/O error occurs, then an empty list is returned.
     * 
     * @param directory the directory in which to search for files having the
     *            specified extension
     * @param extension the extension of all files to find; a period is
     *            prefixed if missing
     * @return a list of all matching files in the specified directory
     */
    public static List<File> getFilesInDirectoryWithExtension(File directory, String extension)
    {
        // A path that exists but is not a directory makes listFiles return null, which is handled
        // below.
        if (!directory.exists())
        {
            return Collections.emptyList();
        }

        if (!extension.startsWith("."))
        {
            extension = "." + extension;
        }

        // Both the extension and each file name are lowercased, so the match ignores case, e.g.
        // "TXT" matches "notes.Txt".
        extension = extension.toLowerCase();

        // The lambda needs an effectively final copy, since extension is reassigned above.
        final String ext = extension;

        File[] f = directory.listFiles((dir, name) -> name.toLowerCase().endsWith(ext));

        if (f == null)
        {
            return Collections.emptyList();
        }

        // The returned list is fixed-size and is backed by the array; its order is whatever
        // listFiles gives.
        return Arrays.asList(f);
    }

    /**
     * Adds extension (if not already in correct order). If the extension does
     * not start with a period, then a period is prefixed. The extension check
     * is case-insensitive (thus avoiding double extensions such as ".bot.bot").
     * <p>
     * Example 1: 'add-em', 'EM' ==> 'add-em.EM'
     * <p>
     * Example 2: 'add-em.EM', '.bot' ==> 'add-em.EM.bot'
     * <p>
     * Example 3: 'add-em.EM', '.em' ==> 'add-em.EM' (do not add second
     * extension)
     * 
     * @param filePath the file
     * @param extension the extension to add if necessary
     * 
     * @return the (possibly) updated file path
     */
    public static String addFileExtensionIfMissing(String filePath, String extension)
    {
        // An empty extension becomes "." and is appended unless the path already ends with a
        // period.
        if (!extension.startsWith("."))
        {
            extension = "." + extension;
        }

        // Only the path's end is compared, so "a.tar.em" with "em" gains no extra extension.
        if (!filePath.toLowerCase().endsWith(extension.toLowerCase()))
        {
            filePath = filePath + extension;
        }

        return filePath;
    }

    /**
     * Ensures the file's name has the specified extension (if not already in
     * correct order). If the extension does not start with a period, then a
     * period is prefixed. The extension check is case-insensitive (thus
     * avoiding double extensions such as ".bot.bot").
     * <p>
     * Example 1: 'add-em', 'EM' ==> 'add-em.EM'
     * <p>
     * Example 2: 'add-em.EM', '.bot' ==> 'add-em.EM.bot'
     * <p>
     * Example 3: 'add-em.EM', '.em' ==> 'add-em.EM' (do not add second
     * extension)
     * 
     * @param file the file to check and if necessary replace with one that has
     *            the proper extension
     * @param extension the extension to add if necessary
     * @return the (possibly) updated file
     */
    public static File addFileExtensionIfMissing(File file, String extension)
    {
        return new File(addFileExtensionIfMissing(file.getPath(), extension));
    }

    public static void createDirectoryIfNotExists(File directory)
    {
        if (!directory.exists())
        {
            // mkdirs also creates missing parent directories; its result is not checked.
            directory.mkdirs();
        }
    }

}
