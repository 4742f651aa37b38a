/*
 * Assembles a Swing plot view: the plot panel sits in a border-layout view inside a bordered
 * scroll pane, which sits in a content pane with the panel's optional status label below it.
 * Subclasses supply the context menu factories, the axis borders, the toolbar, the menu and the
 * x-axis display logic. The constructor calls the overridable create hooks and init, so subclass
 * overrides run before the subclass's own fields are initialized. Resizes push the viewport extent
 * into the plot logic's axis logic. Export prints the corner, headers, panel and footers into one
 * BufferedImage on the event dispatch thread, and events are forwarded to the shared
 * PlotEventHandler.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.events.PlotEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.ActiveAxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.view.helpers.BorderedScrollPane;
import com.drarator.aurora.ui.view.helpers.CloseableComponent;
import com.drarator.aurora.ui.view.menu.ContextMenuFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * This abstract class should be extended by a plugin. It defines the View component in an MVC pattern. 
 */
public abstract class PlotDisplay extends JPanel
{
    private static final long serialVersionUID = 1L;
    /**
     * generateImage splits the progress range into this many equal steps, one after each printed
     * part: column header, row header, plot panel, column footer and row footer. The corner gets
     * no step.
     */
    private static final int NUM_COMPONENTS_PER_PLOT_DISPLAY = 5;
    
    protected PlotPanel _plotPanel;
	protected PlotBackground _background;
	
    /**
     * The fixed axis components start as empty JPanels, so they are non-null unless a setter
     * passes null; closing, calculateImageSize and generateImage use them without null checks.
     */
    protected Component _fixedXAxisHeader = new JPanel();
    protected Component _fixedXAxisFooter = new JPanel();
    protected Component _fixedYAxisHeader = new JPanel();
    protected Component _fixedYAxisFooter = new JPanel();
    /**
     * Unlike the fixed axis components, this one goes into the scroll pane view, so it scrolls
     * with the plot; it stays null until setInnerXAxisFooter is called.
     */
    protected Component _innerXAxisFooter = null;
    
	protected BorderedScrollPane _scrollPane;
	protected JComponent _scrollPaneView;
	protected SchedulingGuiDataModel _dataModel;

    protected AxisDisplayLogic _xAxisDisplayLogic;
    protected AxisDisplayLogic _yAxisDisplayLogic;
    protected AbstractPlotPlugin _plugin;
    
    protected JPanel _contentPane;
    
	private final ContextMenuFactory _elementContextMenuFactory;
	private final ContextMenuFactory _backgroundContextMenuFactory;
    
    private final JComponent _overlay;
    
    private final PlotEventHandler _eventHandler;

    
    /**
     * getExportableImage creates its BufferedImage with this type; it can be replaced through
     * setExportImageType.
     */
    private int _exportImageType = BufferedImage.TYPE_BYTE_INDEXED;
    
	// ********************************************************************************************
	// Constructor and initialization
	// ********************************************************************************************
	
	public PlotDisplay( SchedulingGuiDataModel dataModel, PlotPanel panel, PlotEventHandler eventHandler )
	{
	    super( new BorderLayout() );
	    
	    _eventHandler = eventHandler;
	    _plotPanel = panel;
	    // The panel is linked back to this display before createPlotBackground runs, because the
	    // default background is built from _plotPanel and its logic.
	    _plotPanel.setPlotDisplay(this);
	    
	    _dataModel = dataModel;
	    _background = createPlotBackground();
	    _overlay = createPlotOverlay();
	   
	    _elementContextMenuFactory = createElementContextMenuFactory();
	    _backgroundContextMenuFactory = createBackgroundContextMenuFactory();
	    
	    // The overlay handed to the panel is null unless a subclass overrides createPlotOverlay.
	    _plotPanel.setPlotBackground(_background);
	    _plotPanel.setPlotOverlay(_overlay);
	    
	    // init runs last, after the context menu factories exist; it calls the abstract
	    // initXBorder and initYBorder hooks.
	    init();
	}
	
	public PlotEventHandler getEventHandler() { return _eventHandler; }
	public SchedulingGuiDataModel getDataModel() { return _dataModel; }
	public Component getInnerXAxisFooter() { return _innerXAxisFooter; }
	
	public void setInnerXAxisFooter( Component content ) 
	{
        // The old footer is removed first, so the SOUTH slot holds at most one component; passing
        // null only clears it. This relies on init having created _scrollPaneView, which the
        // constructor ensures.
        if( _innerXAxisFooter != null ) _scrollPaneView.remove(_innerXAxisFooter);
        _innerXAxisFooter = content;
	    if( _innerXAxisFooter != null )_scrollPaneView.add(_innerXAxisFooter, BorderLayout.SOUTH );
	    _scrollPaneView.revalidate();
	}
	
