package com.drarator.aurora;

/**
 * The application's checked exception. Subsystems derive their own (domain, engine, messaging,
 * file conversion, calendar ...) so callers can catch either the specific kind or all of them.
 */
public class AuroraException extends Exception
{
    /**
     * Keep fixed so serialized instances stay compatible.
     */
    private static final long serialVersionUID = -4383217407317512471L;

    public AuroraException()
    {
        super();
    }

    public AuroraException(String message)
    {
        // The cause stays unset, so initCause can still be called once.
        super(message);
    }

    /**
     * The cause is kept for stack traces.
     */
    public AuroraException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
