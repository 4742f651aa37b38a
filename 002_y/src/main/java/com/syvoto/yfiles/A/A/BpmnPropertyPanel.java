/*
 * Shows an editable property table for the one selected node or edge of a graph and writes each
 * edit back into that graph. The outer component holds a single CardPanel, which switches between
 * an empty card and a table card. A callback registered on the graph calls showProperties, which
 * asks the PropertyController to build a table for one node or one edge. The controller remembers
 * which element it last built a table for, and propertyChange applies each edited value to that
 * element between graph.Ğ() and graph.č(). Choice properties hold an index into a PropertyNames
 * list, so list order is what turns a table index back into a value.
 */
package com.syvoto.yfiles.A.A;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JComponent;
import javax.swing.JPanel;

import y.D.YA;
import y.D.sA;
import y.J.gA;
import y.J.vA;

/**
 * This panel displays the edit table for nodes and edges with BPMN styles. The
 * panel updates itself whenever there is a change in the current graph
 * selection.
 */
public class BpmnPropertyPanel
  extends JComponent
{
  /**
   * Creates a new panel.
   * @param view the view whose graph is shown.
   */
  public BpmnPropertyPanel( y.J.U view ) 
  {
    // Only the view's graph is passed on; the view itself is not kept, so the panel depends on the
    // graph alone.
    this( view.getGraph() );
  }
  
  /**
   * Creates a new panel.
   * @param graph the graph associated with this panel.
   */
  public BpmnPropertyPanel( final gA graph ) 
  {
    // GridLayout(1, 1) makes the single CardPanel child fill the whole component.
    setLayout( new GridLayout(1, 1) );
    // The CardPanel must stay a direct child, because CardPanel.find only searches this
    // component's direct children.
    add( new CardPanel( new PropertyController( graph )) );
    
    // One anonymous object is registered twice below, under two types, so both kinds of
    // notification reach the same ā(graph) callback. It looks up the CardPanel each time it runs
    // instead of capturing it.
    y.J.Z.D_2 listener = new y.J.Z.D_2() {
      protected void ā( gA graph ) {
        // find returns null if no CardPanel child is present, and then the notification is
        // ignored.
        CardPanel p = CardPanel.find( BpmnPropertyPanel.this );
        if (p != null) {
          showProperties( p, graph );
        }          
      }
    };
    // The casts pick, at compile time, which overload of graph.ā receives the object; the same
    // instance is passed to both.
    graph.ā( (y.J.d)listener );
    graph.ā( (y.A.Z)listener );    
  }  
  
  /**
   * Updates the table for the current selection.
   */
  public void update()
  {
    // Rebuilds the table from the graph held by the controller, which is the graph given to the
    // constructor. Callers can use it to refresh the table without waiting for a graph
    // notification.
    CardPanel p = CardPanel.find( BpmnPropertyPanel.this );
    if (p != null) {
      showProperties( p, p.graph() );
    }    
  }
  
  /**
   * Picks the card from the current selection counts. A node table needs nodes.Ć() to be 1 and
   * graph.Ŗ().Ć() to be 0. For example, with one node, graph.Ŗ().Ć() at 2 and edges.Ć() at 1, the
   * first test fails and the edge table is shown.
   */
  private void showProperties( CardPanel p, gA graph  ) 
  {
      y.A.F nodes = graph.ř();
      y.A.X edges = graph.Œ();
      // The node test runs first, so it takes precedence over the edge test when both could match.
      if (nodes.Ć() == 1 && graph.Ŗ().Ć() == 0) {
        p.showTable( p.nodeComponent( nodes.ĉ()) );
      } else if (edges.Ć() == 1) {
        p.showTable( p.edgeComponent( edges.ċ()) );
      } else {
        // With zero or several elements, the empty card is shown. The previous table card stays in
        // the panel, hidden, until the next showTable removes it.
        p.showCard( CardPanel.EMPTY_CARD );
      }
  }
  
  ////////////////////////////////////////////////////////////////////////////
  static private class PropertyNames 
  {
    // option names
    static final String BPMN_NODE_OPTIONS   = "BPMN_NODE_OPTIONS";
    /**
     * BPMN_NODE_OPTIONS and BPMN_EDGE_OPTIONS name the new sA created for node tables and edge
     * tables. Every constant here holds its own name, so equals matches a key whether it comes
     * from the constant or from a descriptor's getName().
     */
    static final String BPMN_EDGE_OPTIONS   = "BPMN_EDGE_OPTIONS";
    
    /**
     * Section strings are passed to properties.Ė just before the entries of their group, so an
     * entry goes into whichever section was passed last.
     */
    static final String SECTION_GENERAL      = "SECTION_GENERAL";
    
    /**
     * Color and label keys are shared. The label and line color keys are used for both node and
     * edge tables, and the two fill colors only for nodes.
     */
    static final String PROPERTY_LINE_COLOR   = "PROPERTY_LINE_COLOR";
    static final String PROPERTY_FILL_COLOR   = "PROPERTY_FILL_COLOR";
    static final String PROPERTY_FILL_COLOR2   = "PROPERTY_FILL_COLOR2";
    static final String PROPERTY_LABEL_TEXT   = "PROPERTY_LABEL_TEXT";
    
    /**
     * Geometry values are cast back to Double in applyNodeProperty when they are written into r.
     */
    static final String PROPERTY_X_COORD      = "PROPERTY_X_COORD";
    static final String PROPERTY_Y_COORD      = "PROPERTY_Y_COORD";
    static final String PROPERTY_WIDTH        = "PROPERTY_WIDTH";
    static final String PROPERTY_HEIGHT       = "PROPERTY_HEIGHT";    
    /**
     * PROPERTY_BPMN_TYPE is shared by the event, gateway and edge connection sections. Its choices
     * are D_2 objects taken from D_2 lists, not strings, so applying it casts the value to D_2.
     */
    static final String PROPERTY_BPMN_TYPE    = "PROPERTY_BPMN_TYPE";
    /**
     * Only added in the event section. Its choices come from Y.ā(), and applyNodeProperty casts
     * the chosen value to Y.
     */
    static final String PROPERTY_BPMN_CHARACTERISTIC   = "PROPERTY_BPMN_CHARACTERISTIC";
    
    
    static final String SECTION_ACTIVITY = "SECTION_ACTIVITY";

    static final String PROPERTY_MARKER_AD_HOC = "PROPERTY_MARKER_AD_HOC";
    static final String PROPERTY_MARKER_COMPENSATION = "PROPERTY_MARKER_COMPENSATION";    
    /**
     * The three MARKER_STATE_* strings are the entries of STATE_VALUES. The table stores the
     * position in that list, not the string.
     */
    static final String PROPERTY_MARKER_STATE  = "PROPERTY_MARKER_STATE";
    static final String MARKER_STATE_NONE  = "MARKER_STATE_NONE";
    static final String MARKER_STATE_OPEN  = "MARKER_STATE_OPEN";
    static final String MARKER_STATE_CLOSED  = "MARKER_STATE_CLOSED";
    
    
    /**
     * The MARKER_ITERATION_* strings fill ITERATION_VALUES. This key is also in
     * CHOREOGRAPHY_PROPERTIES.
     */
    static final String PROPERTY_MARKER_ITERATION  = "PROPERTY_MARKER_ITERATION";
    static final String MARKER_ITERATION_NONE  = "MARKER_ITERATION_NONE";
    static final String MARKER_ITERATION_LOOP  = "MARKER_ITERATION_LOOP";
    static final String MARKER_ITERATION_PARALLEL  = "MARKER_ITERATION_PARALLEL";
    static final String MARKER_ITERATION_SEQUENTIAL = "MARKER_ITERATION_SEQUENTIAL";
    
    /**
     * The ACTIVITY_TASK_TYPE_* strings fill TASK_TYPE_VALUES and are turned into TaskType
     * constants by taskTypeFromKey.
     */
    static final String PROPERTY_ACTIVITY_TASK_TYPE = "PROPERTY_ACTIVITY_TASK_TYPE";
    
    static final String ACTIVITY_TASK_TYPE_ABSTRACT = "ACTIVITY_TASK_TYPE_ABSTRACT";    
    static final String ACTIVITY_TASK_TYPE_SEND = "ACTIVITY_TASK_TYPE_SEND";        
    static final String ACTIVITY_TASK_TYPE_RECEIVE = "ACTIVITY_TASK_TYPE_RECEIVE";        
    static final String ACTIVITY_TASK_TYPE_USER = "ACTIVITY_TASK_TYPE_USER";
    static final String ACTIVITY_TASK_TYPE_MANUAL = "ACTIVITY_TASK_TYPE_MANUAL";
    static final String ACTIVITY_TASK_TYPE_BUSINESS_RULE = "ACTIVITY_TASK_TYPE_BUSINESS_RULE";
    static final String ACTIVITY_TASK_TYPE_SERVICE = "ACTIVITY_TASK_TYPE_SERVICE";
    static final String ACTIVITY_TASK_TYPE_SCRIPT = "ACTIVITY_TASK_TYPE_SCRIPT";
    
    /**
     * The ACTIVITY_TYPE_* strings fill ACTIVITY_TYPE_VALUES and are turned into ActivityType
     * constants by activityTypeFromKey.
     */
    static final String PROPERTY_ACTIVITY_TYPE = "PROPERTY_ACTIVITY_TYPE";
    
    static final String ACTIVITY_TYPE_TASK = "ACTIVITY_TYPE_TASK";
    static final String ACTIVITY_TYPE_TRANSACTION = "ACTIVITY_TYPE_TRANSACTION";
    static final String ACTIVITY_TYPE_EVENT_SUB_PROCESS = "ACTIVITY_TYPE_EVENT_SUB_PROCESS";
    static final String ACTIVITY_TYPE_CALL_ACTIVITY = "ACTIVITY_TYPE_CALL_ACTIVITY";
    
    
    static final String SECTION_POOL = "SECTION_POOL";
    
    /**
     * Each pool key is bound to a style property of the unwrapped realizer. The lane and header
     * keys use the same name without the PROPERTY_BPMN_ prefix, while the section color uses
     * "POOL_TABLE_SECTION_COLOR" and the lane style uses "POOL_LANE_STYLE".
     */
    static final String PROPERTY_BPMN_POOL_LANE_COLOR_MAIN       = "PROPERTY_BPMN_POOL_LANE_COLOR_MAIN";
    static final String PROPERTY_BPMN_POOL_LANE_COLOR_ALTERNATING = "PROPERTY_BPMN_POOL_LANE_COLOR_ALTERNATING";
    static final String PROPERTY_BPMN_POOL_HEADER_COLOR_MAIN = "PROPERTY_BPMN_POOL_HEADER_COLOR_MAIN";
    static final String PROPERTY_BPMN_POOL_HEADER_COLOR_ALTERNATING = "PROPERTY_BPMN_POOL_HEADER_COLOR_ALTERNATING";
    static final String PROPERTY_BPMN_POOL_SECTION_COLOR = "PROPERTY_BPMN_POOL_SECTION_COLOR"; 
    static final String PROPERTY_BPMN_POOL_TABLE_LANE_STYLE = "PROPERTY_BPMN_POOL_TABLE_LANE_STYLE";      
    
    /**
     * Used only in edge tables, with the bounds 0.0 and 5.0 passed alongside the current width.
     */
    static final String PROPERTY_LINE_WIDTH = "PROPERTY_LINE_WIDTH";
    
    static final String SECTION_DATA_OBJECT =  "SECTION_DATA_OBJECT";

    /**
     * Collection state is kept as marker AA.ć in x.č(r), not as a separate value.
     */
    static final String PROPERTY_DATA_OBJECT_COLLECTION = "PROPERTY_DATA_OBJECT_COLLECTION";

    static final String PROPERTY_DATA_OBJECT_TYPE = "PROPERTY_DATA_OBJECT_TYPE";
    static final String DATA_OBJECT_TYPE_PLAIN = "DATA_OBJECT_TYPE_PLAIN";
    static final String DATA_OBJECT_TYPE_INPUT = "DATA_OBJECT_TYPE_INPUT";
    static final String DATA_OBJECT_TYPE_OUTPUT = "DATA_OBJECT_TYPE_OUTPUT";
    
    
    static final String SECTION_CONVERSATION = "SECTION_CONVERSATION";
    
    /**
     * The sub-conversation flag is kept as marker AA.Ă, the same constant that stateKey reads as a
     * closed state.
     */
    static final String PROPERTY_CONVERSATION_TYPE = "PROPERTY_CONVERSATION_TYPE";
    static final String PROPERTY_SUB_CONVERSATION = "PROPERTY_SUB_CONVERSATION";
    
    
    static final String CONVERSATION_TYPE_COMMUNICATION = "CONVERSATION_TYPE_COMMUNICATION";
    static final String CONVERSATION_TYPE_CALL_CONVERSATION = "CONVERSATION_TYPE_CALL_CONVERSATION";
    
    /**
     * Choreography tables show this type together with the iteration and state markers.
     */
    static final String SECTION_CHOREOGRAPHY =   "SECTION_CHOREOGRAPHY";
    static final String PROPERTY_CHOREOGRAPHY_TYPE =   "PROPERTY_CHOREOGRAPHY_TYPE";
    static final String CHOREOGRAPHY_TYPE_TASK = "CHOREOGRAPHY_TYPE_TASK";    
    static final String CHOREOGRAPHY_TYPE_CALL = "CHOREOGRAPHY_TYPE_CALL";
    
    
   
    /**
     * The event, gateway and connection sections have no property list of their own. Their entries
     * are handled by the PROPERTY_BPMN_TYPE and PROPERTY_BPMN_CHARACTERISTIC checks.
     */
    static final String EVENT_SECTION = "EVENT_SECTION";
    
       
    static final String SECTION_GATEWAY = "SECTION_GATEWAY";
    

    static final String CONNECTION_SECTION = "CONNECTION_SECTION";
    

    
    /**
     * The initial selection is the index of the realizer's "POOL_LANE_STYLE" value in this list; a
     * value not in the list gives -1. Applying writes the chosen string itself back as the style
     * value.
     */
    static final List LANE_STYLES = new ArrayList();
    static {
      LANE_STYLES.add( "LANE_STYLE_ROWS" );
      LANE_STYLES.add( "LANE_STYLE_COLUMNS" );
    }
    
    /**
     * A change to any of these keys makes applyNodeProperty reread every activity entry and write
     * markers, activity type and task type together in one call.
     */
    static final List ACTIVITY_PROPERTIES = new ArrayList();            
    static {
      ACTIVITY_PROPERTIES.add( PROPERTY_MARKER_AD_HOC );
      ACTIVITY_PROPERTIES.add( PROPERTY_MARKER_COMPENSATION );
      ACTIVITY_PROPERTIES.add( PROPERTY_MARKER_ITERATION );
      ACTIVITY_PROPERTIES.add( PROPERTY_MARKER_STATE );
      ACTIVITY_PROPERTIES.add( PROPERTY_ACTIVITY_TASK_TYPE );
      ACTIVITY_PROPERTIES.add( PROPERTY_ACTIVITY_TYPE );
    }    
    /**
     * Order fixes the meaning of a table index: 0 is none, 1 is open, 2 is closed. For example,
     * index 2 reads back as MARKER_STATE_CLOSED, which buildMarkers turns into AA.Ă.
     */
    static final List STATE_VALUES = new ArrayList();            
    static {
      STATE_VALUES.add( MARKER_STATE_NONE );
      STATE_VALUES.add( MARKER_STATE_OPEN );
      STATE_VALUES.add( MARKER_STATE_CLOSED );
    }    
    /**
     * Index 0 is none, 1 loop, 2 parallel and 3 sequential. For example, index 3 becomes AA.ĉ in
     * buildMarkers.
     */
    static final List ITERATION_VALUES = new ArrayList();            
    static {
      ITERATION_VALUES.add( MARKER_ITERATION_NONE );
      ITERATION_VALUES.add( MARKER_ITERATION_LOOP );
      ITERATION_VALUES.add( MARKER_ITERATION_PARALLEL );
      ITERATION_VALUES.add( MARKER_ITERATION_SEQUENTIAL );
    }    
    
     /**
      * This order differs from the check order in taskTypeKey. That is harmless, because both
      * directions compare by equals and only the table index depends on this order.
      */
     static final List TASK_TYPE_VALUES = new ArrayList();            
    static {
      TASK_TYPE_VALUES.add( ACTIVITY_TASK_TYPE_ABSTRACT );
      TASK_TYPE_VALUES.add( ACTIVITY_TASK_TYPE_SEND );
      TASK_TYPE_VALUES.add( ACTIVITY_TASK_TYPE_RECEIVE );
      TASK_TYPE_VALUES.add( ACTIVITY_TASK_TYPE_USER );
      TASK_TYPE_VALUES.add( ACTIVITY_TASK_TYPE_MANUAL );
      TASK_TYPE_VALUES.add( ACTIVITY_TASK_TYPE_BUSINESS_RULE );
      TASK_TYPE_VALUES.add( ACTIVITY_TASK_TYPE_SERVICE );
      TASK_TYPE_VALUES.add( ACTIVITY_TASK_TYPE_SCRIPT );
    }   
    
    /**
     * The position in this list is the index shown and read back for PROPERTY_ACTIVITY_TYPE.
     */
    static final List ACTIVITY_TYPE_VALUES = new ArrayList();            
    static {
      ACTIVITY_TYPE_VALUES.add( ACTIVITY_TYPE_TASK );
      ACTIVITY_TYPE_VALUES.add( ACTIVITY_TYPE_TRANSACTION );
      ACTIVITY_TYPE_VALUES.add( ACTIVITY_TYPE_EVENT_SUB_PROCESS );
      ACTIVITY_TYPE_VALUES.add( ACTIVITY_TYPE_CALL_ACTIVITY );
    }     
    
    /**
     * Index 0 is plain, 1 input and 2 output. dataObjectTypeFromKey falls back to RA.ą for
     * anything else.
     */
    static final List DATA_OBJECT_TYPE_VALUES = new ArrayList();            
    static {
      DATA_OBJECT_TYPE_VALUES.add( DATA_OBJECT_TYPE_PLAIN );
      DATA_OBJECT_TYPE_VALUES.add( DATA_OBJECT_TYPE_INPUT );
      DATA_OBJECT_TYPE_VALUES.add( DATA_OBJECT_TYPE_OUTPUT );
    }  
    
    /**
     * Either key makes applyNodeProperty rewrite both the data object markers and the type.
     */
    static final List DATA_OBJECT_PROPERTIES = new ArrayList();            
    static {
      DATA_OBJECT_PROPERTIES.add( PROPERTY_DATA_OBJECT_COLLECTION );
      DATA_OBJECT_PROPERTIES.add( PROPERTY_DATA_OBJECT_TYPE );
    }  
    
    /**
     * Either key makes applyNodeProperty rewrite both the sub-conversation marker and the
     * conversation type.
     */
    static final List CONVERSATION_PROPERTIES = new ArrayList();            
    static {
      CONVERSATION_PROPERTIES.add( PROPERTY_CONVERSATION_TYPE );
      CONVERSATION_PROPERTIES.add( PROPERTY_SUB_CONVERSATION );      
    }
    /**
     * The position in this list is the stored index for PROPERTY_CONVERSATION_TYPE.
     */
    static final List CONVERSATION_TYPE_VALUES = new ArrayList();
    static {
      CONVERSATION_TYPE_VALUES.add( CONVERSATION_TYPE_COMMUNICATION );
      CONVERSATION_TYPE_VALUES.add( CONVERSATION_TYPE_CALL_CONVERSATION );   
    }
    /**
     * The position in this list is the stored index for PROPERTY_CHOREOGRAPHY_TYPE.
     */
    static final List CHOREOGRAPHY_TYPE_VALUES = new ArrayList();
    static {
      CHOREOGRAPHY_TYPE_VALUES.add( CHOREOGRAPHY_TYPE_TASK );
      CHOREOGRAPHY_TYPE_VALUES.add( CHOREOGRAPHY_TYPE_CALL );
    }
    
    /**
     * The iteration and state keys are also in ACTIVITY_PROPERTIES, so a marker change passes both
     * membership tests. Each branch in applyNodeProperty is guarded by its own D_2 type test as
     * well.
     */
    static final List CHOREOGRAPHY_PROPERTIES = new ArrayList();
    static {
      CHOREOGRAPHY_PROPERTIES.add( PROPERTY_CHOREOGRAPHY_TYPE ); 
      CHOREOGRAPHY_PROPERTIES.add( PROPERTY_MARKER_ITERATION );
      CHOREOGRAPHY_PROPERTIES.add( PROPERTY_MARKER_STATE );      
    }
  }  
  
  ////////////////////////////////////////////////////////////////////////////
  /**
   * This class creates the table and listens for changes.
   */  
  private static final class PropertyController 
  implements PropertyChangeListener
  {
    /**
     * At most one of node and edge is non-null: setNode clears edge and setEdge clears node.
     * propertyChange edits whichever one is set.
     */
    private y.A.V node;
    private y.A.J edge;    
    /**
     * Replaced each time a table is built. The read* helpers always read the current object, so
     * they reflect the table built most recently.
     */
    private sA properties;
    private gA graph;
    /**
     * Created once and reused for every node and edge table; its texts are set only in the
     * constructor.
     */
    private y.D.w builder;
    
    public PropertyController( gA graph )
    {
      this.graph = graph;
      // This first sA is replaced by createNodeComponent or createEdgeComponent before any table
      // is built.
      properties = new sA( PropertyNames.BPMN_NODE_OPTIONS );
      // Hands this controller, a PropertyChangeListener, to the properties object. The same call
      // follows every later new sA, because the old object is discarded.
      properties.Ą( y.D.AA.ş , this );
      builder = new y.D.w();
      // If createResourceBundle returns null, setTexts is skipped.
      YA bundle = createResourceBundle();
      // The catch rethrows unchanged, so a MissingResourceException from setTexts leaves the
      // constructor and no panel is created.
      try {
        if ( bundle != null ) {
          builder.setTexts( bundle );
        }  
      } catch (MissingResourceException mre ) {
        throw mre;
      }
    }
    
    gA graph() {
      // The same graph the constructor received; CardPanel.graph() and BpmnPropertyPanel.update
      // read it from here.
      return graph;
    }
    
    /**
     * Loads texts keyed by the outer class's fully qualified name. If bundle.Ć throws, the message
     * goes to System.err and the YA already created is still returned, so null comes back only
     * when new YA() itself throws.
     */
    private YA createResourceBundle(){
      YA bundle = null;
      try {
        bundle = new YA();
        bundle.Ć( BpmnPropertyPanel.class.getName() );
      } catch (MissingResourceException mre ) {
        System.err.println( "Could not find resources! " + mre );
      }
      return bundle;
    }
    
    public void setNode( y.A.V node ){
      // Clearing edge first keeps a single target, so propertyChange applies edits only to this
      // node.
      this.edge = null;
      this.node = node;
    }
    
    public void setEdge( y.A.J edge ){
      // Clearing node keeps a single target, so propertyChange applies edits only to this edge.
      this.node = null;
      this.edge = edge;
    }
    
    /**
     * Creates a component for the property table for the specified node.
     */
    public JComponent createNodeComponent( y.A.V node  )
    {
      // Runs even for null, which clears both targets, so later table events change nothing.
      setNode( node );
      if (node != null){
        // Every value in the table is copied from r at this moment. Later graph changes appear
        // only when the table is rebuilt.
        y.J.LA r = graph.Ģ( node );
        // A fresh sA per table, with the listener attached again, so entries from an earlier table
        // do not carry over.
        properties = new sA( PropertyNames.BPMN_NODE_OPTIONS );
        properties.Ą( y.D.AA.ş , this );
        properties.Ė( PropertyNames.SECTION_GENERAL );
        properties.Ă( PropertyNames.PROPERTY_LABEL_TEXT, r.getLabel().getText() );
        properties.ā( PropertyNames.PROPERTY_X_COORD, r.getX() );
        properties.ā( PropertyNames.PROPERTY_Y_COORD, r.getY() );
        properties.ā( PropertyNames.PROPERTY_WIDTH, r.getWidth() );  
        properties.ā( PropertyNames.PROPERTY_HEIGHT, r.getHeight() );
        
        // All color entries, including the pool colors below, pass the same four flags: false,
        // true, true, true.
        properties.ā( PropertyNames.PROPERTY_LINE_COLOR, r.getLineColor(), false, true, true, true );
        properties.ā( PropertyNames.PROPERTY_FILL_COLOR, r.getFillColor(),false, true, true, true );
        properties.ā( PropertyNames.PROPERTY_FILL_COLOR2, r.getFillColor2(), false, true, true, true );
        
        // The BPMN sections are added only when x.Ē(r) holds; otherwise the table has just the
        // general section. The branches are tested in order and only the first match adds a
        // section.
        if (x.Ē( r ) ) { 
          D_2 type = x.ċ( r );          
          if (D_2.đ( type ))
          {
            
            // The type index comes from D_2.Č() and the characteristic index from Y.ā(). A value
            // missing from its list gives indexOf -1, which is passed on unchanged.
            List eventTypes = D_2.Č();
            Object[] eventTypeValues = eventTypes.toArray();
            int eventTypeIndex = eventTypes.indexOf( type );
            
            List eventCharacteristics = Y.ā();
            Object[] eventCharacteristicsValues = eventCharacteristics.toArray();
            int index = eventCharacteristics.indexOf( x.ď( r ) );
            try {
              properties.Ė( PropertyNames.EVENT_SECTION );
              properties.ā( PropertyNames.PROPERTY_BPMN_TYPE, eventTypeValues, eventTypeIndex );
              properties.ā( PropertyNames.PROPERTY_BPMN_CHARACTERISTIC, eventCharacteristicsValues, index );              
            } catch (MissingResourceException mre ) {
              throw mre;
            }
          } 
          else if (D_2.Č( type ))
          { 
            // Builds six activity entries from r: activity type, task type, two booleans,
            // iteration and state. All six are in ACTIVITY_PROPERTIES, so editing any of them
            // rewrites all of them.
            properties.Ė( PropertyNames.SECTION_ACTIVITY );
            ActivityType activityType = x.Č( r );
            List activityTypeList = PropertyNames.ACTIVITY_TYPE_VALUES;
            // activityTypeKey returns null for an unmatched ActivityType, which makes the index
            // -1.
            Object activityTypeKey = activityTypeKey( activityType ); 
            int activityTypeIndex = activityTypeList.indexOf( activityTypeKey );
            properties.ā( PropertyNames.PROPERTY_ACTIVITY_TYPE, activityTypeList.toArray(), activityTypeIndex );
            
            TaskType activityTask = x.Ą( r );
            List activityTaskList = PropertyNames.TASK_TYPE_VALUES;
            // taskTypeKey returns null for an unmatched TaskType, giving index -1 in the same way.
            Object activityTaskKey = taskTypeKey( activityTask ); 
            int activityTaskIndex = activityTaskList.indexOf( activityTaskKey );
            properties.ā( PropertyNames.PROPERTY_ACTIVITY_TASK_TYPE, activityTaskList.toArray(), activityTaskIndex );
            
            
            // The marker array is read once and used for ad hoc, compensation, iteration and
            // state.
            AA[] markers = x.č( r );
            boolean hasAdHoc = hasAdHoc( markers ); 
            properties.ă( PropertyNames.PROPERTY_MARKER_AD_HOC, hasAdHoc );
            boolean hasCompensation = hasCompensation( markers ); 
            properties.ă( PropertyNames.PROPERTY_MARKER_COMPENSATION, hasCompensation );
            
            List iterationList = PropertyNames.ITERATION_VALUES;
            Object iterationKey = iterationKey( markers ); 
            // iterationKey always returns one of the four ITERATION_VALUES strings, so this index
            // is never -1.
            int iterationIndex = iterationList.indexOf( iterationKey );
            properties.ā( PropertyNames.PROPERTY_MARKER_ITERATION, iterationList.toArray(), iterationIndex );
            
            List stateList = PropertyNames.STATE_VALUES;
            Object stateKey = stateKey( markers ); 
            // stateKey always returns one of the three STATE_VALUES strings, so this index is
            // always 0 to 2.
            int stateIndex = stateList.indexOf( stateKey );
            try {
              properties.ā( PropertyNames.PROPERTY_MARKER_STATE, stateList.toArray(), stateIndex );
            } catch (MissingResourceException mre ) {
              throw mre;
            }
          } 
          
          else if (D_2.ā(type))
          {
            // Choreography nodes get type, iteration and state but no ad hoc or compensation
            // entries. readLoopMarkers matches this by writing both as false.
            properties.Ė( PropertyNames.SECTION_CHOREOGRAPHY );
            d choreographyType = x.ą( r );
            Object choreographyTypeKey = choreographyTypeKey( choreographyType );            
            List choreographyTypeList = PropertyNames.CHOREOGRAPHY_TYPE_VALUES;
            int choreographyTypeIndex = choreographyTypeList.indexOf( choreographyTypeKey );
            properties.ā( PropertyNames.PROPERTY_CHOREOGRAPHY_TYPE, choreographyTypeList.toArray(), choreographyTypeIndex );
            
            
            // The same marker-to-index lookup as in the activity branch, feeding the same two
            // keys.
            AA[] markers = x.č( r );            
            List iterationList = PropertyNames.ITERATION_VALUES;
            Object iterationKey = iterationKey( markers ); 
            int iterationIndex = iterationList.indexOf( iterationKey );
            properties.ā( PropertyNames.PROPERTY_MARKER_ITERATION, iterationList.toArray(), iterationIndex );
            
            List stateList = PropertyNames.STATE_VALUES;
            Object stateKey = stateKey( markers ); 
            int stateIndex = stateList.indexOf( stateKey );
            try {
              properties.ā( PropertyNames.PROPERTY_MARKER_STATE, stateList.toArray(), stateIndex );
            } catch (MissingResourceException mre ) {
              throw mre;              
            }
          }
          else if (D_2.Ą( type )) 
          {
            // The gateway choices are D_2 objects, so the stored choice is the type itself and is
            // written back through PROPERTY_BPMN_TYPE.
            List gatewaysList = D_2.ď();            
            Object[] gateways = gatewaysList.toArray();
            int gatewaysIndex = gatewaysList.indexOf( type );
            try {
              properties.Ė( PropertyNames.SECTION_GATEWAY );
              properties.ā( PropertyNames.PROPERTY_BPMN_TYPE, gateways, gatewaysIndex );
            } catch (MissingResourceException mre ) {
              throw mre;
            }
          } 
          else if ( D_2.Ċ(type) ) 
          {
            // Each pool color is read as a style property of the unwrapped realizer. The cast to
            // y.J.TA throws ClassCastException if unwrapRealizer yields another type.
            properties.Ė( PropertyNames.SECTION_POOL );    
            properties.ā( PropertyNames.PROPERTY_BPMN_POOL_LANE_COLOR_MAIN, 
                    ((y.J.TA)unwrapRealizer( r )).getStyleProperty( "POOL_LANE_COLOR_MAIN" ), false, true, true, true );
            properties.ā( PropertyNames.PROPERTY_BPMN_POOL_LANE_COLOR_ALTERNATING, 
                  ((y.J.TA)unwrapRealizer( r )).getStyleProperty( "POOL_LANE_COLOR_ALTERNATING" ), false, true, true, true );
            properties.ā( PropertyNames.PROPERTY_BPMN_POOL_HEADER_COLOR_MAIN, 
                  ((y.J.TA)unwrapRealizer( r )).getStyleProperty( "POOL_HEADER_COLOR_MAIN" ), false, true, true, true );
            properties.ā( PropertyNames.PROPERTY_BPMN_POOL_HEADER_COLOR_ALTERNATING, 
                  ((y.J.TA)unwrapRealizer( r )).getStyleProperty( "POOL_HEADER_COLOR_ALTERNATING" ), false, true, true, true );
            properties.ā( PropertyNames.PROPERTY_BPMN_POOL_SECTION_COLOR, 
                  ((y.J.TA)unwrapRealizer( r )).getStyleProperty( "POOL_TABLE_SECTION_COLOR" ), false, true, true, true );
            
            // The choices are the LANE_STYLES strings, and the index is the position of the
            // current style value in that list.
            Object[] laneStyles = PropertyNames.LANE_STYLES.toArray();
            Object activeStyle = ((y.J.TA)unwrapRealizer( r )).getStyleProperty( "POOL_LANE_STYLE" );
            int index = PropertyNames.LANE_STYLES.indexOf( activeStyle );
            try {
              properties.ā(PropertyNames.PROPERTY_BPMN_POOL_TABLE_LANE_STYLE, laneStyles, index );
            } catch (MissingResourceException mre ) {
              throw mre;
            }
          } 
          else if ( D_2.ć.equals( type ))
          {
            
            // Data objects are matched by equals against D_2.ć rather than by a D_2 predicate.
            properties.Ė( PropertyNames.SECTION_DATA_OBJECT );
            RA dataObjectType = x.Ď(r);
            List dataObjectTypeList = PropertyNames.DATA_OBJECT_TYPE_VALUES;
            // dataObjectTypeKey returns null for an unmatched RA, which makes the index -1.
            int dataObjectTypeIndex = dataObjectTypeList.indexOf( dataObjectTypeKey( dataObjectType ) );
            properties.ā( PropertyNames.PROPERTY_DATA_OBJECT_TYPE, dataObjectTypeList.toArray(), dataObjectTypeIndex );
            
            // True when x.č(r) contains AA.ć, the same marker readDataMarkers writes when the box
            // is ticked.
            boolean isCollection = isCollection( r );
            try {
              properties.ă( PropertyNames.PROPERTY_DATA_OBJECT_COLLECTION, isCollection);
            } catch (MissingResourceException mre ) {
              throw mre;                
            }
          }
          else if ( D_2.Ň.equals( type ) )
          {            
            properties.Ė( PropertyNames.SECTION_CONVERSATION );
            
            // The conversation type index comes from conversationTypeKey; an unmatched u gives
            // null and so -1.
            u conversationType = x.Ċ( r );
            List conversationTypeList = PropertyNames.CONVERSATION_TYPE_VALUES;
            int conversationTypeIndex = conversationTypeList.indexOf( conversationTypeKey( conversationType  ) );
            properties.ā( PropertyNames.PROPERTY_CONVERSATION_TYPE, conversationTypeList.toArray(), conversationTypeIndex );
            
            
            // True when x.č(r) contains AA.Ă, the marker that readSubConversationMarkers writes
            // back.
            boolean isSubConversation = isSubConversation( r );
            properties.ă( PropertyNames.PROPERTY_SUB_CONVERSATION, isSubConversation );
          }          
        } 
        // Added last on both the node and edge paths, after every section, and then the builder
        // turns the whole set into the returned component.
        properties.ā( y.D.w.ę, y.D.w.L.Ą);
        return builder.ā( properties ).ă();
      } else {
        // For a null node an empty JPanel is returned, and showTable still installs it as the
        // table card.
        return new JPanel();
      }
    }
    
    private boolean isCollection( y.J.LA realizer )
    {
      // Arrays.asList wraps the marker array so contains can compare each element by equals.
      return Arrays.asList( x.č( realizer )).contains( AA.ć );
    }
    private boolean isSubConversation( y.J.LA realizer )
    {
      return Arrays.asList( x.č( realizer )).contains( AA.Ă );
    }

    ////////////////////////////////////////////////////////////////////////////    
    private Object activityTypeKey( ActivityType activityType )
    {
      
      // Maps an ActivityType to its string key with four equals tests on the constants, so a null
      // argument just matches nothing. Returns null when no constant matches; each catch only
      // rethrows.
      try {
        if (ActivityType.ă.equals( activityType )) {
          return PropertyNames.ACTIVITY_TYPE_CALL_ACTIVITY;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (ActivityType.ā.equals( activityType )) {
          return PropertyNames.ACTIVITY_TYPE_EVENT_SUB_PROCESS;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (ActivityType.ą.equals( activityType )) {
          return PropertyNames.ACTIVITY_TYPE_TASK;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (ActivityType.Ą.equals( activityType )) {
          return PropertyNames.ACTIVITY_TYPE_TRANSACTION;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }    
      return null;
    }  
    
    private TaskType readTaskType(){
      // Turns the selected index back into a TaskType. An index of -1, or one past the list size,
      // makes get throw IndexOutOfBoundsException. For example, index 6 gives
      // ACTIVITY_TASK_TYPE_SERVICE and then TaskType.ă.
      int taskTypeIndex = properties.Ē( PropertyNames.PROPERTY_ACTIVITY_TASK_TYPE );
      Object val = PropertyNames.TASK_TYPE_VALUES.get( taskTypeIndex );
      return taskTypeFromKey( val );
    }     
    
    private ActivityType readActivityType(){
      // For example, index 1 gives ACTIVITY_TYPE_TRANSACTION and then ActivityType.Ą. Out-of-range
      // indices throw from get.
      int activityTypeIndex = properties.Ē( PropertyNames.PROPERTY_ACTIVITY_TYPE );
      Object val = PropertyNames.ACTIVITY_TYPE_VALUES.get( activityTypeIndex );
      return activityTypeFromKey( val );
    }
    
    private ActivityType activityTypeFromKey( Object key )
    {
      // The inverse of activityTypeKey, so a key from that method round-trips to the same
      // constant. Any other key, including null, gives null.
      try {
        if (PropertyNames.ACTIVITY_TYPE_CALL_ACTIVITY.equals( key )) {
          return ActivityType.ă;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (PropertyNames.ACTIVITY_TYPE_EVENT_SUB_PROCESS.equals( key )) {
          return ActivityType.ā;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (PropertyNames.ACTIVITY_TYPE_TASK.equals( key )) {
          return ActivityType.ą;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (PropertyNames.ACTIVITY_TYPE_TRANSACTION.equals( key )) {
          return ActivityType.Ą;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }    
      return null;
    }  
    
    private Object taskTypeKey( TaskType task )
    {
      // Eight equals tests, one for each TaskType constant used here. An unmatched or null task
      // returns null.
      try {
        if (TaskType.Ă.equals( task )) {
          return PropertyNames.ACTIVITY_TASK_TYPE_ABSTRACT;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (TaskType.Ċ.equals( task )) {
          return PropertyNames.ACTIVITY_TASK_TYPE_BUSINESS_RULE;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (TaskType.Ą.equals( task )) {
          return PropertyNames.ACTIVITY_TASK_TYPE_MANUAL;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (TaskType.Ĉ.equals( task )) {
          return PropertyNames.ACTIVITY_TASK_TYPE_RECEIVE;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (TaskType.ĉ.equals( task )) {
          return PropertyNames.ACTIVITY_TASK_TYPE_SCRIPT;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (TaskType.ą.equals( task )) {
          return PropertyNames.ACTIVITY_TASK_TYPE_SEND;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (TaskType.ă.equals( task )) {
          return PropertyNames.ACTIVITY_TASK_TYPE_SERVICE;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (TaskType.Ć.equals( task )) {
          return PropertyNames.ACTIVITY_TASK_TYPE_USER;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }      
      return null;
    }
    
    private TaskType taskTypeFromKey( Object key )
    {
      // The inverse of taskTypeKey; unmatched keys give null, which is then passed into x.ā with
      // the markers.
      try {
        if (PropertyNames.ACTIVITY_TASK_TYPE_ABSTRACT.equals( key )) {
          return TaskType.Ă;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (PropertyNames.ACTIVITY_TASK_TYPE_BUSINESS_RULE.equals( key )) {
          return TaskType.Ċ;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (PropertyNames.ACTIVITY_TASK_TYPE_MANUAL.equals( key )) {
          return TaskType.Ą;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (PropertyNames.ACTIVITY_TASK_TYPE_RECEIVE.equals( key )) {
          return TaskType.Ĉ;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (PropertyNames.ACTIVITY_TASK_TYPE_SCRIPT.equals( key )) {
          return TaskType.ĉ;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (PropertyNames.ACTIVITY_TASK_TYPE_SEND.equals( key )) {
          return TaskType.ą;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (PropertyNames.ACTIVITY_TASK_TYPE_SERVICE.equals( key )) {
          return TaskType.ă;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (PropertyNames.ACTIVITY_TASK_TYPE_USER.equals( key )) {
          return TaskType.Ć;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }      
      return null;
    }
    
    private boolean hasCompensation( AA[] markers )
    {
      // True if any element of markers equals AA.Ć, the marker buildMarkers adds for compensation.
      return Arrays.asList( markers ).contains( AA.Ć );
    }
    
    private boolean hasAdHoc( AA[] markers )
    {
      // True if any element equals AA.ă, the marker buildMarkers adds for ad hoc.
      return Arrays.asList( markers ).contains( AA.ă );
    }
    
    private Object stateKey( AA[] markers )
    {
      // Open is tested before closed, so an array holding both AA.Ą and AA.Ă reports open. An
      // array with neither, including an empty one, reports MARKER_STATE_NONE.
      List states = Arrays.asList( markers );
      try {
        if ( states.contains( AA.Ą ))
        {
          return PropertyNames.MARKER_STATE_OPEN;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if ( states.contains( AA.Ă ))
        {
          return PropertyNames.MARKER_STATE_CLOSED;
        }
      } catch (MissingResourceException mre ) {
        throw mre;         
      }
      return PropertyNames.MARKER_STATE_NONE;
      
    }
    
     private Object iterationKey( AA[] markers )
    {
      // Tests loop, then parallel, then sequential, and the first marker found wins. For example,
      // an array holding AA.ć and AA.ĉ reports MARKER_ITERATION_PARALLEL.
      List states = Arrays.asList( markers );
      try {
        if ( states.contains( AA.ą ))
        {
          return PropertyNames.MARKER_ITERATION_LOOP;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if ( states.contains( AA.ć ))
        {
          return PropertyNames.MARKER_ITERATION_PARALLEL;
        }
      } catch (MissingResourceException mre ) {
        throw mre;         
      }
      try {
        if ( states.contains( AA.ĉ ))
        {
          return PropertyNames.MARKER_ITERATION_SEQUENTIAL;
        }
      } catch (MissingResourceException mre ) {
        throw mre;   
      }
      return PropertyNames.MARKER_ITERATION_NONE;
      
    }

    private AA[] readMarkers()
    {
      
      // Reads all four activity marker entries from the current table, whichever one was edited,
      // so the rebuilt array covers the full set.
      boolean adHoc = properties.Ę( PropertyNames.PROPERTY_MARKER_AD_HOC );
      boolean compensation = properties.Ę( PropertyNames.PROPERTY_MARKER_COMPENSATION );
      
      int iterationIndex = properties.Ē( PropertyNames.PROPERTY_MARKER_ITERATION );
      Object iterationKey = PropertyNames.ITERATION_VALUES.get( iterationIndex );
      
      int stateIndex = properties.Ē( PropertyNames.PROPERTY_MARKER_STATE );
      Object stateKey = PropertyNames.STATE_VALUES.get( stateIndex );
      return buildMarkers( adHoc, compensation, iterationKey, stateKey );
    }
    
    private AA[] readLoopMarkers() {
      // Choreography tables have no ad hoc or compensation entries, so both are fixed to false and
      // only iteration and state come from the table.
      boolean adHoc = false;
      boolean compensation= false;     
      int iterationIndex = properties.Ē( PropertyNames.PROPERTY_MARKER_ITERATION );
      Object iterationKey = PropertyNames.ITERATION_VALUES.get( iterationIndex );      
      int stateIndex = properties.Ē( PropertyNames.PROPERTY_MARKER_STATE );
      Object stateKey = PropertyNames.STATE_VALUES.get( stateIndex );      
      return buildMarkers( adHoc, compensation, iterationKey, stateKey );
    }

    private AA[] buildMarkers( boolean adHoc, boolean compensation, Object iterationKey, Object stateKey ) {
      // Markers are added in a fixed order: ad hoc, compensation, iteration, state. For example,
      // true, false, LOOP and CLOSED give [AA.ă, AA.ą, AA.Ă]. The none keys add nothing, so all
      // options off give an empty array.
      List markerList = new ArrayList();
      try {
        if (adHoc)
        {
          markerList.add(AA.ă);
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (compensation)
        {
          markerList.add(AA.Ć);
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        // At most one iteration marker is added; an unknown or none key adds none.
        if (PropertyNames.MARKER_ITERATION_LOOP.equals( iterationKey )) {
          markerList.add( AA.ą );
        } else if (PropertyNames.MARKER_ITERATION_PARALLEL.equals( iterationKey )) {
          markerList.add( AA.ć );
        } else if (PropertyNames.MARKER_ITERATION_SEQUENTIAL.equals( iterationKey  )) {
          markerList.add( AA.ĉ );
        }         
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        // At most one state marker is added; closed is tested before open here, which does not
        // matter since the key holds a single value.
        if (PropertyNames.MARKER_STATE_CLOSED.equals( stateKey )) {
          markerList.add( AA.Ă );
        } else if (PropertyNames.MARKER_STATE_OPEN.equals( stateKey )) {
          markerList.add( AA.Ą );
        }        
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      return (AA[])markerList.toArray( new AA[ markerList.size() ] );
    }
    
    private AA[] readDataMarkers()
    {
      // The result is either empty or holds only AA.ć, depending on the collection check box.
      List markerList = new ArrayList();
      
      try {
        if (properties.Ę( PropertyNames.PROPERTY_DATA_OBJECT_COLLECTION ))
        {
          markerList.add( AA.ć );
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      return (AA[])markerList.toArray( new AA[ markerList.size() ] ); 
    }
    
    private Object dataObjectTypeKey( RA dor )
    {
      try {
        if (RA.ą.equals( dor ))
        {
          return PropertyNames.DATA_OBJECT_TYPE_PLAIN;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (RA.Ă.equals( dor ))
        {
          return PropertyNames.DATA_OBJECT_TYPE_INPUT;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if (RA.ā.equals( dor ))
        {
          return PropertyNames.DATA_OBJECT_TYPE_OUTPUT;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      return null;
    }  
    private RA readDataObjectType()
    {
      // Reads the selected index and maps it through the list. For example, index 2 gives
      // DATA_OBJECT_TYPE_OUTPUT and then RA.ā.
      int index = properties.Ē( PropertyNames.PROPERTY_DATA_OBJECT_TYPE );
      Object value = PropertyNames.DATA_OBJECT_TYPE_VALUES.get( index );            
      
      return dataObjectTypeFromKey( value );
    }  
    
    private RA dataObjectTypeFromKey( Object key )
    {
      // Only input and output are tested. Every other key, including the plain key and null, falls
      // through to RA.ą, so this method never returns null.
      try {
        if (PropertyNames.DATA_OBJECT_TYPE_INPUT.equals( key ))
        {
          return RA.Ă;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      
      try {
        if (PropertyNames.DATA_OBJECT_TYPE_OUTPUT.equals( key ))
        {
          return RA.ā;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }           
      return RA.ą;
    }
    
    private Object conversationTypeKey( u type )
    {
      // Maps the two u constants to their keys; other values give null and so index -1.
      try {
        if ( u.Ă.equals( type ) )
        {
          return PropertyNames.CONVERSATION_TYPE_COMMUNICATION;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      
      try {
        if ( u.Ą.equals( type  ) )
        {
          return PropertyNames.CONVERSATION_TYPE_CALL_CONVERSATION;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }     
      return null;
    }
    
    private AA[] readSubConversationMarkers()
    {
      // Empty, or the single marker AA.Ă when the sub-conversation box is ticked.
      List markerList = new ArrayList();
      try {
        if (properties.Ę( PropertyNames.PROPERTY_SUB_CONVERSATION ))
        {
          markerList.add( AA.Ă );
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      return (AA[])markerList.toArray( new AA[ markerList.size() ] );
    }
    
    private u readConversationType()
    {
      // For example, index 1 gives CONVERSATION_TYPE_CALL_CONVERSATION and then u.Ą.
      int index = properties.Ē( PropertyNames.PROPERTY_CONVERSATION_TYPE );
      Object value = PropertyNames.CONVERSATION_TYPE_VALUES.get( index );            
      
      return conversationTypeFromKey( value );
    }
    
    private u conversationTypeFromKey( Object key )
    {
      // The inverse of conversationTypeKey; unmatched keys return null.
      try {
        if ( PropertyNames.CONVERSATION_TYPE_COMMUNICATION.equals( key ) )
        {
          return u.Ă;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if ( PropertyNames.CONVERSATION_TYPE_CALL_CONVERSATION.equals( key ) )
        {
          return u.Ą;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      return null;
    }
    
    private Object choreographyTypeKey( d choreographyType )
    {
      // Maps the two d constants to CHOREOGRAPHY_TYPE_VALUES strings; others give null and so
      // index -1.
      try {
        if ( d.ă.equals( choreographyType ))
        {
          return PropertyNames.CHOREOGRAPHY_TYPE_TASK;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if ( d.Ą.equals( choreographyType ))
        {
          return PropertyNames.CHOREOGRAPHY_TYPE_CALL;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      return null;
    }
    
    private d readChoreographyType()
    {
      // Index 0 gives d.ă and index 1 gives d.Ą through choreographyTypeFromKey.
      int index = properties.Ē( PropertyNames.PROPERTY_CHOREOGRAPHY_TYPE );
      Object value = PropertyNames.CHOREOGRAPHY_TYPE_VALUES.get( index );            
      
      return choreographyTypeFromKey( value );
    }
    
    private d choreographyTypeFromKey( Object key )
    {
      // The inverse of choreographyTypeKey; unmatched keys return null.
      try {
        if ( PropertyNames.CHOREOGRAPHY_TYPE_TASK.equals( key ) )
        {
          return d.ă;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      try {
        if ( PropertyNames.CHOREOGRAPHY_TYPE_CALL.equals( key ) )
        {
          return d.Ą;
        }
      } catch (MissingResourceException mre ) {
        throw mre;
      }
      return null;
    }
    
    public JComponent createEdgeComponent( y.A.J edge  )
    {
      // The same steps as createNodeComponent: set the target, build a fresh sA with this
      // listener, and return an empty JPanel for a null edge.
      setEdge( edge );
      if (edge != null){
        y.J.y_2 r = graph.ę( edge );
        properties = new sA( PropertyNames.BPMN_EDGE_OPTIONS );
        properties.Ą( y.D.AA.ş , this );
        properties.Ė( PropertyNames.SECTION_GENERAL );
        properties.Ă( PropertyNames.PROPERTY_LABEL_TEXT, r.getLabel().getText() );
        properties.ā( PropertyNames.PROPERTY_LINE_COLOR, r.getLineColor(), false, true, true, true );
        // The current line width is read from the line type; the table limits the entry with the
        // bounds 0.0 and 5.0.
        vA lineType = r.getLineType();
        properties.ā( PropertyNames.PROPERTY_LINE_WIDTH, lineType.getLineWidth(), 0.0, 5.0 );          
        
        // The connection section is added only when x.ā(r) holds and D_2.ă(type) accepts the type.
        // Its choices are the D_2.ą() list, and a type missing from it gives index -1.
        if (x.ā( r ))
        {
          D_2 type = x.Ă( r );          
          if (D_2.ă( type ))
          {
            properties.Ė( PropertyNames.CONNECTION_SECTION );
            List messageFlowValues = D_2.ą();
            Object[] messageFlows = messageFlowValues.toArray();
            int messageIndex = messageFlowValues.indexOf( type );
            properties.ā(PropertyNames.PROPERTY_BPMN_TYPE, messageFlows, messageIndex );      
          } 
          
        }
        properties.ā( y.D.w.ę, y.D.w.L.Ą);
        return builder.ā( properties ).ă();
      } else {
        return new JPanel();
      }
    }
    
    ////////////////////////////////////////////////////////////////////////////
    /**
     * Will be called by changes in the table content.
     */
    public void propertyChange( PropertyChangeEvent evt )
    {
      // Copies the field into a local so the whole block works on one node. At most one of the two
      // blocks runs, since setNode and setEdge clear each other.
      y.A.V node  = this.node;
      if (node != null) {
        // The node, from y.A.W(node).Ƙ(), and its edges go to graph.ā before the change. The
        // try/finally makes sure graph.č() runs even if applying the value throws.
        graph.Ğ();
        try {
          graph.ā( new y.A.W(node).Ƙ() );
          graph.ā( node.edges() );
          applyNodeProperty( evt.getSource(), graph.Ģ( node ) );
        } finally {
          graph.č();
        }
        
      }
      y.A.J edge = this.edge;
      // The edge block follows the same steps, using y.A.A_2(edge).ƕ() in place of the node and
      // edge calls.
      if (edge != null) {
        graph.Ğ();
        try {
          graph.ā( new y.A.A_2( edge ).ƕ() );
          applyEdgeProperty( evt.getSource(), graph.ę( edge ));
        } finally {
          graph.č();
        }       
      }
      // Runs after either block, and also when no target is set.
      graph.Ř();
    }
    
    private void applyEdgeProperty( Object source, y.J.y_2 r )
    {
      // Events whose source is not a y.D.AA are ignored. Each key is tested in turn, and because
      // all keys differ at most one branch acts.
      if (source instanceof y.D.AA) 
      {
        y.D.AA descriptor = (y.D.AA)source;   
        String propName = descriptor.getName();
        try {
          if (PropertyNames.PROPERTY_LABEL_TEXT.equals( propName ))
          {
            r.getLabel().setText( descriptor.ğ() );
          }
        } catch (MissingResourceException mre ) {
          throw mre;
        }
        try {        
          if (PropertyNames.PROPERTY_LINE_COLOR.equals( propName ))
          {
            r.setLineColor( (Color)descriptor.Ĥ() );
          } 
        } catch (MissingResourceException mre ) {
          throw mre;
        }
        try {         
          if (PropertyNames.PROPERTY_LINE_WIDTH.equals( propName ))
          {
            // The existing style byte is kept and only the width changes. The Double is cut to an
            // int, so 2.7 becomes 2.
            byte arrow = r.getLineType().getStyle();
           
            vA lineType = vA.ā( ((Double)descriptor.Ĥ()).intValue(), 
                                                     arrow);
            r.setLineType( lineType );
          }
        } catch (MissingResourceException mre ) {
          throw mre;
        }
        
        try {
          if (PropertyNames.PROPERTY_BPMN_TYPE.equals( propName ))
          {
            if (x.ā(r)) 
            {
              D_2 oldValue = x.Ă( r );
              D_2 newValue = (D_2)descriptor.Ĥ();
              // Compares references, and x.ā is called only when a different D_2 object was
              // chosen.
              if (newValue != oldValue) {
                x.ā( r.getEdge(), newValue );                
              }
            }
          }
        } catch (MissingResourceException mre ) {
          throw mre;
        }
      }
    }
    
    
    
    private void applyNodeProperty( Object source, y.J.LA r )
    {
      // The type is read before the value is applied and drives the activity, event, pool and
      // choreography guards below.
      D_2 type = x.ċ( r );
      if (source instanceof y.D.AA) 
      {
        y.D.AA descriptor = (y.D.AA)source;   
        String propName = descriptor.getName();
        
        try {        
          if (PropertyNames.PROPERTY_FILL_COLOR.equals( propName ))
          {
            r.setFillColor( (Color)descriptor.Ĥ() );
          }
        } catch (MissingResourceException mre ) {
          throw mre;
        }
        try {         
          if (PropertyNames.PROPERTY_FILL_COLOR2.equals( propName ))
          {
            r.setFillColor2( (Color)descriptor.Ĥ() );
          }
        } catch (MissingResourceException mre ) {
          throw mre;
        }
        
        try {        
          if (PropertyNames.PROPERTY_LINE_COLOR.equals( propName ))
          {
            r.setLineColor( (Color)descriptor.Ĥ() );
          } 
        } catch (MissingResourceException mre ) {
          throw mre;
        }
        
        
        try {        
          if (PropertyNames.PROPERTY_LABEL_TEXT.equals( propName ))
          {
            r.getLabel().setText( descriptor.ğ() );
          }
        } catch (MissingResourceException mre ) {
          throw mre;
        }
        
        try {        
          
          if (PropertyNames.PROPERTY_X_COORD.equals( propName ))
          {
            // The table value is cast to Double; this and the next three branches write geometry
            // straight into r.
            r.setX((Double)descriptor.Ĥ() );
          }
        } catch (MissingResourceException mre ) {
          throw mre;          
        }
        try {         
          if (PropertyNames.PROPERTY_Y_COORD.equals( propName ))
          {
            r.setY((Double)descriptor.Ĥ() );
          }
        } catch (MissingResourceException mre ) {
          throw mre;          
        }
        try {
          if (PropertyNames.PROPERTY_WIDTH.equals( propName ))
          {
            r.setWidth((Double)descriptor.Ĥ() );
          }
        } catch (MissingResourceException mre ) {
          throw mre;          
        }
        try {  
          if (PropertyNames.PROPERTY_HEIGHT.equals( propName ))
          {
            r.setHeight((Double)descriptor.Ĥ() );
          }
        } catch (MissingResourceException mre ) {
          throw mre;          
        }

        try {          
          if (PropertyNames.PROPERTY_BPMN_TYPE.equals( propName ))
          {            
            // The chosen D_2 object is passed to x.ā with r's node; there is no check for which
            // section produced the entry.
            if (x.Ē(r))
            {
              x.ā( r.getNode(), (D_2)descriptor.Ĥ() );
            }
          }
        } catch (MissingResourceException mre ) {
          throw mre;          
        }
                
        try {
          // Any activity key rereads every activity entry and writes markers, activity type and
          // task type together. This runs only when D_2.Č(type) accepts the node's type.
          if (isActivityProperty(propName) && D_2.Č( type ))
          {
            if (x.Ē(r))
            {
              AA[] markers = readMarkers();
              TaskType taskType = readTaskType();
              ActivityType activityType = readActivityType();
              x.ā(r.getNode(), markers, activityType, taskType);
            }
          } 
        } catch (MissingResourceException mre ) {
          throw mre;          
        }
        
        try {
          // Applied only when x.Ē(r) holds and D_2.đ(type) accepts the type; the value is cast to
          // Y.
          if (PropertyNames.PROPERTY_BPMN_CHARACTERISTIC.equals( propName ))
          {
            if (x.Ē(r))
            {
              if (D_2.đ( type ))
              {
                Y value = (Y)descriptor.Ĥ();
                x.ā( r, value );
              }
            }
          }
        } catch (MissingResourceException mre ) {
          throw mre;                    
        }
        
        
        try {
          // This and the next four pool branches share one pattern: write the table value to the
          // named style property of the unwrapped realizer, guarded by x.Ē(r) and D_2.Ċ(type).
          if (PropertyNames.PROPERTY_BPMN_POOL_LANE_COLOR_MAIN.equals( propName ))
          {
            if (x.Ē(r))
            {
              if (D_2.Ċ(type))
              {
                ((y.J.TA)unwrapRealizer( r )).setStyleProperty( "POOL_LANE_COLOR_MAIN", descriptor.Ĥ() );
              }
            }
          }
        } catch (MissingResourceException mre ) {
          throw mre;          
        }
        
        try {
          if (PropertyNames.PROPERTY_BPMN_POOL_LANE_COLOR_ALTERNATING.equals( propName ))
          {
            if (x.Ē(r))
            {
              if (D_2.Ċ( type ))
              {
                 ((y.J.TA)unwrapRealizer( r )).setStyleProperty( "POOL_LANE_COLOR_ALTERNATING", descriptor.Ĥ() );
              }
            }
          }
        } catch (MissingResourceException mre ) {
          throw mre;          
        }
        try {
          if (PropertyNames.PROPERTY_BPMN_POOL_HEADER_COLOR_MAIN.equals( propName ))
          {
            if (x.Ē(r))
            {
              if (D_2.Ċ( type ))
              {
                 ((y.J.TA)unwrapRealizer( r )).setStyleProperty( "POOL_HEADER_COLOR_MAIN", descriptor.Ĥ() );
              }
            }
          }
        } catch (MissingResourceException mre ) {
          throw mre;          
        }
        
        
        try {
          if (PropertyNames.PROPERTY_BPMN_POOL_HEADER_COLOR_ALTERNATING.equals( propName ))
          {
            if (x.Ē(r))
            {
              if (D_2.Ċ( type ))
              {
                ((y.J.TA)unwrapRealizer( r )).setStyleProperty( "POOL_HEADER_COLOR_ALTERNATING", descriptor.Ĥ() );
              }
            }
          }  
        } catch (MissingResourceException mre ) {
          throw mre;          
        }
        
          
        try {
          if (PropertyNames.PROPERTY_BPMN_POOL_SECTION_COLOR.equals( propName ))
          {
            if (x.Ē(r))
            {
              if (D_2.Ċ( type ))
              {              
                ((y.J.TA)unwrapRealizer( r )).setStyleProperty( "POOL_TABLE_SECTION_COLOR", descriptor.Ĥ() );
              }
            }
          } 
        } catch (MissingResourceException mre ) {
          throw mre;          
        }
        
        
        try {        
          // Stores the chosen LANE_STYLES string itself, not its index, as the "POOL_LANE_STYLE"
          // value.
          if (PropertyNames.PROPERTY_BPMN_POOL_TABLE_LANE_STYLE.equals( propName ))
          {
            if (x.Ē(r))
            {
              if (D_2.Ċ( type ))
              {
                ((y.J.TA)unwrapRealizer( r )).setStyleProperty( "POOL_LANE_STYLE", descriptor.Ĥ() );
              }
            }
          }
        } catch (MissingResourceException mre ) {
          throw mre;          
        }
        
        try {
          // Guarded only by x.Ē(r), with no D_2 test. These keys are added only in the D_2.ć
          // branch, so they arrive only from data object tables.
          if (isDataObjectProperty( propName )) 
          {
            if (x.Ē(r))
            {
              // set data object markers
              x.ā( r, readDataMarkers() );
              // set data object type
              RA dataObjectType = readDataObjectType();
              // The type is written after the markers, each through its own x.ā overload.
              x.ā( r, dataObjectType );
            }
          }
        } catch (MissingResourceException mre ) {
          throw mre;          
        }
        
        
        try {
          if (isConversationProperty( propName ))
          {
            // Writes the sub-conversation markers first and then the type read from the current
            // table.
            if (x.Ē( r ))
            {
              x.ā( r, readSubConversationMarkers() );
              u conversationType = readConversationType();
              x.ā( r, conversationType );
            }
          }
        } catch (MissingResourceException mre ) {
          throw mre;          
        }         
        
        
        try {
          // Checked after the activity branch. The shared iteration and state keys pass both
          // membership tests, but each branch writes only when its own D_2 test accepts the type.
          if (isChoreographyProperty( propName ))
          {
            if (D_2.ā(type))
            {
              if (x.Ē( r ))
              {
                AA[] markers = readLoopMarkers();
                d choreographyType = readChoreographyType();
                x.ā( r.getNode(), markers, choreographyType );
              }
            }
          }            
        } catch (MissingResourceException mre ) {
          throw mre;          
        }
      }
    }
    
    private boolean isActivityProperty( String propName ) 
    {
      // Matches by equals against the names in ACTIVITY_PROPERTIES.
      return PropertyNames.ACTIVITY_PROPERTIES.contains( propName );
    }
    
    private boolean isDataObjectProperty( String propName )
    {
      return PropertyNames.DATA_OBJECT_PROPERTIES.contains( propName );
    }
    
    private boolean isConversationProperty( String propName )
    {
      return PropertyNames.CONVERSATION_PROPERTIES.contains( propName );
    }
    private boolean isChoreographyProperty( String propName )
    {
      return PropertyNames.CHOREOGRAPHY_PROPERTIES.contains( propName );
    }
    
    private y.J.LA unwrapRealizer( y.J.LA realizer ) 
    {
      // Removes up to two delegate layers: first y.J.R, then y.J.A.D_2. A y.J.A.D_2 wrapped in a
      // y.J.R is unwrapped twice, the reverse nesting only once, and any other object comes back
      // unchanged.
      if (realizer instanceof y.J.R)  {
        realizer = ((y.J.R)realizer).getRealizerDelegate();
      }
      if (realizer instanceof y.J.A.D_2) {
        realizer = ((y.J.A.D_2)realizer).getRealizerDelegate();
      }
      return realizer;
    }    
    
  }
  
  /**
   * This helper class shows the table for the currently selected node or
   * edge.
   */  
  private static final class CardPanel extends JPanel
  {
    /**
     * Card names for CardLayout; showCard needs these exact strings.
     */
    static final String EMPTY_CARD = "BpmnPropertyPanel.emptyCard";    
    static final String TABLE_CARD = "BpmnPropertyPanel.tableCard";
    
    private final CardLayout cardLayout;
    /**
     * The controller is shared by all tables this panel shows, so its node, edge and properties
     * fields always belong to the table built last.
     */
    private final PropertyController controller;
    
    CardPanel( PropertyController controller )
    {
      this.controller = controller;
      this.cardLayout = new CardLayout();
      setLayout( cardLayout );
      // The empty card sits at index 0, which showTable never removes, so EMPTY_CARD can always be
      // shown.
      add( new JPanel(), EMPTY_CARD );
      // A preferred size of 220 by 200 pixels, whatever the card content.
      setPreferredSize(new Dimension( 220, 200 ));
    }
    
    gA graph()
    {
      // Gives BpmnPropertyPanel.update the controller's graph without exposing the controller.
      return controller.graph();
    }
    
    /**
     * Creates a component for the property table for the specified node.
     */
    JComponent nodeComponent(y.A.V node )
    {
      // Building the component also switches the controller's target to this node.
      return controller.createNodeComponent(node);
    }
    
    /**
     * Building the component also switches the controller's target to this edge.
     */
    JComponent edgeComponent(y.A.J edge )
    {
      return controller.createEdgeComponent(edge);
    }
    
    void showTable(JComponent table )
    {        
      // remove old table cards
      for (int i = getComponentCount(); i-- > 1;){
        // Counts down from the last index to 1, so removals never shift an index still to be
        // visited and the empty card at 0 stays. For example, with 3 components, index 2 and then
        // index 1 are removed.
        remove( i );
      }
      // Exactly one table card exists after this, so TABLE_CARD always refers to the newest table.
      add( table, TABLE_CARD );
      showCard( TABLE_CARD );
    }
    
    
    void showCard( String name ) 
    {
      // Shows the card added under this name; a name that was never added shows nothing new.
      cardLayout.show( this, name );
    }
    
    
    /**
     * Finds the card panel among the children of the given container.
     */
    static CardPanel find( Container parent )
    {
      // Only direct children are searched, and the first CardPanel found is returned; null if
      // there is none.
      for (int i = 0, s = parent.getComponentCount(); i < s; i++){
        Component c = parent.getComponent(i);
        if (c instanceof CardPanel) {
          return (CardPanel)c;
        }
      }
      return null;
    }
  }  
  
}
