/*
 * Reports the EMF format name and builds a FreeHEP EMF writer for the given stream and size, set
 * to device-independent output.
 */
package B.B.C;

import java.awt.Dimension;
import java.io.OutputStream;

import org.freehep.graphics2d.AbstractVectorGraphics;
import org.freehep.graphicsio.emf.EMFGraphics2D;

public class EmfExport
  extends D_2
{
  public String getFormatName()
  {
    return "emf";
  }
  
  AbstractVectorGraphics createGraphics(OutputStream out, Dimension size)
  {
    EMFGraphics2D eg = new EMFGraphics2D(out, size);
    eg.setDeviceIndependent(true);
    return eg;
  }
}
