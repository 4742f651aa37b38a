/*
 * A named, ordered list of option items that also keeps attributes and property change listeners
 * in a helper built around the section itself, and builds a Swing panel showing its items.
 * createComponent walks the items in order and gives each one a GridBagLayout row. Items whose Ĭ()
 * is true get a label in the first column and their component in the second; other items span both
 * columns. Labels, tooltips and help actions are looked up through the optional factory under
 * dotted keys, and a filler panel after the last row takes up the spare space.
 */
package y.D;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * Items are the Vector's own elements and are read back through count and getItem, which casts
 * each element to AA.
 */
public class OptionSection extends Vector implements O,M{
  // the name of this section
  String name;
  // holds the attributes and the property change listeners of this section
private final I attributes;
  // attribute key
  public static final String CONTEXT_KEY = "OptionSection.context";
  // attribute key
  public static final String LONG_DESCRIPTION_KEY = "OptionSection.longDescription";
  // attribute key
  public static final String EXPANDED_TRACKER_KEY = "OptionSection.expandedTracker";

  public OptionSection(String name) {
    super();
    this.name = name;
    // create the helper manually as it needs "this"
    this.attributes= new I(this);
  }

  public java.lang.Object getAttribute(java.lang.String name) {
    return attributes.ā(name);
  }

  public void removeAttribute(java.lang.String name) {
    attributes.Ă(name);
  }

  public void setAttribute(java.lang.String name, java.lang.Object newValue) {
    attributes.ā(name,newValue);
  }

  
  // returns the name of this section
  public String getName(){
    return name;
  }

  /**
   *  Returns a component representing this entire section, without
   *  looking up any labels.*/

  public JComponent createComponent(int gridIndex){
    return createComponent(gridIndex,null,null);
  }
  
  /**
   *  Returns a component representing this entire section. The labels and
   *  tooltips of the items are looked up through the factory, based on
   *  their names, below the given key prefix. Items that don't want a
   *  label get none.*/
  public JComponent createComponent(int gridIndex, _A factory, String keyPrefix){
    
boolean flag = AA.Ř;
    // A null or empty name counts as no section name; for example prefix "P" with name "S" gives
    // "P.S", with no name gives "P", and with no prefix sp stays the name or null.
    String sp = getName()==null ||getName().length()==0 ? null:getName(); 
    if (keyPrefix != null && keyPrefix.length() > 0) {
      if (sp != null) {
        sp = keyPrefix + "." + sp;
if (flag) sp = keyPrefix;
      } else {
        sp = keyPrefix;
      } 
    }   
    
    JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(6,6,0,6));
    panel.setLayout(new GridBagLayout());

    GridBagConstraints cLabel = new GridBagConstraints();
    GridBagConstraints cText = new GridBagConstraints();
    GridBagConstraints cDescr = new GridBagConstraints();

    // Each of the three constraint objects is reused for every row; only gridy and, for dA items,
    // weighty and fill change between rows, so each row starts from these settings.
    cLabel.gridy = 0;
    cLabel.anchor = GridBagConstraints.NORTHWEST;
    cLabel.fill = GridBagConstraints.BOTH;
    cLabel.gridwidth = 1;
    cLabel.gridheight = 1;    
    // The label column has weight 0 so it keeps its preferred width, while the text column with
    // weight 1 takes all extra width.
    cLabel.weightx = 0;
    cLabel.weighty = 0;
    cLabel.gridx = 0;
    cLabel.insets = new Insets(1,6,4,4);
    
    cText.gridy = 0;
    cText.anchor = GridBagConstraints.NORTHWEST;      
    cText.fill = GridBagConstraints.HORIZONTAL;
    cText.gridwidth = 1;
    cText.gridheight = 1;
    cText.weightx = 1;
    cText.weighty = 0;
    cText.gridx = 1;
    cText.insets = new Insets(1, 3, 4, 6);

    cDescr.anchor = GridBagConstraints.NORTHWEST;      
    cDescr.fill = GridBagConstraints.BOTH;
    cDescr.gridwidth = 2;
    cDescr.gridheight = 1;
    cDescr.weightx = 1;
    cDescr.weighty = 0;
    cDescr.gridx = 0;
    cDescr.gridy = 0;
    cDescr.insets = new Insets(1, 6, 4, 6);

