/*
 * Raised by initialize for any failure while opening the database.
 */
package at.gv.egovernment.moa.sig.tsl.exception;

public class TslInitializationException extends TslException
{

  public TslInitializationException(String message, Throwable cause)
  {
    super(message, cause);
  }

}
