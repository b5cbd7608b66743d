/*
 * Raised when the main list URL is malformed or processing it fails.
 */
package at.gv.egovernment.moa.sig.tsl.exception;

public class TslUpdateException extends TslException
{

  public TslUpdateException(String message, Throwable cause)
  {
    super(message, cause);
  }

}
