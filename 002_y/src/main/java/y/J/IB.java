package y.J;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.HashMap;

public class IB implements Printable{

  

  

  

  /**

   * Flag for showing the header on the first page only.

   *

   */

  public static final byte TITLE_FIRST_PAGE = 0x0;

  /**

   * Flag for showing the header (footer) on every page.

   *

   */

  public static final byte TITLE_EVERY_PAGE = 0x1;

 

  private U graph;

  private int columns   = 1;

  private int rows   = 1;

  private byte clipType = CLIP_GRAPH;

  private boolean showPageIndex = false;

  private double scale = 1;

  private byte scalingType = SCALE_TO_PAGE;

  private RenderingHints renderingHints;

  private boolean centered = true;

  

  HeaderPainter header;

   FooterPainter footer;

  

  byte titleMode;

  

  java.awt.geom.Rectangle2D customClip;

  /**

   * Used to configure the scaling behavior of the Print Mode.

   *

   */

  public static final byte SCALE_TO_PAGE = 0x0;

  /**

   * Used to configure the scaling behavior of the Print Mode.

   *

   */

  public static final byte SCALE_CUSTOM = 0x1;

  /**

   * Used to configure the clipping behavior of the Print Mode.

   *

   */

  public static final byte CLIP_VISIBLE = 0x0;

  /**

   * Used to configure the clipping behavior of the Print Mode.

   *

   */
  public static final byte CLIP_GRAPH = 0x1;

  /**

   * Used to configure the clipping behavior of the Print Mode.

   *

   */

  public static final byte CLIP_CUSTOM = 0x2;

  /**

   * Constructs a new IB instance.

   * @param graph The graph that will be printed.

   *

   */

  public IB( U graph )

  {

    this.graph = graph;

    header = new TiledHeaderBand();

    renderingHints = new RenderingHints(new HashMap());

    renderingHints.put(RenderingHints.KEY_FRACTIONALMETRICS, 

                       RenderingHints.VALUE_FRACTIONALMETRICS_ON);

    titleMode = TITLE_FIRST_PAGE;

  }

  

  /**

   * Specifies whether the page index ("page number") should be painted on each page.

   * @param showPageIndex

   */

  public void setShowPageIndex( boolean showPageIndex )

  {

    this.showPageIndex = showPageIndex;

  }

  

  /**

   * Returns whether or not the page index ("page number") should be printed.

   * @return <code>true</code> if the index should be printed; <code>false</code> otherwise.

   */

  public boolean isShowPageIndex()

  {

    return showPageIndex;

  }

  

  /**

   * Specifies whether the graph should be centered on the page.

   *

   * @param centered <code>true</code> to center the graph; <code>false</code> otherwise.

   */

  public void setCentered( boolean centered )

  {

    this.centered = centered;

  }

  

  /**

   * Returns whether or not the graph should be centered on the page.

   * @return <code>true</code> if the graph should be centered; <code>false</code> otherwise.

   */

  public boolean isCentered()

  {

    return centered;

  }

  

  /**

   * Sets the numbers of rows to use.

   *

   * @param rows the number of rows to use.

   */

  public void setRows( int rows )

  {

    this.rows = rows;

  }

  /**

   * Sets the number of columns to use.

   *

   * @param columns the number of columns to use.

   */

  public void setColumns(int columns)

  {

    this.columns = columns;

  }

  

  /**

   * Returns the number of rows to use.

   */

  public int getRows()

  {

    return rows;

  }

  /**

   * Returns the number of columns to use.

   */

  public int getColumns()

  {

    return columns;

  }

  /**

   * Specifies how the graph is clipped for printing.

   * @param type one of the clip constants

   * @see IB#CLIP_CUSTOM

   * @see IB#CLIP_GRAPH

   * @see IB#CLIP_VISIBLE

   */

  public void setClipType( byte type )

  {

    this.clipType = type;

  }

  /**

   * Indicates how the graph is clipped for printing.

   */

  public byte getClipType()

  {

    return clipType;

  }

  /**

   * Sets the supplied scaling factor that will be used when calculating 

   * the number of pages needed.

   * @param scale a value that is typically between 0 and 1 to scale

   * the graph for printing. For example, the default of 1 indicates

   * natural scaling (100%).

   * @see #setScalingType

   */

  public void setScale( double scale )

  {

    this.scale = scale;

  }

  

  /**

   * Returns the supplied scaling factor.

   * @see #setScale

   * @see #setScalingType

   */

  public double getScale()

  {

    return scale;

  }

  

  /**

   * Determines how the graph will be scaled when printing.

   *

   * @param scalingType one of the scaling constants

   * @see IB#SCALE_CUSTOM

   * @see IB#SCALE_TO_PAGE

   */

  public void setScalingType( byte scalingType )

  {

    this.scalingType = scalingType;

  }

  

  /**

   * Returns the scaling behavior.

   * @return one of the scaling constants

   * @see #setScalingType

   */

