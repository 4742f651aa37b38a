/*
 * Stands for a printer, the device that no build or test machine is expected to have: a plain
 * print service that takes printable and pageable documents, lays each page out on the chosen
 * paper and renders it into an image kept in memory, as a printer puts it on a sheet. Tests read
 * the pages back. It is registered only where asked for, through StandInPrinterLookup.install().
 */
package standin.device;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.AttributeSetUtilities;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.ColorSupported;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.CopiesSupported;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.QueuedJobCount;
import javax.print.attribute.standard.RequestingUserName;
import javax.print.event.PrintServiceAttributeEvent;
import javax.print.event.PrintServiceAttributeListener;

/**
 * A print service that renders the pages of its jobs into images (one point of the page is one
 * pixel), and keeps them with the number of jobs it has finished.
 */
public class StandInPrinter implements PrintService {

    /** Unprintable border of every sheet, in inches. */
    static final float MARGIN = 0.25f;

    private static final DocFlavor[] FLAVORS = { DocFlavor.SERVICE_FORMATTED.PRINTABLE,
            DocFlavor.SERVICE_FORMATTED.PAGEABLE };

    private static final Class<?>[] CATEGORIES = { Copies.class, Media.class, MediaPrintableArea.class,
            OrientationRequested.class, PageRanges.class, JobName.class, RequestingUserName.class };

    private static final MediaSizeName[] PAPERS = { MediaSizeName.NA_LETTER, MediaSizeName.NA_LEGAL,
            MediaSizeName.ISO_A4, MediaSizeName.ISO_A3 };

    private static final OrientationRequested[] ORIENTATIONS = { OrientationRequested.PORTRAIT,
            OrientationRequested.LANDSCAPE, OrientationRequested.REVERSE_PORTRAIT,
            OrientationRequested.REVERSE_LANDSCAPE };

    private static final int MAX_COPIES = 99;

    private final String name;
    private final List<BufferedImage> pages = new ArrayList<BufferedImage>();
    private final List<PrintServiceAttributeListener> listeners = new ArrayList<PrintServiceAttributeListener>();
    private int jobCount;
    private int queuedJobs;

    public StandInPrinter(String name) {
        this.name = name;
    }

    // -- what the printer has printed

    /** The pages printed so far, oldest first. */
    public synchronized List<BufferedImage> getPrintedPages() {
        return new ArrayList<BufferedImage>(pages);
    }

    public synchronized int getPrintedPageCount() {
        return pages.size();
    }

    /** The number of jobs that came to their end (completed, not failed or cancelled). */
    public synchronized int getPrintedJobCount() {
        return jobCount;
    }

    synchronized void addPage(BufferedImage page) {
        pages.add(page);
    }

    synchronized void jobFinished(boolean completed) {
        if (completed) {
            jobCount++;
        }
        changeQueue(-1);
    }

    void jobStarted() {
        changeQueue(1);
    }

    /** The queue length is this printer's one changing attribute: listeners hear of each change. */
    private void changeQueue(int delta) {
        List<PrintServiceAttributeListener> toTell;
        HashPrintServiceAttributeSet changed = new HashPrintServiceAttributeSet();
        synchronized (this) {
            queuedJobs += delta;
            changed.add(new QueuedJobCount(queuedJobs));
            toTell = new ArrayList<PrintServiceAttributeListener>(listeners);
        }
        for (PrintServiceAttributeListener listener : toTell) {
            listener.attributeUpdate(new PrintServiceAttributeEvent(this, changed));
        }
    }

    // -- paper

    /** The paper asked for, or the default one (letter in the US, A4 elsewhere). */
    static MediaSizeName paperOf(AttributeSet attributes) {
        Attribute media = attributes == null ? null : attributes.get(Media.class);
        if (media instanceof MediaSizeName && MediaSize.getMediaSizeForName((MediaSizeName) media) != null) {
            return (MediaSizeName) media;
        }
        return Locale.getDefault().equals(Locale.US) || Locale.getDefault().equals(Locale.CANADA)
                ? MediaSizeName.NA_LETTER : MediaSizeName.ISO_A4;
    }

    /** The printable area of the paper: all of it but the unprintable border. */
    static MediaPrintableArea printableAreaOf(MediaSizeName paper) {
        MediaSize size = MediaSize.getMediaSizeForName(paper);
        return new MediaPrintableArea(MARGIN, MARGIN, size.getX(MediaSize.INCH) - 2 * MARGIN,
                size.getY(MediaSize.INCH) - 2 * MARGIN, MediaPrintableArea.INCH);
    }

    // -- PrintService

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DocPrintJob createPrintJob() {
        return new StandInPrinterJob(this);
    }

