/*
 * Converts BPMN node, edge and port styles from complete.bpmn.view into realizers, and registers
 * the XML names and a DOM migration used with BPMN GraphML. createRealizer picks one builder per
 * style class. Each builder chooses shape, type and marker constants through small enum-mapping
 * methods, then copies fill, outline and icon colors. Icon colors are stored as a style property
 * on the innermost wrapped realizer. Choreography nodes also sort the node's labels into
 * participant, message and other groups and rebuild them on the realizer. The edge, port and label
 * entry points cast the style without checking it, so callers must first test it with the matching
 * is... predicate.
 */
package com.syvoto.A.B.G.A;

import com.syvoto.A.B.H_2;
import com.syvoto.yfiles.A.A.AA;
import com.syvoto.yfiles.A.A.D_2;
import com.syvoto.yfiles.A.A.RA;
import com.syvoto.yfiles.A.A.ChoreographyLabels;
import com.syvoto.yfiles.A.A.X;
import com.syvoto.yfiles.A.A.u;
import com.syvoto.yfiles.A.A.x;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.Y;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.OB;
import complete.bpmn.view.ChoreographyNodeStyleExtension;
import complete.bpmn.view.InitiatingMessageNodeStyleExtension;
import complete.bpmn.view.MessageNodeStyle;
import complete.bpmn.view.MessageParameterExtension;
import complete.bpmn.view.NonInitiatingMessageNodeStyleExtension;
import com.syvoto.yfiles.graphml.extensions.bpmn.StripeDescriptorExtension;
import complete.bpmn.view.TaskNameBandParameterExtension;
import com.syvoto.yfiles.utils.W;
import com.syvoto.yfiles.view.Colors;

import complete.bpmn.view.ActivityNodeStyle;
import complete.bpmn.view.ActivityType;
import complete.bpmn.view.AnnotationNodeStyle;
import complete.bpmn.view.BpmnEdgeStyle;
import complete.bpmn.view.ChoreographyLabelModel;
import complete.bpmn.view.ChoreographyNodeStyle;
import complete.bpmn.view.ChoreographyType;
import complete.bpmn.view.ConversationNodeStyle;
import complete.bpmn.view.ConversationType;
import complete.bpmn.view.DataObjectNodeStyle;
import complete.bpmn.view.DataObjectType;
import complete.bpmn.view.DataStoreNodeStyle;
import complete.bpmn.view.EdgeType;
import complete.bpmn.view.EventCharacteristic;
import complete.bpmn.view.EventNodeStyle;
import complete.bpmn.view.EventPortStyle;
import complete.bpmn.view.EventType;
import complete.bpmn.view.GatewayNodeStyle;
import complete.bpmn.view.GatewayType;
import complete.bpmn.view.GroupNodeStyle;
import complete.bpmn.view.LoopCharacteristic;
import complete.bpmn.view.Participant;
import complete.bpmn.view.ParticipantLabelModelParameterExtension;
import complete.bpmn.view.SubState;
import complete.bpmn.view.TaskType;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import y.G.k;
import y.J.B.I.M;
import y.J.LA;
import y.J.TA;
import y.J.aB;
import y.J.vA;
import y.J.y_2;

/**
 * Helper methods that map styles from complete.bpmn.view to realizers.
 */
class BpmnStyleSupport {
    /**
     * START_COLOR and NON_INTERRUPTING_SUB_COLOR hold the same green, and INTERMEDIATE_COLOR and
     * BOUNDARY_NON_INTERRUPTING_COLOR the same goldenrod. eventOutlineColor still keeps the four
     * names apart per characteristic, so changing one constant recolors only its own
     * characteristics.
     */
    static final Color START_COLOR = new Color(0, 0x80, 0);
    static final Color NON_INTERRUPTING_SUB_COLOR = new Color(0, 0x80, 0);
    static final Color INTERMEDIATE_COLOR = Colors.GOLDENROD;
    static final Color BOUNDARY_NON_INTERRUPTING_COLOR = Colors.GOLDENROD;
    static final Color END_COLOR = Colors.RED;

    /**
     * Style property key that groupRealizer sets to Boolean.FALSE on the innermost realizer before
     * it applies the style's background.
     */
    static final String FILL_COLOR_DEPENDS_ON_TYPE = "com.syvoto.bpmn.FillColorDependsOnType";
    /**
     * Only NS_YFILES_BPMN_2 has its MessageLabelStyle attributes rewritten by
     * MessageLabelMigration. NS_YFILES_BPMN_1 is only registered.
     */
    static final String NS_YFILES_BPMN_1 = "http://www.syvoto.com/xml/yfiles-bpmn/1.0";
    static final String NS_YFILES_BPMN_2 = "http://www.syvoto.com/xml/yfiles-bpmn/2.0";

    private BpmnStyleSupport() {
        // nop
    }

    /**
     * Each of the five namespaces receives the same package mapping and the same seven short
     * names, so the namespaces are interchangeable for these classes. The migration is registered
     * once, after the loop, and not once per namespace.
     */
    static void registerExtensions(final h r, final ClassLoader loader) {
        // register the BPMN extensions for every supported XML namespace
        final String[] namespaces = {
                "http://www.syvoto.com/xml/yfiles-bpmn/java/3.0",
                "http://www.syvoto.com/xml/yfiles-bpmn/java/2.0",
                NS_YFILES_BPMN_1,
                "http://www.syvoto.com/xml/yfiles-for-html/bpmn/2.0",
                NS_YFILES_BPMN_2,
        };

        for (String namespace : namespaces) {
            // package mapping
            r.Ă(namespace, "complete.bpmn.view", loader);

            // short names for the extension classes
            r.Ă(namespace, "ChoreographyNodeStyle", ChoreographyNodeStyleExtension.class);
            r.Ă(namespace, "InitiatingMessageNodeStyle", InitiatingMessageNodeStyleExtension.class);
            r.Ă(namespace, "MessageParameter", MessageParameterExtension.class);
            r.Ă(namespace, "NonInitiatingMessageNodeStyle", NonInitiatingMessageNodeStyleExtension.class);
            r.Ă(namespace, "StripeDescriptor", StripeDescriptorExtension.class);
            r.Ă(namespace, "ParticipantParameter", ParticipantLabelModelParameterExtension.class);
            r.Ă(namespace, "TaskNameBandParameter", TaskNameBandParameterExtension.class);
        }
        r.ĕ(new MessageLabelMigration());
    }

