package at.gv.egovernment.moa.sig.tsl.api;

public interface ITslConfiguration
{

  public abstract String getTslURL();

  /** Holds the database file tsl.sqlite. */
  public abstract String getWorkingDirectory();

}
