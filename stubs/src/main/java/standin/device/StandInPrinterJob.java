/*
 * Stands for the job a printer runs (see StandInPrinter): it lays out the pages of a printable or
 * pageable document on the paper of the job's attributes, renders each page into an image and
 * hands it to the printer, reporting the job's progress to its listeners as a printer does.
 */
package standin.device;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.List;

import javax.print.CancelablePrintJob;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.JobState;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.print.event.PrintJobAttributeEvent;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;

/**
 * One job of the stand-in printer. It prints on the calling thread and tells its listeners there.
 */
public class StandInPrinterJob implements CancelablePrintJob {

    private final StandInPrinter printer;
    private final List<PrintJobListener> jobListeners = new ArrayList<PrintJobListener>();
    private final List<PrintJobAttributeListener> attributeListeners = new ArrayList<PrintJobAttributeListener>();
    private final List<AttributeSet> attributeInterests = new ArrayList<AttributeSet>();
    private final HashPrintJobAttributeSet attributes = new HashPrintJobAttributeSet();
    private boolean started;
    private volatile boolean cancelled;
    private volatile boolean finished;

    StandInPrinterJob(StandInPrinter printer) {
        this.printer = printer;
    }

    @Override
    public PrintService getPrintService() {
        return printer;
    }

    @Override
    public synchronized PrintJobAttributeSet getAttributes() {
        return new HashPrintJobAttributeSet(attributes);
    }

    @Override
    public synchronized void addPrintJobListener(PrintJobListener listener) {
        if (listener != null) {
            jobListeners.add(listener);
        }
    }

    @Override
    public synchronized void removePrintJobListener(PrintJobListener listener) {
        jobListeners.remove(listener);
    }

