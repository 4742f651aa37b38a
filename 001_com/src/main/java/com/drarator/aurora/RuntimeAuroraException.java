/*
 * Unchecked exception type for Aurora errors, with constructors for no detail, a message, or a
 * message plus cause.
 */
package com.drarator.aurora;

public class RuntimeAuroraException extends RuntimeException
{
    private static final long serialVersionUID = 6728261723394792115L;

    public RuntimeAuroraException()
    {
        super();
    }

    public RuntimeAuroraException(String message)
    {
        super(message);
    }

    public RuntimeAuroraException(String message, Exception e)
    {
        super(message, e);
    }
}
