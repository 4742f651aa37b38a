/*
 * Stands for org.freehep.graphicsio.swf.YSWFGraphics2D, the graph library maker's own addition to
 * FreeHEP's SWF graphics (not on Maven Central). This replacement adds to FreeHEP's SWFGraphics2D
 * what the project's SWF export uses: the SWF version written into the file header, and links,
 * written as invisible buttons whose hit area is the given shape and whose release action opens
 * the URL. FreeHEP keeps its tag stream and object counters private, so the links reach them by
 * reflection; the version is set in the header as it is written.
 */
package org.freehep.graphicsio.swf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.freehep.graphicsbase.util.Value;
import org.freehep.util.io.Action;

/**
 * SWF graphics with a settable SWF version and links.
 */
public class YSWFGraphics2D extends SWFGraphics2D {

    /** The button condition "released over the button" of the SWF format. */
    private static final int CONDITION_OVER_DOWN_TO_OVER_UP = 0x0008;

    private final VersionFilter versionFilter;

    /**
     * Creates SWF graphics writing to the stream.
     *
     * @param out the stream the SWF is written to
     * @param size the size of the drawing
     */
    public YSWFGraphics2D(OutputStream out, Dimension size) {
        this(new VersionFilter(out), size);
    }

    private YSWFGraphics2D(VersionFilter out, Dimension size) {
        super(out, size);
        versionFilter = out;
    }

    /**
     * Sets the SWF version written into the file header; it must be set before the export
     * starts. Without it, FreeHEP's version is written.
     *
     * @param version the SWF version, 1 to 255
     */
    public void setSWFVersion(int version) {
        if (version < 1 || version > 255) {
            throw new IllegalArgumentException("SWF version out of range: " + version);
        }
        versionFilter.version = version;
    }

    /**
     * Writes a link: clicking in the area, given in the current user space, opens the URL.
     *
     * @param url the URL to open
     * @param target the window or frame to open it in, or null for the current one
     * @param area the area of the link
     */
    public void writeLink(String url, String target, Shape area) {
        if (url == null || area == null) {
            return;
        }
        try {
            SWFOutputStream os = (SWFOutputStream) privateField("os");
            Value id = (Value) privateField("id");
            Value depth = (Value) privateField("depth");

            // The hit area: a filled shape, never shown, only tested against the mouse.
            FillStyleArray fillStyles = new FillStyleArray();
            fillStyles.add(new FillStyle(Color.BLACK));
            SWFShape hitShape = createShape(area, 0, 1, -1);
            int shapeId = id.getInt();
            os.writeTag(new DefineShape3(shapeId, area.getBounds2D(), fillStyles, new LineStyleArray(), hitShape));
            id.set(shapeId + 1);

            Vector<ButtonRecord> records = new Vector<ButtonRecord>();
            records.add(new ButtonRecord(true, false, false, false, shapeId, 1, new AffineTransform()));
            Vector<Action> actions = new Vector<Action>();
            actions.add(new SWFAction.GetURL(url, (target != null) ? target : ""));
            Vector<ButtonCondAction> conditionActions = new Vector<ButtonCondAction>();
            conditionActions.add(new ButtonCondAction(CONDITION_OVER_DOWN_TO_OVER_UP, actions));
            int buttonId = id.getInt();
            os.writeTag(new DefineButton2(buttonId, false, records, conditionActions));
            id.set(buttonId + 1);

            os.writeTag(new PlaceObject2(buttonId, depth.getInt(), getTransform()));
            depth.set(depth.getInt() + 1);
        } catch (IOException e) {
            handleException(e);
        } catch (ReflectiveOperationException e) {
            handleException(new IOException("Cannot write the link " + url, e));
        }
    }

    private Object privateField(String name) throws ReflectiveOperationException {
        Field field = SWFGraphics2D.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(this);
    }

    /**
     * Writes the SWF version into the version byte of the file header, the fourth byte.
     */
    private static final class VersionFilter extends FilterOutputStream {
        private static final int VERSION_OFFSET = 3;

        private int version = 0;

        private long position = 0;

        VersionFilter(OutputStream out) {
            super(out);
        }

        @Override
        public void write(int b) throws IOException {
            out.write((position == VERSION_OFFSET && version > 0) ? version : b);
            position++;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            if (position > VERSION_OFFSET || version == 0) {
                out.write(b, off, len);
                position += len;
                return;
            }
            for (int i = off; i < off + len; i++) {
                write(b[i]);
            }
        }
    }
}
