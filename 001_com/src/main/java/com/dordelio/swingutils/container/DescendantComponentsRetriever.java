/*
 * Walks a container's component tree depth-first in child order. It either collects every
 * descendant, optionally filtered, or stops at the first one a predicate accepts. The search also
 * records the chain of containers from the root down to the match's parent and returns it in a
 * DescendantComponent. The root container is never tested or collected, only its descendants.
 */
package com.dordelio.swingutils.container;

import com.dordelio.utils.ListUtils;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class DescendantComponentsRetriever {
    
    private Container container;
    
    public DescendantComponentsRetriever(Container container) {
        this.container = container;
    }
    
    public List<Component> getAll() {
        List<Component> descendants = new ArrayList<>();
        addChildComponents(container, descendants, null);
        return descendants;
    }
    
    public <T extends Component> List<T> getAllOfType(Class<T> type) {
        List<Component> descendants = new ArrayList<>();
        addChildComponents(container, descendants, type::isInstance);
        // The filter kept only instances of type, so the cast to T holds for each collected
        // element.
        return ListUtils.map(descendants, c -> (T) c);
    }

    @SuppressWarnings("unchecked")
    public <T extends Component> T findFirst(Predicate<Component> predicate) {
        // Drops the recorded path and returns just the matched component, or null when nothing
        // matches.
        DescendantComponent<T> richComponent = (DescendantComponent<T>) findFirst(container, predicate);
        if (richComponent == null) {
            return null;
        }
        return richComponent._targetComponent;
    }
    
    public <T extends Component> DescendantComponent<T> findFirstRich(Predicate<Component> predicate) {
        @SuppressWarnings("unchecked")
        DescendantComponent<T> richComponent = (DescendantComponent<T>) findFirst(container, predicate);
        return richComponent;
    }
    
    public <T extends Component> T findFirstOfType(Class<T> type) {
        // isInstance also accepts subclasses, so the first component of type T or any subtype
        // wins, in depth-first order.
        return findFirst(type::isInstance);
    }
    
    private static void addChildComponents(
            Container container,
            List<Component> descendants,
            Predicate<Component> predicate) {
        
        // Pre-order: a child is added before its own descendants, so a panel holding a button
        // yields [panel, button]; any child that is a Container is descended into, which includes
        // every Swing JComponent.
        for (Component child : container.getComponents()) {
            
            if (predicate == null || predicate.test(child)) {
                descendants.add(child);
            }
            
            if (child instanceof Container) {
                addChildComponents((Container) child, descendants, predicate);
            }
        }
    }
    
    private static <T extends Component> DescendantComponent<T> findFirst(
            Container container,
            Predicate<Component> predicate) {
        
        List<Container> path = new ArrayList<>();
        T component = (T) findFirst(container, predicate, path);
        if (component == null) {
            return null;
        }
        return new DescendantComponent<T>(component, path);
    }
    
    private static Component findFirst(
            Container container,
            Predicate<Component> predicate,
            List<Container> path) {
        
        // The path works as a stack: each container is pushed on entry and removed again when its
        // subtree holds no match. On success it therefore reads root, …, the match's parent; for
        // root → panel → matching button it is [root, panel].
        path.add(container);
        
        for (Component child : container.getComponents()) {
            
            // A child is tested before its subtree, so a matching container is returned instead of
            // any match inside it.
            if (predicate.test(child)) {
                return child;
            }
            
            if (child instanceof Container) {
                Component first = findFirst((Container) child, predicate, path);
                if (first != null) {
                    return first;
                }
            }
        }
        
        path.remove(container);
        
        return null;
    }
    
    public static class DescendantComponent<T extends Component> {
        
        /**
         * Package-private so the enclosing class can read the match directly, without the getter.
         */
        T _targetComponent;
        List<Container> _path;
        
        public DescendantComponent(T targetComponent, List<Container> path) {
            _targetComponent = targetComponent;
            // Copies the list so the result keeps its own path, independent of the list used
            // during the search.
            _path = new ArrayList<>(path);
        }
        
        public T getTargetComponent() {
            return _targetComponent;
        }
        
        public List<Container> getPath() {
            return _path;
        }
        
    }

}
