/*
 * Wraps any SQLException raised in execute; trust store building wraps it again.
 */
package at.gv.egovernment.moa.sig.tsl.exception;

public class TslDatabaseException extends TslException
{

  public TslDatabaseException(String message, Throwable cause)
  {
    super(message, cause);
  }

}
