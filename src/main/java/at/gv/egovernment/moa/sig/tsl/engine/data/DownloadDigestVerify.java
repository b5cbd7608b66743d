package at.gv.egovernment.moa.sig.tsl.engine.data;

/** digest: hex SHA-256 of the downloaded bytes. */
public record DownloadDigestVerify(boolean valid, String digest)
{
}