    public Component getFixedYAxisHeader() { return _fixedYAxisHeader; }
    public Component getFixedYAxisFooter() { return _fixedYAxisFooter; }
    public Component getFixedXAxisHeader() { return _fixedXAxisHeader; }
    public Component getFixedXAxisFooter() { return _fixedXAxisFooter; }
    
    /**
     * These setters only replace the field and add nothing to a container, so placing the
     * component is up to the subclass. closing and the export code use whatever the fields hold
     * when they run.
     */
    public void setRowHeader( Component c ) { _fixedYAxisHeader = c; }
    public void setRowFooter( Component c ) { _fixedYAxisFooter = c; }
    public void setColHeader( Component c ) { _fixedXAxisHeader = c; }
    public void setColFooter( Component c ) { _fixedXAxisFooter = c; }
    
    
    protected PlotBackground createPlotBackground()
    {
        return new PlotBackground( _plotPanel, _plotPanel.getLogic(), this );
    }
    
    protected JComponent createPlotOverlay()
    {
	    return null;
    }
    
	public BorderedScrollPane getScrollPane()
	{ return _scrollPane; }
	
    protected abstract ContextMenuFactory createElementContextMenuFactory();
    protected abstract ContextMenuFactory createBackgroundContextMenuFactory();
    public ContextMenuFactory getElementContextMenuFactory() { return _elementContextMenuFactory; }
    public ContextMenuFactory getBackgroundContextMenuFactory() { return _backgroundContextMenuFactory; }
    
	protected void init()
	{
        _scrollPaneView = new JPanel(new BorderLayout());
      
        _scrollPaneView.add(_plotPanel, BorderLayout.CENTER );

		_scrollPane = new BorderedScrollPane( _scrollPaneView );
		// Each arrow click or wheel unit scrolls 40 pixels in either direction.
		_scrollPane.getHorizontalScrollBar().setUnitIncrement(40);     // these 2 lines set
		_scrollPane.getVerticalScrollBar().setUnitIncrement(40);       //   the same values.
		_scrollPane.setBackground(Color.WHITE);

        _contentPane = new JPanel( new BorderLayout() );
        // addScrollPane is a protected hook, so a subclass can place the scroll pane differently
        // in the content pane.
        addScrollPane();
        
        // Add the plot panel's status label, if it has one
        JLabel statusLabel = _plotPanel.getStatusLabel();
        if( statusLabel != null )
        {
            _contentPane.add(statusLabel, BorderLayout.SOUTH);
        }
        
        add( _contentPane );
        
	    this.addComponentListener(new ComponentAdapter() {
	        @Override
	        public void componentResized(ComponentEvent ce) 
	        {
	           // The listener is on this panel, but it reads the viewport's extent, meaning the
	           // visible area without headers and scroll bars.
	           updateViewportSize();
	        }
	     });
	    
	    initXBorder();
	    initYBorder();
	    
	}
	
	private void updateViewportSize()
	{        
       Dimension d = _scrollPane.getViewport().getExtentSize();
       int viewportWidth = d.width;
       int viewportHeight = d.height;
       
       // Either axis logic may be null; that axis is then skipped.
       if (_plotPanel.getLogic().getXAxisLogic() != null) {
           _plotPanel.getLogic().getXAxisLogic().setViewportSize(viewportWidth);
       }
       
       if (_plotPanel.getLogic().getYAxisLogic() != null) {
           _plotPanel.getLogic().getYAxisLogic().setViewportSize(viewportHeight);               
       }
	}
	
	public void completeInitialization(){
	    // A resize event fires only when the size changes, so this pushes the first viewport size;
	    // call it once the display has been laid out, since the extent is zero before that.
	    updateViewportSize();
	}
	
    protected void addScrollPane() {
		_contentPane.add( _scrollPane, BorderLayout.CENTER );
	}
	
	public JPanel getContentPane()
	{ return _contentPane; }
	public PlotPanel getPlotPanel()
	{ return _plotPanel; }
	
	/**
	 * Perform clean up duties before the Plot Display closes.
	 */
    public void closing()
    {
        // The selection model is closed first. Then each of the four fixed axis components that
        // implements CloseableComponent is closed as well.
        _plotPanel.getSelectionModel().closing();
        
        for( Component axisDisplay : Arrays.asList( _fixedXAxisHeader, 
                                                    _fixedYAxisHeader,
                                                    _fixedXAxisFooter,
                                                    _fixedYAxisFooter ) )
        {
            if( axisDisplay instanceof CloseableComponent ){
                ((CloseableComponent)axisDisplay).closing();
            }
        }
    }
	protected abstract void initXBorder();
	protected abstract void initYBorder();
	
