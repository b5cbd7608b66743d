/*
 * Record form of the lookup result, where equality compares all three components.
 */
package at.gv.egovernment.moa.sig.tsl.engine.data;

import java.net.URI;
import java.util.List;

public record TslEndEntityResult(URI serviceTypeIdentifier, URI serviceStatus, List<URI> qualifierList)
    implements ITslEndEntityResult
{
}
