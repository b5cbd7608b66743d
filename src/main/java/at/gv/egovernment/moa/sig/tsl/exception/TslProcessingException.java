/*
 * Wraps certificate encoding failures raised while storing rows and during evaluate.
 */
package at.gv.egovernment.moa.sig.tsl.exception;

public class TslProcessingException extends TslException
{

  public TslProcessingException(String message, Throwable cause)
  {
    super(message, cause);
  }

}
