/*
 * Checked base exception; its subclasses pass the message and cause straight through.
 */
package at.gv.egovernment.moa.sig.tsl.exception;

public class TslException extends Exception
{

  public TslException(String message, Throwable cause)
  {
    super(message, cause);
  }

}
