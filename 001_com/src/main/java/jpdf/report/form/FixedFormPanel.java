package jpdf.report.form;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.border.Border;

import jpdf.report.form.painter.DrawPainter;
import jpdf.report.form.painter.FillPainter;
import jpdf.report.form.painter.FilledDrawPainter;
import jpdf.report.form.painter.Painter;

/**
 * This class is a FormPanel containing a List of Painter
 * Objects. The Painter Objects can draw or fill each Color and 
 * Stroke onto the Form Background. The Layout Manager of this
 * Form must be an instance of the FixedBoundsLayout Class.
 *
 */
public class FixedFormPanel extends FormPanel
{
   /**
    * Painters run in the order added; there is no remove, so the list only grows.
    */
   private final ArrayList PAINTER_LIST = new ArrayList(5);

   /**
    * Instantiate this Class, using an instance of
    * the FixedBoundsLayout Class and no Form Background
    * Color. 
    */
   public FixedFormPanel()
   {
      // The layout is passed to the JPanel constructor, which goes through the overridden
      // setLayout, so the type check applies here too.
      super(new FixedBoundsLayout() );
   }

   /**
    * Instantiate this Class, with the specified Form Border
    * using an instance of the FixedBoundsLayout Class.
    */
   public FixedFormPanel(Border theBorder)
   {
      super(new FixedBoundsLayout(), theBorder);
   }

   /**
    * Instantiate this Class, with the specified Form Background
    * Color, using an instance of the FixedBoundsLayout Class.
    */
   public FixedFormPanel(Color theBackgroundColor)
   {
      super(new FixedBoundsLayout(), theBackgroundColor);
   }

   /**
    * Add the specified drawn Shape to the Painter List.
    *
    * @param theColor The Draw's Color Object.
    * @param theStroke The Draw's Stroke Object.
    * @param theShape The Draw's  Shape Object.
    */
   public void addBackgroundDraw(Color theColor,
                                 Stroke theStroke,
                                 java.awt.Shape theShape)
   {
      PAINTER_LIST.add(new DrawPainter( theColor, theStroke, theShape ));
   }

   /**
    * Add the specified drawn Line to the Painter List.
    *
    * @param theColor The Draw's Color Object.
    * @param theStroke The Draw's Stroke Object.
    * @param theStartX The Line's Starting X Position.
    * @param theStartY The Line's Starting Y Position.
    * @param theEndX The Line's Ending X Position.
    * @param theEndY The Line's Ending Y Position.
    */
   public void addBackgroundDrawLine(Color theColor,
                                     Stroke theStroke,
                                     int theStartX,
                                     int theStartY,
                                     int theEndX,
                                     int theEndY)
   {
      addBackgroundDraw(theColor, theStroke,
                        new Line2D.Float(theStartX, theStartY, theEndX, theEndY));
   }

   /**
    * Add the specified drawn Rectangle to the Painter List.
    *
    * @param theColor The Draw's Color Object.
    * @param theStroke The Draw's Stroke Object.
    * @param theStartX The Rectangle's Upper Left X Corner Position.
    * @param theStartY The Rectangle's Upper Left Y Corner Position.
    * @param theWidth The Rectangle's Width.
    * @param theHeight The Rectangle's Height.
    */
   public void addBackgroundDrawRect(Color theColor,
                                     Stroke theStroke,
                                     int theStartX,
                                     int theStartY,
                                     int theWidth,
                                     int theHeight)
   {
      addBackgroundDraw(theColor, theStroke,
                        new java.awt.Rectangle(theStartX, theStartY, theWidth, theHeight));
   }

   /**
    * Add the specified filled Shape to the Painter List.
    *
    * @param theColor The Fill's Color Object.
    * @param theShape The Fill's  Shape Object.
    */
   public void addBackgroundFill(Color theColor,
                                 java.awt.Shape theShape)
   {
      PAINTER_LIST.add(new FillPainter( theColor, theShape ));
   }

   /**
    * Add the specified filled Rectangle to the Painter List.
    *
    * @param theColor The Fill's Color Object.
    * @param theStartX The Rectangle's Upper Left X Corner Position.
    * @param theStartY The Rectangle's Upper Left Y Corner Position.
    * @param theWidth The Rectangle's Width.
    * @param theHeight The Rectangle's Height.
    */
   public void addBackgroundFillRect(Color theColor,
                                     int theStartX,
                                     int theStartY,
                                     int theWidth,
                                     int theHeight)
   {
      addBackgroundFill(theColor, new java.awt.Rectangle(theStartX, theStartY, theWidth, theHeight));
   }