  public byte getScalingType()

  {

    return scalingType;

  }

  

  /**

   * Sets the custom clip area that is used when the clip-type is set to 

   * {@link #CLIP_CUSTOM}.

   *

   * @see #setClipType

   */

  

  

  public void setCustomClip( java.awt.geom.Rectangle2D clipArea )

  {

    this.customClip = clipArea;

  }

  

  /**

   * Returns the custom clip area that is used when the clip-type is set to 

   * {@link #CLIP_CUSTOM}.

   *

   * @see #setCustomClip

   * @see #setClipType

   */

  public java.awt.geom.Rectangle2D getCustomClip()

  {

    return this.customClip;

  }

  

  /**

   * Returns whether the header/footer will be added on the first or on every page.

   * @return <code>TITLE_FIRST_PAGE</code> if the header/footer will only be added to the 

   * first page, or <code>TITLE_EVERY_PAGE</code> if the header/footer will be added to every

   * page.

   * @see #setTitleMode 

   * @see #setHeader 

   * @see #setFooter 

   */

  public byte getTitleMode()

  {

    return this.titleMode;

  }

  

  /**

   * Indicates whether the header/footer should be added on the first page only

   * (<code>TITLE_FIRST_PAGE</code>), or on every page (<code>TITLE_EVERY_PAGE</code>).

   * @param mode <code>TITLE_FIRST_PAGE</code> if the header/footer will only be added to the 

   * first page, or <code>TITLE_EVERY_PAGE</code> if the header/footer will be added to every

   * page.

   * @see #setTitleMode 

   * @see #setHeader 

   * @see #setFooter 

   */

  public void setTitleMode( byte mode )

