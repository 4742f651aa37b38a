package com.drarator.aurora.exceptionhandling;

/**
 * Central exception delegate for releasing memory when an {@link OutOfMemoryError}
 * is thrown to protect further attempts to allocate memory from throwing an
 * immediate OutOfMemoryError.
 *
 */
public class OutOfMemoryExceptionDelegate implements CentralExceptionHandler.I_ExceptionHandlingDelegate {

  // Reserved memory, released when it's needed.
  private byte[] _array;

  public OutOfMemoryExceptionDelegate() {
    // Small reserve freed on an out-of-memory error so the error handling code has some memory to
    // allocate.
    _array = new byte[1024];
  }

  @Override
  public void handleException(Throwable thr, String optionalDesc) {
    // Runs on every handled exception but only frees memory for an OOM error, including one
    // wrapped as a cause; a second OOM finds nothing left to free.
    if (CentralExceptionHandler.isOutOfMemoryError(thr)) {
      _array = null;
      System.gc();
    }
  }
}
