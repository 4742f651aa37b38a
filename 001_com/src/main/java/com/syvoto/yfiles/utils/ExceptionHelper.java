package com.syvoto.yfiles.utils;

/**
 * Creates the exceptions the library throws for invalid arguments, with a uniform message format.
 */
@Internal
public final class ExceptionHelper
{
  private ExceptionHelper() {
  }

  /**
   * An exception for a required argument that is missing.
   */
  public static IllegalArgumentException createArgumentNullException() {
    return new IllegalArgumentException("Value may not be null.");
  }

  /**
   * An exception for the required argument <code>paramName</code> that is missing.
   */
  public static IllegalArgumentException createArgumentNullException(String paramName) {
    // Example: "items" gives "Value may not be null. Parameter name: items".
    return new IllegalArgumentException("Value may not be null." + parameterSuffix(paramName));
  }

  /**
   * An exception for the argument <code>paramName</code> with the given message.
   */
  public static IllegalArgumentException createArgumentNullException(String paramName, String message) {
    // The given message replaces the standard null text.
    return new IllegalArgumentException(message + parameterSuffix(paramName));
  }

  /**
   * An exception for an invalid argument.
   */
  public static IllegalArgumentException createIllegalArgumentException(String message) {
    return new IllegalArgumentException(message);
  }

  /**
   * An exception for the invalid argument <code>paramName</code> with the given message.
   */
  public static IllegalArgumentException createIllegalArgumentException(String message, String paramName) {
    return new IllegalArgumentException(message + parameterSuffix(paramName));
  }

  /**
   * An exception for the argument <code>paramName</code> whose value <code>value</code> is invalid.
   */
  public static IllegalArgumentException createIllegalArgumentException(String paramName, Object value, String message) {
    // The parameter name comes first here, unlike the two-string overload. Example: "Bad.
    // Parameter name: x Actual value: 5".
    return new IllegalArgumentException(message + parameterSuffix(paramName) + " Actual value: " + value);
  }

  private static String parameterSuffix(String paramName) {
    // A null name adds nothing, so the message stands alone.
    return paramName == null ? "" : " Parameter name: " + paramName;
  }
}