    /**
     * True for the ten node style classes that createRealizer handles. For any style for which
     * this returns false, createRealizer returns null.
     */
    static boolean isBpmnNodeStyle(Y style) {
        return isActivity(style) || isAnnotation(style) || isChoreography(style)
               || isConversation(style) || isDataObject(style) || isDataStore(style)
               || isEvent(style) || isGateway(style) || isGroup(style) || isMessage(style);
    }

    private static boolean isActivity(Y style) {return style instanceof ActivityNodeStyle;}

    private static boolean isAnnotation(Y style) {return style instanceof AnnotationNodeStyle;}

    static boolean isChoreography(Y style) {return style instanceof ChoreographyNodeStyle;}

    private static boolean isConversation(Y style) {return style instanceof ConversationNodeStyle;}

    private static boolean isDataObject(Y style) {return style instanceof DataObjectNodeStyle;}

    private static boolean isDataStore(Y style) {return style instanceof DataStoreNodeStyle;}

    private static boolean isEvent(Y style) {return style instanceof EventNodeStyle;}

    private static boolean isGateway(Y style) {return style instanceof GatewayNodeStyle;}

    private static boolean isGroup(Y style) {return style instanceof GroupNodeStyle;}

    private static boolean isMessage(Y style) {return style instanceof MessageNodeStyle;}

    /**
     * Both checks are needed: the cast to ActivityNodeStyle happens only after isActivity
     * succeeds, so any other style simply yields false instead of throwing.
     */
    static boolean isEventTriggeredTask(Y style) {
        return isActivity(style) && TaskType.EVENT_TRIGGERED == ((ActivityNodeStyle) style).getTaskType();
    }

    /**
     * The initiating flag selects which property is tested: true tests isInitiatingMessage and
     * false tests isResponseMessage. Non-choreography styles give false before the cast is
     * reached.
     */
    static boolean isChoreographyMessage(Y style, boolean initiating) {
        return isChoreography(style) && messageFlag((ChoreographyNodeStyle) style, initiating);
    }

    private static boolean messageFlag(ChoreographyNodeStyle style, boolean initiating) {
        return initiating ? style.isInitiatingMessage() : style.isResponseMessage();
    }

    static boolean isBpmnEdgeStyle(com.syvoto.yfiles.graph.styles.m style) {return style instanceof BpmnEdgeStyle;}

    static boolean isEventPortStyle(com.syvoto.yfiles.graph.styles.O style) {return style instanceof EventPortStyle;}

    /**
     * The instanceof checks are tried in a fixed order and the first match wins. Only the
     * choreography builder receives the whole V argument, the activity builder receives only c.Ă,
     * and the rest use just the style. Unknown styles give null.
     */
    static LA createRealizer(V c, Y style) {
        if (isActivity(style)) {return activityRealizer(c.Ă, (ActivityNodeStyle) style);} else if (isAnnotation(style)) {return annotationRealizer((AnnotationNodeStyle) style);} else if (isChoreography(style)) {return choreographyRealizer(c, (ChoreographyNodeStyle) style);} else if (isConversation(style)) {return conversationRealizer((ConversationNodeStyle) style);} else if (isDataObject(style)) {return dataObjectRealizer((DataObjectNodeStyle) style);} else if (isDataStore(style)) {return dataStoreRealizer((DataStoreNodeStyle) style);} else if (isEvent(style)) {return eventRealizer((EventNodeStyle) style);} else if (isGateway(style)) {return gatewayRealizer((GatewayNodeStyle) style);} else if (isGroup(style)) {return groupRealizer((GroupNodeStyle) style);} else if (isMessage(style)) {return messageRealizer((MessageNodeStyle) style);}

        return null;
    }

    /**
     * Fill and outline are always applied, even when toColor returns null. The icon color is
     * applied only when non-null, so the black icon stroke that no step here sets stays untouched
     * otherwise.
     */
    private static LA activityRealizer(final H_2.A_2 type, final ActivityNodeStyle style) {
        final LA realizer = newActivityRealizer(type, style);
        fillWith(realizer, toColor(style.getBackground()));
        realizer.setLineColor(toColor(style.getOutline()));
        final Color iconColor = toColor(style.getIconColor());
        if (iconColor != null) {
            setIconLineColor(realizer, iconColor);
        }
        return realizer;
    }

    /**
     * When x.ā returns a y.J.R wrapper, one inner realizer is taken from it. For a NODE type the
     * choice follows the style's sub-state: COLLAPSED gives 1, anything else 0. For other types
     * only FOLDER gives 1, so GROUP gives 0. Any other realizer is returned as is.
     */
    private static LA newActivityRealizer(final H_2.A_2 type, final ActivityNodeStyle style) {
        final LA realizer = x.ā(
                toActivityShape(style.getActivityType()),
                toTaskType(style.getTaskType()),
                activityMarkers(style.isAdHoc(), style.isCompensation(), style.getLoopCharacteristic(), style.getSubState(), type));

        if (realizer instanceof y.J.R) {
            // index 1 selects the collapsed realizer
            final int realizerIndex;
            if (H_2.A_2.NODE == type) {
                realizerIndex = SubState.COLLAPSED == style.getSubState() ? 1 : 0;
            } else {
                realizerIndex = H_2.A_2.FOLDER == type ? 1 : 0;
            }
            return ((y.J.R) realizer).getRealizer(realizerIndex);
        }
        return realizer;
    }

