package com.lordavex.concentrato.util;

public class ErrorHandling
{

  /**
   * Throw a {@link NullPointerException} with the given message unless
   * {@code toCheck} is non-null
   * 
   * @param toCheck
   *          The object to null check
   * @param failureMessage
   *          The error message for the {@link NullPointerException}
   */
  public static void nullCheck(Object toCheck, String failureMessage)
  {
    // A null failureMessage is passed through, giving an exception with no message.
    if (toCheck == null) { throw new NullPointerException(failureMessage); }
  }
}