    for (int j = 0; j < count(); j++) {
      AA item = getItem(j);
      // A dA item gets weight 10 and fills both ways so its row grows vertically; these settings
      // are reset once its row is added, so later rows are not affected.
      if (item instanceof dA) {
        cDescr.weighty = 10;
        cText.fill = GridBagConstraints.BOTH;
        cDescr.fill = GridBagConstraints.BOTH;
        cText.weighty = 10;
      }
      
      String tip = item.getToolTipText();    
      if (tip == null && factory != null) {
        String key = item.getName();
        // The tooltip key is sp, the item name and TOOLTIP, e.g. "P.S.width.TOOLTIP"; a result
        // still ending in TOOLTIP is dropped so the key text is never shown.
        tip = factory.ă(sp + '.' + key+".TOOLTIP");
        if (tip != null && tip.endsWith("TOOLTIP")) {
          tip = null;
        }
      }
      
      JComponent tf;

      // A handler with its own popup menu is made for every item but is attached only when a help
      // action is found.
      HelpMenuHandler popupHandler = new HelpMenuHandler();

      if (item.Ĭ()) {
        Action helpAction = null;

        String label = item.getName();
        if (factory != null) {
          if (getName() != null && getName().length() > 0) {
            // The label key is built from keyPrefix and the section name rather than from sp, e.g.
            // "P.S.width".
            label = factory.ă(keyPrefix + "." + getName() + "." + label);
if (flag) {
            label = factory.ă(keyPrefix + "." + label);
}
          } else {
            label = factory.ă(keyPrefix + "." + label);//labels for section item
          }
          // The help action key follows the tooltip pattern, e.g. "P.S.width.ONLINE_HELP.URL".
          helpAction = factory.ā(sp + '.' + item.getName() + ".ONLINE_HELP.URL");
        }

        JLabel labelC = new JLabel(label, SwingConstants.LEFT);
        labelC.setVerticalAlignment(SwingConstants.TOP);
        labelC.setText(label);
        panel.add(labelC, cLabel);

        if (helpAction != null) {
          labelC.addMouseListener(popupHandler);
          // The action is kept as a client property so the handler can read it back from whichever
          // label raised the event.
          labelC.putClientProperty("HELP_ACTION_KEY", helpAction);
        }

        tf = item.ā(factory,sp);
        panel.add(tf, cText);
        // setLabelFor ties the label to the component it describes.
        labelC.setLabelFor(tf);

        if (tip != null && tip.trim().length() > 0) {
          labelC.setToolTipText(tip);
        }
if (flag) {
tf = item.ā(factory,sp);
panel.add(item.ā(factory,sp), cDescr);
}
      } else {
        tf = item.ā(factory,sp);
        panel.add(item.ā(factory,sp), cDescr);
      }

      // The tooltip also goes on the component, unless the component already has its own.
      if ((tip != null && tip.trim().length() > 0) && tf.getToolTipText() == null) {
        tf.setToolTipText(tip);
      }

      // All three constraints advance together, so the next item's label, component or full-width
      // component lands on the same new row.
      cLabel.gridy = cLabel.gridy + 1;
      cText.gridy = cText.gridy + 1;
      cDescr.gridy = cDescr.gridy + 1;
      if (item instanceof dA) {
        cDescr.weighty = 0;
        cText.weighty = 0;
        cText.fill = GridBagConstraints.HORIZONTAL;
        cDescr.fill = GridBagConstraints.HORIZONTAL;
      }
if (flag) break;
    }
    
    GridBagConstraints cLast = new GridBagConstraints();
    cLast.weightx = 1;
    cLast.weighty = 1;
    cLast.gridwidth = 2;  
    cLast.gridheight = 1;
    cLast.fill = GridBagConstraints.BOTH;
    cLast.gridx = 0;
    // The filler sits on the row after the last item; its weighty of 1 takes up the extra height,
    // which keeps the item rows packed at the top.
    cLast.gridy = cLabel.gridy ;

    JPanel last = new JPanel();
    // A zero minimum size lets the filler shrink away when space is short.
    last.setMinimumSize(new Dimension(0,0));
    panel.add(last,cLast);
if (y.A.E.ĉ!=0)AA.Ř=!flag;

    return panel;
  }


  public int count() { return size(); }

  public AA getItem(int i){ return (AA)elementAt(i); }


  /**
   * Adds a property change listener for all property changes.
   * 
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    // Listener handling is delegated to the same helper that holds the attributes.
    attributes.ā(listener);
  }
  /**
   * Removes a property change listener from all property changes.
   * 
   */
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    attributes.Ă(listener);
  }

  /**
   *  Listens to a specific property.
   */
  public void addPropertyChangeListener(java.lang.String name, PropertyChangeListener listener) {
    attributes.ā(name,listener);
  }
  /**
   *  Stops listening to a specific property.
   */
  public void removePropertyChangeListener(java.lang.String name, PropertyChangeListener listener) {
    attributes.Ă(name,listener);
  }

  // shows a popup menu offering the online help action of a label
  private static final class HelpMenuHandler
      implements MouseListener, ActionListener {
    private JPopupMenu popupMenu;
    private Action helpAction;
    private Object source;
    private String actionKey;

    private JMenuItem helpItem = new JMenuItem();

    public HelpMenuHandler() {
super();
      helpItem.addActionListener(this);
      popupMenu = new JPopupMenu();
      popupMenu.add(helpItem);
    }

    public void mouseClicked(MouseEvent e) {
      // The popup trigger is checked in every mouse callback because platforms differ in which
      // event, press or release, is the trigger.
      if (e.isPopupTrigger()) {
        showHelpMenu(e);
      }
    }

    public void mouseEntered(MouseEvent e) {
      if (e.isPopupTrigger()) {
        showHelpMenu(e);
      }
    }

    public void mouseExited(MouseEvent e) {
      if (e.isPopupTrigger()) {
        showHelpMenu(e);
      }
    }

    public void mousePressed(MouseEvent e) {
      if (e.isPopupTrigger()) {
        showHelpMenu(e);
      }
    }

    public void mouseReleased(MouseEvent e) {
      if (e.isPopupTrigger()) {
        showHelpMenu(e);
      }
    }

    public void showHelpMenu(MouseEvent e) {
      // The source is remembered so actionPerformed can fire the help action on behalf of the
      // label, and the action's Name value becomes the menu item's text.
      source = e.getSource();
      JComponent c = (JComponent) e.getComponent();
      helpAction = (Action) c.getClientProperty("HELP_ACTION_KEY");

      helpItem.setText((String)helpAction.getValue("Name"));
      popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    public void actionPerformed(ActionEvent e) {
      // A menu click is forwarded to the help action as a new event from the label, with
      // ACTION_FIRST as its id and the action's ActionCommandKey value as its command.
      helpAction.actionPerformed(new ActionEvent(source,
          ActionEvent.ACTION_FIRST, 
          (String)helpAction.getValue("ActionCommandKey")));
    }

  }
}
