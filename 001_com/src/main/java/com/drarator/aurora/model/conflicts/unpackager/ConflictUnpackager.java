/*
 * Turns a conflict type name and its attribute map into Conflict objects and attaches hints to
 * them. The constructor fills a map from ConflictTypeEnum names to converters and a list of two
 * hinters, giving the action handler to the converters and hinters that take it. unpackage looks
 * up the converter, lets it build zero or one conflict, then offers each conflict to every hinter
 * in list order. An unknown type name returns an empty list rather than failing.
 */
package com.drarator.aurora.model.conflicts.unpackager;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.ui.view.conflicts.ConflictTypeEnum;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ConflictUnpackager {

    /**
     * Keys are enum constant names, so the string passed to unpackage must match one of them
     * exactly, case included.
     */
    protected final Map<String, ConflictConverter> _converters = Maps.newHashMap();

    protected final List<ConflictHinter> _hinters = Lists.newArrayList();

    protected final RuleActionHandler _actionHandler;

    public ConflictUnpackager(RuleActionHandler actionHandler) {
        _actionHandler = actionHandler;

        _converters.put(ConflictTypeEnum.capacityChangeConflict.name(),
                new CapacityConflictConverter(_actionHandler));
        _converters.put(ConflictTypeEnum.constraintConflicts.name(),
                new TemporalConflictConverter(_actionHandler));
        _converters.put(ConflictTypeEnum.dateConflicts.name(),
                new DateConflictConverter());
        _converters.put(ConflictTypeEnum.exclusivityConflict.name(),
                new ExclusivityConflictConverter());
        _converters.put(ConflictTypeEnum.invalidShiftConflict.name(),
                new InvalidShiftConflictConverter());
        _converters.put(ConflictTypeEnum.resourceRequirementConflicts.name(),
                new RsrcReqConflictConverter(_actionHandler));
        _converters.put(ConflictTypeEnum.sameResourceConflict.name(),
                new SameResourceConflictConverter(_actionHandler));

        _hinters.add(new RestrictiveCalendarConflictHinter(_actionHandler));
        _hinters.add(new SameResourceQuantDiffConflictHinter(_actionHandler));
    }

    public List<Conflict> unpackage(String conflictTypeStr,
            Map<String, Object> map)
    {
        ConflictConverter converter = _converters.get(conflictTypeStr);
        if (converter != null) {
            List<Conflict> conflicts = converter.createConflicts(map);
            //Build hints
            for (Conflict conflict : conflicts) {
                for (ConflictHinter hinter : _hinters) {
                    Optional<String> hint = hinter.buildConflictHint(conflict);
                    if (hint.isPresent()) {
                        // A conflict can collect several hints, one from each hinter that returns
                        // a value, added in the order the hinters were registered.
                        conflict.addHint(hint.get());
                    }
                }
            }
            return conflicts;
        }
        // No corresponding converter type found.
        return Collections.emptyList();
    }

}
