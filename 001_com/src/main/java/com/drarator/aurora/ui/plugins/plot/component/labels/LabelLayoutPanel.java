package com.drarator.aurora.ui.plugins.plot.component.labels;

import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPanel;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunction;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Used in the Labels dialog to display and manipulate the relative label positions.
 */
public class LabelLayoutPanel extends JPanel implements LabelChangeListener{
  /** The X granularity of the grid shown in the editor, in relative percent */
  public static final double X_GRANULARITY = 0.05;
  /** The Y granularity of the grid shown in the editor, in relative percent */
  public static final double Y_GRANULARITY = 0.10;
  /** Value used to create extra space around the editing area, in relative percent */
  public static final double X_BORDER = 0.4;
  /** Value used to create extra space around the editing area, in relative percent */
  public static final double Y_BORDER = 0.6;

  /** Number of pixels used to create a margin to leave room for drawing dragged objects, etc. */
  public static final int PIXEL_BUFFER = 5;

  LabelManager _manager;
  LabelLayoutControl _control;

  /**
   * Constructor
   * @param manager - model
   * @param plotPanel - plot panel the labels belong to
   */
  public LabelLayoutPanel(LabelManager manager, SchedulingPlotPanel plotPanel){
    _manager = manager;
    init(plotPanel);
  }

  /** Initialize panel component */
  protected void init(SchedulingPlotPanel plotPanel){
    _control = new LabelLayoutControl(_manager, plotPanel);
    addMouseListener(_control);
    addMouseMotionListener(_control);
    _manager.addLabelChangeListener(this);
    setBackground(Color.white);
  }

  /** Panel will be closed (should notify model) */
  public void closing(){
    _manager.removeLabelChangeListener(this);
  }

  /**
   * Draw the axes, the plot border, the grid points and all label outlines
   */
  @Override
  public void paintComponent(Graphics graphics){
    super.paintComponent(graphics);
    Graphics2D g = (Graphics2D)graphics;
    //X and Y axes
    g.setColor(Color.lightGray);
    g.drawLine(percentToScreenX(.5), 0, percentToScreenX(.5), getHeight());
    g.drawLine(0, percentToScreenY(.5), getWidth(), percentToScreenY(.5));

    //Function Plot borders
    Stroke savedStroke = g.getStroke();
    // Despite its name, this stroke is a solid 2 pixel line; the saved stroke is restored
    // afterwards so the grid and labels are not drawn with it.
    Stroke dotted = new BasicStroke(2.0f);
    g.setStroke(dotted);
    g.drawRect(percentToScreenX(0.0),
               percentToScreenY(0.0),
               (percentToScreenX(1.0) - percentToScreenX(0.0)),
               (percentToScreenY(1.0) - percentToScreenY(0.0)));
    g.setStroke(savedStroke);


    //Draw gridpoints
    g.setColor(Color.gray);
    // The loops run past 1.0 to cover the outer border on both sides; the limits 1.41 and 1.61 sit
    // just above 1 + X_BORDER and 1 + Y_BORDER so that floating-point drift from repeated addition
    // still lets the last grid column and row be drawn.
    for(double x = -X_BORDER; x < 1.41; x += X_GRANULARITY){
      for(double y = -Y_BORDER; y < 1.61; y += Y_GRANULARITY){
        g.fillRect(percentToScreenX(x)-1, percentToScreenY(y)-1, 2, 2);
      }
    }

    //Draw all labels
    if(_manager.getLabels() == null) _manager.clearLabels();
    for(LabelConfiguration label : _manager.getLabels()){
      drawLabelOutline(g, label);
    }
  }

  /**
   * Convert from relative position to local screen X position
   * @param relPos - relative position value [0, 1]
   * @return local screen position
   */
  int percentToScreenX(double relPos){   
    // Example: with X_BORDER 0.4 and an inside width of 500, relative 0.0 maps to 5 + 200 = 205
    // and 1.0 maps to 5 + 700 = 705.
    return PIXEL_BUFFER + (int)((X_BORDER + relPos)*getInsideWidth());
  }

  /**
   * Convert from relative position to local screen Y position
   * @param relPos - relative position value [0,1]
   * @return local screen position
   */
  int percentToScreenY(double relPos){
    return PIXEL_BUFFER + (int)((Y_BORDER + relPos)*getInsideHeight());
  }

  /**
   * Convert from local screen X position to relative position value
   * @param localPos - local screen position
   * @return relative position value [0,1]
   */
  double screenToPercentX(int localPos){
    // Inverse of percentToScreenX, apart from the truncation to int there; the result can fall
    // outside [0,1] when the point lies in the border area.
    return (localPos - PIXEL_BUFFER)/((double)getInsideWidth()) - X_BORDER;
  }
  