  {

    if( mode != TITLE_FIRST_PAGE && mode != TITLE_EVERY_PAGE )

      throw new IllegalArgumentException( "Not a valid type for title and footer." );

    this.titleMode = mode;

  }

  
public int print( Graphics graphics, PageFormat pageFormat, int pageIndex ) throws PrinterException{    GC gc;
    Graphics2D g2 = ( Graphics2D )graphics.create();
    g2.addRenderingHints( renderingHints );
    
    try
    {
      // store initial g2 settings
      
     AffineTransform oldAt = g2.getTransform();
     Shape           oldClip = g2.getClip();
      
      // A null clip would mean an unbounded area, and the clip intersection below needs real
      // bounds.
      if( oldClip == null )
      {
        throw new IllegalArgumentException( "Graphics.getClip() must be non-null!" );
      }
     
      
      // printable area

      double printX = pageFormat.getImageableX();
      double printY = pageFormat.getImageableY();
      double printWidth = pageFormat.getImageableWidth();
      double printHeight = pageFormat.getImageableHeight();
      
      
      
      // get the graph Area and its size
      
      Rectangle graphArea = getGraphArea();

      double graphWidth = graphArea.getWidth();
      double graphHeight = graphArea.getHeight();

      double graphRealX = graphArea.getX();
      double graphRealY = graphArea.getY();
      
      
      // determine the space taken by header and footer
      double yOffsetHeader = 0.0; // offset of area
      double yOffsetFooter = 0.0;// offset of area
      
      
      if( header != null )
      {
        PageInfo info = new PageInfo();
        info.graphics = g2;
        info.pageIndex = pageIndex;
        info.pageFormat = pageFormat;
        info.columns = columns;
        info.rows = rows;
        // Header and footer get their tile position from the configured columns, not the page grid
        // computed below, so under SCALE_CUSTOM the two can disagree.
        info.column = pageIndex % columns;
        info.row = pageIndex / columns;
        header.prepare( info );
        yOffsetHeader = header.getBounds().getHeight();
      }

      if( footer != null )
      {
        PageInfo info = new PageInfo();
        info.graphics = g2;
        info.pageIndex = pageIndex;
        info.pageFormat = pageFormat;
        info.columns = columns;
        info.rows = rows;
        info.column = pageIndex % columns;
        info.row = pageIndex / columns;         
        footer.prepare( info );
        yOffsetFooter = footer.getBounds().getHeight();
      }

		int    pageCountX, pageCountY;
		double graphScale;
		double imageWidth, imageHeight;

		switch( scalingType ) {
		case IB.SCALE_CUSTOM:
			double graphPageWidth  = graphWidth * scale; // scaled graph size
			double graphPageHeight = graphHeight * scale;
			// Rounds up to whole pages, but the 0.01 slack keeps a graph that overshoots the page
			// by under 1% of a page on the current count: 2.005 pages of width gives ceil(1.995) =
			// 2 pages, not 3.
			pageCountX = (int) Math.ceil( graphPageWidth / printWidth - 0.01 );
			pageCountY = (int) Math.ceil( graphPageHeight / printHeight - 0.01);
			graphScale = scale;
			imageWidth = printWidth * pageCountX;
			if (getTitleMode() == IB.TITLE_EVERY_PAGE) {
				// With a title on every page, each of the pageCountY pages loses the header and
				// footer height, so 3 pages of 700 with a 40 header and 30 footer leave 3*700 -
				// 3*40 - 3*30 = 1890 of image height.
				imageHeight = (printHeight * pageCountY) - (yOffsetHeader * pageCountY) - (yOffsetFooter * pageCountY);
			} else {
				// With the title on the first page only, the header and footer are subtracted once
				// for the whole image, however many rows it has.
				imageHeight = (printHeight * pageCountY) - yOffsetHeader  - yOffsetFooter ;
			}
			break;

		case IB.SCALE_TO_PAGE:
			// Takes the page grid straight from columns and rows, so calculatePageCount must have
			// run, or they must be set, before printing if the defaults of 1 x 1 are not wanted.
			pageCountX = columns;
			pageCountY = rows;
			imageWidth = printWidth * pageCountX;
			if (getTitleMode() == IB.TITLE_EVERY_PAGE) {
				imageHeight = (printHeight * pageCountY ) - (yOffsetHeader *  pageCountY) - (yOffsetFooter  * pageCountY);
			} else {
				imageHeight = (printHeight * pageCountY) - yOffsetHeader  - yOffsetFooter ;
			}
  
      
      
 // Fits the whole graph into the tiled image while keeping its aspect ratio: if the image is wider
 // than the graph relative to height, height limits the scale, otherwise width does.
 double printRatio  = imageWidth / imageHeight;
      double graphRatio  = graphWidth / graphHeight;
      
      if( printRatio > graphRatio )
      {
        graphScale = imageHeight / graphHeight;
      }
      else
      {
        graphScale = imageWidth / graphWidth;
      }
    
      break;
    default:
      throw new RuntimeException( "Undefined ScalingType: " + scalingType );
    }

      // Any index past the last tile of the grid ends the print job; the check runs after the
      // header and footer have been prepared for that index.
      if( pageIndex >= pageCountX * pageCountY )
      {
        return NO_SUCH_PAGE;
      }
      // Tiles are numbered row by row, so with 3 columns page 4 is column 1 of row 1.
      int pageX = pageIndex % pageCountX;
      int pageY = pageIndex / pageCountX;
    

      
      
      double xOffset = 0;
      double yOffset = 0;

      if( centered )
      {
        // Centering is clamped at zero so a graph larger than the image is anchored at the top
        // left instead of shifted off it.
        xOffset = Math.max( 0, ( imageWidth - graphWidth * graphScale ) / 2 );
        yOffset = Math.max( 0, ( imageHeight - graphHeight * graphScale ) / 2 );
      }

     // with a header/footer on every page, clip the image to the area between them

      if (getTitleMode() == IB.TITLE_EVERY_PAGE) {
        // The clip is rounded inward (ceil for the start, floor for the end) so graph pixels never
        // reach into the header or footer bands.
        int x0 = (int) Math.ceil(printX);
        int y0 = (int) Math.ceil(printY + yOffsetHeader) ;
        int x1 = (int) Math.floor(printX + printWidth);
        int y1 = (int) Math.floor(printY + printHeight  - yOffsetFooter);
  
        g2.clipRect(x0, y0, x1 - x0, y1 - y0);
        // Moves the graph so this page shows tile (pageX, pageY): each earlier row shifts the
        // graph up by one page height, while the header and footer heights of earlier rows, plus
        // this page's header, are added back because the image area is shorter than the page.
        g2.translate(printX + xOffset - graphRealX * graphScale - printWidth * pageX,  printY + yOffset - graphRealY * graphScale - printHeight * pageY + yOffsetHeader * (pageY + 1)
            + yOffsetFooter * pageY);
  
  
      } else {
         // With a title on the first page only, the header offset is added once on every page,
         // matching the single header subtracted from the image height.
         g2.translate(printX + xOffset - graphRealX * graphScale - printWidth * pageX, printY + yOffset - graphRealY * graphScale - printHeight * pageY+ yOffsetHeader );

      }

      // Scaling comes after the translation, so the offsets above are in page units and the graph
      // below is drawn in graph units.
      g2.scale(graphScale, graphScale);
    
      
    
    
    Rectangle drawingRectangle = new Rectangle(graphArea);
    
    // Limits painting to the part of the graph area that lies inside this page's clip, now given
    // in graph coordinates.
    Rectangle graphColors = g2.getClipBounds().intersection(drawingRectangle);
    
    g2.clip( graphColors );
    
    
    // A context is only installed when the graphics has none under this hint key;
    // createGraphContext returns null otherwise.
    gc = createGraphContext( graph, g2 );
      
    if( gc != null )
      {
        g2.setRenderingHint(wB.ę, gc);
      }
    paintGraph( g2, graph, graphColors );

      

       // Transform and clip are reset before the page label, header and footer so they are drawn
       // in page coordinates, outside the graph clip.
       g2.setTransform( oldAt );
       g2.setClip( oldClip );
      
       g2.setColor( Color.black );

      if( isShowPageIndex() )
      {
    PageInfo info = new PageInfo();
        info.graphics = g2;
        info.pageIndex = pageIndex;
        info.pageFormat = pageFormat;
        // The label uses the real page grid, which under SCALE_CUSTOM can differ from the columns
        // and rows fields given to the header and footer.
        info.columns = pageCountX;
        info.rows = pageCountY;
        info.column = pageIndex % pageCountX;
        info.row = pageIndex / pageCountX;          
        drawPageLabel( g2, info );
      }
      
     
      if( header != null )
      {
        header.paint( g2 );
      }
      
      
      if( footer != null )
      {
        footer.paint( g2 );
      }

      return Printable.PAGE_EXISTS;
    }
    finally
    {
      // Disposes the copy made by create(), so changes to transform, clip and hints never leak
      // into the caller's graphics, even when an exception is thrown.
      g2.dispose();
    }
  

}
  /**

   

   * Recommended painting method of the actual graph.

   * This default implementation shows how to paint a {@link y.J.U}.

   * It can be overridden by clients to add custom graphics. For

   * example, this method could be overridden to paint elements

   * behind or on top of the graph.

   * @param gfx the {@link Graphics2D} context for painting.

   * @param graph the graph to paint.

   * @param clip the clipping area to constrain painting to.

   */
  protected void paintGraph( Graphics2D gfx, U graph
          , Rectangle clip )
  {
    // optional workaround: fill an empty area with a fully transparent gradient paint first
    if (graph.getClientProperty("Graph2DPrinter.fixJdk8068168") != null) {
		// Filling an empty rectangle with a fully transparent paint draws nothing visible; it only
		// primes the graphics state before the real painting, and the original paint is put back
		// afterwards.
		Paint originalPaint = gfx.getPaint();
		double initialXorig = clip.getX();
		double initialYorig = clip.getY();
		Point2D initialCoord = new Point2D.Double(initialXorig, initialYorig);
		Color trueColor = new Color(255, 255, 255, 0);
		Paint transparent = new GradientPaint(initialCoord, trueColor, initialCoord, trueColor);
		gfx.setPaint(transparent);
		Shape fullPaint = new Rectangle2D.Double(initialXorig, initialYorig, 0d, 0d);
		gfx.fill(fullPaint);
		gfx.setPaint(originalPaint);
	}
    // The paint order is fixed: first the graph area within the clip, then the graph's own passes,
    // so later passes draw on top.
    graph.ĺ().ā( gfx,  clip.x, clip.y, clip.width,  clip.height );
    
    graph.ċ( gfx );

    graph.getRenderer().ā( gfx, graph.getGraph() );
    graph.Ċ( gfx );
    
  }
  /**

   * Can be overridden to customize the label that's paint in the corner of each

   * page if {@link #isShowPageIndex()} is <code>true</code>.

   * @param g the {@link java.awt.Graphics2D} context for painting.

   * @param info provides information about (e.g. page number) about the page that's should be printed.

   */