   /**
    * Add the specified filled drawn Shape to the Painter List.
    *
    * @param theFillColor The Draw's Fill Color Object.
    * @param theDrawColor The Draw's Border Color Object.
    * @param theStroke The Draw's Stroke Object.
    * @param theShape The Draw's  Shape Object.
    */
   public void addBackgroundFilledDraw(Color theFillColor,
                                       Color theDrawColor,
                                       Stroke theStroke,
                                       java.awt.Shape theShape)
   {
      PAINTER_LIST.add(new FilledDrawPainter( theFillColor,
                                              theDrawColor,
                                              theStroke,
                                              theShape ));
   }

   /**
    * Add the specified filled drawn Rectangle to the Painter List.
    *
    * @param theFillColor The Draw's Fill Color Object.
    * @param theDrawColor The Draw's Border Color Object.
    * @param theStroke The Draw's Stroke Object.
    * @param theStartX The Rectangle's Upper Left X Corner Position.
    * @param theStartY The Rectangle's Upper Left Y Corner Position.
    * @param theWidth The Rectangle's Width.
    * @param theHeight The Rectangle's Height.
    */
   public void addBackgroundFilledDrawRect(Color theFillColor,
                                           Color theDrawColor,
                                           Stroke theStroke,
                                           int theStartX,
                                           int theStartY,
                                           int theWidth,
                                           int theHeight)
   {
      addBackgroundFilledDraw(theFillColor, theDrawColor, theStroke,
                        new java.awt.Rectangle(theStartX, theStartY, theWidth, theHeight) );
   }

   /**
    * Add the specified Painter Object to the Painter List.
    *
    * @param  thePainter the specified Painter Object.
    */
   public void addBackgroundPainter(Painter thePainter)
   {
      PAINTER_LIST.add(thePainter);
   }

   /**
    * Add the specified Component to this Form at
    * the specified X,Y Location.	The Size of the Component
    * is set to its' Preferred Size.
    *
    * @param theComponent the Component to be added.
    * @param theX The Component's X Location.
    * @param theY The Component's Y Location.
    */
   public void addComponent(JComponent theComponent,
                            int theX, int theY)
   {
      // The size is read once now; later changes to the component's preferred size do not resize
      // it, because the rectangle is fixed.
      Dimension theSize = theComponent.getPreferredSize();

      // The Rectangle becomes the FixedBoundsLayout constraint and is kept by that layout.
      add(theComponent, new Rectangle(theX, theY,
                                      theSize.width,
                                      theSize.height));
   }

   /**
    * Report this Form as never showing.
    *
    * @return false, always.
    *
    */
   public boolean isShowing()
   {
      // Reporting never showing makes Swing treat the form as off-screen, which affects calls that
      // depend on visibility.
      return false;
   }

   /**
    * Overrides to restrict the Layout Manager allowed
    * for this Panel.
    *
    * @param theLayout the Manager used to layout
    *                  this Container's Component.
    * @exception IllegalArgumentException if the specified Layout
    *                                     Manager is not one of
    *                                     the following Types:
    *                                     FixedBoundsLayout.
    * @see #getLayout()
    */
   public void setLayout(LayoutManager theLayout)
   {
      String theMsg = null;

      // A null layout fails here too, since instanceof is false for null.
      if (!(theLayout instanceof FixedBoundsLayout))
      {
         theMsg = new StringBuilder("Invalid Layout: " )
                                 .append(theLayout)
                                 .append("\nThe Layout Manager for this panel ")
                                 .append("must be a FixedBoundsLayout.")
                                 .toString();

         throw new IllegalArgumentException( theMsg);
      }

      super.setLayout(theLayout);
   }

   /**
    * Paint this Form with the specified Graphics Object.
    * Override to paint the Painter Objects defined in the
    * Painter List.
    *
    * @param theGraphics the Graphics Object.
    */
   protected void paintComponent(Graphics theGraphics)
   {
      Graphics2D the2DGraphics = (Graphics2D) theGraphics;
      Painter thePainter;

      // The count is read before painting; a painter that adds to the list during paint is not run
      // this pass.
      int thePainterCount = PAINTER_LIST.size();

      // The superclass fills the background when opaque, so painters must come after it or they
      // would be covered.
      super.paintComponent(theGraphics);

      for ( int ii = 0; ii < thePainterCount; ii++)
      {
         thePainter = (Painter) PAINTER_LIST.get(ii);

         // Painters receive the shared Graphics; any colour or stroke they set carries over to the
         // next painter and to the children.
         thePainter.paint(the2DGraphics);
      }
   }
}
