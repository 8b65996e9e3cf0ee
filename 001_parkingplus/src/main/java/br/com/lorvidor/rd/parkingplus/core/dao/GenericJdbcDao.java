package br.com.lorvidor.rd.parkingplus.core.dao;

/**
 * Empty marker interface that JDBC data-access types here extend or implement.
 */
public interface GenericJdbcDao {
	
}