  protected void drawPageLabel( Graphics2D g, PageInfo info )

  {

    Color color = g.getColor( );
    Font font = g.getFont( );
    applyLabelFont( g, info );
    PageFormat pf = info.getPageFormat( );
    int margin = 15;
    // The label sits 15 units inside the top left corner of the imageable area, and it shows
    // 1-based column and row, for example "[1,2]" for column 0 of row 1.
    int x = (int) pf.getImageableX( ) + margin;
    int y = (int) pf.getImageableY( ) + margin;
    int column = info.getColumn( ) + 1;
    int row = info.getRow( ) + 1;

    TextLayout tl = new TextLayout( "[" + column + ',' + row + "]", g.getFont( ),g.getFontRenderContext( ) );

    g.setColor( Color.white );

    Rectangle2D bounds = tl.getBounds( );

    // The white box behind the text is grown by 2 on each side so the label stays readable over
    // graph content.
    bounds.setRect( bounds.getX( ) + x - 2, bounds.getY( ) + y - 2, bounds.getWidth( ) + 4, bounds.getHeight( ) + 4 );
    g.fill( bounds );
    g.setColor( Color.black );
    tl.draw( g, x, y );
    g.setFont( font );
    g.setColor( color );
  }
  
  /**

   * Call this from {@link #drawPageLabel} to make sure the page label is readable.

   */

  protected void applyLabelFont(Graphics2D graphics, PageInfo info)

  {

    Font font = graphics.getFont( );
    // Forces an 11 point label whatever font the graphics carries; the caller restores the
    // previous font.
    if( font.getSize( ) != 11 )
    {
graphics.setFont(font.deriveFont( 11.0f ));

    }

  }
  
  /**

   * Calculates the number of pages.

   * Can be called externally to initialize {@link #setColumns} and {@link #setRows}

   * with the proper values before actually printing and to inform the user about the

   * expected output.<br>

   * Clients that overwrite {@link #print} should make sure to call this method before

   * if they depend on initialized columns/rows values.

   */