    @Override
    public synchronized void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet interest) {
        if (listener != null) {
            attributeListeners.add(listener);
            attributeInterests.add(interest);
        }
    }

    @Override
    public synchronized void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
        int at = attributeListeners.indexOf(listener);
        if (at >= 0) {
            attributeListeners.remove(at);
            attributeInterests.remove(at);
        }
    }

    @Override
    public void cancel() throws PrintException {
        if (finished) {
            throw new PrintException("the job has already finished");
        }
        cancelled = true;
    }

    @Override
    public void print(Doc doc, PrintRequestAttributeSet request) throws PrintException {
        synchronized (this) {
            if (started) {
                throw new PrintException("a print job prints once");
            }
            started = true;
        }
        DocFlavor flavor = doc.getDocFlavor();
        if (!printer.isDocFlavorSupported(flavor)) {
            throw new PrintException("the printer takes no " + flavor);
        }
        Object data;
        try {
            data = doc.getPrintData();
        } catch (java.io.IOException e) {
            throw new PrintException(e);
        }
        if (request != null && request.get(JobName.class) != null) {
            synchronized (this) {
                attributes.add(request.get(JobName.class));
            }
        }
        printer.jobStarted();
        setState(JobState.PROCESSING);
        boolean completed = false;
        try {
            int copies = request != null && request.get(Copies.class) != null ? ((Copies) request.get(Copies.class)).getValue() : 1;
            PageRanges ranges = request == null ? null : (PageRanges) request.get(PageRanges.class);
            for (int copy = 0; copy < copies; copy++) {
                if (data instanceof Pageable) {
                    printPageable((Pageable) data, ranges);
                } else {
                    printPrintable((Printable) data, pageFormatOf(request), ranges);
                }
            }
            tell(PrintJobEvent.DATA_TRANSFER_COMPLETE);
            completed = true;
        } catch (PrinterException e) {
            setState(cancelled ? JobState.CANCELED : JobState.ABORTED);
            tell(cancelled ? PrintJobEvent.JOB_CANCELED : PrintJobEvent.JOB_FAILED);
            throw new PrintException(e);
        } catch (RuntimeException e) {
            setState(JobState.ABORTED);
            tell(PrintJobEvent.JOB_FAILED);
            throw new PrintException(e);
        } finally {
            finished = true;
            printer.jobFinished(completed);
        }
        setState(JobState.COMPLETED);
        tell(PrintJobEvent.JOB_COMPLETE);
        tell(PrintJobEvent.NO_MORE_EVENTS);
    }

    /** Pages 0, 1, ... until the printable has no more, those outside the ranges skipped. */
    private void printPrintable(Printable printable, PageFormat format, PageRanges ranges) throws PrinterException {
        for (int index = 0; index < Integer.MAX_VALUE; index++) {
            if (ranges != null && index + 1 > lastPageOf(ranges)) {
                return;
            }
            if (ranges != null && !ranges.contains(index + 1)) {
                continue;
            }
            if (!printPage(printable, format, index)) {
                return;
            }
        }
    }

    private void printPageable(Pageable pageable, PageRanges ranges) throws PrinterException {
        int count = pageable.getNumberOfPages();
        for (int index = 0; count == Pageable.UNKNOWN_NUMBER_OF_PAGES || index < count; index++) {
            if (ranges != null && index + 1 > lastPageOf(ranges)) {
                return;
            }
            if (ranges != null && !ranges.contains(index + 1)) {
                continue;
            }
            if (!printPage(pageable.getPrintable(index), pageable.getPageFormat(index), index)) {
                return;
            }
        }
    }

    private static int lastPageOf(PageRanges ranges) {
        int[][] members = ranges.getMembers();
        return members[members.length - 1][1];
    }

    /** Renders one page on a white sheet of the format's size; false when there is no such page. */
    private boolean printPage(Printable printable, PageFormat format, int index) throws PrinterException {
        if (cancelled) {
            throw new PrinterAbortException("the job was cancelled");
        }
        // Each sheet is one pixel per point (72 per inch), whatever the paper, not a printer's own
        // resolution.
        BufferedImage sheet = new BufferedImage((int) Math.ceil(format.getWidth()), (int) Math.ceil(format.getHeight()),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = sheet.createGraphics();
        try {
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, sheet.getWidth(), sheet.getHeight());
            graphics.setColor(Color.BLACK);
            graphics.clip(new java.awt.geom.Rectangle2D.Double(format.getImageableX(), format.getImageableY(),
                    format.getImageableWidth(), format.getImageableHeight()));
            if (printable.print(graphics, format, index) != Printable.PAGE_EXISTS) {
                return false;
            }
        } finally {
            graphics.dispose();
        }
        printer.addPage(sheet);
        return true;
    }

    /** The page of the request: its paper, printable area and orientation. */
    private static PageFormat pageFormatOf(AttributeSet request) {
        MediaSizeName paperName = StandInPrinter.paperOf(request);
        MediaSize size = MediaSize.getMediaSizeForName(paperName);
        MediaPrintableArea area = request == null ? null : (MediaPrintableArea) request.get(MediaPrintableArea.class);
        if (area == null) {
            area = StandInPrinter.printableAreaOf(paperName);
        }
        float[] inches = area.getPrintableArea(MediaPrintableArea.INCH);
        Paper paper = new Paper();
        paper.setSize(size.getX(MediaSize.INCH) * 72, size.getY(MediaSize.INCH) * 72);
        paper.setImageableArea(inches[0] * 72, inches[1] * 72, inches[2] * 72, inches[3] * 72);
        PageFormat format = new PageFormat();
        format.setPaper(paper);
        Object orientation = request == null ? null : request.get(OrientationRequested.class);
        if (orientation == OrientationRequested.LANDSCAPE) {
            format.setOrientation(PageFormat.LANDSCAPE);
        } else if (orientation == OrientationRequested.REVERSE_LANDSCAPE) {
            format.setOrientation(PageFormat.REVERSE_LANDSCAPE);
        }
        return format;
    }

    private void tell(int reason) {
        List<PrintJobListener> toTell;
        synchronized (this) {
            toTell = new ArrayList<PrintJobListener>(jobListeners);
        }
        PrintJobEvent event = new PrintJobEvent(this, reason);
        for (PrintJobListener listener : toTell) {
            switch (reason) {
            case PrintJobEvent.DATA_TRANSFER_COMPLETE:
                listener.printDataTransferCompleted(event);
                break;
            case PrintJobEvent.JOB_COMPLETE:
                listener.printJobCompleted(event);
                break;
            case PrintJobEvent.JOB_CANCELED:
                listener.printJobCanceled(event);
                break;
            case PrintJobEvent.JOB_FAILED:
                listener.printJobFailed(event);
                break;
            default:
                listener.printJobNoMoreEvents(event);
            }
        }
    }

    /** Records the job's state and tells the attribute listeners that asked for it. */
    private void setState(JobState state) {
        List<PrintJobAttributeListener> toTell = new ArrayList<PrintJobAttributeListener>();
        synchronized (this) {
            attributes.add(state);
            for (int i = 0; i < attributeListeners.size(); i++) {
                AttributeSet interest = attributeInterests.get(i);
                if (interest == null || interest.containsKey(JobState.class)) {
                    toTell.add(attributeListeners.get(i));
                }
            }
        }
        HashPrintJobAttributeSet changed = new HashPrintJobAttributeSet();
        changed.add(state);
        for (PrintJobAttributeListener listener : toTell) {
            listener.attributeUpdate(new PrintJobAttributeEvent(this, changed));
        }
    }
}
