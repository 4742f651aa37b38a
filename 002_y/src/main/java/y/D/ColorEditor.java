package y.D;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

//
// editor for color values
//

class ColorEditor extends U 
  implements BA.A_2 {
  
  // visual component displaying the current color
  // and opening a color chooser if triggered
  private AB button;
  // the current color thas is displayed
  private Color color;
  // the default background color of the button
  private Color defaultBackground;  

  // whether the editor currently shows no value
  private boolean blank;
  
  public ColorEditor(g item, _A factory) {
    super(item);
    initialize(item, factory);
  }

  // constructor initializing
  private void initialize(final g item, final _A factory) {

    // The button is sized small (20x16) and left-aligned so it fits a grid cell.
    button = new AB(DA.Ă(item.Ĥ()), g.Ć(item), g.Ĉ(item));
    Dimension minSize = new Dimension(20,16); 
    button.setMinimumSize(minSize);
    button.setPreferredSize(new Dimension(20,16));
    button.setHorizontalAlignment(SwingConstants.LEADING);

    defaultBackground = button.getBackground();
    
    // add listener to set color, if button is triggered
    addListener: {
    // The popup of preset colors is wired only when one of these item flags is set. It is opened
    // below the button and seeded with the current color.
    if (item.Ļ() || item.ļ() || item.Ĺ()) {
      final BA popup = new BA(item, button, factory);
      popup.ā(this);
      button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          popup.ā((Color) Ď());
          popup.getMenu().show(button, 0, button.getHeight());
        }
      });
if (!AA.Ř) {
      break addListener;
}
    }

    // This listener opens the color chooser. A null result means it was cancelled and nothing
    // changes.
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String title = DA.ā(item, factory);
        Color newColor = kA.ā(button,
                                                     title,
                                                     color,
                                                     item);
        if (newColor != null) {
          ā(newColor);
        }
    }
  });
    }
    
    // The initial color, blank state and enabled state are taken from the item.
    color = (Color)ě.Ĥ();
    blank = false;
    Ă(ě.isValueUndefined());
    ă(ě.isEnabled());
  }

  // gets the current color specified by this editor
  public Object Ď() {    
    return color;
  }

  // sets a color in this editor
  public void ā(Object value) {
    // The value is converted through DA.Ă before being applied as a Color.
    ā(DA.Ă(value));
  }
  
  // checks whether this editor is enabled
  // @return true if this editor is enabled; false otherwise
  public boolean Ċ() {
    return button.isEnabled();
  }
  
  // enables/disables this editor
  // @param enable true to enable this editor, false to disable it
  public void ă(boolean enable) {
    boolean oldEnableState = button.isEnabled();
    // Listeners are notified only on an actual change of the enabled state.
    if (oldEnableState != enable) {
      button.setEnabled(enable);
      ā(oldEnableState, enable);
    }
  }

  // returns whether this editor currently shows no value
  public boolean ĉ() {
    return blank;
  }

  // sets the blank state; a blank editor shows no color
  public void Ă(boolean b) {
    // The blank state fires a change only when it flips. A blank editor clears the text and icon.
    if (blank != b) {
      boolean oldValue = blank;
      blank = b;
      if (b) {
        button.setText("");
        button.setIcon(null);
        button.setBackground(g.Ŝ);
      if (AA.Ř)button.setBackground(defaultBackground);
      } else {
        button.setBackground(defaultBackground);
      }      
      Ă(oldValue,b);
    }
  }

  // provide the button as the component for this editor
  public JComponent ă() {
    return button;
  }

  /* Applies a color unless the change is vetoed and
   * notifies the listeners about the change.*/
  void ā(Color newColor) {
    final Color oldColor = color;
    // Work is done only when DA.ā reports a difference between the old and new color.
    if (DA.ā(oldColor, newColor)) {
      try {
        ā(Ę, oldColor, newColor);
      } catch (PropertyVetoException pve) {
        // restore the button color after a veto
        button.ā(oldColor);
        return;
      }
      // The field is updated only after the vetoable notification passes, so vetoing listeners
      // still see the old color.
      color = newColor;
      button.ā(newColor);
      ā(oldColor, newColor);
    }
  }

  // applies the color, clears the blank state and closes the menu
  void applyColor(JPopupMenu m, Color col) {
    // The color is set before blank is cleared, so leaving the blank state shows the new color.
    ā (col);
    Ă (false);
    m.setVisible (false);
  }


  /* Applies the color chosen in the given popup menu and closes it.*/
  public void ā(JPopupMenu m, Object col) {
    applyColor(m, (Color)col);
  }

  public void ō() {
    button.setSelected(false);
  }
}