  public Dimension calculatePageCount( PageFormat pageFormat )
  {
    
    Rectangle r = getGraphArea();

    double w = r.getWidth() * scale;
    double h = r.getHeight() * scale;
    // Overwrites columns and rows, which SCALE_TO_PAGE then uses as its grid. Unlike the
    // custom-scale count in print there is no 0.01 slack, so the two counts can differ for a graph
    // that is just over a page.
    columns = (int)Math.ceil(  w / pageFormat.getImageableWidth() );
    rows = (int)Math.ceil( h/ pageFormat.getImageableHeight() );
    return new Dimension( columns, rows );
  }
  
  Rectangle getGraphArea()
  {
    Rectangle result = null;
    switch( getClipType())
    {
    case CLIP_VISIBLE:
      result = graph.getVisibleRect();
      break;
    // CLIP_GRAPH and any unknown clip type fall back to the graph bounds, widened by 2 on every
    // side so edge strokes are not cut.
    default:
      result =  graph.getGraph().ĥ();
      result.setFrame( result.x-2, result.y-2, result.width+4, result.height+4);
      break;
    case CLIP_CUSTOM:
      // CLIP_CUSTOM needs setCustomClip to have been called first; the clip area is rounded out to
      // whole-number bounds.
      if( null == customClip )
      {
        throw new IllegalArgumentException( "custom clip not set" );
      }
      result = customClip.getBounds();
      break;
    }
  return result;
  }

  /**

   * Creates a graph rendering context.

   * Graph clients can override this method to specify their own rendering context.

   * @param graph the graph that's currently rendered.

   * @param graphics the {@link Graphics2D} instance to use for painting.

   */

  protected GC createGraphContext(U graph, Graphics2D graphics)

  {

    if( graphics.getRenderingHint( wB.ę) == null)

    {

      GC gc = new GC();
      gc.setPrinting( true );
      
      gc.setView( graph );

      // we copy the AffineTransform to avoid modifications to

      // the default transform on the graphics context.

      Point2D viewPoint = graph.ŏ();
      // getTransform returns a copy, so the translation and zoom below do not change the transform
      // of the graphics.
      AffineTransform at = graphics.getTransform();

      at.translate(viewPoint.getX(), viewPoint.getY());

      // Scales by the inverse of the graph's value, so a value of 2 gives a factor of 0.5.
      double actZoom = 1.0d / graph.getZoom();
      at.scale(actZoom, actZoom);
      gc.ā( at );
      return gc;

    }

    return null;

  }

  /**

   * Specifies the header that is used for drawing the header band.

   * @param header the painter that is used to draw the header or null if no header

   * should be printed.

   * @see #setTitleMode 

   * @see #setHeader 

   * @see #setFooter 

   */

  

  public void setHeader( HeaderPainter header )
  {
    this.header = header;
  }

  

  /**

   * Returns the header painter that is used for drawing the header band.

   * @return null if no header should be printed; a header painter otherwise.

   * @see #setTitleMode 

   * @see #setHeader 

   * @see #setFooter 

   */

  public HeaderPainter getHeader(){
    return header;
  }

  /**

   * Specifies the footer that is used for drawing the footer band.

   * @param footer the painter that is used to draw the footer or null if no footer

   * should be printed.

   * @see #setTitleMode 

   * @see #setHeader 

   * @see #setFooter 

   */

  public void setFooter( FooterPainter footer )
  {
    this.footer = footer;
  }

  /**

   * Returns the footer painter that is used for drawing the footer band.

   * @return null if no footer should be printed; a footer painter otherwise.

   * @see #setTitleMode 

   * @see #setHeader 

   * @see #setFooter 

   */

  public FooterPainter getFooter(){
    return footer;
  }

  /**

   * Sets the new rendering hints for printing and footer/header rendering.

   */

  public void setRenderingHints( RenderingHints renderingHints )
  {
    if( renderingHints == null )

    {
      throw new IllegalArgumentException( "RenderingHints cannot be null" );
    }
    this.renderingHints = renderingHints;
  }

  /**

   * Returns the rendering hints.

   */

  public RenderingHints getRenderingHints()
  {
    return renderingHints;
  }

  /**

   * An information object that provides all needed information about the current

   * page.

   */

  public static class PageInfo
  {
    PageFormat pageFormat;
    Graphics2D graphics;
    int pageIndex, column, row, rows, columns;

    /**

     * Returns the current column (placed within the range given by the

     * number of columns {@link #getColumns()} for the print job).

     */

    public int getColumn( )

    {

      return this.column;
    }

    /**

     * Returns the current page index.

     */

    public int getPageIndex( )

    {

      return this.pageIndex;
    }

    /**

     * Returns the current row (placed within the range given by the

     * number of rows {@link #getRows()} for the print job.

     */

    public int getRow( )

    {

      return this.row;
    }