	// ********************************************************************************************
	// Methods to create PlotDisplay panels and menus
	// ********************************************************************************************
	
	/**
	 * Create plugin-specific control panels. If a control panel is not created, then null is
	 * returned. By default, the top and bottom control panels are not used.
	 */
	public JComponent createTopControlPanel() { return null; }
	public JComponent createBottomControlPanel() { return null; }
	
	/**
	 * Create menus and toolbars. These methods may return null.
	 */
	public abstract JToolBar createToolBar();
	public abstract JMenu createMenu();
	
    // ********************************************************************************************
    // Methods to access AxisDisplayLogic
    // ********************************************************************************************	
	public ActiveAxisDisplayLogic getXAxisDisplayLogic()
	{ 
	    AxisDisplayLogic logic = getInternalXAxisDisplayLogic();
	    // Each call wraps the subclass's logic in a new ActiveAxisDisplayLogic, so callers never
	    // get the internal object directly; null means the subclass has no x-axis logic.
	    return logic == null ? null : new ActiveAxisDisplayLogic(logic); 
	}
	protected abstract AxisDisplayLogic getInternalXAxisDisplayLogic();
	/**
	 * Unlike the x axis, the protected field is returned as is, and it is null until a subclass
	 * assigns it.
	 */
	public AxisDisplayLogic getYAxisDisplayLogic()
	{ return _yAxisDisplayLogic; }
	
    protected int getHorizontalPosition() {
        return getScrollPane().getHorizontalScrollBar().getValue();

    }
    
    protected int getVerticalPosition() {
        return getScrollPane().getVerticalScrollBar().getValue();

    }
    
    
    protected void setDoubleBufferedRecursive(boolean doubleBuffer) {
        setDoubleBufferedRecursive( doubleBuffer, this );
    }
    
    /**
     * The recursion only goes down through JComponent children; plain AWT children and anything
     * beneath them are left unchanged.
     */
    private void setDoubleBufferedRecursive( boolean doubleBuffer, JComponent component ) {
        component.setDoubleBuffered( doubleBuffer );
        
        for( Component child : component.getComponents() ) {
            if( child instanceof JComponent ) {
                setDoubleBufferedRecursive( doubleBuffer, (JComponent)child );
            }
        }
    }
    /**
     * Package-private, so only code in this package can attach the plugin; getPlugin returns null
     * until then.
     */
    void setPlugin( AbstractPlotPlugin plugin ) { _plugin = plugin; }    
    
    public AbstractPlotPlugin getPlugin() { return _plugin; }
    
    /**
     * Compute the scale factor to fit the source into the target.
     */
    public static double getScaleFactorToFit( Dimension source, Dimension target )
    {
        // The smaller ratio keeps both dimensions inside the target. For a 2000x500 source and a
        // 1000x400 target the ratios are 0.8 and 0.5, so the result is 0.5. For a 100x100 source
        // and a 200x200 target the result would be 2.0, which is clamped to 1, so the source is
        // never enlarged.
        double factor = Math.min(target.getHeight()/source.getHeight(), 
                target.getWidth()/source.getWidth() );
        
        return factor > 1.0 ? 1 : factor;
    }

    public void setExportImageType( int imageType ){ _exportImageType = imageType; }
    public int getExportImageType(){ return _exportImageType; }
    public BufferedImage getExportableImage( int startProgress, int endProgress, final boolean sendProgress )
    {
        // The image covers the whole plot, sized by the axis logic, not just the visible viewport.
        Dimension imageSize = calculateImageSize();
        
        final BufferedImage image = new BufferedImage( imageSize.width, imageSize.height, _exportImageType );
        final Graphics2D g = image.createGraphics();

        // Initialize the image with a fully opaque white background.
        g.setColor(Color.WHITE);
        // The fill comes first, so any area that no part paints over stays white.
        g.fillRect(0, 0, imageSize.width, imageSize.height);
        
        /*
         * If we are not currently on the event dispatching thread 
         * then proxy to the dispatch thread using invokeAndWait().
         */
        if( SwingUtilities.isEventDispatchThread() )
        {
            generateImage( g, startProgress, endProgress, sendProgress );
        }
        else
        {
            try 
            {               
                SwingUtilities.invokeAndWait( new Runnable()
                {
                    @Override
                    public void run()
                    {                       
                        generateImage( g, startProgress, endProgress, sendProgress );
                    }
                });
            }
            catch( InvocationTargetException e ) { e.printStackTrace(); }
            catch( InterruptedException e ) { e.printStackTrace(); }
        }
       
        g.dispose();
        
        return image;
    }
    
