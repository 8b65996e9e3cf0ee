/*
 * Declares JDBC lookups that build a TableDefinition for a table name, one variant taking a
 * doCount flag.
 */
package br.com.lorvidor.rd.parkingplus.core.dao;

import br.com.lorvidor.rd.parkingplus.core.api.TableDefinition;

import java.sql.SQLException;

public interface MetadataJdbcDao extends GenericJdbcDao {
	public TableDefinition getTableDefinitionFull(String tableName) throws SQLException;
	public TableDefinition getTableDefinitionFull(String tableName, boolean doCount) throws SQLException;
}
