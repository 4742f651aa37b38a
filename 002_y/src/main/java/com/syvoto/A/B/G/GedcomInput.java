/*
 * Reads a GEDCOM genealogy file into a graph and then passes that graph to a family-tree layouter
 * module. Before the input runs, ă() scans the file with TagCollector. It lists the level-1 tags
 * and counts INDI and FAM records into the option set, where TagSetEditor lets the user tick tags
 * and MessageFormatEditor shows the count. doLayout copies these options onto the d handler and
 * runs the inherited step. applyGedcomLayout then pushes the chosen colors into the layouter's
 * settings, colors family, female and male nodes, and can run the layout. Options are stored under
 * "GEDCOM_INPUT" and the layouter settings under the layouter's own name.
 */
package com.syvoto.A.B.G;

import com.syvoto.A.U_2;
import com.syvoto.A.X.s;
import com.syvoto.A.t;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import y.D.AA;
import y.D.PA;
import y.D._A;
import y.D.sA;
import y.D.u;
import y.D.yA;
import y.G.Q.p;
import y.J.LA;
import y.J.gA;

public class GedcomInput extends y.B.A.M
{
  private static final String GEDCOM_INPUT_KEY = "GEDCOM_INPUT";
  private static final String AUTOMATICALLY_APPLY_LAYOUT_KEY = "AUTOMATICALLY_APPLY_LAYOUT";
  private static final String DATES_AS_LABELS_KEY = "DATES_AS_LABELS";
  private static final String SUBTREE_PROPERTY_KEY = "SUBTREE_PROPERTY";
  private static final String MALE_COLOR_KEY = "MALE_COLOR";
  private static final String FEMALE_COLOR_KEY = "FEMALE_COLOR";
  private static final String FAMILY_COLOR_KEY = "FAMILY_COLOR";
  private static final String CURRENTLY_INCLUDED_TAGS_KEY = "CURRENTLY_INCLUDED_TAGS";
  private static final String NUMBER_OF_NODES_MESSAGE_KEY = "NUMBER_OF_NODES_MESSAGE";
  private static final String VISUALIZATION_KEY = "VISUALIZATION";
  private static final String MODERN_KEY = "MODERN";
  private static final String SIMPLE_KEY = "SIMPLE";
  private static final String DEFAULT_KEY = "DEFAULT";

  public GedcomInput()
  {
    super("GedcomInput", "DA", "Gedcom Input");
    setMode((byte)1);
  }

  protected y.H.G ĭ()
  {
    return new d();
  }

  protected void doLayout()
  {
    gA localgA = Č();
    // a fresh family type map is registered for the import; the previous one is restored afterwards
    y.A.L localL = localgA.Ă("y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE");
    y.A.K localK = localgA.ē();
    // The map created here is in place before super.doLayout runs and stays registered through
    // applyGedcomLayout, whose colorFamilyNodes reads each node's type from it.
    localgA.ā("y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE", localK);
    // Options are copied onto the handler before the inherited step runs, not after.
    loadSettings();
    super.doLayout();
    com.syvoto.A.B.N.B_2.ā("GEDCOM_INPUT", getSettings());
    applyGedcomLayout(localgA);
    // With no earlier map, the temporary key is removed and ā(localK) is called on the graph;
    // otherwise the earlier map is registered again under the key.
    if (localL == null)
    {
      localgA.ą("y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE");
      localgA.ā(localK);
      if (!P.ā) {
        return;
      }
    }
    localgA.ā("y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE", localL);
  }

  private void loadSettings()
  {
    boolean bool = P.ā;
    d locald = (d)Į();
    sA localsA = getSettings();
    // Only tags whose checkbox is ticked reach the handler, through selectedTags.
    locald.ā(selectedTags((Map)localsA.ĝ("CURRENTLY_INCLUDED_TAGS").Ĥ()));
    locald.setDatesAsLabels(localsA.Ę("DATES_AS_LABELS"));
    locald.setSubtreeProperty(localsA.Ę("SUBTREE_PROPERTY"));
    // The visualization is chosen by its stored string; any value other than MODERN, SIMPLE or
    // DEFAULT leaves the handler's visualization as it was.
    String str = localsA.ē("VISUALIZATION");
    if ("MODERN".equals(str))
    {
      locald.setVisualization(d.ĵ);
      if (!bool) {
        return;
      }
    }
    if ("SIMPLE".equals(str))
    {
      locald.setVisualization(d.ľ);
      if (!bool) {
        return;
      }
    }
    if ("DEFAULT".equals(str)) {
      locald.setVisualization(d.ĺ);
    }
  }

