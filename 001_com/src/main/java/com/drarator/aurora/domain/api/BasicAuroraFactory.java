/*
 * Caches one AuroraInterfaceImpl in a static field and hands it out from three overloads, each
 * forwarding its arguments to the matching getInstance.
 */
package com.drarator.aurora.domain.api;

import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;

public class BasicAuroraFactory {

    /**
     * Stays null until the first getAuroraInterface call fills it.
     */
    protected static AuroraInterfaceImpl _auroraInterface = null;


    /**
     * Only the first call's arguments are used; later calls, through any overload, return the
     * cached instance and ignore their arguments.
     */
    public static AuroraInterfaceImpl getAuroraInterface(String relativePathToConfigDir) {
        if (_auroraInterface == null) {
            _auroraInterface = AuroraInterfaceImpl.getInstance(relativePathToConfigDir);
        }
        return _auroraInterface;
    }

    public static AuroraInterfaceImpl getAuroraInterface(
            String relativePathToConfigDir, String configFile) {
        if (_auroraInterface == null) {
            _auroraInterface = AuroraInterfaceImpl.getInstance(relativePathToConfigDir,
                    configFile);
        }
        return _auroraInterface;
    }

    public static AuroraInterfaceImpl getAuroraInterface(
            String relativePathToConfigDir,
            String configFile, BuildType buildType) {
        if (_auroraInterface == null) {
            _auroraInterface =
                    AuroraInterfaceImpl.getInstance(relativePathToConfigDir, configFile, buildType);
        }
        return _auroraInterface;
    }

}
