/*
 * Carries the JDBC connection on which execute prepares every statement.
 */
package at.gv.egovernment.moa.sig.tsl.database.connection;

import java.sql.Connection;

public record SqlConnectionWrapper(Connection connection)
{
}