  protected sA createSpecification()
  {
    // The three colors start from the layouter module's current colors, and VISUALIZATION starts
    // at index 0, which is MODERN.
    sA localsA1 = new sA("GEDCOM_INPUT");
    localsA1.setEditorFactory(new EditorFactory());
    y.B.h localh = findLayouterModule();
    sA localsA2 = localh.ă();
    localsA1.Ă("MALE_COLOR", localsA2.đ("MALE_COLOR"));
    localsA1.Ă("FEMALE_COLOR", localsA2.đ("FEMALE_COLOR"));
    localsA1.Ă("FAMILY_COLOR", localsA2.đ("FAMILY_COLOR"));
    localsA1.ā("VISUALIZATION", new String[]{ "MODERN", "SIMPLE", "DEFAULT" }, 0);
    yA localyA = new yA("CURRENTLY_INCLUDED_TAGS", new HashMap());
    // The ATTRIBUTE_ITEM_EDITOR flag makes EditorFactory build a TagSetEditor for this item; it
    // starts as an empty map and is filled by ă().
    localsA1.Ē(localyA).ā("ATTRIBUTE_ITEM_EDITOR", Boolean.TRUE);
    localsA1.ă("DATES_AS_LABELS", true);
    localsA1.ă("SUBTREE_PROPERTY", true);
    localsA1.ă("AUTOMATICALLY_APPLY_LAYOUT", true);
    // Its NodeCountMessage type makes EditorFactory wrap the default editor in
    // MessageFormatEditor, and stringEditable is set to false on it.
    y.D.V localV = new NodeCountMessage("NUMBER_OF_NODES_MESSAGE");
    localV.ā(y.D.V.ů, Integer.valueOf(3));
    localV.ā(PA.Ĥ, PA.į);
    localV.ā("DefaultEditorFactory.stringEditable", Boolean.FALSE);
    localsA1.Ē(localV);
    return localsA1;
  }

  /**
   * Each call rescans the file at getUrl() and refreshes the tag map and the record count before
   * returning the settings.
   */
  public sA ă()
  {
    sA localsA = getSettings();
    InputStream localInputStream = null;
    try
    {
      TagCollector localTagCollector = new TagCollector();
      // The stream is assigned inside the call's argument so the finally block can close it even
      // when the parser throws after it was opened.
      new D.B.A.A.E()
        .ā(
          localInputStream =
          getUrl().openStream(),
          localTagCollector);
      localsA.ă("CURRENTLY_INCLUDED_TAGS", tagMap(localTagCollector.getTags()));
      // The count is stored as a decimal string, which MessageFormatEditor parses back to an int
      // to format it.
      localsA.ă("NUMBER_OF_NODES_MESSAGE", (Object)Integer.toString(localTagCollector.getRecordCount()));
    }
    catch (IOException localIOException)
    {
      // On a read error the tag map ends up empty, because tagMap with an empty set drops every
      // key. The message item holds the exception text, which MessageFormatEditor shows
      // unformatted because it is not a number.
      localsA.ă("CURRENTLY_INCLUDED_TAGS", tagMap(Collections.emptySet()));
      localsA.ă("NUMBER_OF_NODES_MESSAGE", (Object)localIOException.getMessage());
    }
    finally
    {
      if (localInputStream != null) {
        try
        {
          localInputStream.close();
        }
        catch (IOException localIOException3) {}
      }
    }
    return localsA;
  }

