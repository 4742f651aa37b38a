package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.markup.primitives.DefaultPaints;
import com.syvoto.yfiles.markup.primitives.StaticPaintExtension;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.Colors;
import com.syvoto.yfiles.view.Pen;

import java.awt.Paint;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A node style for {@link com.syvoto.yfiles.graph.INode nodes} representing groups of nodes.
 * <p>
 * The <code>GroupNodeStyle</code> draws a content area and optionally a tab, along with an icon.
 * </p>
 * <p>
 * The icon may be drawn at the tab's <em>leading</em> or <em>trailing</em> border.
 * This is specified with the {@link #getFolderIcon() folderIcon} and {@link #getGroupIcon() groupIcon} properties: when the node represents a group of nodes, the {@link #getGroupIcon() groupIcon} is drawn; otherwise, the {@link #getFolderIcon() folderIcon}.
 * </p>
 * <p>
 * If a folder node is to be drawn with a content area, {@link #isShowingFolderContentAreaEnabled()} must be set to <em>true</em>&#46;
 * </p>
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class GroupNodeStyle implements INodeStyle, Cloneable {

    /**
     * The node style renderer that provides render and hit testing support for this node style.
     */
    private final GroupNodeStyleRenderer renderer;

    /**
     * Delegates to the renderer constructor, so every default below is applied once, in one place,
     * whichever constructor is used.
     */
    public GroupNodeStyle()
    {
        this(new GroupNodeStyleRenderer());
    }

    /**
     * Creates a new instance of the <code>GroupNodeStyle</code> using the default configuration
     * options.
     * 
     * @param renderer The renderer implementation to be used.
     * @see #GroupNodeStyle()
     */
    public GroupNodeStyle( @Nonnull GroupNodeStyleRenderer renderer )
    {
        // Rejects a null renderer up front; getRenderer is declared to return a usable renderer,
        // and the field is final, so a null here could never be replaced later.
        if(renderer == null) {
            throw ExceptionHelper.createArgumentNullException("renderer");
        }
        this.renderer = renderer;
        // The same paint instance is used for the tab fill and for the icon foreground, so by
        // default the icon is drawn in the tab's own paint on a white background.
        Paint defaultPaint = DefaultPaints.DEFAULT_TAB_PAINT;
        // Pen and tab background start out null, matching the GraphML defaults of ValueType.NULL
        // on those properties; a null pen or tab background paint is a permitted value.
        setPen(null);
        setTabBackgroundPaint(null);
        // These setter calls must agree with the values in each property's GraphMLAttribute
        // annotation; if one changes without the other, a style restored from GraphML will differ
        // from a freshly created one.
        setContentAreaPaint(Colors.WHITE);
        setTabPaint(defaultPaint);
        // set default geometry values
        setContentAreaInsets(new InsetsD(4));
        // Corner radius 4 matches the content area insets of 4 on every side.
        setCornerRadius(4);
        // The slope is relative to the tab height, so with a height of 18 the slanted sides are
        // inset horizontally by 0.5 * 18 = 9.
        setTabSlope(0.5f);
        // With a width of 50 and slanted sides inset 9 at each end, about 50 - 2 * 9 = 32 remains
        // along the far edge of the tab.
        setTabWidth(50);
        // A tab height of 18 with a tab inset of 4 above and below leaves 18 - 2 * 4 = 10 for the
        // icon and label, which is less than the default icon size of 14.
        setTabHeight(18);
        setTabInset(4);
        // The field initializer is NONE, but the constructor always replaces it with TOP, so a
        // newly constructed style shows a tab.
        setTabPosition(GroupNodeStyleTabPosition.TOP);
        // set default icon values
        setGroupIcon(GroupNodeStyleIconType.NONE);
        setFolderIcon(GroupNodeStyleIconType.PLUS);
        // This overrides the field initializer LEADING; the GraphML default is TRAILING.
        setIconPosition(GroupNodeStyleIconPosition.TRAILING);
        // This overrides the field initializer NONE; the GraphML default is ROUND_RECTANGLE_SOLID.
        setIconBackgroundShape(GroupNodeStyleIconBackgroundShape.ROUND_RECTANGLE_SOLID);
        setIconBackgroundPaint(Colors.WHITE);
        setIconForegroundPaint(defaultPaint);
        // The icon size applies to both the icon and its background shape.
        setIconSize(14);
        setIconOffset(0);
        setShadowDrawingEnabled(false);
        setContentAreaHitTransparent(false);
        // When this is false, folder nodes are drawn without a content area; it must be enabled to
        // show one.
        setShowingFolderContentAreaEnabled(false);
    }

    /**
     * Controls position and size of the content area.
     * Default value: 4,4,4,4
     * 
     * @see #setContentAreaInsets(InsetsD)
     */
    private InsetsD contentAreaInsets = new InsetsD();
    /**
     * Controls position and size of the content area.
     * Default value: 4,4,4,4
     * 
     * @see #setContentAreaInsets(InsetsD)
     */
    @Nonnull
    @DefaultValue(stringValue = "4, 4, 4, 4", classValue = InsetsD.class)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final InsetsD getContentAreaInsets() {
        // Returns the stored instance itself, so callers share it with this style.
        return contentAreaInsets;
    }

    /**
     * Controls position and size of the content area.
     * 
     * @see #getContentAreaInsets()
     */
    @DefaultValue(stringValue = "4, 4, 4, 4", classValue = InsetsD.class)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setContentAreaInsets( @Nonnull InsetsD value ) {
        // The value is stored as given, not copied, and null is not rejected here even though the
        // property is declared non-null.
        this.contentAreaInsets = value;
    }

    /**
     * Controls the radius of the corners of the node or tab rectangle.
     * Default value: 4
     * 
     * @see #setCornerRadius(double)
     */
    private double cornerRadius;
    /**
     * Controls the radius of the corners of the node or tab rectangle.
     * Default value: 4
     * 
     * @see #setCornerRadius(double)
     */
    @DefaultValue(doubleValue = 4.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final double getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Controls the radius of the corners of the node or tab rectangle.
     * 
     * @see #getCornerRadius()
     */
    @DefaultValue(doubleValue = 4.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setCornerRadius( double value ) {
        this.cornerRadius = value;
    }

    /**
     * Controls the horizontal inset of the slanted sides in relation to the height of the tab.
     * Default value: 0.5
     *
     * @see #setTabSlope(double)
     */
    private double tabSlope;

    /**
     * Controls the horizontal inset of the slanted sides in relation to the height of the tab.
     * Default value: 0.5
     * 
     * @see #setTabSlope(double)
     */
    @DefaultValue(doubleValue = 0.5, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final double getTabSlope() {
        return tabSlope;
    }

    /**
     * Controls the horizontal inset of the slanted sides in relation to the height of the tab.
     * 
     * @see #getTabSlope()
     */
    @DefaultValue(doubleValue = 0.5, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setTabSlope( double value ) {
        this.tabSlope = value;
    }

    /**
     * Controls the width of the tab.
     * Default value: 50
     * 
     * @see #setTabWidth(double)
     */
    private double tabWidth;

    /**
     * Controls the width of the tab.
     * Default value: 50
     * 
     * @see #setTabWidth(double)
     */
    @DefaultValue(doubleValue = 50.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final double getTabWidth() {
        return tabWidth;
    }

    /**
     * Controls the width of the tab.
     * 
     * @see #getTabWidth()
     */
    @DefaultValue(doubleValue = 50.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setTabWidth( double value ) {
        this.tabWidth = value;
    }

    /**
     * Controls the height of the tab.
     * Default value: 18
     *
     * @see #setTabHeight(double)
     */
    private double tabHeight;

    /**
     * Controls the height of the tab.
     * Default value: 18
     *
     * @see #setTabHeight(double)
     */
    @DefaultValue(doubleValue = 18.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final double getTabHeight() {
        return tabHeight;
    }

    /**
     * Controls the height of the tab.
     * 
     * @see #getTabHeight()
     */
    @DefaultValue(doubleValue = 18.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setTabHeight( double value ) {
        this.tabHeight = value;
    }

    /**
     * Controls the horizontal and vertical distance between the tab border and the icon and label.
     * Default value: 4
     * 
     * @see #setTabInset(double)
     */
    private double tabInset;
    /**
     * Controls the horizontal and vertical distance between the tab border and the icon and label.
     * Default value: 4
     * 
     * @see #setTabInset(double)
     */
    @DefaultValue(doubleValue = 4.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final double getTabInset() {
        return tabInset;
    }

    /**
     * Controls the horizontal and vertical distance between the tab border and the icon and label.
     * 
     * @see #getTabInset()
     */
    @DefaultValue(doubleValue = 4.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setTabInset(double value ){
        this.tabInset = value;
    }

    /**
     * Controls the placement of the tab.
     * Default value: Top
     * 
     * @see #setTabPosition(com.syvoto.yfiles.graph.styles.GroupNodeStyleTabPosition)
     */
    private GroupNodeStyleTabPosition tabPosition = GroupNodeStyleTabPosition.NONE;
    /**
     * Controls the placement of the tab.
     * Default value: Top
     * 
     * @see #setTabPosition(com.syvoto.yfiles.graph.styles.GroupNodeStyleTabPosition)
     */
    @Nonnull
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = GroupNodeStyleTabPosition.class, stringValue = "TOP")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final GroupNodeStyleTabPosition getTabPosition() {
        return tabPosition;
    }

    /**
     * Controls the placement of the tab.
     * 
     * @see #getTabPosition()
     */
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = GroupNodeStyleTabPosition.class, stringValue = "TOP")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setTabPosition( @Nonnull GroupNodeStyleTabPosition value ) {
        // Null is not checked here even though the property is declared non-null; callers must
        // pass one of the enum constants.
        this.tabPosition = value;
    }

    /**
     * Controls the position of the tab icon within the tab.
     * Default value: Trailing
     * 
     * @see #setIconPosition(com.syvoto.yfiles.graph.styles.GroupNodeStyleIconPosition)
     */
    private GroupNodeStyleIconPosition iconPosition = GroupNodeStyleIconPosition.LEADING;
    /**
     * Controls the position of the tab icon within the tab.
     * 
     * @see #setIconPosition(com.syvoto.yfiles.graph.styles.GroupNodeStyleIconPosition)
     */
    @Nonnull
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = GroupNodeStyleIconPosition.class, stringValue = "TRAILING")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final GroupNodeStyleIconPosition getIconPosition() {
        return iconPosition;
    }

    /**
     * Controls the position of the tab icon within the tab.
     * Default value: GroupNodeStyleIconPosition#TRAILING
     * 
     * @see #getIconPosition()
     */
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = GroupNodeStyleIconPosition.class, stringValue = "TRAILING")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setIconPosition( @Nonnull GroupNodeStyleIconPosition position) {
        this.iconPosition = position;
    }

    /**
     * Controls the icon that indicates that the group node represents a group.
     * Default value: NONE
     * 
     * @see #setGroupIcon(com.syvoto.yfiles.graph.styles.GroupNodeStyleIconType)
     */
    private GroupNodeStyleIconType groupIcon = GroupNodeStyleIconType.NONE;
    /**
     * Controls the icon that indicates that the group node represents a group.
     * Default value: NONE
     * 
     * @see #setGroupIcon(com.syvoto.yfiles.graph.styles.GroupNodeStyleIconType)
     */
    @Nonnull
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = GroupNodeStyleIconType.class, stringValue = "NONE")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final  GroupNodeStyleIconType getGroupIcon() {
        return groupIcon;
    }

    /**
     * Controls the icon that indicates that the group node represents a group.
     * 
     * @see #getGroupIcon()
     */
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = GroupNodeStyleIconType.class, stringValue = "NONE")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setGroupIcon( @Nonnull GroupNodeStyleIconType value) {
        this.groupIcon = value;
    }


    /**
     * Controls the background shape drawn around the tab icon. 
     * Default value: RoundRectangleSolid
     *
     * @see #setIconBackgroundShape(com.syvoto.yfiles.graph.styles.GroupNodeStyleIconBackgroundShape)
     */
    private GroupNodeStyleIconBackgroundShape iconBackgroundShape = GroupNodeStyleIconBackgroundShape.NONE;
    /**
     * Controls the background shape drawn around the tab icon.
     * Default value: GroupNodeStyleIconBackgroundShape#ROUND_RECTANGLE_SOLID
     * 
     * @see #setIconBackgroundShape(com.syvoto.yfiles.graph.styles.GroupNodeStyleIconBackgroundShape)
     */
    @Nonnull
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = GroupNodeStyleIconBackgroundShape.class, stringValue = "ROUND_RECTANGLE_SOLID")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final GroupNodeStyleIconBackgroundShape getIconBackgroundShape() {
        return iconBackgroundShape;
    }

    /**
     * Controls the background shape drawn around the tab icon.
     * 
     * @see #getIconBackgroundShape()
     */
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = GroupNodeStyleIconBackgroundShape.class, stringValue = "ROUND_RECTANGLE_SOLID")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setIconBackgroundShape( @Nonnull GroupNodeStyleIconBackgroundShape value ) {
        this.iconBackgroundShape = value;
    }

    /**
     * Controls the icon that indicates that the group node represents a folder.
     * Default value: PLUS
     *
     * @see #setFolderIcon(com.syvoto.yfiles.graph.styles.GroupNodeStyleIconType)
     */
    private GroupNodeStyleIconType folderIcon = GroupNodeStyleIconType.NONE;
    /**
     * Controls the icon that indicates that the group node represents a folder.
     * Default value: GroupNodeStyleIconType#PLUS
     * 
     * @see #setFolderIcon(com.syvoto.yfiles.graph.styles.GroupNodeStyleIconType)
     */
    @Nonnull
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = GroupNodeStyleIconType.class, stringValue = "PLUS")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final  GroupNodeStyleIconType getFolderIcon() {
        return folderIcon;
    }

    /**
     * Controls the icon that indicates that the group node represents a folder.
     * 
     * @see #getFolderIcon()
     */
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = GroupNodeStyleIconType.class, stringValue = "PLUS")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setFolderIcon( @Nonnull GroupNodeStyleIconType value ) {
        this.folderIcon = value;
    }

    /**
     * Controls the paint used to draw the background of the tab icon's background shape.
     * Default value: Colors.WHITE
     * 
     * @see #setIconBackgroundPaint(java.awt.Paint)
     */
    private Paint iconBackgroundPaint;
    /**
     * Controls the paint used to draw the background of the tab icon's background shape.
     * Default value: Colors.WHITE
     * 
     * @see #setIconBackgroundPaint(java.awt.Paint)
     */
    @Nullable
    @DefaultValue(stringValue = "White", classValue = Paint.class)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final Paint getIconBackgroundPaint() {
        return iconBackgroundPaint;
    }

    /**
     * Controls the paint used to draw the background of the tab icon's background shape.
     * 
     * @see #getIconBackgroundPaint()
     */
    @DefaultValue(stringValue = "White", classValue = Paint.class)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setIconBackgroundPaint( @Nullable Paint value ) {
        this.iconBackgroundPaint = value;
    }

    /**
     * Controls the paint used for the tab icon.
     * Default value: the default tab paint
     * 
     * @see #setIconForegroundPaint(java.awt.Paint)
     */
    private Paint iconForegroundPaint;
    /**
     * Controls the paint used for the tab icon.
     * Default value: the default tab paint
     * 
     * @see #setIconForegroundPaint(java.awt.Paint)
     */
    @Nullable
    @DefaultValue(stringValue = "GroupNodeStyle.DefaultTabBrush", classValue = StaticPaintExtension.class)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final Paint getIconForegroundPaint() {
        return iconForegroundPaint;
    }

    /**
     * Controls the paint used for the tab icon.
     * 
     * @see #getIconForegroundPaint()
     */
    @DefaultValue(stringValue = "GroupNodeStyle.DefaultTabBrush", classValue = StaticPaintExtension.class)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setIconForegroundPaint( @Nullable Paint value ) {
        this.iconForegroundPaint = value;
    }

    /**
     * Controls the size of the tab icon and its background shape.
     * Default value: 14
     * 
     * @see #setIconSize(double)
     */
    private double iconSize;
    /**
     * Controls the size of the tab icon and its background shape.
     * Default value: 14
     * 
     * @see #setIconSize(double)
     */
    @DefaultValue(doubleValue = 14.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final double getIconSize() {
        return iconSize;
    }

    /**
     * Controls the size of the tab icon and its background shape.
     * 
     * @see #getIconSize()
     */
    @DefaultValue(doubleValue = 14.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setIconSize( double value ) {
        this.iconSize = value;
    }

    /**
     * Controls the horizontal offset between the border of the tab and the background shape of the tab icon.
     * Default value: 0
     * 
     * @see #setIconOffset(double)
     */
    private double iconOffset;
    /**
     * Controls the horizontal offset between the border of the tab and the background shape of the tab icon.
     * Default value: 0
     * 
     * @see #setIconOffset(double)
     */
    @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final double getIconOffset() {
        return iconOffset;
    }

    /**
     * Controls the horizontal offset between the border of the tab and the background shape of the tab icon.
     * 
     * @see #getIconOffset()
     */
    @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setIconOffset( double value ) {
        this.iconOffset = value;
    }

    /**
     * Controls whether a drop shadow is painted.
     * Default value: false
     * 
     * @see #setShadowDrawingEnabled(boolean)
     */
    private boolean shadowDrawingEnabled;
    /**
     * Controls whether a drop shadow is painted.
     * 
     * @see #setShadowDrawingEnabled(boolean)
     */
    @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final boolean isShadowDrawingEnabled() {
        return shadowDrawingEnabled;
    }

    /**
     * Controls whether a drop shadow is painted.
     * 
     * @see #isShadowDrawingEnabled()
     */
    @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setShadowDrawingEnabled( boolean value ) {
        this.shadowDrawingEnabled = value;
    }

    /**
     * Controls whether the content area is hit transparent. 
     * Default value: false
     * 
     * @see #setContentAreaHitTransparent(boolean)
     */
    private boolean contentAreaHitTransparent;

    /**
     * Controls whether the content area is hit transparent.
     * 
     * @see #setContentAreaHitTransparent(boolean)
     */
    @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final boolean isContentAreaHitTransparent()
    {
        return contentAreaHitTransparent;
    }

    /**
     * Controls whether the content area is hit transparent.
     *
     * @see #isContentAreaHitTransparent()
     */
    @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setContentAreaHitTransparent( boolean value )
    {
        this.contentAreaHitTransparent = value;
    }

    /**
     * Controls whether the content area is shown for folder nodes.
     * Default value: false
     *
     * @see #setShowingFolderContentAreaEnabled(boolean)
     */
    private boolean showingFolderContentAreaEnabled;
    /**
     * Controls whether the content area is shown for folder nodes.
     *
     * @see #setShowingFolderContentAreaEnabled(boolean)
     */
    @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final boolean isShowingFolderContentAreaEnabled() {
        return showingFolderContentAreaEnabled;
    }

    /**
     * Controls whether the content area is shown for folder nodes.
     *
     * @see #isShowingFolderContentAreaEnabled()
     */
    @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setShowingFolderContentAreaEnabled( boolean value )
    {
        this.showingFolderContentAreaEnabled = value;
    }


    /**
     * Controls the paint used to fill the tab.
     * Default value: null
     * 
     * @see #setTabBackgroundPaint(java.awt.Paint)
     */
    private Paint tabBackgroundPaint;
    /**
     * Controls the paint used to fill the tab.
     * Default value: null
     * 
     * @see #setTabBackgroundPaint(java.awt.Paint)
     */
    @Nullable
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final Paint getTabBackgroundPaint() {
        return tabBackgroundPaint;
    }

    /**
     * Controls the paint used to fill the tab.
     * 
     * @see #getTabBackgroundPaint()
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setTabBackgroundPaint( @Nullable Paint value ) {
        this.tabBackgroundPaint = value;
    }

    /**
     * Controls the paint used to fill the content area.
     * Default value: Colors.WHITE
     * 
     * @see #setContentAreaPaint(java.awt.Paint)
     */
    private Paint contentAreaPaint;
    /**
     * Controls the paint used to fill the content area.
     * Default value: Colors.WHITE
     * 
     * @see #setContentAreaPaint(java.awt.Paint)
     */
    @Nullable
    @DefaultValue(stringValue = "white", classValue = Paint.class)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final Paint getContentAreaPaint() {
        return contentAreaPaint;
    }

    /**
     * Controls the paint used to fill the content area.
     * 
     * @see #getContentAreaPaint()
     */
    @DefaultValue(stringValue = "white", classValue = Paint.class)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setContentAreaPaint( @Nullable Paint value ) {
        this.contentAreaPaint = value;
    }

    /**
     * Controls the paint used to fill the tab decoration.
     * Default value: the default tab paint
     * 
     * @see #setTabPaint(java.awt.Paint)
     */
    private Paint tabPaint;
    /**
     * Controls the paint used to fill the tab decoration.
     * 
     * @see #setTabPaint(java.awt.Paint)
     */
    @Nullable
    @DefaultValue(stringValue = "GroupNodeStyle.DefaultTabBrush", classValue = StaticPaintExtension.class)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final Paint getTabPaint() {
        return tabPaint;
    }

    /**
     * Controls the paint used to fill the tab decoration.
     * 
     * @see #getTabPaint()
     */
    @DefaultValue(stringValue = "GroupNodeStyle.DefaultTabBrush", classValue = StaticPaintExtension.class)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setTabPaint( @Nullable Paint value ) {
        this.tabPaint = value;
    }


    /**
     * The pen used to draw the node.
     * 
     * @see #setPen(com.syvoto.yfiles.view.Pen)
     */
    private Pen pen;
    /**
     * The pen used to draw the node.
     * 
     * @see #setPen(com.syvoto.yfiles.view.Pen)
     */
    @Nullable
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final Pen getPen() {
        return pen;
    }

    /**
     * The pen used to draw the node.
     * 
     * @see #getPen()
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setPen( @Nullable Pen value ) {
        this.pen = value;
    }


    /**
     * Returns the {@link INodeStyleRenderer} instance that is used for hit testing, rendering etc. for this style.
     * <p>
     * This is the renderer passed to the constructor, or a new {@link GroupNodeStyleRenderer} when the default constructor is used.
     * </p>
     * @return The {@link INodeStyleRenderer} instance.
     */
    @Override
    public final INodeStyleRenderer getRenderer() {
        // The renderer is final and fixed at construction, so clones share the same renderer
        // instance.
        return this.renderer;
    }

    /**
     * Performs a shallow copy: paints, the pen, the insets and the renderer are shared with the
     * clone rather than duplicated.
     */
    @Override
    public GroupNodeStyle clone()  {
        // Because this class implements Cloneable, super.clone() does not throw here; the catch
        // exists only to satisfy the checked exception.
        try {
            return (GroupNodeStyle) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
        }
    }

    /**
     * Returns whether gradients are normalized.
     * @return <code>true</code> if gradients are normalized; otherwise, <code>false</code>.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.BOOLEAN_TYPE, booleanValue = true)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public boolean isNormalizingGradientsEnabled() {
        // Defaults to true through the field initializer rather than the constructor, in line with
        // the GraphML default of true.
        return normalizingGradientsEnabled;
    }
    /**
     * Sets whether gradients are normalized.
     * @param value <code>true</code> if gradients should be normalized; <code>false</code> otherwise
     */
    @DefaultValue(valueType = DefaultValue.ValueType.BOOLEAN_TYPE, booleanValue = true)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public void setNormalizingGradientsEnabled( boolean value ) {
        normalizingGradientsEnabled = value;
    }

    /**
     * This is the only property initialized outside the constructor; being an instance
     * initializer, it still runs before the constructor body for both constructors.
     */
    private boolean normalizingGradientsEnabled = true;


}