    /**

     * Returns the rendering context.

     */

    public Graphics2D getGraphics( )

    {

      return this.graphics;
    }

    /**

     * Returns the current page format.

     */

    public PageFormat getPageFormat( )

    {

      return this.pageFormat;
    }

    /**

     * Returns the number of columns used for printing the graph.

     */

    public int getColumns( )

    {

      return columns;
    }

    /**

     * Returns the number of rows used for printing the graph.

     */

    public int getRows( )

    {

      return rows;
    }

  }

  public static class TiledHeaderBand extends HeaderBand

  {
	  void layout( )

	  {
		  // The area is reset first, so empty or null text gives a zero-size band and takes no
		  // page space.
		  area.setFrame( 0,  0,  0,  0 );
		  if ( text == null || "".equals( text ) ) return;
		  textLayout = new TextLayout( text, font, pageInfo.graphics.getFontRenderContext( ) );
		  Paper paper;
		  // The band is the text height plus 20, which leaves 10 above and 10 below once the text
		  // is centered.
		  double height = textLayout.getBounds().getHeight() + 20;

		  paper = pageInfo.pageFormat.getPaper( );
		  if( pageInfo.pageFormat.getOrientation( ) == PageFormat.PORTRAIT )     
			  area = new Rectangle2D.Double( paper.getImageableX( ), paper.getImageableY( ), paper.getImageableWidth( ), height );
		  if( pageInfo.pageFormat.getOrientation( ) == PageFormat.LANDSCAPE ) {
			  // In landscape the band is laid out in rotated paper coordinates: it spans the
			  // imageable height, and x is measured from the opposite paper edge.
			  double x = paper.getHeight( ) - paper.getImageableY( ) - paper.getImageableHeight( );
			  double y = paper.getImageableX( );
			  area = new Rectangle2D.Double( x, y, paper.getImageableHeight( ), height );
		  }
		  if( pageInfo.pageFormat.getOrientation( ) == PageFormat.REVERSE_LANDSCAPE ) {
			  double x = paper.getImageableY( );     
			  double y = paper.getWidth( ) - paper.getImageableX( ) - paper.getImageableWidth( );
			  area = new Rectangle2D.Double( x, y, paper.getImageableHeight( ), height );
		  }

	   // Tiled bands span the whole grid: each page moves the band left by its column and up by
	   // its row, and the width is multiplied by the column count, so one long band is cut across
	   // the tiles.
	   area.x -= pageInfo.column * area.width;
	   area.y -= pageInfo.row * paper.getImageableHeight();
	   area.width *= pageInfo.columns;
    }
  }

  public static class PlainHeaderBand extends HeaderBand
  {
    void layout()
    {
      area.setFrame( 0, 0, 0, 0 );
      if( text == null || "".equals( text ) ) return;
      textLayout = new TextLayout( text, font, pageInfo.graphics.getFontRenderContext() );
      Paper paper;
      double height = textLayout.getBounds().getHeight() + 20;

      paper = pageInfo.pageFormat.getPaper();
      if( pageInfo.pageFormat.getOrientation() == PageFormat.PORTRAIT )     
        area = new Rectangle2D.Double( paper.getImageableX(), paper.getImageableY(), paper.getImageableWidth(), height );
      if( pageInfo.pageFormat.getOrientation() == PageFormat.LANDSCAPE ) {
        double x = paper.getHeight()-paper.getImageableY()-paper.getImageableHeight();
        double y =  paper.getImageableX();
        area = new Rectangle2D.Double( x, y , paper.getImageableHeight(), height );
      }
      if( pageInfo.pageFormat.getOrientation() == PageFormat.REVERSE_LANDSCAPE ) {
        double x =   paper.getImageableY();     
        double y = paper.getWidth() - paper.getImageableX() - paper.getImageableWidth();
        area = new Rectangle2D.Double( x, y , paper.getImageableHeight(), height );
      }
    }
  }

  public static class TiledFooterBand extends FooterBand
  {
    void layout()
    {
      area.setFrame( 0, 0, 0, 0 );
      if( text == null || "".equals( text ) ) return;
      textLayout = new TextLayout( text, font, pageInfo.graphics.getFontRenderContext() );
      Paper paper;
      
      double height = textLayout.getBounds().getHeight() + 20;
      paper = pageInfo.pageFormat.getPaper();

      if( pageInfo.pageFormat.getOrientation() == PageFormat.PORTRAIT )
      {
        area = new Rectangle2D.Double(
            paper.getImageableX(),
            paper.getImageableY() + paper.getImageableHeight() - height,
            paper.getImageableWidth(),
            height
        );
        // Moves the footer down one imageable height for each row below this one, so it lands at
        // the bottom of the tiled image.
        area.y += (pageInfo.rows - pageInfo.row - 1) * (paper.getImageableHeight());
      }
      if( pageInfo.pageFormat.getOrientation() == PageFormat.LANDSCAPE )
      {
        double x = paper.getHeight()-paper.getImageableY()-paper.getImageableHeight();
        double y = paper.getImageableX() + paper.getImageableWidth()- height;
        area = new Rectangle2D.Double(   x,y, paper.getImageableHeight(),   height );
        area.y += (pageInfo.rows - pageInfo.row - 1) * (paper.getImageableWidth());
      }
      if( pageInfo.pageFormat.getOrientation() == PageFormat.REVERSE_LANDSCAPE )
      {
        double x =   paper.getImageableY();     
        double y = paper.getWidth() - paper.getImageableX() - height;
        area = new Rectangle2D.Double( x, y , paper.getImageableHeight(), height );
        area.y += (pageInfo.rows - pageInfo.row - 1) * (paper.getImageableWidth() );

      }

      area.x -= pageInfo.column * area.width;
      area.width *= pageInfo.columns;
    }
  }