    /**
     * TASK, SUB_PROCESS and a null type all map to the same constant. That constant is also the
     * fallback for any value without a case.
     */
    private static com.syvoto.yfiles.A.A.ActivityType toActivityShape(final ActivityType activityType) {
        if (null == activityType) {
            return com.syvoto.yfiles.A.A.ActivityType.ą;
        } else {
            switch (activityType) {
                case TASK:
                    return com.syvoto.yfiles.A.A.ActivityType.ą;
                case SUB_PROCESS:
                    return com.syvoto.yfiles.A.A.ActivityType.ą;
                case TRANSACTION:
                    return com.syvoto.yfiles.A.A.ActivityType.Ą;
                case EVENT_SUB_PROCESS:
                    return com.syvoto.yfiles.A.A.ActivityType.ā;
                case CALL_ACTIVITY:
                    return com.syvoto.yfiles.A.A.ActivityType.ă;
            }
            return com.syvoto.yfiles.A.A.ActivityType.ą;
        }
    }

    /**
     * Same pattern as dataStoreRealizer: a fixed D_2 constant, then background and outline copied
     * without null checks. No icon color is applied.
     */
    private static LA annotationRealizer(final AnnotationNodeStyle style) {
        final LA r = x.ă(com.syvoto.yfiles.A.A.D_2.ļ);
        fillWith(r, toColor(style.getBackground()));
        r.setLineColor(toColor(style.getOutline()));
        return r;
    }

    /**
     * Builds a choreography realizer and rebuilds its labels from the labels in c.Ĉ. As side
     * effects it copies c.Ć into a new O and sets the flag c.ā on the caller's object. The
     * realizer frame is taken from the four values of c.Ą. A null icon color falls back to black
     * here, unlike the activity builder, which then skips the icon color.
     */
    static LA choreographyRealizer(final V c, final ChoreographyNodeStyle style) {
        final O ctx = new O();
        ctx.Ă = c.Ć;
        c.ā = true;

        final LA realizer = x.ā(toChoreographyShape(style.getType()), activityMarkers(false, false, style.getLoopCharacteristic(), style.getSubState(), c.Ă));

        final com.syvoto.yfiles.geometry.N bounds = c.Ą;
        realizer.setFrame(bounds.ڊ(), bounds.ڈ(), bounds.ڛ(), bounds.ڜ());
        fillWith(realizer, toColor(style.getBackground()));
        realizer.setLineColor(toColor(style.getOutline()));
        final Color iconColor = toColor(style.getIconColor());
        setIconLineColor(realizer, iconColor == null ? Color.BLACK : iconColor);

        // prepare labels
        final Map<Integer, List<ILabel>> topLabels = new HashMap<>();
        final Map<Integer, List<ILabel>> bottomLabels = new HashMap<>();
        final List<ILabel> northMessageLabels = new ArrayList<>();
        final List<ILabel> southMessageLabels = new ArrayList<>();
        final List<ILabel> otherLabels = new ArrayList<>();

        // Labels are compared to the shared ChoreographyLabelModel parameters by identity. A
        // TASK_NAME_BAND label only sets the realizer text and adds no label. Parameters that
        // convert to anything other than ParticipantLabelModelParameterExtension, or cannot be
        // converted, are dropped. Labels of any other model go to otherLabels.
        final IMarkupExtensionConverter context = new ChoreographyLabelModel.B_2();
        // Every item is assumed to be an ILabel. Any other element throws a ClassCastException.
        for (final Object item : c.Ĉ) {
            final ILabel label = (ILabel) item;
            final ILabelModelParameter layoutParameter = label.getLayoutParameter();
            if (layoutParameter.getModel() instanceof ChoreographyLabelModel) {
                if (ChoreographyLabelModel.TASK_NAME_BAND == layoutParameter) {
                    ChoreographyLabels.setText(realizer, label.getText());
                } else if (ChoreographyLabelModel.NORTH_MESSAGE == layoutParameter) {
                    northMessageLabels.add(label);
                } else if (ChoreographyLabelModel.SOUTH_MESSAGE == layoutParameter) {
                    southMessageLabels.add(label);
                } else if (context.canConvert(null, layoutParameter)) {
                    final MarkupExtension param = context.convert(null, layoutParameter);
                    if (param instanceof ParticipantLabelModelParameterExtension) {
                        final ParticipantLabelModelParameterExtension p = (ParticipantLabelModelParameterExtension) param;
                        final Integer index = p.getIndex();
                        final boolean top = p.isTop();
                        final Map<Integer, List<ILabel>> labelMap = top ? topLabels : bottomLabels;
                        List<ILabel> participantLabels = labelMap.get(index);
                        if (null == participantLabels) {
                            participantLabels = new ArrayList<>();
                            labelMap.put(index, participantLabels);
                        }
                        participantLabels.add(label);
                    }
                }
            } else {
                otherLabels.add(label);
            }
        }
        // prepare icons
        boolean initiatingTop = style.isInitiatingAtTop();

        // The top and bottom icons are each 20 by 14 and use one color for both of their color
        // setters. They are later attached to the north and south message labels.
        final X topIcon = new X(com.syvoto.yfiles.A.A.TaskType.Ĉ);
        topIcon.setWidth(20);
        topIcon.setHeight(14);
        final Color initiatingColor = toColor(style.getInitiatingColor());
        final Color responseColor = toColor(style.getResponseColor());
        Color color = initiatingTop ? initiatingColor : responseColor;
        topIcon.Ă(color);
        topIcon.ă(color);
        int index = 0;
        // Iterates over the style's participants, not over the grouped labels. Participant i uses
        // the text of the first label stored under index i, or a single space when it has none.
        // Extra labels at one index, and labels whose index is past the last participant, are
        // ignored.
        for (final Participant participant : style.getTopParticipants()) {
            final List<ILabel> participantLabels = topLabels.get(index);
            ChoreographyLabels.ā(realizer, (byte) 0, participantLabels == null ? " " : participantLabels.get(0).getText(), color);
            color = responseColor;
            ++index;
        }

        final X bottomIcon = new X(com.syvoto.yfiles.A.A.TaskType.Ĉ);
        bottomIcon.setWidth(20);
        bottomIcon.setHeight(14);
        color = initiatingTop ? responseColor : initiatingColor;
        bottomIcon.Ă(color);
        bottomIcon.ă(color);
        index = 0;
        // Same as the top loop, but byte 1 is passed instead of 0, and the first color is
        // responseColor when initiating is at the top.
        for (final Participant participant : style.getBottomParticipants()) {
            final List<ILabel> participantLabels = bottomLabels.get(index);
            ChoreographyLabels.ā(realizer, (byte) 1, participantLabels == null ? " " : participantLabels.get(0).getText(), color);
            color = responseColor;
            ++index;
        }

        // Every north message label becomes its own new node label with model 2, position 108 and
        // the top icon. South labels below get position 109 and the bottom icon. Both use text
        // positions 8 and 2.
        for (final ILabel label : northMessageLabels) {
            final aB nl = realizer.createNodeLabel();
            nl.setModel((byte) 2);
            nl.setPosition((byte) 108);
            nl.setText(label.getText());
            nl.setIcon(topIcon);
            nl.setHorizontalTextPosition((byte) 8);
            nl.setVerticalTextPosition((byte) 2);
            realizer.addLabel(nl);
        }

        for (final ILabel label : southMessageLabels) {
            final aB nl = realizer.createNodeLabel();
            nl.setModel((byte) 2);
            nl.setPosition((byte) 109);
            nl.setText(label.getText());
            nl.setIcon(bottomIcon);
            nl.setHorizontalTextPosition((byte) 8);
            nl.setVerticalTextPosition((byte) 2);
            realizer.addLabel(nl);
        }

        // Labels of models other than ChoreographyLabelModel are converted through the O context
        // and added after all participant and message labels.
        for (final ILabel label : otherLabels) {
            LabelStyleConverter.addNodeLabel(ctx.ā(label), realizer);
        }

        return realizer;
    }

