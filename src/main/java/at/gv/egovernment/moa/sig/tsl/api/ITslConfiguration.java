package at.gv.egovernment.moa.sig.tsl.api;

public interface ITslConfiguration
{

  /** The TSL or list of lists to start from. */
  public abstract String getTslURL();

  /** Holds the database file tsl.sqlite. */
  public abstract String getWorkingDirectory();

}
