/*
 * Wraps a view with a clickable More/Less strip and animates showing or hiding the view. A click
 * calls setCollapsed, which lays the view out, snapshots the view and the strip into images, and
 * restarts a Swing timer. On each tick, TimerListener advances animationComplete, redraws a slice
 * of the snapshot into clippedViewImage and revalidates the parent. Until the animation ends,
 * paint draws only that image. At the end the view's visibility is set to the final state and the
 * images are released.
 */
package com.drarator.aurora.ui.view.helpers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * Displays a collapsible version of the supplied view.
 */
public class CollapsibleComponent 
   extends JComponent
{
	private static final long serialVersionUID = 3497725638272957L;
	
	private enum AnimationState { NOT_ANIMATING, COLLAPSING, EXPANDING }
	
	public static enum Orientation { VERTICAL, HORIZONTAL }
	
	private final JComponent view;
	private final JComponent buttons;
	
	private AnimationState animationState;
	private final Timer animationTimer;
	private final TimerListener timerListener;
	private int currentSize;
	private int fullSize;
	
	/**
	 * Progress runs from 0 and rises by ANIMATION_STEP per tick; the animation ends once it
	 * reaches 1.
	 */
	private float animationComplete = 0f;
	
	private boolean collapsed;
	
	private BufferedImage fullViewImage;
	private BufferedImage clippedViewImage;
	private BufferedImage buttonsImage;
	
	private final float ANIMATION_STEP = 0.05f;
	
	private final String moreString;
	private final String lessString;
	
	private final Orientation orientation;
	
	public CollapsibleComponent(JComponent view, Orientation orientation)
	{
	   this(view, orientation, "More", "Less", false);
	}
	
	public CollapsibleComponent(
	   JComponent view, 
	   Orientation orientation,
	   String moreString,
	   String lessString,
	   boolean collapsed)
	{
		this.view = view;
		this.orientation = orientation;
		this.moreString = moreString;
		this.lessString = lessString;
		this.collapsed = collapsed;
		
		view.setVisible(!collapsed);
		
		animationState = AnimationState.NOT_ANIMATING;
		timerListener = new TimerListener();
		// In integer division 1000/90 is 11 ms, so with a 0.05 step an animation takes roughly 20
		// ticks, around 220 ms.
		animationTimer = new Timer(1000/90, timerListener);

		JComponent collapseButton = createCollapseButton();
		collapseButton.setPreferredSize(new Dimension(6,6));

		buttons = new JPanel(new BorderLayout());
		buttons.add(collapseButton);
		
		setLayout(new BorderLayout());
		add(view, BorderLayout.CENTER);
		add(buttons, orientation == Orientation.VERTICAL ? BorderLayout.SOUTH : BorderLayout.EAST);
	}
	
	public void setCollapsed(boolean collapsed)
	{
		this.collapsed = collapsed;
		
		// Resetting progress to 0 means a click during an animation starts a new one from the
		// beginning in the new direction.
		animationComplete = 0f;
		fullSize = orientation == Orientation.VERTICAL ? view.getPreferredSize().height : view.getPreferredSize().width;
		
		if (collapsed)
		{
			animationState = AnimationState.COLLAPSING;
			currentSize = orientation == Orientation.VERTICAL ? view.getHeight() : view.getWidth();
			// The view is made visible and validated before the snapshot in both branches, because
			// createFullImage only paints a view with non-zero width and height.
			view.setVisible(true);
			validate();
			createFullImage();
		}
		else
		{
			animationState = AnimationState.EXPANDING;
			currentSize = 0;
			view.setVisible(true);
			validate();
			createFullImage();
		}
		
		animationTimer.restart();
	}

	public boolean isCollapsed() { return collapsed; }
	
	private JComponent createCollapseButton()
	{
		JLabel collapseButton = new JLabel()
		{
			private static final long serialVersionUID = -1031558867255091042L;
			// Text and arrow are computed from isCollapsed on every call, so the label follows the
			// state without being updated.
			public String getText() { return isCollapsed() ? moreString : lessString; }
			public Icon getIcon()
			{
				int width = 8;
				int height = 4;
				BufferedImage arrowImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				Graphics g = arrowImage.getGraphics();
				
				int xs[] = new int[3];
				int ys[] = new int[3];
				
				xs[0] = 0;
				xs[1] = width / 2;
				xs[2] = width;
				
				// The 8x4 triangle has its outer points at the top and its middle at the bottom
				// when collapsed, so it points down; when expanded it points up.
				ys[0] = ys[2] = isCollapsed() ? 0 : height;
				ys[1] = isCollapsed() ? height : 0;
				
				g.setColor(Color.black);
				g.fillPolygon(xs, ys, 3);
				g.dispose();
				return new ImageIcon(arrowImage);
			}
			
			public boolean isFocusTraversable() { return false; }
			public void setBorder(Border b) { }
		};
		
		if (orientation == Orientation.HORIZONTAL)
		{
		   collapseButton.setUI(new VerticalLabelUI(false));
		}
		collapseButton.setHorizontalAlignment(SwingConstants.CENTER);
		collapseButton.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e) { setCollapsed(!isCollapsed()); }
		});
		return collapseButton;
	}
	
	public void paint(Graphics g)
	{
		// During an animation children are not painted; only the pre-rendered frame is drawn at
		// the origin, and nothing is drawn while that image is null.
		if (animationState == AnimationState.NOT_ANIMATING)
		{
			super.paint(g);
		}
		else if (clippedViewImage != null)
		{
			g.drawImage(clippedViewImage, 0, 0, this);
		}
	}

	/**
	 * Generates an image of the view at full size so that we can draw slices of the image at
	 * various stages of the animation.
	 */
	private void createFullImage()
	{
		// some components don't really like being painted when they don't have size.
		if (view.getWidth() > 0 && view.getHeight() > 0)
		{
			fullViewImage = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_USHORT_565_RGB);
			Graphics g = fullViewImage.getGraphics();
			view.paint(g);
			g.dispose();
			
			buttonsImage = new BufferedImage(buttons.getWidth(), buttons.getHeight(), BufferedImage.TYPE_USHORT_565_RGB);
			g = buttonsImage.getGraphics();
			buttons.paint(g);
			g.dispose();
			
			int clippedWidth;
			int clippedHeight;
			
			if (orientation == Orientation.VERTICAL)
			{
				clippedWidth = fullViewImage.getWidth();
				clippedHeight = fullViewImage.getHeight() + buttonsImage.getHeight();
			}
			else
			{
				clippedWidth = fullViewImage.getWidth() + buttonsImage.getWidth();
				clippedHeight = fullViewImage.getHeight();
			}
			
			// Sized to hold the view plus the strip along the animated axis.
			clippedViewImage = new BufferedImage(clippedWidth, clippedHeight, BufferedImage.TYPE_USHORT_565_RGB);
		}
		else
		{
			// With a zero-size view no snapshot is kept, and updateClippedImage retries creation
			// on each later tick.
			fullViewImage = null;
			buttonsImage = null;
		}
	}

	/**
	 * Uses the full size image to create a clipped version of that image to be
	 * paint.
	 */
	private void updateClippedImage()
	{
		if (fullViewImage == null)
		{
			createFullImage();
		}
		
		if (fullViewImage != null)
		{
			// Example with fullSize 200: progress 0.5 gives d 0.5 and currentSize 100, and
			// progress 0.25 gives d about 0.047 and currentSize 9, which becomes 191 when
			// collapsing.
			float d = calculateDistance(animationComplete);
			currentSize = (int) (fullSize * d);
			
			if (animationState == AnimationState.COLLAPSING)
			{
				currentSize = fullSize - currentSize;
			}

			Graphics g = clippedViewImage.getGraphics();
			// Clearing first stops pixels of the previous, larger frame from showing through.
			g.setColor(CollapsibleComponent.this.getBackground());
			g.fillRect(0, 0, clippedViewImage.getWidth(), clippedViewImage.getHeight());
			
			if (orientation == Orientation.VERTICAL)
			{
				// The bottom currentSize rows of the view are drawn at the top, so the view seems
				// to slide up under the strip drawn directly below them.
				g.drawImage(
						fullViewImage, 
						0, 0, clippedViewImage.getWidth(), currentSize, 
						0, fullViewImage.getHeight() - currentSize, fullViewImage.getWidth(), fullViewImage.getHeight(), 
						this);
				g.drawImage(
						buttonsImage, 
						0, currentSize, buttonsImage.getWidth(), currentSize + buttonsImage.getHeight(), 
						0, 0, buttonsImage.getWidth(), buttonsImage.getHeight(), 
						this);
			}
			else
			{
				// The leftmost currentSize columns are drawn, with the strip placed right after
				// them.
				g.drawImage(
					fullViewImage, 
					0, 0, currentSize, clippedViewImage.getHeight(), 
					0, 0, currentSize, fullViewImage.getHeight(), 
					this);
				g.drawImage(
					buttonsImage, 
					currentSize, 0, currentSize + buttonsImage.getWidth(), buttonsImage.getHeight(), 
					0, 0, buttonsImage.getWidth(), buttonsImage.getHeight(), 
					this);
			}
			
			g.dispose();
		}
	}
	
	public boolean isAnimationComplete()
	{
		if (animationComplete >= 1)
		{
			return true;
		}
		
		return false;
	}
	
	private class TimerListener 
	   implements ActionListener
	{

		public void actionPerformed(ActionEvent e)
		{
			animationComplete += ANIMATION_STEP;
			
			if (isAnimationComplete())
			{
				// The view stays visible only after expanding; dropping the images makes the next
				// setCollapsed take fresh snapshots.
				view.setVisible(animationState == AnimationState.EXPANDING);
				
				animationState = AnimationState.NOT_ANIMATING;
				animationTimer.stop();
				
				fullViewImage = null;
				clippedViewImage = null;
				buttonsImage = null;
			}
			else
			{
				updateClippedImage();
			}
			
			// The parent is revalidated on every tick, including the last, so its layout picks up
			// the final visibility.
			getParent().invalidate();
			getParent().validate();
			CollapsibleComponent.this.repaint();
		}
		
	}
	
	public static float calculateDistance(float t)
	{
		// Logistic easing: t is mapped onto -6..6, so t 0 gives about 0.0025, t 0.5 gives 0.5 and
		// t 1 gives about 0.9975; motion is slow at both ends.
		float s = ((t * 12) - 6);
		float d = (float) (1/(1 + Math.pow(Math.E, -s)));
		return d;
	}

}