    private static LA conversationRealizer(final ConversationNodeStyle style) {
        final ConversationType type = style.getType();
        // The second argument is true only for SUB_CONVERSATION and CALLING_COLLABORATION. It does
        // not follow the shape choice, which pairs CALLING_GLOBAL_CONVERSATION with
        // CALLING_COLLABORATION.
        final LA realizer = x.ā(toConversationShape(type), isSubOrCallingConversation(type));
        fillWith(realizer, toColor(style.getBackground()));
        realizer.setLineColor(toColor(style.getOutline()));
        final Color iconColor = toColor(style.getIconColor());
        if (iconColor != null) {
            setIconLineColor(realizer, iconColor);
        }
        return realizer;
    }

    private static LA dataObjectRealizer(final DataObjectNodeStyle style) {
        // A collection gets the single marker AA.ć, the same constant activityMarkers uses for a
        // PARALLEL loop. Otherwise an empty array is passed, never null.
        final AA[] markers = style.isCollection() ? new AA[]{AA.ć} : new AA[0];
        final LA realizer = x.ā(com.syvoto.yfiles.A.A.D_2.ć, toDataObjectShape(style.getType()), markers);
        fillWith(realizer, toColor(style.getBackground()));
        realizer.setLineColor(toColor(style.getOutline()));
        final Color iconColor = toColor(style.getIconColor());
        if (iconColor != null) {
            setIconLineColor(realizer, iconColor);
        }
        return realizer;
    }

    private static LA dataStoreRealizer(final DataStoreNodeStyle style) {
        final LA r = x.ă(com.syvoto.yfiles.A.A.D_2.Đ);
        fillWith(r, toColor(style.getBackground()));
        r.setLineColor(toColor(style.getOutline()));
        return r;
    }

    /**
     * newEventRealizer has already set an outline color from the characteristic and a black icon
     * stroke. The style's outline and icon colors replace those only when they convert to a
     * non-null color, while the background always overwrites the fill.
     */
    private static LA eventRealizer(final EventNodeStyle style) {
        final LA realizer = newEventRealizer(style.getType(), style.getCharacteristic());

        fillWith(realizer, toColor(style.getBackground()));
        final Color lineColor = toColor(style.getOutline());
        if (lineColor != null) {
            realizer.setLineColor(lineColor);
        }
        final Color iconColor = toColor(style.getIconColor());
        if (iconColor != null) {
            setIconLineColor(realizer, iconColor);
        }
        return realizer;
    }

