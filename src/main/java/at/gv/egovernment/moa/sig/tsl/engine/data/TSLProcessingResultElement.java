package at.gv.egovernment.moa.sig.tsl.engine.data;

/** status is "processing", "processed" or "failed". */
public record TSLProcessingResultElement(String downloadUrl, String status, String errorMsg)
{
}
