package com.syvoto.yfiles.graph.A;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.AC;
import com.syvoto.yfiles.graph.LabelDefaults;
import com.syvoto.yfiles.graph.XB;
import com.syvoto.yfiles.graph.nB;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.utils.KA;
import com.syvoto.yfiles.utils.W;
import com.syvoto.yfiles.utils.XA;

import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates a label for a data item.
 * @param <TDataItem> The type of the data item.
 */
public class LabelCreator<TDataItem> {
  private XB labelDefaults;
  private Function<TDataItem,String> textFunction;
  private Function<TDataItem,SizeD> sizeFunction;
  private Function<TDataItem,Object> tagFunction;
  private Function<TDataItem,ILabelStyle> styleFunction;
  private Function<TDataItem,com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter> layoutFunction;

  private com.syvoto.yfiles.utils.W.A_2<U<com.syvoto.yfiles.graph.ILabel,TDataItem>> createdListeners;
  private com.syvoto.yfiles.utils.W.A_2<U<com.syvoto.yfiles.graph.ILabel,TDataItem>> updatedListeners;

  public LabelCreator() {
    setTextFunction(new Function<TDataItem,String>() {
      @Override
      public String apply(TDataItem tDataItem) {
        // Turns the item into text by string concatenation, so a null item gives the text "null"
        // rather than an exception. A label is therefore created for every item unless this
        // function is replaced or cleared.
        return "" + tDataItem;
      }
    });
  }

  /**
   * Gets the function that gives the text content for a label for a data item.
   * @see #setTextFunction(Function)
   */
  @Nullable
  public final Function<TDataItem,String> getTextFunction() {
    return textFunction;
  }

  /**
   * Sets the function that gives the text content for a label for a data item.
   * @see #getTextFunction
   */
  public final void setTextFunction(@Nullable Function<TDataItem,String> function) {
    textFunction = function;
  }

  /**
   * Gets the function that gives the size for a label for a data item.
   * @see #setSizeFunction(Function)
   */
  @Nullable
  public final Function<TDataItem,SizeD> getSizeFunction() {
    return sizeFunction;
  }

  /**
   * Sets the function that gives the size for a label for a data item.
   * @see #getSizeFunction
   */
  public final void setSizeFunction(@Nullable Function<TDataItem,SizeD> function) {
    this.sizeFunction = function;
  }

  /**
   * Gets the function that provides the tag for a label for a data item.
   * @see #setTagFunction(Function)
   */
  @Nullable
  public final Function<TDataItem,Object> getTagFunction() {
    return tagFunction;
  }

  /**
   * Sets the function that provides the tag for a label for a data item.
   * @see #getTagFunction
   */
  public final void setTagFunction(@Nullable Function<TDataItem,Object> function) {
    this.tagFunction = function;
  }

  /**
   * Gets the function that gives the style to use for a label for a data item.
   * @see #setStyleFunction(Function)
   */
  @Nullable
  public final Function<TDataItem,ILabelStyle> getStyleFunction() {
    return styleFunction;
  }

  /**
   * Sets the function that gives the style to use for a label for a data item.
   * @see #getStyleFunction
   */
  public final void setStyleFunction(@Nullable Function<TDataItem,ILabelStyle> function) {
    this.styleFunction = function;
  }

  /**
   * Gets the function that provides the layout parameter for a label for a data item.
   * @see #setLayoutFunction(Function)
   */
  @Nullable
  public final Function<TDataItem, com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter> getLayoutFunction() {
    return layoutFunction;
  }

  /**
   * Sets the function that provides the layout parameter for a label for a data item.
   * @see #getLayoutFunction
   */
  public final void setLayoutFunction(@Nullable Function<TDataItem, com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter> function) {
    this.layoutFunction = function;
  }