    /**
     * Both non-interrupting characteristics, SUB_PROCESS_NON_INTERRUPTING and
     * BOUNDARY_NON_INTERRUPTING, map to Y.ċ or Y.Ĉ and get line type vA.Ē. Every other
     * characteristic gets vA.ċ. Callers may later overwrite the outline color and the black icon
     * stroke.
     */
    private static LA newEventRealizer(final EventType type, final EventCharacteristic characteristic) {
        final com.syvoto.yfiles.A.A.Y ec = toEventCharacteristic(characteristic);
        final boolean nonInterrupting = com.syvoto.yfiles.A.A.Y.ċ == ec || com.syvoto.yfiles.A.A.Y.Ĉ == ec;

        final LA realizer = eventShapeRealizer(toEventType(type), ec);
        realizer.setLineType(nonInterrupting ? vA.Ē : vA.ċ);
        realizer.setLineColor(eventOutlineColor(characteristic));
        setIconLineColor(realizer, Color.BLACK);
        return realizer;
    }

    /**
     * When the check Y.ā(type, characteristic) fails, the realizer is built with the first element
     * of the list returned by Y.ā(type). The requested characteristic is then handed to a second
     * x.ā call on that realizer. An empty list would make get(0) throw.
     */
    private static LA eventShapeRealizer(final D_2 type, final com.syvoto.yfiles.A.A.Y characteristic) {
        if (com.syvoto.yfiles.A.A.Y.ā(type, characteristic)) {
            return x.ā(type, characteristic);
        }

        final LA outline = x.ā(type, (com.syvoto.yfiles.A.A.Y) com.syvoto.yfiles.A.A.Y.ā(type).get(0));
        x.ā(outline, characteristic);
        return outline;
    }

    /**
     * A null characteristic, and any value without a case, fall back to START_COLOR, the same
     * result as START.
     */
    private static Color eventOutlineColor(EventCharacteristic characteristic) {
        if (characteristic == null) {return START_COLOR;}

        switch (characteristic) {
            case START:
                return START_COLOR;
            case SUB_PROCESS_INTERRUPTING:
                return START_COLOR;
            case SUB_PROCESS_NON_INTERRUPTING:
                return NON_INTERRUPTING_SUB_COLOR;
            case CATCHING:
                return INTERMEDIATE_COLOR;
            case BOUNDARY_INTERRUPTING:
                return INTERMEDIATE_COLOR;
            case BOUNDARY_NON_INTERRUPTING:
                return BOUNDARY_NON_INTERRUPTING_COLOR;
            case THROWING:
                return INTERMEDIATE_COLOR;
            case END:
                return END_COLOR;
        }
        return START_COLOR;
    }

    private static LA gatewayRealizer(final GatewayNodeStyle style) {
        final LA realizer = x.Ć(toGatewayType(style.getType()));
        fillWith(realizer, toColor(style.getBackground()));
        realizer.setLineColor(toColor(style.getOutline()));
        final Color iconColor = toColor(style.getIconColor());
        if (iconColor != null) {
            setIconLineColor(realizer, iconColor);
        }
        return realizer;
    }

    /**
     * The style property goes to the innermost realizer found by unwrapRealizer, and only if that
     * realizer is a TA. Otherwise the property is silently skipped, while the fill and outline
     * still go to the outer realizer.
     */
    private static LA groupRealizer(final GroupNodeStyle style) {
        final LA realizer = x.ă(com.syvoto.yfiles.A.A.D_2.Ą);
        final LA unwrapped = unwrapRealizer(realizer);
        if (unwrapped instanceof TA) {
            ((TA) unwrapped).setStyleProperty(FILL_COLOR_DEPENDS_ON_TYPE, Boolean.FALSE);
        }
        fillWith(realizer, toColor(style.getBackground()));
        realizer.setLineColor(toColor(style.getOutline()));
        return realizer;
    }

    private static LA messageRealizer(final MessageNodeStyle style) {
        return messageShape(style.isInitiating());
    }

    /**
     * Only CALL gets its own constant. TASK, null and any value without a case share the default.
     */
    private static com.syvoto.yfiles.A.A.d toChoreographyShape(final ChoreographyType type) {
        if (null == type) {
            return com.syvoto.yfiles.A.A.d.ă;
        } else {
            switch (type) {
                case TASK:
                    return com.syvoto.yfiles.A.A.d.ă;
                case CALL:
                    return com.syvoto.yfiles.A.A.d.Ą;
            }
            return com.syvoto.yfiles.A.A.d.ă;
        }
    }

    /**
     * The four conversation types collapse to two shapes: CONVERSATION and SUB_CONVERSATION give
     * u.Ă, and both calling types give u.Ą.
     */
    private static u toConversationShape(final ConversationType type) {
        if (null == type) {
            return u.Ă;
        } else {
            switch (type) {
                case CONVERSATION:
                    return u.Ă;
                case SUB_CONVERSATION:
                    return u.Ă;
                case CALLING_GLOBAL_CONVERSATION:
                    return u.Ą;
                case CALLING_COLLABORATION:
                    return u.Ą;
            }
            return u.Ă;
        }
    }

    /**
     * Deliberately not the same pairing as toConversationShape: SUB_CONVERSATION and
     * CALLING_COLLABORATION give true, while CONVERSATION and CALLING_GLOBAL_CONVERSATION give
     * false.
     */
    private static boolean isSubOrCallingConversation(final ConversationType type) {
        return ConversationType.SUB_CONVERSATION == type || ConversationType.CALLING_COLLABORATION == type;
    }

    private static RA toDataObjectShape(final DataObjectType type) {
        if (null == type) {
            return RA.ą;
        } else {
            switch (type) {
                case NONE:
                    return RA.ą;
                case INPUT:
                    return RA.Ă;
                case OUTPUT:
                    return RA.ā;
            }
            return RA.ą;
        }
    }

