/*
 * Pans a view with the mouse: ē records the press pixel position and the point from Ď.ř(), and
 * each č passes that point shifted by the pixel offset divided by the zoom, so the content follows
 * the pointer. Ć either hands off to a set popup or starts a repeating 20 ms Swing timer that
 * drives the shared scroller, and ć updates the scroller from the pointer's offset to the press
 * point. ď and deactivation stop the timer. Activation saves two policy values and the cursor,
 * which deactivation restores.
 */
package y.J;

import java.awt.Cursor;
import java.awt.geom.Point2D;

import javax.swing.Timer;

public class NavigationMode extends hB
{

	private int pressX;
	private int pressY;

	private double startX;
	private double startY;

	private Timer timer;
	private bB scroller;

	private s popup;

	/**
	 * savedX holds the vertical policy and savedY the horizontal one; ą(false) passes them back in
	 * that order to Ď.ā(int, int).
	 */
	private int savedX;
	private int savedY;
	private Cursor savedCursor;

	private Cursor cursor;
	private Cursor dragCursor;

	private boolean cursorOverride = true;

	public NavigationMode(H canvas)
	{
		super(canvas);
		initialize();
	}

	public NavigationMode()
	{
		initialize();
	}

	private void initialize()
	{
		setName("NAVIGATION_MODE");

		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		setDragCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		scroller = new bB(null, 0.0, 0.0);
	}

	public void ą(boolean b)
	{
		super.ą(b);
		if (b) {
			savedX = Ď.getVerticalPolicy();
			savedY = Ď.getHorizontalPolicy();

			savedCursor = Ď.ķ();

			if (cursorOverride) {
				Ď.ā(21, 31);
			}
			Ď.ā(cursor);
			Ď.Ċ();
		} else {
			// Stopping the timer here keeps it from firing the scroller after the mode is left,
			// and nulling it tells later calls that no timer runs.
			if (timer != null) {
				timer.stop();
				scroller.ą();
				timer = null;
			}
			Ď.ā(savedX, savedY);

			Ď.ā(savedCursor);
			Ď.Ċ();
		}
	}

	public boolean isCursorOverride()
	{
		return cursorOverride;
	}

	public void setCursorOverride(boolean cursorOverride)
	{
		this.cursorOverride = cursorOverride;
	}

	public s getPopup()
	{
		return popup;
	}

	public void setPopup(s popup)
	{
		y.E.R.ă(this, "setting the popup");

		this.popup = popup;
	}

	public void ē(double x, double y)
	{
		pressX = Ċ;
		pressY = ĉ;
		Point2D c = Ď.ř();
		startX = c.getX();
		startY = c.getY();
		Ď.ā(dragCursor);
	}

	public void Ć(double x, double y)
	{
		if (getPopup() != null) {
			ā(getPopup(), đ, null, null);
			return;
		}

		pressX = Ċ;
		pressY = ĉ;

		scroller.ā(Ď, x, y);

		if (timer != null) {
			timer.stop();
		}
		timer = new Timer(20, scroller);
		timer.setCoalesce(true);
		timer.setDelay(20);
		timer.setInitialDelay(20);
		timer.setRepeats(true);

		scroller.Ć();
		timer.start();
	}

	public void ď(double x, double y)
	{
		if (getPopup() != null) {
			return;
		}

		if (timer != null) {
			timer.stop();
			scroller.ą();
			timer = null;
		}
	}

	public void Ă(double x, double y)
	{
		Ď.ā(cursor);
	}

	public void č(double x, double y)
	{
		// With a press at pixel 100 and a drag to 140 at zoom 2, dx is 40, so the first value
		// passed is startX minus 20.
		double dx = (Ċ - pressX);
		double dy = (ĉ - pressY);

		Ď.Ą(
			startX - dx / Ď.getZoom(),
			startY - dy / Ď.getZoom());

		Ď.Ċ();
	}

	public void ć(double x, double y)
	{
		if (scroller != null) {
			scroller
				.ā(
					Ď,
					Ď.Ą(pressX),
					Ď.ă(pressY));

			scroller.Ć();
			// The second call converts the pixel offset to world units: 30 pixels at zoom 0.5 give
			// 60.
			scroller
				.ā(
					(Ċ - pressX) / Ď.getZoom(),
					(ĉ - pressY) / Ď.getZoom());
		}
	}

	public Cursor getCursor()
	{
		return cursor;
	}

	public void setCursor(Cursor cursor)
	{
		this.cursor = cursor;
	}

	public Cursor getDragCursor()
	{
		return dragCursor;
	}

	public void setDragCursor(Cursor dragCursor)
	{
		this.dragCursor = dragCursor;
	}

	public bB getScroller()
	{
		return scroller;
	}

}
