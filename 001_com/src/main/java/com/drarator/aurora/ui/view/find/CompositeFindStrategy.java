/*
 * Chains two find strategies so that a text search which misses in the first source goes on in the
 * second. It keeps which source is current between calls, so later searches resume there. A
 * RESTART request always resets to the first source. Identifier lookups and matchExists ignore the
 * current source, try the first strategy and then the second, and skip either one when it is null.
 * Equality compares only the two wrapped strategies, not the current position.
 */
package com.drarator.aurora.ui.view.find;

import com.drarator.aurora.util.identifiers.Identifier;

/**
 * A find strategy which searches two sources. Knows to continue
 * a later search on the second strategy instead of the first
 * (when relevant).
 */
public class CompositeFindStrategy implements FindStrategy {
    
    private final FindStrategy _strategy1;
    private final FindStrategy _strategy2;
    /**
     * Source used by the next text search. It starts as the first strategy, switches to the second
     * once the first misses, and goes back only on a RESTART request.
     */
    private FindStrategy _current;
    
    public CompositeFindStrategy(FindStrategy strategy1, FindStrategy strategy2) {
        _strategy1 = strategy1;
        _strategy2 = strategy2;
        _current = strategy1;
    }

    @Override
    public FindResult find(String query, FindParameters params) {
        // A restart begins again with the first strategy.
        if (params.endBehavior == FindParameters.EndBehavior.RESTART) {
            _current = _strategy1;
        }
        FindResult result1 = _current.find(query, params);
        
        // Match found!
        if (FindResult.MATCH_FOUND.equals(result1)) {
            return FindResult.MATCH_FOUND;
        }
        
        /*
         * Else, The first strategy for this call wasn't the second strategy,
         * so turn to secondary strategy.
         */
        else if (_current == _strategy1) {
            _current = _strategy2;
            
            // Copy, so the caller's parameters stay as given. The second source is told to RESTART
            // so its scan wraps past its end instead of stopping.
            FindParameters restartParams = new FindParameters(params);
            restartParams.endBehavior = FindParameters.EndBehavior.RESTART;
            
            FindResult result2 = _current.find(query, restartParams);
            // The first source's result, such as RESTART_FROM_BEGINNING, is dropped, and whatever
            // the second source reports is returned.
            return result2;
        }
        else {
            // Already on the second source, so its miss goes straight back and _current stays on
            // it.
            return result1;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CompositeFindStrategy)) {
            return false;
        }
        
        CompositeFindStrategy s = (CompositeFindStrategy) o;
        
        // Each side matches when both references are the same, including both null, or when equals
        // says so. _current is left out.
        if (_strategy1 != s._strategy1 && (_strategy1 == null || !_strategy1.equals(s._strategy1))
         || _strategy2 != s._strategy2 && (_strategy2 == null || !_strategy2.equals(s._strategy2))) {
            return false;
        }
        return true;
    }

    @Override
    public boolean matchExists(Identifier id) {
        if (_strategy1 != null && _strategy1.matchExists(id) ||
            _strategy2 != null && _strategy2.matchExists(id)) {
                return true;
        }
        return false;
    }

    @Override
    public FindResult find(Identifier id) {
        // Any result from the first source other than MATCH_FOUND, including
        // RESTART_FROM_BEGINNING, falls through to the second source.
        if (_strategy1 != null) {
            FindResult result = _strategy1.find(id);
            if (FindResult.MATCH_FOUND.equals(result)) {
                return FindResult.MATCH_FOUND;
            }
        }
        if (_strategy2 != null) {
            FindResult result = _strategy2.find(id);
            if (FindResult.MATCH_FOUND.equals(result)) {
                return FindResult.MATCH_FOUND;
            }
        }
        return FindResult.MATCH_NOT_FOUND;
    }
}
