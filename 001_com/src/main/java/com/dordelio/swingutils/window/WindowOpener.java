/*
 * Collects chainable placement options and applies them in a single show call: an optional pack,
 * then one height adjustment, then one positioning rule, and finally making the window visible.
 * Conflicting options are reported on standard error but not rejected, and show settles them by a
 * fixed precedence. reset returns every option to its default.
 */
package com.dordelio.swingutils.window;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Having fun picking the best way to open your window? This class is for you.
 * 
 */
public class WindowOpener {

	private boolean pack = false;
	/**
	 * Null means the height is left alone, and Integer lets an unset height be told apart from a
	 * value.
	 */
	private Integer initialMinimumHeight;
	private Integer initialMaximumHeight;
	private boolean centerOnOwner = false;
	private boolean centerOnScreen = false;
	private Point location;
	private boolean showOnSameScreenAsOwner = false;
	
	public WindowOpener pack() {
		this.pack = true;
		return this;
	}	
	
	public WindowOpener setInitialMinimumHeight(int initialMinimumHeight) {
		this.initialMinimumHeight = initialMinimumHeight;
		return this;
	}
	
	public WindowOpener setInitialMaximumHeight(int initialMaximumHeight) {
		this.initialMaximumHeight = initialMaximumHeight;
		return this;
	}
	
	public WindowOpener centerOnOwner() {
		this.centerOnOwner = true;
		return this;
	}
	
	public WindowOpener centerOnScreen() {
		this.centerOnScreen = true;
		return this;
	}
	public WindowOpener setLocation(Point location) {
		this.location = location;
		return this;
	}
	
	public WindowOpener setLocation(int x, int y) {
		return setLocation(new Point(x, y));
	}
	
	/**
	 * If there's more than one monitor, treat the location as relative to the
	 * monitor the owner is on, so the window doesn't open on a different monitor.
	 */
	public WindowOpener showOnSameScreenAsOwner() {
		this.showOnSameScreenAsOwner = true;
		return this;
	}
	
	public void show(Window window) {
		checkSettings(window);
		
		if (pack) {
			window.pack();
		}
		
		// When both heights are set, the minimum wins and the maximum is ignored.
		if (initialMinimumHeight != null) {
			WindowUtils.makeWindowAtLeastThisTall(window, initialMinimumHeight);
		} else if (initialMaximumHeight != null) {
			WindowUtils.makeWindowAtMostThisTall(window, initialMaximumHeight);
		}
		
		// Centering on the owner beats centering on the screen, which beats an explicit location.
		// setLocationRelativeTo(null) centers on the screen.
		if (centerOnOwner) {
			window.setLocationRelativeTo(window.getOwner());
		} else if (centerOnScreen) {
			window.setLocationRelativeTo(null);
		} else if (location != null) {
			// The offset is added before setLocation, so the point is read relative to the owner's
			// monitor. With a single monitor the point stays absolute.
			if (showOnSameScreenAsOwner) {
				finalizeLocation(window);
			}
			
			window.setLocation(location);
		}
		
		window.setVisible(true);
	}
	
	public WindowOpener reset() {
		this.pack = false;
		this.initialMinimumHeight = null;
		this.initialMaximumHeight = null;
		this.centerOnOwner = false;
		this.centerOnScreen = false;
		this.location = null;
		this.showOnSameScreenAsOwner = false;
		
		return this;
	}
	
	/**
	 * Each check prints its own line, so several conflicts give several warnings. With
	 * centerOnOwner and a null owner, show still centers the window on the screen, since it passes
	 * null to setLocationRelativeTo.
	 */
	private void checkSettings(Window window) {
		if (centerOnOwner && centerOnScreen) {
			System.err.println("WindowOpener: 'center on owner' and 'center on screen' are both true; please choose one");
		}
		
		if (centerOnOwner && location != null) {
			System.err.println("WindowOpener: 'center on owner' is true and location is non-null; please choose one");
		}
		
		if (centerOnScreen && location != null) {
			System.err.println("WindowOpener: 'center on screen' is true and location is non-null; please choose one");
		}
		
		if (window.getOwner() == null) {
			if (centerOnOwner) {
				System.err.println("WindowOpener: 'center on owner' is true but window owner is null");
			}
			if (showOnSameScreenAsOwner) {
				System.err.println("WindowOpener: 'show on same screen as owner' is true but window owner is null");
			}
		}
		
		if (initialMinimumHeight != null && initialMaximumHeight != null) {
			System.err.println("WindowOpener: 'initial minimum height' and 'initial maximum height' are both non-null");
		}
	}

	private void finalizeLocation(Window window) {
		GraphicsDevice[] graphicsDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		// With one screen or none, the location is left absolute.
		if (graphicsDevices.length <= 1) {
			return;
		}

		Rectangle ownerBounds = window.getOwner().getBounds();

		for (GraphicsDevice graphicsDevice : graphicsDevices) {
			Rectangle graphicsDeviceBounds = graphicsDevice.getDefaultConfiguration().getBounds();
			// The first screen whose bounds the owner overlaps is used, even if the owner spans
			// two screens. For example, screen bounds starting at x 1920 and a location of (100,
			// 50) give (2020, 50).
			if (ownerBounds.intersects(graphicsDeviceBounds)) {
				location.x += graphicsDeviceBounds.x;
				location.y += graphicsDeviceBounds.y;
				break;
			}
		}
	}
}
