package com.drarator.aurora.util.terminology;

import java.util.List;

/**
 * This handles user-configurable translations, that is to say those that
 * can be changed through UI operation rather than rebuilding the terminology
 * manager.
 */
public class ConfigurableTermMapping {

    protected List<ConfigurationPair> _termMappings;
    protected TranslationMap _translator;

    public ConfigurableTermMapping(List<ConfigurationPair> termMappings) {
        _termMappings = termMappings;
    }

    public List<ConfigurationPair> getTerminologyMappings() {
        return _termMappings;
    }

    public void setTranslator(TranslationMap translator) {
        _translator = translator;
        if (_termMappings == null) {
            return;
        }
        // Replays every configured pair into the translator; later pairs win when two share an
        // internal or external.
        for (ConfigurationPair pair : _termMappings) {
            _translator.addEntry(pair.getInternal(), pair.getExternal());
        }
    }

    public boolean trySetMapping(String internal, String external) {
        return trySetMapping(internal, external, false);
    }

    public boolean trySetMapping(String internal, String external, boolean newInternal) {
        // An external that already maps back to a different internal is refused, so two internals
        // never share one display term; an external that maps to itself passes.
        if (_translator != null && !_translator.getReal(external).equals(external)) {
            return false;
        }

        ConfigurationPair pair = getPairByInternal(internal);
        if (pair == null) {
            if (!newInternal) {
                System.out.println("WARNING: Could not set mapping for nonexistent internal " + internal);
                // Returns true even though nothing was stored, so callers cannot tell this case
                // from success.
                return true;
            }
            // A new pair is created and added to the term mapping list, so it is written out by
            // the provider along with the others.
            pair = new ConfigurationPair();
            if (_termMappings != null) {
                _termMappings.add(pair);
            }
        }
        pair.setMapping(internal, external);
        if (_translator != null) {
            _translator.addEntry(internal, external);
        }

        return true;
    }

    /**
     * Returns the pair paired with the provided internal.
     *
     * @return the pair instance associated with the provided internal
     *          string. Returns null if internal does not exist in our list
     *          of pairs.
     */
    protected ConfigurationPair getPairByInternal(String internal) {
        if (_termMappings == null) {
            return null;
        }
        for (ConfigurationPair pair : _termMappings) {
            // Compared as internal.equals(...), so a null internal throws here rather than
            // matching.
            if (internal.equals(pair.getInternal())) {
                return pair;
            }
        }
        return null;
    }
}