    /**
     * Each characteristic gets a distinct constant. newEventRealizer relies on exactly the two
     * non-interrupting ones mapping to Y.ċ and Y.Ĉ.
     */
    private static com.syvoto.yfiles.A.A.Y toEventCharacteristic(final EventCharacteristic eventCharacteristic) {
        if (null == eventCharacteristic) {
            return com.syvoto.yfiles.A.A.Y.Ć;
        } else {
            switch (eventCharacteristic) {
                case START:
                    return com.syvoto.yfiles.A.A.Y.Ć;
                case SUB_PROCESS_INTERRUPTING:
                    return com.syvoto.yfiles.A.A.Y.ĉ;
                case SUB_PROCESS_NON_INTERRUPTING:
                    return com.syvoto.yfiles.A.A.Y.ċ;
                case CATCHING:
                    return com.syvoto.yfiles.A.A.Y.Č;
                case BOUNDARY_INTERRUPTING:
                    return com.syvoto.yfiles.A.A.Y.Ċ;
                case BOUNDARY_NON_INTERRUPTING:
                    return com.syvoto.yfiles.A.A.Y.Ĉ;
                case THROWING:
                    return com.syvoto.yfiles.A.A.Y.Ą;
                case END:
                    return com.syvoto.yfiles.A.A.Y.ć;
            }
            return com.syvoto.yfiles.A.A.Y.Ć;
        }
    }

    /**
     * PLAIN, null and any value without a case all map to D_2.ĸ.
     */
    private static D_2 toEventType(final EventType type) {
        if (null == type) {
            return D_2.ĸ;
        } else {
            switch (type) {
                case PLAIN:
                    return D_2.ĸ;
                case MESSAGE:
                    return D_2.Ľ;
                case TIMER:
                    return D_2.ĉ;
                case ESCALATION:
                    return D_2.ī;
                case CONDITIONAL:
                    return D_2.Ă;
                case LINK:
                    return D_2.ĵ;
                case ERROR:
                    return D_2.Ġ;
                case CANCEL:
                    return D_2.Ĝ;
                case COMPENSATION:
                    return D_2.č;
                case SIGNAL:
                    return D_2.Ĥ;
                case MULTIPLE:
                    return D_2.Ł;
                case PARALLEL_MULTIPLE:
                    return D_2.ę;
                case TERMINATE:
                    return D_2.ŀ;
            }
            return D_2.ĸ;
        }
    }

    /**
     * EXCLUSIVE_WITHOUT_MARKER is the default for null and for any value without a case.
     */
    private static D_2 toGatewayType(final GatewayType type) {
        if (null == type) {
            return D_2.Ŀ;
        } else {
            switch (type) {
                case EXCLUSIVE_WITHOUT_MARKER:
                    return D_2.Ŀ;
                case EXCLUSIVE_WITH_MARKER:
                    return D_2.ē;
                case INCLUSIVE:
                    return D_2.Ģ;
                case PARALLEL:
                    return D_2.ĥ;
                case COMPLEX:
                    return D_2.ŉ;
                case EVENT_BASED:
                    return D_2.ġ;
                case EXCLUSIVE_EVENT_BASED:
                    return D_2.ė;
                case PARALLEL_EVENT_BASED:
                    return D_2.Ī;
            }
            return D_2.Ŀ;
        }
    }

    /**
     * Markers are appended in a fixed order: ad hoc, compensation, loop, then sub-state. Example:
     * adHoc true, loop PARALLEL and subState COLLAPSED give [AA.ă, AA.ć, AA.Ă]. A null loop or
     * sub-state, or NONE, adds nothing.
     */
    private static AA[] activityMarkers(boolean adHoc, boolean compensation, LoopCharacteristic loopCharacteristic, SubState subState, H_2.A_2 type) {
        final List<AA> markers = new ArrayList<>();
        if (adHoc) {markers.add(AA.ă);}
        if (compensation) {markers.add(AA.Ć);}

        if (null != loopCharacteristic) {
            switch (loopCharacteristic) {
                case NONE:
                    break;
                case LOOP:
                    markers.add(AA.ą);
                    break;
                case PARALLEL:
                    markers.add(AA.ć);
                    break;
                case SEQUENTIAL:
                    markers.add(AA.ĉ);
                    break;
            }
        }

        if (null != subState) {
            switch (subState) {
                case NONE:
                    break;
                case COLLAPSED:
                    markers.add(AA.Ă);
                    break;
                case EXPANDED:
                    markers.add(AA.Ą);
                    break;
                // For a DYNAMIC sub-state with type NODE, or any type other than GROUP or FOLDER,
                // no sub-state marker is added.
                case DYNAMIC:
                    // for a dynamic sub state, groups and folders are drawn depending on the realizer type
                    if (H_2.A_2.GROUP == type) { // group is always expanded
                        markers.add(AA.Ą);
                    }
                    if (H_2.A_2.FOLDER == type) { // folder is always collapsed
                        markers.add(AA.Ă);
                    }
                    break;
            }
        }
        return markers.toArray(new AA[markers.size()]);
    }