  /**
   * Gets or sets the label defaults which will be used 
   * if any of the label properties are not provided by the other providers.
   * The default value is a new {@link com.syvoto.yfiles.graph.LabelDefaults} instance.
   */
  @Nonnull
  public final XB getLabelDefaults() {
    // Created lazily on the first read, so the getter never returns null even if nothing was set.
    // Passing null to the setter resets this, and the next read makes a fresh LabelDefaults.
    if (labelDefaults != null) {
      return labelDefaults;
    }
    else {
      labelDefaults = new LabelDefaults();
      return labelDefaults;
    }
  }

  /**
   * Gets or sets the label defaults which will be used 
   * if any of the label properties are not provided by the other providers.
   * The default value is a new {@link com.syvoto.yfiles.graph.LabelDefaults} instance.
   */
  public final void setLabelDefaults(@Nonnull XB xb) {
    labelDefaults = xb;
  }

  @Nullable
  protected com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter createLayout(@Nonnull TDataItem dataItem) {
    // Each create method only applies the configured function, with no fallback. Any of them may
    // return null, and the resolve and OrDefault methods below supply the fallback value.
    return J.ā(getLayoutFunction(), dataItem);
  }

  @Nullable
  protected SizeD createSize(@Nonnull TDataItem dataItem) {
    return J.ā(getSizeFunction(), dataItem);
  }

  @Nullable
  protected ILabelStyle createStyle(@Nonnull TDataItem dataItem) {
    return J.ā(getStyleFunction(), dataItem);
  }

  @Nullable
  protected String createText(@Nonnull TDataItem dataItem) {
    return J.ā(getTextFunction(), dataItem);
  }

  @Nullable
  protected Object createTag(@Nonnull TDataItem dataItem) {
    return J.ā(getTagFunction(), dataItem);
  }

  @Nonnull
  protected com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter resolveLayout(@Nonnull nB graph, @Nonnull com.syvoto.yfiles.graph.ILabel label, @Nonnull TDataItem dataItem) {
    // A missing layout keeps the label's current layout parameter, so updateLayout then sees no
    // change and does nothing.
    com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter result = createLayout(dataItem);
    return result != null ? result : label.getLayoutParameter();
  }

  @Nonnull
  protected SizeD resolveSize(@Nonnull nB graph, @Nonnull com.syvoto.yfiles.graph.ILabel label, @Nonnull TDataItem dataItem) {
    // Size is chosen in this order: the size function, then the size the renderer measures if
    // auto-adjusting is on, then the label's current preferred size. Renderer measuring reads the
    // label's current style, so if the style is also being updated, updating the style first
    // affects the measured size.
    SizeD result = createSize(dataItem);
    if (result != null) {
      return result;
    }
    else if (getLabelDefaults().isAutoAdjustingPreferredSizeEnabled()) {
      return label.getStyle().getRenderer().getPreferredSize(label, label.getStyle());
    }
    else {
      return label.getPreferredSize();
    }
  }

  @Nonnull
  protected ILabelStyle resolveStyle(@Nonnull nB graph, @Nonnull com.syvoto.yfiles.graph.ILabel label, @Nonnull TDataItem dataItem) {
    ILabelStyle result;
    result = createStyle(dataItem);
    if (result != null) {
      return result;
    }
    else {
      // A missing style keeps the label's current style, so updateStyle then sees no change and
      // does nothing.
      return label.getStyle();
    }
  }

  @Nonnull
  protected String resolveText(@Nonnull nB graph, @Nonnull com.syvoto.yfiles.graph.ILabel label, @Nonnull TDataItem dataItem) {
    String result;
    result = createText(dataItem);
    if (result != null) {
      return result;
    }
    else {
      // A missing text becomes the empty string, so updateText clears the label text instead of
      // skipping it. This differs from createLabel, which makes no label at all.
      return "";
    }
  }

  @Nullable
  protected Object resolveTag(@Nonnull nB graph, @Nonnull com.syvoto.yfiles.graph.ILabel label, @Nonnull TDataItem dataItem) {
    // Returns the tag function's result unchanged; null is allowed and leads updateTag to clear
    // the tag.
    return createTag(dataItem);
  }