  /**
   * Convert from local screen Y position to relative position value
   * @param localPos - local screen position
   * @return relative position value [0,1]
   */
  double screenToPercentY(int localPos){
    return (localPos - PIXEL_BUFFER)/((double)getInsideHeight()) - Y_BORDER;
  }
  
  /** @return the width of the usable drawing space */
  int getInsideWidth(){
    // The panel width spans 1 + 2*X_BORDER relative units, so one unit is the width divided by
    // 1.8, less the pixel buffer on each side. Example: a 1000 pixel wide panel gives 555 - 10 =
    // 545.
    return (int)(getWidth()/(1.0 + 2.0*X_BORDER)) - 2*PIXEL_BUFFER;
  }

  /**@return the height of the usable drawing space */
  int getInsideHeight(){
    // Same rule for height with 1 + 2*Y_BORDER = 2.2 units. Example: a 600 pixel tall panel gives
    // 272 - 10 = 262.
    return (int)(getHeight()/(1.0 + 2.0*Y_BORDER)) - 2*PIXEL_BUFFER;
  }

  /**
   * Draw outline of label at the specified label position (updated elsewhere)
   * @param g - graphics context
   * @param label - label to draw
   */
  private void drawLabelOutline(Graphics2D g, LabelConfiguration label){
    Rectangle labelBounds = getRelativeBoundsForLabel(label.getRectangle());
    //Fill in rectangle
    g.setColor(new Color(180,200,255));
    Composite preComp = g.getComposite();
    // The fill is half transparent so grid points and overlapping labels stay visible; the
    // composite is restored before the selection marks and text are drawn.
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
    g.fillRect(labelBounds.x, labelBounds.y, labelBounds.width, labelBounds.height);
    //Draw rectangle
    g.setColor(Color.black);
    g.setStroke(new BasicStroke(1.0f));
    g.drawRect(labelBounds.x, labelBounds.y, labelBounds.width, labelBounds.height);
    g.setComposite(preComp);
    if(_manager.isSelected(label)){
      g.setColor(Color.blue);
      g.setStroke(new BasicStroke(2.0f));
      //Draw blue corners to indicate the label is selected
      int markWidth = Math.min(5, labelBounds.width);
      int markHeight = Math.min(5, labelBounds.height);
      //Up-left
      g.drawLine(labelBounds.x, labelBounds.y, labelBounds.x+5, labelBounds.y);
      g.drawLine(labelBounds.x, labelBounds.y, labelBounds.x, labelBounds.y+5);
      //Up-right
      g.drawLine(labelBounds.x+labelBounds.width+1, labelBounds.y, 
                 labelBounds.x+labelBounds.width-markWidth+1, labelBounds.y);
      g.drawLine(labelBounds.x+labelBounds.width+1, labelBounds.y, 
                 labelBounds.x+labelBounds.width+1, labelBounds.y+markHeight);
      //Down-left
      g.drawLine(labelBounds.x, labelBounds.y+labelBounds.height+1, 
                 labelBounds.x+markWidth,labelBounds.y+labelBounds.height+1);
      g.drawLine(labelBounds.x, labelBounds.y+labelBounds.height+1, 
                 labelBounds.x, labelBounds.y+labelBounds.height-markHeight+1);
      //Down-right
      g.drawLine(labelBounds.x+labelBounds.width+1, labelBounds.y+labelBounds.height+1,
                 labelBounds.x+labelBounds.width-markWidth+1, labelBounds.y+labelBounds.height+1); 
      g.drawLine(labelBounds.x+labelBounds.width+1, labelBounds.y+labelBounds.height+1,
                 labelBounds.x+labelBounds.width+1, labelBounds.y+labelBounds.height-markHeight+1); 
     }
    drawLabelString(g, label, labelBounds.x, labelBounds.y, labelBounds.width, labelBounds.height);
  }
  
  /**
   * Normalises a label rectangle that may have a negative width or height into a screen rectangle
   * whose width and height are never negative.
   */
  Rectangle getRelativeBoundsForLabel(Rectangle2D labelRect){
    double relX;
    double relWidth;
    double relY;
    double relHeight;
    
    if(labelRect.getWidth() >= 0){
      relX = labelRect.getX();
      relWidth = labelRect.getWidth();
    }else{
      //if width < 0, key point corresponds to right-side
      relX = labelRect.getX() + labelRect.getWidth();
      relWidth = -labelRect.getWidth();
    }
    if(labelRect.getHeight() >= 0){
      relY = labelRect.getY();
      relHeight = labelRect.getHeight();
    }else{
      relY = labelRect.getY() + labelRect.getHeight();
      relHeight = -labelRect.getHeight();
    }
    int screenX = percentToScreenX(relX);
    int screenY = percentToScreenY(relY);
    // The width comes from the difference of two converted edges rather than from scaling the
    // width directly, so neighbouring labels share the same rounded pixel edges.
    int screenWidth = percentToScreenX(relX + relWidth) - screenX;
    int screenHeight = percentToScreenY(relY + relHeight) - screenY;
    return new Rectangle(screenX, screenY, screenWidth, screenHeight);
  }

