/*
 * The outcome of a download: valid false records failed, and the digest is stored with the status.
 */
package at.gv.egovernment.moa.sig.tsl.engine.data;

public record DownloadDigestVerify(boolean valid, String digest)
{
}