  /**
   * Creates a label for the visual representation of a data item.
   * After creating the label, {@link #addCreatedListener(W) created}  listeners will be called.
   * @param graph The graph to create the label on.
   * @param owner The owner of the label.
   * @param dataItem The data item that the label represents.
   * @return The resulting label.
   */
  @Nullable
  public com.syvoto.yfiles.graph.ILabel createLabel(@Nonnull nB graph, @Nonnull AC owner, @Nonnull TDataItem dataItem) {
    // A null text means no label is wanted for this item. No label is created and no created
    // listeners are notified.
    String text = createText(dataItem);
    if (text == null) {
      return null;
    }

    // Text is known to be non-null here, so the fallback to "" is never used. Layout and style
    // fall back to the label defaults for the owner, while size and tag are passed on as they are,
    // possibly null.
    com.syvoto.yfiles.graph.ILabel result = createLabel(
        graph,
        owner,
        text != null ? text : "",
        layoutOrDefault(owner, dataItem, getLabelDefaults()),
        styleOrDefault(owner, dataItem, getLabelDefaults()),
        createSize(dataItem),
        createTag(dataItem));

    // Listeners are notified only after the graph has created the label, so they receive the
    // finished label.
    fireCreated(graph, dataItem, result);
    return result;
  }

  /**
   * Creates a label for the visual representation of a data item.
   * @param graph The graph to create the label on.
   * @param owner The initial owner of the label.
   * @param text The initial text value of the label.
   * @param layout The initial layout parameter of the label.
   * @param style The style of the label.
   * @param size The initial size of the label.
   * @param tag The tag for the label.
   * @return The resulting label.
   */
  @Nonnull
  protected com.syvoto.yfiles.graph.ILabel createLabel(@Nonnull nB graph, @Nonnull AC owner, @Nonnull String text, @Nonnull com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter layout, @Nonnull ILabelStyle style, @Nullable SizeD size, @Nullable Object tag) {
    // Override point: the label's initial values are all decided by the caller, and this method
    // only hands them to the graph.
    return graph.ā(owner, text, layout, style, size, tag);
  }

  @Nonnull
  private com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter layoutOrDefault(@Nonnull AC owner, @Nonnull TDataItem dataItem, XB labelDefaults) {
    com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter result;

    result = createLayout(dataItem);
    if (result != null) {
      return result;
    }
    else {
      // Called only when no layout function is set or it returns null. The defaults give the
      // layout for this particular owner.
      return labelDefaults.Ă(owner);
    }
  }

  @Nonnull
  private ILabelStyle styleOrDefault(@Nonnull AC owner, @Nonnull TDataItem dataItem, XB labelDefaults) {
    ILabelStyle result;

    result = createStyle(dataItem);
    if (result != null) {
      return result;
    }
    else {
      return labelDefaults.ā(owner);
    }
  }

  /**
   * Notifies the {@link #addUpdatedListener(W) updated} listeners for a label
   * if the data item yields a text.
   * @param graph The graph that contains the label.
   * @param label The label to update.
   * @param dataItem The source data item.
   * @return <tt>True</tt> if the listeners were notified. Otherwise <tt>false</tt>.
   */
  public boolean updateIfTextPresent(@Nonnull nB graph, @Nonnull com.syvoto.yfiles.graph.ILabel label, @Nonnull TDataItem dataItem) {
    // Only checks whether text is present. The label itself is not changed here; the updated
    // listeners are expected to apply the changes.
    if (createText(dataItem) == null) {
      return false;
    }
    
    fireUpdated(graph, dataItem, label);
    return true;
  }
  

  /**
   * Updates the layout of the label in the specified graph.
   * @param graph The graph to update the label on.
   * @param label The label to update.
   * @param dataItem The source data item.
   */
  public final void updateLayout(@Nonnull nB graph, @Nonnull com.syvoto.yfiles.graph.ILabel label, @Nonnull TDataItem dataItem) {
    com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter labelModelParameter = resolveLayout(graph, label, dataItem);
    // Compared by reference, so an equal but different parameter object is still written to the
    // graph.
    if (labelModelParameter != label.getLayoutParameter()) {
      graph.ā(label, labelModelParameter);
    }
  }

