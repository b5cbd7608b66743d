/*
 * One status row: the download URL, its status word and any error message.
 */
package at.gv.egovernment.moa.sig.tsl.engine.data;

public record TSLProcessingResultElement(String downloadUrl, String status, String errorMsg)
{
}