  /**
   * Draw string to be shown in the specified rectangle area
   * @param g - graphics context
   * @param label - label
   * @param screenX - bounding rectangle x-coordinate
   * @param screenY - bounding rectangle y-coordinate
   * @param screenWidth - bounding rectangle width
   * @param screenHeight - bounding rectangle height
   */
  private void drawLabelString(Graphics2D g, LabelConfiguration label,
                               int screenX, int screenY, int screenWidth, int screenHeight){
    // Each function draws one text line, and the font item at the same index styles it; the font
    // list must be at least as long as the function list.
    int lines = label.getFunctions().size();
    for(int line = 0; line < lines; ++line){
      PlotLabelFunction function = label.getFunctions().get(line);
      LabelConfiguration.FontItem fontItem = label.getFontItems().get(line);
      if(function == null || fontItem == null) continue;
      g.setFont(fontItem.getFont());
      String name = function.getFunctionName();
      //If text is too large truncate and add ellipsis... based on available character width
      FontMetrics fm = g.getFontMetrics();
      int nameHeight = fm.getHeight();
      int nameWidth = fm.stringWidth(name);
      if(nameWidth > screenWidth){
        //Truncate
        int allowedChars = screenWidth/fm.charWidth('O');
        name = name.substring(0, Math.max(allowedChars-3, 0));
        name = name+"...";
        nameWidth = fm.stringWidth(name);
      }

      //Draw text within the rectangle based on the label's alignment
      if(_manager.isSelected(label)) g.setColor(Color.blue);
      else g.setColor(Color.black);
      int labelX;
      if(label.getAlign() == LabelConfiguration.Alignment.CENTER){
        labelX = screenX + (screenWidth-nameWidth)/2;
      }else if(label.getAlign() == LabelConfiguration.Alignment.LEFT){
        labelX = screenX + 2;
      }else{ //RIGHT
        labelX = screenX + screenWidth-nameWidth-2;
      }
      int labelY;
      if(label.getVAlign() == LabelConfiguration.VAlignment.MIDDLE){
        // Centres the whole block of lines vertically, and each line then steps down by one font
        // height; the y value is the text baseline.
        labelY = screenY + screenHeight/2 - lines*nameHeight/2 + (line+1)*nameHeight - 2;
      }else if(label.getVAlign() == LabelConfiguration.VAlignment.TOP){
        labelY = screenY + nameHeight + line*nameHeight;
      }else{ //BOTTOM
        labelY = screenY + screenHeight - 2 - (lines-line-1)*nameHeight;
      }
      g.drawString(name, labelX, labelY);
    }
  }

  /**
   * Toolbar for panel
   * @return the toolbar
   */
  public JToolBar getToolBar(){
    JToolBar bar = new JToolBar();
    bar.setRollover(true);
    bar.setFloatable(false);
    // The toggle buttons share a ButtonGroup so that only one mode is active; select mode starts
    // as the chosen one.
    JToggleButton select = new JToggleButton(_control._actSetSelect);
    JToggleButton create = new JToggleButton(_control._actSetCreate);
    select.setSelected(true);
    ButtonGroup group = new ButtonGroup();
    group.add(create);
    group.add(select);
    bar.add(create);
    bar.add(select);
    bar.add(new JToolBar.Separator());
    bar.add(new JButton(_control._actRemove));
    bar.add(new JButton(_control._actCopy));
    return bar;
  }


  @Override
  public void completeLabelChanges(){
  }

  @Override
  public void labelAdded(LabelConfiguration label){
    repaint();
  }

  @Override
  public void labelRemoved(LabelConfiguration label){
    repaint();
  }

  @Override
  public void labelsChanged(List<LabelConfiguration> labels){
    repaint();
  }

  @Override
  public void labelSelected(LabelConfiguration label){
    repaint();
    // Remove and copy act on the selected label, so they are enabled only while a label is
    // selected.
    _control._actRemove.setEnabled(label != null);
    _control._actCopy.setEnabled(label != null);
  }
}