    @Override
    public synchronized void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public PrintServiceAttributeSet getAttributes() {
        HashPrintServiceAttributeSet attributes = new HashPrintServiceAttributeSet();
        attributes.add(new PrinterName(name, null));
        attributes.add(PrinterIsAcceptingJobs.ACCEPTING_JOBS);
        attributes.add(ColorSupported.SUPPORTED);
        synchronized (this) {
            attributes.add(new QueuedJobCount(queuedJobs));
        }
        return AttributeSetUtilities.unmodifiableView(attributes);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
        return (T) getAttributes().get(category);
    }

    @Override
    public DocFlavor[] getSupportedDocFlavors() {
        return FLAVORS.clone();
    }

    @Override
    public boolean isDocFlavorSupported(DocFlavor flavor) {
        return Arrays.asList(FLAVORS).contains(flavor);
    }

    @Override
    public Class<?>[] getSupportedAttributeCategories() {
        return CATEGORIES.clone();
    }

    @Override
    public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
        return Arrays.asList(CATEGORIES).contains(category);
    }

    @Override
    public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
        if (category == Copies.class) {
            return new Copies(1);
        } else if (category == Media.class) {
            return paperOf(null);
        } else if (category == MediaPrintableArea.class) {
            return printableAreaOf(paperOf(null));
        } else if (category == OrientationRequested.class) {
            return OrientationRequested.PORTRAIT;
        } else if (category == PageRanges.class) {
            return new PageRanges(1, Integer.MAX_VALUE);
        } else if (category == JobName.class) {
            return new JobName("Print job", null);
        } else if (category == RequestingUserName.class) {
            return new RequestingUserName(System.getProperty("user.name", ""), null);
        }
        return null;
    }

    @Override
    public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor,
            AttributeSet attributes) {
        // An unsupported doc flavor gives null in this stub, whereas the PrintService contract has
        // this method throw IllegalArgumentException for it.
        if (flavor != null && !isDocFlavorSupported(flavor)) {
            return null;
        }
        if (category == Copies.class) {
            return new CopiesSupported(1, MAX_COPIES);
        } else if (category == Media.class) {
            return PAPERS.clone();
        } else if (category == MediaPrintableArea.class) {
            return new MediaPrintableArea[] { printableAreaOf(paperOf(attributes)) };
        } else if (category == OrientationRequested.class) {
            return ORIENTATIONS.clone();
        } else if (category == PageRanges.class) {
            return new PageRanges[] { new PageRanges(1, Integer.MAX_VALUE) };
        } else if (category == JobName.class || category == RequestingUserName.class) {
            return getDefaultAttributeValue(category);
        }
        return null;
    }

    @Override
    public boolean isAttributeValueSupported(Attribute value, DocFlavor flavor, AttributeSet attributes) {
        // A null value or an unsupported doc flavor gives false in this stub, whereas the
        // PrintService contract throws NullPointerException for the null value and
        // IllegalArgumentException for the flavor.
        if (value == null || (flavor != null && !isDocFlavorSupported(flavor))
                || !isAttributeCategorySupported(value.getCategory())) {
            return false;
        }
        if (value instanceof Copies) {
            return ((Copies) value).getValue() <= MAX_COPIES;
        } else if (value instanceof Media) {
            return Arrays.asList(PAPERS).contains(value);
        } else if (value instanceof OrientationRequested) {
            return Arrays.asList(ORIENTATIONS).contains(value);
        } else if (value instanceof MediaPrintableArea) {
            // any area that lies on the paper within the printable border
            float[] area = ((MediaPrintableArea) value).getPrintableArea(MediaPrintableArea.INCH);
            float[] most = printableAreaOf(paperOf(attributes)).getPrintableArea(MediaPrintableArea.INCH);
            float slack = 0.01f;
            return area[0] + slack >= most[0] && area[1] + slack >= most[1]
                    && area[0] + area[2] <= most[0] + most[2] + slack && area[1] + area[3] <= most[1] + most[3] + slack;
        }
        return true;
    }

    @Override
    public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
        if (flavor != null && !isDocFlavorSupported(flavor)) {
            throw new IllegalArgumentException("flavor " + flavor + " is not supported");
        }
        if (attributes == null) {
            return null;
        }
        HashAttributeSet unsupported = new HashAttributeSet();
        for (Attribute attribute : attributes.toArray()) {
            if (!isAttributeValueSupported(attribute, flavor, attributes)) {
                unsupported.add(attribute);
            }
        }
        return unsupported.isEmpty() ? null : unsupported;
    }

    @Override
    public ServiceUIFactory getServiceUIFactory() {
        return null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInPrinter && ((StandInPrinter) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
