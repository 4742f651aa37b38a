package B.B.C;

import java.io.IOException;

import org.freehep.graphics2d.AbstractVectorGraphics;

import y.J.U;

/**
 * Base class of the vector exporters that name their format by {@link #getFormatName()} and may
 * change how the view is written to the graphics ({@link #export(AbstractVectorGraphics, U)}).
 */
public abstract class D_2 extends AbstractVectorExporter {
  /** Control flag of the exporters of this package; they behave normally while it is false. */
  public static boolean v;

  /**
   * Package-private, so only classes of this package can extend it.
   */
  D_2() {
  }

  /** Returns the name of the format, which is also the file extension. */
  public abstract String getFormatName();

  public String ă() {
    return getFormatName();
  }

  /**
   * Routed through export so that subclasses can override it. export then calls super.writeView,
   * because calling writeView would loop.
   */
  void writeView(AbstractVectorGraphics graphics, U view) throws IOException {
    export(graphics, view);
  }

  /**
   * Writes the view to the graphics: starts the export, lets the view paint itself and ends the
   * export.
   */
  void export(AbstractVectorGraphics graphics, U view) throws IOException {
    super.writeView(graphics, view);
  }
}
