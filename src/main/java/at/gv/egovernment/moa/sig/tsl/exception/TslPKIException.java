/*
 * Raised by buildTrustStoreProfile when a database or certificate decoding step fails.
 */
package at.gv.egovernment.moa.sig.tsl.exception;

public class TslPKIException extends TslException
{

  public TslPKIException(String message, Throwable cause)
  {
    super(message, cause);
  }

}