    /**
     * EVENT_TRIGGERED gets the same constant as ABSTRACT. Its trigger event is drawn only by the
     * icon that configureActivityLabel builds with triggerRealizer.
     */
    private static com.syvoto.yfiles.A.A.TaskType toTaskType(final TaskType type) {
        if (null == type) {
            return com.syvoto.yfiles.A.A.TaskType.Ă;
        } else {
            switch (type) {
                case ABSTRACT:
                    return com.syvoto.yfiles.A.A.TaskType.Ă;
                case SEND:
                    return com.syvoto.yfiles.A.A.TaskType.ą;
                case RECEIVE:
                    return com.syvoto.yfiles.A.A.TaskType.Ĉ;
                case USER:
                    return com.syvoto.yfiles.A.A.TaskType.Ć;
                case MANUAL:
                    return com.syvoto.yfiles.A.A.TaskType.Ą;
                case BUSINESS_RULE:
                    return com.syvoto.yfiles.A.A.TaskType.Ċ;
                case SERVICE:
                    return com.syvoto.yfiles.A.A.TaskType.ă;
                case SCRIPT:
                    return com.syvoto.yfiles.A.A.TaskType.ĉ;
                case EVENT_TRIGGERED:
                    return com.syvoto.yfiles.A.A.TaskType.Ă;
            }
            return com.syvoto.yfiles.A.A.TaskType.Ă;
        }
    }

    /**
     * Scans every label's model and folds two flags into bits: 1 for a y.J.B.I.N model and 2 for
     * an M model. Example: one label of each gives 3, which has no case and returns D_2.Ņ. A
     * realizer without labels gives 0 and D_2.ı.
     */
    static D_2 labelDecorationType(LA realizer) {
        boolean hasParticipants = false;
        boolean hasEventDecoration = false;
        for (int i = 0, labelCount = realizer.labelCount(); i < labelCount; ++i) {
            final k labelModel = realizer.getLabel(i).getLabelModel();
            if (labelModel instanceof y.J.B.I.N) {
                hasParticipants = true;
            } else if (labelModel instanceof M) {
                hasEventDecoration = true;
            }
        }

        int bits = 0;
        bits = hasParticipants ? bits | 0x01 : bits;
        bits = hasEventDecoration ? bits | 0x02 : bits;

        switch (bits) {
            case 0:
                return D_2.ı;
            case 1:
                return D_2.Č;
            case 2:
                return D_2.Ć;
        }
        return D_2.Ņ;
    }

    /**
     * May yield null; most callers test the result and keep the existing color when it is null.
     */
    private static Color toColor(Paint value) {
        return LabelStyleConverter.toColor(value);
    }

    /**
     * Both fill colors get the same value, so no second fill color remains from an earlier
     * setting. A null argument is passed to both.
     */
    private static void fillWith(LA realizer, Color c) {
        realizer.setFillColor(c);
        realizer.setFillColor2(c);
    }

    /// sets the stroke color for the icon painter
    private static void setIconLineColor(LA realizer, Color c) {
        // The color is stored on the innermost realizer and not on the wrapper passed in. When
        // that realizer is not a TA, nothing is set.
        final LA unwrapped = unwrapRealizer(realizer);
        if (unwrapped instanceof TA) {
            ((TA) unwrapped).setStyleProperty("com.syvoto.bpmn.icon.line.color", c);
        }
    }

    /**
     * Follows getRealizerDelegate through any number of nested y.J.R wrappers until it reaches a
     * realizer that is not a y.J.R.
     */
    private static LA unwrapRealizer(LA realizer) {
        while (realizer instanceof y.J.R) {
            realizer = ((y.J.R) realizer).getRealizerDelegate();
        }
        return realizer;
    }

    /**
     * Casts without checking, so a style other than BpmnEdgeStyle throws ClassCastException. Test
     * it with isBpmnEdgeStyle first.
     */
    static y_2 createEdgeRealizer(com.syvoto.yfiles.graph.styles.m style) {
        return edgeRealizer((BpmnEdgeStyle) style);
    }

    private static y_2 edgeRealizer(final BpmnEdgeStyle style) {
        final y_2 realizer = x.Ă(toEdgeType(style.getType()));
        realizer.setLineColor(toColor(style.getColor()));
        return realizer;
    }

    /**
     * A null type falls back to the DEFAULT_FLOW constant, not the SEQUENCE_FLOW one.
     */
    private static D_2 toEdgeType(final EdgeType type) {
        if (null == type) {
            return D_2.Ě;
        } else {
            switch (type) {
                case SEQUENCE_FLOW:
                    return D_2.ă;
                case DEFAULT_FLOW:
                    return D_2.Ě;
                case CONDITIONAL_FLOW:
                    return D_2.İ;
                case MESSAGE_FLOW:
                    return D_2.Ŋ;
                case ASSOCIATION:
                    return D_2.ł;
                case DIRECTED_ASSOCIATION:
                    return D_2.Ķ;
                case BIDIRECTED_ASSOCIATION:
                    return D_2.Ĺ;
                case CONVERSATION:
                    return D_2.Ē;
            }
            return D_2.Ě;
        }
    }

    /**
     * Casts to EventPortStyle without checking. Guard the call with isEventPortStyle.
     */
    static LA createPortRealizer(com.syvoto.yfiles.graph.styles.O style) {
        return portRealizer((EventPortStyle) style);
    }

    /**
     * Mirrors eventRealizer: the type and characteristic decide shape, line type and default
     * outline, and the style's non-null colors then replace the defaults.
     */
    private static LA portRealizer(final EventPortStyle style) {
        final LA realizer = newEventRealizer(style.getType(), style.getCharacteristic());
        fillWith(realizer, toColor(style.getBackground()));
        final Color outline = toColor(style.getOutline());
        if (outline != null) {
            realizer.setLineColor(outline);
        }
        final Color iconColor = toColor(style.getIconColor());
        if (iconColor != null) {
            setIconLineColor(realizer, iconColor);
        }
        return realizer;
    }