  public static class PlainFooterBand extends FooterBand
  {
    void layout()
    {
      area.setFrame( 0, 0, 0, 0 );
      if( text == null || "".equals( text ) ) return;
      textLayout = new TextLayout( text, font, pageInfo.graphics.getFontRenderContext() );
      Paper paper;
      
      double height = textLayout.getBounds().getHeight() + 20;
      paper = pageInfo.pageFormat.getPaper();

      if( pageInfo.pageFormat.getOrientation() == PageFormat.PORTRAIT )
      {
        area = new Rectangle2D.Double(
            paper.getImageableX(),
            paper.getImageableY() + paper.getImageableHeight() - height,
            paper.getImageableWidth(),
            height
        );
      }
      if( pageInfo.pageFormat.getOrientation() == PageFormat.LANDSCAPE )
      {
        double x = paper.getHeight()-paper.getImageableY()-paper.getImageableHeight();
        double y = paper.getImageableX() + paper.getImageableWidth()- height;
        area = new Rectangle2D.Double(   x,y, paper.getImageableHeight(),   height );
      }
      if( pageInfo.pageFormat.getOrientation() == PageFormat.REVERSE_LANDSCAPE )
      {
        double x =   paper.getImageableY();     
        double y = paper.getWidth() - paper.getImageableX() - height;
        area = new Rectangle2D.Double( x, y , paper.getImageableHeight(), height );

      }
    }
  }

  public abstract static class HeaderBand extends BandBase
  {
    Color backgroundColor = Color.lightGray;

    public void paint( 
				    Graphics2D g )
    {
      // layout runs on every paint and every getBounds call, so the band always reflects the
      // current text, font and pageInfo; prepare must come first.
      layout();
      if( backgroundColor != null )
      {
        g.setColor( backgroundColor );
        g.fill( area );
      }
      if( textColor == null || textLayout == null )
      {
        return;
      }
      g.setColor( textColor );
      Rectangle2D textBounds = textLayout.getBounds();

      // Centers the text in the band; subtracting the bounds' y, which is negative above the
      // baseline, turns the top-aligned position into a baseline.
      textLayout.draw( g, 
					          (float) ((area.x + (area.width - textBounds.getWidth()) / 2.0)),
					          (float) (area.y - textBounds.getY() + (area.height - textBounds.getHeight()) / 2.0)
					        );
    }

    public Color getBackgroundColor( )
    {
      return backgroundColor;
    }

    public void setBackgroundColor( Color backgroundColor )
    {
      this.backgroundColor = backgroundColor;
    }
  }

  public abstract static class FooterBand extends BandBase
  {
    Color backgroundColor = Color.lightGray;
    
    public void paint( Graphics2D g )
    {
      layout();
      if( backgroundColor != null )
      {
        g.setColor( backgroundColor );
        g.fill( area );
      }
      if( textColor == null || textLayout == null )
      {
        return;
      }
 
      g.setColor( textColor );
      Rectangle2D textBounds = textLayout.getBounds();
      // Same centering as the header: horizontal middle, and the baseline is found from the text
      // bounds.
      textLayout.draw( g, (float) ((area.x + (area.width - textBounds.getWidth()) / 2.0)),
				        (float) (area.y - textBounds.getY() + (area.height - textBounds.getHeight()) / 2.0));
      
      
    }
    
    
    

    public Color getBackgroundColor(){
      return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor)
    {
      this.backgroundColor = backgroundColor;
    }
  }


  public abstract static class BandBase implements FooterPainter,
      HeaderPainter

