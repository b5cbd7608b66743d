/*
 * X509Model sets lookup times: under CHAIN, each later entry is checked at the previous
 * certificate's notBefore.
 */
package at.gv.egovernment.moa.sig.tsl;

public class TslConstants
{

  public enum X509Model
  {
    SHELL, CHAIN
  }

}