  /**
   * Merges the tags found in the file into the stored choices. Tags that are gone are dropped,
   * known tags keep their choice, and new tags start unticked. For example, stored {BIRT=true,
   * NOTE=false} and found {BIRT, DEAT} give {BIRT=true, DEAT=false}.
   */
  private Map<String, Boolean> tagMap(Set<String> paramSet)
  {
    boolean bool = P.ā;
    Map localMap = (Map)getSettings().ĝ("CURRENTLY_INCLUDED_TAGS").Ĥ();
    localMap.keySet().retainAll(paramSet);
    Iterator localIterator = paramSet.iterator();
    while ((!bool) && (localIterator.hasNext()))
    {
      String str = (String)localIterator.next();
      if (!localMap.containsKey(str)) {
        localMap.put(str, Boolean.FALSE);
      }
      if (bool) {
    	  break;
      }
    }
    return localMap;
  }

  /**
   * Keeps the keys mapped to TRUE; for example, {BIRT=true, NOTE=false} gives {BIRT}.
   */
  private Set<String> selectedTags(Map<String, Boolean> paramMap)
  {
    boolean bool = P.ā;
    HashSet localHashSet = new HashSet();
    Iterator localIterator = paramMap.keySet().iterator();
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      if (paramMap.get(str).booleanValue()) {
        localHashSet.add(str);
      }
      if (bool) {
    	  break;
      }
    }
    return localHashSet;
  }

  private sA getSettings()
  {
    return super.ă();
  }

  /**
   * Without a layouter module nothing happens. Its settings are first reset through loadDefaults,
   * then overwritten with this input's three colors, so the colors chosen here win.
   */
  private void applyGedcomLayout(gA paramgA)
  {
    y.B.h localh = findLayouterModule();
    if (localh != null)
    {
      String str = localh.ċ();
      sA localsA1 = localh.ă();
      loadDefaults(str, localsA1);
      sA localsA2 = getSettings();
      localsA1.ă("MALE_COLOR", localsA2.đ("MALE_COLOR"));
      localsA1.ă("FEMALE_COLOR", localsA2.đ("FEMALE_COLOR"));
      localsA1.ă("FAMILY_COLOR", localsA2.đ("FAMILY_COLOR"));
      updateEditors(localsA1);
      applyFamilyColors(paramgA, localsA1);
      // If the layout throws, the error is logged and the graph is handed to the module's executor
      // together with a new p.
      if (localsA2.Ę("AUTOMATICALLY_APPLY_LAYOUT")) {
        try
        {
          localh.ă(paramgA);
        }
        catch (Exception localException)
        {
          com.syvoto.A.a.M.ĩ().ā(t.class).Ă(localException);
          localh.getExecutor().ā(paramgA, new p());
        }
      }
      // The layouter settings, colors included, are stored under the same name that loadDefaults
      // passes to B_2.Ă.
      com.syvoto.A.B.N.B_2.ā(str, localsA1);
    }
  }

  private void updateEditors(sA paramsA)
  {
    boolean bool = P.ā;
    Iterator localIterator = paramsA.ƈ().iterator();
    while (localIterator.hasNext())
    {
      y.D.p localp = (y.D.p)localIterator.next();
      localp.Ą();
      if (bool) {
        break;
      }
    }
  }

  /**
   * Returns null when nothing is registered at that path or the entry is not a y.B.h, which
   * applyGedcomLayout checks before use.
   */
  private static y.B.h findLayouterModule()
  {
    y.B.j localj = s.Ă().ą("/yFiles/modules/layout/" + "y.B.h").ā(y.B.j.class);
    return (localj instanceof y.B.h) ? (y.B.h)localj : null;
  }

  private static void loadDefaults(String paramString, sA paramsA)
  {
    // If C_2 has an entry for the name, Ɣ() is called on the settings; otherwise B_2.Ă is given
    // the name and the settings.
    if (com.syvoto.A.Q.A.C_2.ā().ā(paramString) != null) {
      paramsA.Ɣ();
    } else {
      com.syvoto.A.B.N.B_2.Ă(paramString, paramsA);
    }
  }

  private static void applyFamilyColors(gA paramgA, sA paramsA)
  {
    // Argument order is family, then female, then male color.
    colorFamilyNodes(paramgA, (Color)paramsA.đ("FAMILY_COLOR"), (Color)paramsA.đ("FEMALE_COLOR"), (Color)paramsA.đ("MALE_COLOR"));
  }

  /**
   * Nodes typed FAMILY, FEMALE or MALE get the matching fill. Nodes with another type or none keep
   * their current color, and without a family-type map no node changes.
   */
  private static void colorFamilyNodes(gA paramgA, Color paramColor1, Color paramColor2, Color paramColor3)
  {
    boolean bool = P.ā;
    y.A.L localL = paramgA.Ă("y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE");
    if (localL != null) {
      for (y.A.F localF = paramgA.Ď(); localF.ă(); localF.Ă())
      {
        y.A.V localV = localF.ĉ();
        LA localLA = paramgA.Ģ(localV);
        Object localObject = localL.Ą(localV);
        if (localObject != null)
        {
          if (localObject.equals("FAMILY")) {
            localLA.setFillColor(paramColor1);
          }
          if (localObject.equals("FEMALE")) {
            localLA.setFillColor(paramColor2);
          }
          if (localObject.equals("MALE")) {
            localLA.setFillColor(paramColor3);
          }
        }
        if (bool) {
          break;
        }
      }
    }
  }

  /**
   * An option item holding a message string, starting empty. EditorFactory recognises it by its
   * class, Ĭ() always returns false, Ġ() does nothing, and ĭ() returns the current value from Ĥ().
   */
  private static final class NodeCountMessage
    extends y.D.V
  {
    NodeCountMessage(String paramString)
    {
      super(paramString, "");
    }

    public boolean Ĭ()
    {
      return false;
    }

    public void Ġ() {}

    public Object ĭ()
    {
      return Ĥ();
    }
  }

  /**
   * Wraps another editor and forwards every call to it, except for the value: the delegate shows
   * the formatted text, while Ď() reports the raw number string.
   */
  private static final class MessageFormatEditor
    implements y.D.K
  {
    private final y.D.K delegate;
    private final MessageFormat format;
    private String rawValue;

    private MessageFormatEditor(y.D.K paramK, _A param_A)
    {
      this.delegate = paramK;
      AA localAA = paramK.Č();
      try
      {
        // The pattern is looked up in the texts under contextKey, or is "{0}" when no texts are
        // given.
        this.format = (param_A == null ? new MessageFormat("{0}") :
          new MessageFormat(param_A.ă(contextKey(localAA))));
      }
      catch (NumberFormatException localNumberFormatException)
      {
        throw localNumberFormatException;
      }
      ā(localAA.Ĥ());
    }

    public AA Č()
    {
      return this.delegate.Č();
    }

    public Object Ď()
    {
      return this.rawValue;
    }

    public boolean ċ()
    {
      return this.delegate.ċ();
    }

    public boolean č()
    {
      return this.delegate.č();
    }

    public boolean Ċ()
    {
      return this.delegate.Ċ();
    }

    public boolean ĉ()
    {
      return this.delegate.ĉ();
    }

    public void ā(boolean paramBoolean)
    {
      this.delegate.ā(paramBoolean);
    }

    public void Ą(boolean paramBoolean)
    {
      this.delegate.Ą(paramBoolean);
    }

    public void ă(boolean paramBoolean)
    {
      this.delegate.ă(paramBoolean);
    }

    /**
     * "1234" is kept as rawValue and shown through the pattern; with "{0}" and an English default
     * locale that is "1,234". A non-numeric string is shown as it is and leaves rawValue
     * unchanged, and a non-string clears rawValue and shows an empty string.
     */
    public void ā(Object paramObject)
    {
      if ((paramObject instanceof String)) {
        try
        {
          int i = Integer.parseInt((String)paramObject);
          this.rawValue = ((String)paramObject);
          this.delegate.ā(this.format.format(new Object[] {
            Integer.valueOf(i)
          }));
          return;
        }
        catch (NumberFormatException localNumberFormatException)
        {
          this.delegate.ā(paramObject);
          return;
        }
      }
      this.rawValue = null;
      this.delegate.ā("");
    }

    public void Ă(boolean paramBoolean)
    {
      this.delegate.Ă(paramBoolean);
    }

    /**
     * Writes the editor state back to the item; because Ď() returns rawValue, the item keeps the
     * plain digits rather than the formatted text.
     */
    public void Ă()
    {
      AA localAA = Č();
      if (ĉ())
      {
        localAA.ć(true);
      }
      else
      {
        localAA.ć(Ď());
        localAA.ć(false);
      }
      localAA.Ċ(Ċ());
    }

    /**
     * Reads the item into the editor, the reverse of Ă(): the undefined flag, the value through
     * ā(Object), and the enabled state.
     */
    public void Ą()
    {
      AA localAA = Č();
      if (localAA.isValueUndefined())
      {
        Ă(true);
      }
      else
      {
        ā(localAA.Ĥ());
        Ă(false);
      }
      ă(localAA.isEnabled());
    }

    /**
     * Only items of type u are supported; any other item raises UnsupportedOperationException.
     */
    public void ā()
    {
      AA localAA = Č();
      if ((localAA instanceof u))
      {
        ā(((u)localAA).ĭ());
      }
      else
      {
        try
        {
          throw new UnsupportedOperationException();
        }
        catch (NumberFormatException localNumberFormatException)
        {
          throw localNumberFormatException;
        }
      }
    }

    public JComponent ă()
    {
      return this.delegate.ă();
    }

    /**
     * Gives "context.name.VALUE" when the item has a non-empty string context, else "name.VALUE";
     * for example, context "GEDCOM_INPUT" and name "NUMBER_OF_NODES_MESSAGE" give
     * "GEDCOM_INPUT.NUMBER_OF_NODES_MESSAGE.VALUE".
     */
    private static String contextKey(AA paramAA)
    {
      Object localObject = paramAA.ā("OptionItem.context");
      try
      {
        if (((localObject instanceof String)) &&
          (((String)localObject).length() > 0))
        {
          return localObject + "." +
            paramAA.getName() + ".VALUE";
        }
      }
      catch (NumberFormatException localNumberFormatException1)
      {
        throw localNumberFormatException1;
      }
      try
      {
        return paramAA.getName() + ".VALUE";
      }
      catch (NumberFormatException localNumberFormatException2)
      {
        throw localNumberFormatException2;
      }
    }
  }

  private static final class TagCellRenderer
    implements ListCellRenderer
  {
    /**
     * One checkbox is shared by every cell and reset on each call, so nothing from an earlier cell
     * carries over.
     */
    private final JCheckBox checkBox = new JCheckBox();

    private TagCellRenderer(Color paramColor)
    {
      this.checkBox.setBackground(paramColor);
    }

    public Component getListCellRendererComponent(JList paramJList, Object paramObject, int paramInt, boolean paramBoolean1, boolean paramBoolean2)
    {
      this.checkBox.setText((String)paramObject);
      // The list's model must be a TagListModel, or this cast fails.
      this.checkBox.setSelected(((GedcomInput.TagListModel)paramJList.getModel()).isSelected((String)paramObject));
      return this.checkBox;
    }
  }

  private static final class EditorFactory
    extends U_2
  {
    public static final String ATTRIBUTE_ITEM_EDITOR_KEY = "ATTRIBUTE_ITEM_EDITOR";

    private EditorFactory()
    {
      super(true);
    }

    public y.D.K ā(AA paramAA, Map paramMap)
    {
      // The ATTRIBUTE_ITEM_EDITOR flag is checked first, so a flagged item gets a TagSetEditor
      // whatever its class.
      Object localObject = paramAA.ā("ATTRIBUTE_ITEM_EDITOR");
      if (Boolean.TRUE.equals(localObject)) {
        return new GedcomInput.TagSetEditor(paramAA, getTexts());
      }
      if ((paramAA instanceof GedcomInput.NodeCountMessage)) {
        return new GedcomInput.MessageFormatEditor(super.ā(paramAA, paramMap), getTexts());
      }
      return super.ā(paramAA, paramMap);
    }
  }

  /**
   * Shows the map's keys as a sorted array fixed at construction. The first toggle or selectAll
   * replaces the selection with a copy, and isSelected unboxes the stored value, so each listed
   * tag needs a non-null entry.
   */
  private static final class TagListModel extends AbstractListModel
  {
    private Map<String, Boolean> selection;
    private final String[] tags;
    private boolean copied;

    private TagListModel(Map<String, Boolean> paramMap)
    {
      this.selection = paramMap;
      this.tags = new String[paramMap.size()];
      if (this.tags.length > 0)
      {
        paramMap.keySet().toArray(this.tags);
        Arrays.sort(this.tags);
      }
    }

    public int getSize()
    {
      return this.tags.length;
    }

    public Object getElementAt(int paramInt)
    {
      return this.tags[paramInt];
    }

    boolean isSelected(String paramString)
    {
      return this.selection.get(paramString).booleanValue();
    }

    public void toggle(int paramInt)
    {
      // An index of -1 is ignored. Otherwise one tag flips; for example, BIRT=true becomes false,
      // and only that row is repainted.
      if (paramInt > -1)
      {
        // copy on first change so the map handed in stays untouched
        if (!this.copied)
        {
          this.selection = new HashMap(this.selection);
          this.copied = true;
        }
        Boolean localBoolean = this.selection.get(this.tags[paramInt]);
        this.selection.put(this.tags[paramInt], !localBoolean.booleanValue());
        fireContentsChanged(this, paramInt, paramInt);
      }
    }

    /**
     * Sets every listed tag to the given value, working on the copy just like toggle, and repaints
     * the whole range.
     */
    public void selectAll(boolean paramBoolean)
    {
      boolean bool = P.ā;
      if (!this.copied)
      {
        this.selection = new HashMap(this.selection);
        this.copied = true;
      }
      Boolean localBoolean = Boolean.valueOf(paramBoolean);
      String[] arrayOfString = this.tags;
      int i = arrayOfString.length;
      int j = 0;
      while (j < i)
      {
        String str = arrayOfString[j];
        this.selection.put(str, localBoolean);
        j++;
        if (bool) {
           break;
        }
      }
      fireContentsChanged(this, 0, this.tags.length - 1);
    }

    Map<String, Boolean> getSelection()
    {
      return this.selection;
    }
  }

  private static final class TagSetEditor
    extends y.D.U
  {
    /**
     * The list starts with an empty model; ā(Object) swaps in a new TagListModel for each value it
     * receives.
     */
    private final JList list = new JList(new GedcomInput.TagListModel(Collections.emptyMap()));
    private final JComponent panel;
    private final JCheckBox selectAllBox;

    private TagSetEditor(AA paramAA, _A param_A)
    {
      super(paramAA);
      this.list.setCellRenderer(new GedcomInput.TagCellRenderer(this.list.getBackground()));
      this.list.setLayoutOrientation(2);
      // A click toggles the tag at the index locationToIndex finds for the pointer.
      this.list.addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent paramAnonymousMouseEvent)
        {
          int i = GedcomInput.TagSetEditor.this.list.locationToIndex(paramAnonymousMouseEvent.getPoint());
          ((GedcomInput.TagListModel)GedcomInput.TagSetEditor.this.list.getModel()).toggle(i);
        }
      });
      this.list.setVisibleRowCount(0);
      // Ticking or clearing this box in the list header sets every tag to the box's new state.
      this.selectAllBox = new JCheckBox(new AbstractAction(allLabel(param_A, paramAA))
      {
        public void actionPerformed(ActionEvent paramAnonymousActionEvent)
        {
          boolean bool = ((JCheckBox)paramAnonymousActionEvent.getSource()).isSelected();
          ((GedcomInput.TagListModel)GedcomInput.TagSetEditor.this.list.getModel()).selectAll(bool);
        }
      });
      this.selectAllBox.setBackground(this.list.getBackground());
      // Stays disabled until ā(Object) receives a non-empty map.
      this.selectAllBox.setEnabled(false);
      JScrollPane localJScrollPane = new JScrollPane(this.list);
      localJScrollPane.setHorizontalScrollBarPolicy(31);
      localJScrollPane.setColumnHeaderView(this.selectAllBox);
      localJScrollPane.setPreferredSize(new Dimension(240, 180));
      this.panel = localJScrollPane;
      ā(paramAA.Ĥ());
    }

    private static String allLabel(_A param_A, AA paramAA)
    {
      if (param_A == null) {
        return "All";
      }
      // Uses the texts under allKey, or "All" when no texts are given.
      return param_A.ă(allKey(paramAA));
    }

    private static String allKey(AA paramAA)
    {
      Object localObject = paramAA.ā("OptionItem.context");
      if (((localObject instanceof String)) && (((String)localObject).length() > 0)) {
        return localObject +
          "." + paramAA.getName() + ".VALUE" + ".ALL";
      }
      // Same shape as the value key plus ".ALL", for example "name.VALUE.ALL" when there is no
      // context.
      return paramAA.getName() + ".VALUE" + ".ALL";
    }

    public Object Ď()
    {
      // After any edit this is the model's copy, so the map passed to ā(Object) is never modified.
      return ((GedcomInput.TagListModel)this.list.getModel()).getSelection();
    }

    public void ā(Object paramObject)
    {
      boolean bool1 = P.ā;
      int i = 1;
      Map localMap = (Map)paramObject;
      Iterator localIterator = localMap.values().iterator();
      // the "all" box is checked only when every tag is selected
      while (localIterator.hasNext())
      {
        Boolean localBoolean = (Boolean)localIterator.next();
        if (!Boolean.TRUE.equals(localBoolean))
        {
          i = 0;
          break;
        }
        if (bool1) {
          break;
        }
      }
      // For example, {BIRT=true, DEAT=false} leaves the box unticked but enabled, while an empty
      // map leaves it unticked and disabled.
      boolean bool2 = !localMap.isEmpty();
      Action localAction = this.selectAllBox.getAction();
      // The box's action is detached while its checked state is set, then attached again.
      this.selectAllBox.setAction(null);
      this.selectAllBox.setSelected((i != 0) && (bool2));
      this.selectAllBox.setAction(localAction);
      this.selectAllBox.setEnabled(bool2);
      this.list.setModel(new GedcomInput.TagListModel(localMap));
    }

    public boolean Ċ()
    {
      return this.panel.isEnabled();
    }

    public void ă(boolean paramBoolean)
    {
      boolean bool = P.ā;
      // Enables or disables the scroll pane and each of its direct children.
      this.panel.setEnabled(paramBoolean);
      int i = 0;
      int j = this.panel.getComponentCount();
      while (i < j)
      {
        this.panel.getComponent(i).setEnabled(paramBoolean);
        i++;
        if (bool) {
           break;
        }
      }
    }

    public boolean ĉ()
    {
      // The editor never reports ĉ() as true and ignores Ă(boolean), so an item edited here is
      // always written back with a value.
      return false;
    }

    public void Ă(boolean paramBoolean) {}

    public JComponent ă()
    {
      return this.panel;
    }
  }

  /**
   * Receives one callback per parsed GEDCOM line and gathers the data ă() needs: the level-1 tags
   * and the number of INDI and FAM records.
   */
  private static class TagCollector
    implements D.B.A.A.A_2
  {
    private final Set<String> tags = new HashSet();
    private int recordCount = 0;

    TagCollector() {}

    public void ā() {}

    public void Ă() {}

    public void ā(int paramInt1, String paramString1, String paramString2, String paramString3)
    {
      // For example, "0 @I1@ INDI" adds one to the count, "1 BIRT" adds BIRT to the tags, and "1
      // NAME" is skipped; an INDI or FAM tag is counted at any level.
      if (("INDI".equals(paramString2)) || ("FAM".equals(paramString2))) {
        this.recordCount += 1;
      }
      // level 1 tags except the ones the layout always uses
      if ((paramInt1 == 1) && (!"NAME".equals(paramString2)) &&
        (!"SEX".equals(paramString2)) && (!"HUSB".equals(paramString2)) && (!"WIFE".equals(paramString2))) {
        this.tags.add(paramString2);
      }
    }

    public void ā(int paramInt, String paramString) {}

    public Set<String> getTags()
    {
      return this.tags;
    }

    public int getRecordCount()
    {
      return this.recordCount;
    }
  }
}