  {
    String text;
    Font font;
    Color textColor;
    PageInfo pageInfo;
    TextLayout textLayout;
    /**
     * Starts with an empty area, so an unlaid-out band has zero bounds.
     */
    Rectangle2D.Double area = new Rectangle2D.Double();
    {
      text = "";
      // A band's text defaults to empty, so nothing is printed until setText is called; the
      // default font is 24 point Dialog in black.
      font = new Font( "Dialog", Font.PLAIN, 24 );
      textColor = Color.black;
    }

    public void prepare( PageInfo info )
    {
      this.pageInfo = info;
    }

    public Rectangle getBounds()
    {
      // Bounds depend on pageInfo, so prepare must come before this call, or layout fails when it
      // reads the page format.
      layout();
      return area.getBounds();
    }

    abstract void layout();

    public abstract void paint( Graphics2D g );
	  
	  public Font getFont()
    {
      return font;
    }

    public void setFont( Font font )
    {
      this.font = font;
    }

    public PageInfo getPageInfo()
    {
      return pageInfo;
    }

    public void setPageInfo( PageInfo pageInfo )
    {
      this.pageInfo = pageInfo;
    }

    public String getText()
    {
      return text;
    }

    public void setText( String text )
    {
      this.text = text;
    }

    public Color getTextColor( )
    {
      return textColor;
    }
    public void setTextColor( Color textColor )
    {
      this.textColor = textColor;
    }
  }

 

  public interface HeaderPainter extends PA
  {
    void prepare( PageInfo info );
 
      }

  public interface FooterPainter extends PA
  {
    void prepare( PageInfo info );

  }

  


  // The short names below are the same operations as the readable ones above.

  /** Same as {@link #getRenderingHints()}. */
  public RenderingHints ă() {
    return getRenderingHints();
  }

  /** Same as {@link #setRows(int)}. */
  public void Ă(int rows) {
    setRows(rows);
  }

  /** Same as {@link #setColumns(int)}. */
  public void ā(int columns) {
    setColumns(columns);
  }

  /** Same as {@link #getColumns()}. */
  public int ĉ() {
    return getColumns();
  }

  /** Same as {@link #getRows()}. */
  public int ć() {
    return getRows();
  }

  /** Same as {@link #setShowPageIndex(boolean)}. */
  public void ā(boolean showPageIndex) {
    setShowPageIndex(showPageIndex);
  }

  /** Same as {@link #setCentered(boolean)}. */
  public void Ă(boolean centered) {
    setCentered(centered);
  }

  /** Same as {@link #setClipType(byte)}. */
  public void Ă(byte type) {
    setClipType(type);
  }

  /** Same as {@link #setScale(double)}. */
  public void ā(double scale) {
    setScale(scale);
  }

  /** Same as {@link #setScalingType(byte)}. */
  public void ă(byte scalingType) {
    setScalingType(scalingType);
  }

  /** Same as {@link #calculatePageCount(PageFormat)}. */
  public Dimension ā(PageFormat pageFormat) {
    return calculatePageCount(pageFormat);
  }

  /** Same as {@link #setHeader(HeaderPainter)}. */
  public void ā(I header) {
    setHeader(header);
  }

  /** Same as {@link #setFooter(FooterPainter)}. */
  public void ā(C_2 footer) {
    setFooter(footer);
  }

  /** A header painter ({@link HeaderPainter}). */
  public interface I extends HeaderPainter {
  }

  /** A footer painter ({@link FooterPainter}). */
  public interface C_2 extends FooterPainter {
  }

  /** A title band: text, bar color, text color and font, by the short names of its setters. */
  public interface F extends I {
    void setText(String text);

    void setBackgroundColor(Color color);

    void setTextColor(Color color);

    void setFont(Font font);

    /** Same as {@link #setText(String)}. */
    default void ā(String text) {
      setText(text);
    }

    /** Same as {@link #setBackgroundColor(Color)}. */
    default void Ć(Color color) {
      setBackgroundColor(color);
    }

    /** Same as {@link #setTextColor(Color)}. */
    default void ą(Color color) {
      setTextColor(color);
    }

    /** Same as {@link #setFont(Font)}. */
    default void ā(Font font) {
      setFont(font);
    }
  }

  /** A footer band: text, bar color, text color and font, by the short names of its setters. */
  public interface H extends C_2 {
    void setText(String text);

    void setBackgroundColor(Color color);

    void setTextColor(Color color);

    void setFont(Font font);

    /** Same as {@link #setText(String)}. */
    default void ā(String text) {
      setText(text);
    }

    /** Same as {@link #setBackgroundColor(Color)}. */
    default void ć(Color color) {
      setBackgroundColor(color);
    }

    /** Same as {@link #setTextColor(Color)}. */
    default void ą(Color color) {
      setTextColor(color);
    }

    /** Same as {@link #setFont(Font)}. */
    default void ā(Font font) {
      setFont(font);
    }
  }

  /** A {@link TiledHeaderBand} that is also a {@link F}. */
  public static class B_2 extends TiledHeaderBand implements F {
  }

  /** A {@link PlainHeaderBand} that is also a {@link F}. */
  public static class J extends PlainHeaderBand implements F {
  }

  /** A {@link TiledFooterBand} that is also a {@link H}. */
  public static class D_2 extends TiledFooterBand implements H {
  }

  /** A {@link PlainFooterBand} that is also a {@link H}. */
  public static class A_2 extends PlainFooterBand implements H {
  }
}