  /**
   * Updates the size of the label in the specified graph.
   * @param graph The graph to update the label on.
   * @param label The label to update.
   * @param dataItem The source data item.
   */
  public final void updateSize(@Nonnull nB graph, @Nonnull com.syvoto.yfiles.graph.ILabel label, @Nonnull TDataItem dataItem) {
    SizeD size = resolveSize(graph, label, dataItem);
    // The size is written to the graph only when this check passes. The direction of the check is
    // decided by SizeD.Ą, whose meaning is not shown here.
    if (SizeD.Ą(size, label.getPreferredSize())) {
      graph.ā(label, size);
    }
  }

  /**
   * Updates the text of the label in the specified graph.
   * @param graph The graph to update the label on.
   * @param label The label to update.
   * @param dataItem The source data item.
   */
  public final void updateText(@Nonnull nB graph, @Nonnull com.syvoto.yfiles.graph.ILabel label, @Nonnull TDataItem dataItem) {
    String text = resolveText(graph, label, dataItem);
    // Compared by value, so an equal text is not written again and causes no graph change.
    if (!KA.ā(text, label.getText())) {
      graph.ā(label, text);
    }
  }

  /**
   * Updates the style of the label in the specified graph.
   * @param graph The graph to update the label on.
   * @param label The label to update.
   * @param dataItem The source data item.
   */
  public final void updateStyle(@Nonnull nB graph, @Nonnull com.syvoto.yfiles.graph.ILabel label, @Nonnull TDataItem dataItem) {
    ILabelStyle style = resolveStyle(graph, label, dataItem);
    if (style != label.getStyle()) {
      graph.Ą(label, style);
    }
  }

  /**
   * Updates the tag of the label in the specified graph.
   * @param graph The graph to update the label on.
   * @param label The label to update.
   * @param dataItem The source data item.
   */
  public final void updateTag(@Nonnull nB graph, @Nonnull com.syvoto.yfiles.graph.ILabel label, @Nonnull TDataItem dataItem) {
    Object tag = resolveTag(graph, label, dataItem);
    if (tag != label.getTag()) {
      // The tag is set on the label directly instead of through the graph, unlike the other
      // updates.
      label.setTag(tag);
    }
  }

  protected void fireCreated(@Nonnull nB graph, @Nonnull TDataItem dataItem, @Nonnull com.syvoto.yfiles.graph.ILabel label) {
    if (createdListeners != null) {
      // The listener field stays null until the first listener is added, so firing does nothing
      // until then.
      createdListeners.ā(this, new U<>(graph, label, dataItem));
    }
  }

  protected void fireUpdated(@Nonnull nB graph, @Nonnull TDataItem dataItem, @Nonnull com.syvoto.yfiles.graph.ILabel label) {
    if (updatedListeners != null) {
      updatedListeners.ā(this, new U<>(graph, label, dataItem));
    }
  }

  public final void addCreatedListener(@Nonnull W<U<com.syvoto.yfiles.graph.ILabel,TDataItem>> w) {
    // The combined listener is rebuilt and stored again on each add and remove; a listener is
    // removed by passing the same instance that was added.
    createdListeners = XA.ā(createdListeners, W.A_2.ā(w));
  }

  public final void removeCreatedListener(@Nonnull W<U<com.syvoto.yfiles.graph.ILabel,TDataItem>> w) {
    createdListeners = XA.ą(createdListeners, W.A_2.ā(w));
  }

  public final void addUpdatedListener(@Nonnull W<U<com.syvoto.yfiles.graph.ILabel,TDataItem>> w) {
    updatedListeners = XA.ā(updatedListeners, W.A_2.ā(w));
  }

  public final void removeUpdatedListener(@Nonnull W<U<com.syvoto.yfiles.graph.ILabel,TDataItem>> w) {
    updatedListeners = XA.ą(updatedListeners, W.A_2.ā(w));
  }
}
