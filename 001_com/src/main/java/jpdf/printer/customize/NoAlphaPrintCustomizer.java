/*
 * Wraps the Graphics2D given to a print customizer in a NoAlphaGraphics2DWrapper and returns the
 * wrapper for drawing. When the incoming graphics implements PrinterGraphics, a nested subclass is
 * used that also implements that interface. That subclass keeps the interface on graphics made by
 * create() and forwards getPrinterJob to the wrapped graphics.
 */
package jpdf.printer.customize;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterGraphics;
import java.awt.print.PrinterJob;

import javax.print.attribute.AttributeSet;

import jpdf.manage.PrintParameterHolder;
import jpdf.printer.AbstractPrinter;
import jpdf.printer.PrintCustomizer;
import jpdf.wrap.NoAlphaGraphics2DWrapper;

/**
 * Strips the Alpha component from all Colors by wrapping the given
 * {@link Graphics2D} in a {@link NoAlphaGraphics2DWrapper}.
 */
public class NoAlphaPrintCustomizer implements PrintCustomizer {
	/**
	 * Creates a NoAlphaPrintCustomizer
	 */
	public NoAlphaPrintCustomizer() {
	}// NoAlphaPrintCustomizer

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Graphics2D customizePrint(Graphics2D the2DGraphics, PageFormat thePageFormat, int thePageIndex,
			AbstractPrinter thePrinter, AttributeSet thePrintAttributeSet,
			PrintParameterHolder thePrintParameterHolder) {
		NoAlphaGraphics2DWrapper theWrapper = null;

		// Picking the subclass here means the returned object is a PrinterGraphics whenever the
		// input was one.
		if (the2DGraphics instanceof PrinterGraphics) {
			theWrapper = new NoAlphaPrinterGraphics2DWrapper(the2DGraphics);
		} else {
			theWrapper = new NoAlphaGraphics2DWrapper(the2DGraphics);
		}// else
		return theWrapper;
	}// customizePrint

	/**
	 * {@link NoAlphaGraphics2DWrapper} which also exposes the wrapped
	 * {@link PrinterGraphics}.
	 */
	private static class NoAlphaPrinterGraphics2DWrapper extends NoAlphaGraphics2DWrapper implements PrinterGraphics {
		private NoAlphaPrinterGraphics2DWrapper(Graphics2D theTargetGraphics) {
			super(theTargetGraphics);
			// The check must follow the super call, which Java requires to come first. It is what
			// lets getPrinterJob cast the target to PrinterGraphics.
			if (!(theTargetGraphics instanceof PrinterGraphics)) {
				throw new IllegalArgumentException("Must be a Printer Graphics: " + theTargetGraphics);
			}// if
		}// NoAlphaPrinterGraphics2DWrapper

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Graphics create() {
			// Each copy is wrapped again in this subclass, so graphics derived through create()
			// still report PrinterGraphics.
			return (new NoAlphaPrinterGraphics2DWrapper((Graphics2D) TARGET_GRAPHICS.create()));
		}// create

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Graphics create(int theX, int theY, int theWidth, int theHeight) {
			return (new NoAlphaPrinterGraphics2DWrapper((Graphics2D) TARGET_GRAPHICS.create(theX, theY, theWidth,
					theHeight)));
		}// create

		/**
		 * {@inheritDoc}
		 */
		@Override
		public PrinterJob getPrinterJob() {
			return (((PrinterGraphics) TARGET_GRAPHICS).getPrinterJob());
		}// getPrinterJob

	}// NoAlphaPrinterGraphics2DWrapper

}// NoAlphaPrintCustomizer
