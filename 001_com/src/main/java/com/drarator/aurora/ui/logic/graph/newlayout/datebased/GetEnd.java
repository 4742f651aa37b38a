/*
 * Guava function that reads a node's "end date" property as a Calendar when its user object is an
 * Arrangeable, and returns null for any other user object, including none.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.datebased;

import com.google.common.base.Function;
import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;

import java.util.Calendar;

class GetEnd implements Function<ArrangeableNode, Calendar> {
    public Calendar apply(ArrangeableNode node) {
        if ( node.getUserObject() instanceof Arrangeable) {
            Arrangeable arr =  (Arrangeable) node.getUserObject();
            return (Calendar)arr.getGuiModelElement().getPropertyValue( "end date" );
        } else {
            return null;
        }
    }
}