    /**
     * triggerRealizer sets an 18 by 18 frame, but this call then sets 20 by 20, so the icon ends
     * up 20 by 20. The style must be an ActivityNodeStyle or the cast throws.
     */
    static void configureActivityLabel(aB label, Y style) {
        final LA realizer = triggerRealizer((ActivityNodeStyle) style);
        realizer.setFrame(0, 0, 20, 20);
        label.setModel((byte) 1);
        label.setPosition((byte) 117);
        LabelStyleConverter.setNodeLabelIcon(label, realizer);
    }

    /**
     * The outline comes from getEventOutline and not from getOutline. The fill is set to null in
     * both colors. Outline and icon colors replace the event defaults only when non-null.
     */
    private static LA triggerRealizer(final ActivityNodeStyle style) {
        final LA realizer = newEventRealizer(style.getTriggerEventType(), style.getTriggerEventCharacteristic());
        realizer.setFrame(0, 0, 18, 18);
        fillWith(realizer, null);
        final Color iconColor = toColor(style.getIconColor());
        if (iconColor != null) {
            setIconLineColor(realizer, iconColor);
        }
        final Color outline = toColor(style.getEventOutline());
        if (outline != null) {
            realizer.setLineColor(outline);
        }
        return realizer;
    }

    static void configureMessageLabel(aB label, Y style, boolean initiating) {
        configureChoreographyLabel(label, (ChoreographyNodeStyle) style, initiating);
    }

    /**
     * The position is 108 when isInitiatingAtTop equals initiating and 109 otherwise. Example:
     * initiating at the top with initiating true gives 108, the position used for north message
     * labels in choreographyRealizer. The background uses the initiating or the response color to
     * match.
     */
    private static void configureChoreographyLabel(aB label, ChoreographyNodeStyle style, boolean initiating) {
        label.setModel((byte) 2);
        label.setPosition(style.isInitiatingAtTop() ^ initiating ? (byte) 109 : (byte) 108);
        label.setDistance(15);
        label.setBackgroundColor(toColor(initiating ? style.getInitiatingColor() : style.getResponseColor()));
        label.setLineColor(toColor(style.getOutline()));
        label.setConfiguration("com.syvoto.bpmn.MessageLabel");
    }

    /**
     * Both choreographyRealizer and messageRealizer use this, so initiating and non-initiating
     * message shapes stay consistent.
     */
    static LA messageShape(boolean initiating) {
        return x.ă(initiating ? D_2.ĕ : D_2.Ĳ);
    }

    /**
     * Converts legacy message label attributes.
     * Replaces attribute isInitiating by initiating.
     */
    private static final class MessageLabelMigration implements W<OB> {
        /**
         * Attribute names are matched by local name with case-sensitive equals, so "initiating"
         * and "Initiating" are different attributes.
         */
        private static final String INITIATING_ATTR = "initiating";
        private static final String IS_INITIATING_ATTR = "isInitiating";
        private static final String LEGACY_INITIATING_ATTR = "Initiating";
        private static final String MESSAGE_LABEL_STYLE = "MessageLabelStyle";

        /**
         * Only element nodes are handled, and that check comes before the casts to Element below.
         * Elements in any namespace other than the two tested here are left unchanged.
         */
        @Override
        public void ā(final Object context, final OB xmlContext) {
            final Node node = xmlContext.ƕ();
            if (Node.ELEMENT_NODE != node.getNodeType()) {return;}

            final String ns = node.getNamespaceURI();
            // check definitions used for the current namespace
            if (NS_YFILES_BPMN_2.equals(ns)) {
                // For a MessageLabelStyle there are three cases. With neither attribute,
                // initiating="true" is added without a namespace. With only isInitiating, its
                // value moves to initiating in the old attribute's namespace, so
                // isInitiating="false" becomes initiating="false". With both, isInitiating is
                // removed and initiating is kept.
                if (!MESSAGE_LABEL_STYLE.equals(node.getLocalName())) {return;}

                final NamedNodeMap attributes = node.getAttributes();
                final Node isInitiatingNode = findAttribute(attributes, IS_INITIATING_ATTR);
                if (null == findAttribute(attributes, INITIATING_ATTR)) {
                    if (null == isInitiatingNode) {
                        ((Element) node).setAttributeNS(null, INITIATING_ATTR, "true");
                    } else {
                        final String attributeNS = isInitiatingNode.getNamespaceURI();
                        String value = isInitiatingNode.getNodeValue();
                        attributes.removeNamedItemNS(attributeNS, isInitiatingNode.getLocalName());
                        ((Element) node).setAttributeNS(attributeNS, INITIATING_ATTR, value);
                    }
                } else if (null != isInitiatingNode) { // drop the obsolete attribute
                    attributes.removeNamedItemNS(isInitiatingNode.getNamespaceURI(), isInitiatingNode.getLocalName());
                }
                return;
            }

            // In the Java 2.0 namespace a MessageLabelStyle without an Initiating attribute gets
            // Initiating="false". An existing value is never changed.
            if ("http://www.syvoto.com/xml/yfiles-bpmn/java/2.0".equals(ns)) {
                // add the missing legacy attribute
                if (MESSAGE_LABEL_STYLE.equals(node.getLocalName())) {
                    final NamedNodeMap attributes = node.getAttributes();
                    if (null == findAttribute(attributes, LEGACY_INITIATING_ATTR)) {
                        ((Element) node).setAttributeNS(null, LEGACY_INITIATING_ATTR, "false");
                    }
                }
            }
        }

        /**
         * Returns the first attribute whose local name matches, whatever its namespace, or null
         * when none does. An empty map gives null.
         */
        private static Node findAttribute(NamedNodeMap attributes, String name) {
            for (int i = 0, length = attributes.getLength(); i < length; ++i) {
                final Node node = attributes.item(i);
                if (name.equals(node.getLocalName())) {
                    return node;
                }
            }
            return null;
        }
    }
}
