/*
 * The lookup result for a certificate: its service type, its service status and its qualifier
 * URIs.
 */
package at.gv.egovernment.moa.sig.tsl.engine.data;

import java.net.URI;
import java.util.List;

public interface ITslEndEntityResult
{

  public abstract URI serviceTypeIdentifier();

  public abstract URI serviceStatus();

  public abstract List<URI> qualifierList();

}
