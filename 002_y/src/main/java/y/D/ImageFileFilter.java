/*
 * Swing file-chooser filter that always shows directories and shows files only when their
 * extension, compared without regard to case, is tiff, tif, gif, jpeg, jpg or png.
 */
package y.D;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** Accepts directories and files with a known image extension. */
class ImageFileFilter extends FileFilter
{
  public final static String JPEG = "jpeg";
  public final static String JPG  = "jpg";
  public final static String GIF  = "gif";
  public final static String TIFF = "tiff";
  public final static String TIF  = "tif";
  public final static String PNG  = "png";

  public boolean accept(File f)
  {
    if (f.isDirectory()) {
      return true;
    }
    String extension = getExtension(f);
    if (extension != null) {
      if (extension.equalsIgnoreCase(TIFF) ||
          extension.equalsIgnoreCase(TIF) ||
          extension.equalsIgnoreCase(GIF) ||
          extension.equalsIgnoreCase(JPEG) ||
          extension.equalsIgnoreCase(JPG) ||
          extension.equalsIgnoreCase(PNG))
      {
        return true;
      }
      else {
        return false;
          }
    }
    return false;
  }

  public String getDescription()
  {
    return "Image files";
  }

  public static String getExtension(File f)
  {
    String result = null;
    String filename = f.getName();
    int i = filename.lastIndexOf('.');

    // i > 0 rejects names whose only dot comes first, such as ".png", and i < length - 1 rejects a
    // trailing dot, such as "photo."; both return null, so accept rejects the file. "Photo.JPG"
    // yields "jpg".
    if(i > 0 &&  i < filename.length() - 1)
    {
      result =  filename.substring(i + 1).toLowerCase();
    }
    return result;
  }
}
