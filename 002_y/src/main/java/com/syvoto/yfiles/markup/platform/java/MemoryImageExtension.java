package com.syvoto.yfiles.markup.platform.java;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlAttributeWritePolicy;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.NA;
import com.syvoto.yfiles.utils.T;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * <code>MemoryImageExtension</code> is a platform specific extension to represent a AWT <code>Image</code> instance
 * inside GraphML.
 */
@Deprecated
@GraphML(contentProperty = "ImageData")
@XamlHelper
@Internal
@T(ă = false, Ă = true, ā = false)
public class MemoryImageExtension extends MarkupExtension {
  /**
   * Holds the Base64 (MIME) text of PNG bytes; it is null until set or encoded.
   */
  private String imageData;
  /**
   * A static flag shared by all instances and also read by the gradient extensions; when true,
   * encodeImage always redraws the image first.
   */
  public static boolean forceCopy = false;
  /**
   * Initialized a new instance from a existing image.
   * @param image an image instance.
   */
  public MemoryImageExtension(Image image) {
    imageData = encodeImage(image);
  }

  /**
   * Initialized a new instance.
   */
  public MemoryImageExtension() {
  }

  /**
   * Gets the base64 encoded PNG image data encoded in a string.
   */
  @GraphML(writeAsAttribute = XamlAttributeWritePolicy.NEVER)
  @T(ā = false, Ă = true)
  public String getImageData() {
    return imageData;
  }

  /**
   * Sets the base64 encoded PNG image data encoded in a string.
   */
  @GraphML(writeAsAttribute = XamlAttributeWritePolicy.NEVER)
  @T(ā = false, Ă = true)
  public void setImageData(String imageData) {
    this.imageData = imageData;
  }

  /**
   * Decodes a Base64-encoded string to a <code>Image</code> instance.
   * @param s base64 encoded image data
   * @return the <seealso cref="Image"/> instance.
   */
  private Image decodeImage(String s) {
    try{
      // The MIME decoder accepts the line breaks the MIME encoder inserts. Bytes that are not
      // valid Base64 raise IllegalArgumentException.
      byte[] bytes = Base64.getMimeDecoder().decode(s);
      // ImageIO.read returns null when no reader recognizes the bytes, so a non-image payload
      // yields null rather than an exception.
      return ImageIO.read(new ByteArrayInputStream(bytes));
    }catch (IOException ex){
      // The message includes the whole input string, which may be long.
      throw new IllegalArgumentException("Unable to convert " + s + " to pixel stream");
    }
  }

  /**
   * Encodes a <code>Image</code> instance using a Base64 encoded string.
   * @param image the <seealso cref="Image"/> instance
   * @return the base64 encoded <seealso cref="Image"/>
   */
  public String encodeImage(Image image) {
    try{
      RenderedImage buffered;

      // A RenderedImage can be written directly. Other images, or any image while forceCopy is
      // set, are first drawn into a new buffer of the same size.
      if(image instanceof RenderedImage && !forceCopy){
        buffered = (RenderedImage)image;
      }else{
        // The width and height come from getWidth and getHeight with a null observer, which return
        // -1 while the image is still loading.
        buffered = NA.ā(image.getWidth(null), image.getHeight(null), true);
        Graphics g = ((BufferedImage) buffered).createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
      }

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(buffered, "PNG", out);
      out.close();
      byte[] bytes = out.toByteArray();
      // The MIME encoder breaks output into lines, so the stored text can span several lines.
      return Base64.getMimeEncoder().encodeToString(bytes);
    }catch (IOException ex){
      throw new IllegalArgumentException("Image not writable or unable to convert image to PNG encoded string.");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object provideValue( ILookup context ) {
    try{
      // When no data is set, a 1x1 image is returned instead of null.
      if(imageData != null) {
        return decodeImage(imageData);
      }
    } catch(IllegalArgumentException ex) {
      throw ex;
    }
    return NA.ā(1, 1, true);
  }
}