    /********************************************************************************
     * This method generates the image in Export As Image functionality.
     * 
     * @param g
     * @param sendProgress
     *******************************************************************************/
    private void generateImage(Graphics2D g, int startProgress, int endProgress, boolean sendProgress)
    {
        int currProgress = startProgress;
        // Integer division. A range of 0 to 100 gives 20 per step, while 0 to 12 gives 2 per step,
        // so progress only reaches 10. updateProgress returns the new current value, which is
        // carried into the next step.
        int progressIncrement = (endProgress - startProgress) / NUM_COMPONENTS_PER_PLOT_DISPLAY;
        
        //Get the dimensions of all the main components.
        Dimension panelSize = getPlotPanel().getSize();
        Dimension colHeaderSize = getFixedXAxisHeader().getSize();
        Dimension rowHeaderSize = getFixedYAxisHeader().getSize();

        //Paint the corner.
        Component corner = getScrollPane().getCorner( JScrollPane.UPPER_LEFT_CORNER );
        // The corner is printed at the origin with no translation.
        if( corner != null ){ corner.print(g); }

        //Paint the column header.
        g.translate( rowHeaderSize.width, 0 );        
        getFixedXAxisHeader().print(g);        
        g.translate( -rowHeaderSize.width, 0 );
        
        if(sendProgress) currProgress = ImageExportUtil.updateProgress(currProgress, progressIncrement);

        //Paint the row header.
        g.translate( 0, colHeaderSize.height );
        getFixedYAxisHeader().print(g);
        g.translate( 0, -colHeaderSize.height );
        
        if(sendProgress) currProgress = ImageExportUtil.updateProgress(currProgress, progressIncrement);

        //Paint the PlotPanel.
        g.translate( rowHeaderSize.width, colHeaderSize.height );
        getPlotPanel().print(g); //pass graphics to panel
        g.translate( -rowHeaderSize.width, -colHeaderSize.height );
        
        if(sendProgress) currProgress = ImageExportUtil.updateProgress(currProgress, progressIncrement);

        //Paint the column footer.
        g.translate( rowHeaderSize.width, colHeaderSize.height + panelSize.height );
        getFixedXAxisFooter().print(g);
        g.translate( -rowHeaderSize.width, -( colHeaderSize.height + panelSize.height ) );
        
        if(sendProgress) currProgress = ImageExportUtil.updateProgress(currProgress, progressIncrement);

        //Paint the row footer.
        g.translate( rowHeaderSize.width + panelSize.width, colHeaderSize.height );
        getFixedYAxisFooter().print(g);
        g.translate( -( rowHeaderSize.width + panelSize.width ), -colHeaderSize.height );
        
        if(sendProgress) currProgress = ImageExportUtil.updateProgress(currProgress, progressIncrement);
    }
    
    /**
     * Generate the size of the Image to be created by the PlotPanel without the scroll pane components.
     * 
     * @return dimensions of the image.
     */
    private Dimension calculateImageSize()
    {
        PlotLogic logic = getPlotPanel().getLogic();
        
        // Both axis logics must be non-null here, because they are dereferenced without a check.
        int panelWidth = logic.getXAxisLogic().getSize();
        int panelHeight = logic.getYAxisLogic().getSize();
        
        Dimension colHeaderSize = getFixedXAxisHeader().getSize();
        Dimension colFooterSize = getFixedXAxisFooter().getSize();
        Dimension rowHeaderSize = getFixedYAxisHeader().getSize();
        Dimension rowFooterSize = getFixedYAxisFooter().getSize();
        
        // With a row header 80 wide, a panel 600 wide and a row footer 20 wide, the width is 700.
        // With a 30-tall column header, a 400-tall panel and a 25-tall column footer, the height
        // is 455.
        int width = rowHeaderSize.width + panelWidth + rowFooterSize.width;
        int height = colHeaderSize.height + panelHeight + colFooterSize.height;

        return new Dimension( width, height );
    }

    
    // ********************************************************************************************
    // Methods to support listener/event handling framework
    // ********************************************************************************************
    public void postEvent( PlotEvent ev )
    {
    	// Delegates to the handler passed to the constructor, which is the same one
    	// getEventHandler returns.
    	_eventHandler.postEvent( ev );
    }

}
