package com.drarator.aurora;

import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.InfoLogger;

import javax.swing.JApplet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuroraApplet extends JApplet {
    private static final Logger LOGGER = LoggerFactory.getLogger(AuroraApplet.class);

    static final long serialVersionUID = -3028875249051605966L;

    protected AuroraEntry _core;

    @Override
    public void init() {
        // The applet has no command line, so a fixed argument list stands in for one and picks the
        // config file relative to the working directory.
        String args[] = {"-config", "runtime/sass/sass.ini"};
        ConfigObject config = AuroraEntry.parseCommandLine(args);

        try {
            InfoLogger.configure(config);
        } catch (Exception e) {
            LOGGER.error("Unexpected exception", e);
            System.exit(-1);
        }

        _core = new AuroraEntry();
        _core.initialize(config);
    }
    
    @Override
    public void start() {
        // go() returns only after the client dispatch manager stops managing, so shutdown follows
        // right after and exits the JVM.
        _core.go();
        _core.shutdown(true);
    }
}
