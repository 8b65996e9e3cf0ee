/*
 * Base for JDBC data-access classes that holds a DataSource set by subclasses. Deprecated helpers
 * open a new connection on each call and return a statement bound to that connection. The closeAll
 * overloads release statements, result sets and connections, logging close failures instead of
 * throwing them. A caller that takes a statement from a helper owns its connection and must close
 * both, e.g. with closeAll(Statement), which closes the connection reached through the statement.
 * If creating the statement fails, the helpers close the connection before rethrowing.
 */
package br.com.lorvidor.rd.parkingplus.core.dao;

import br.com.lorvidor.rd.parkingplus.core.exception.ErroConexaoBDException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericJdbcDaoImpl implements GenericJdbcDao {

	private DataSource dataSource;

	private static final Logger log = LoggerFactory.getLogger(GenericJdbcDaoImpl.class);

	protected final DataSource getDataSource() {
		return dataSource;
	}

	protected void setDataSource(final DataSource aDataSource) {
		this.dataSource = aDataSource;
	}

	@Deprecated
	protected Connection getConnection() throws SQLException {

		if (dataSource == null) {
			// Makes a missing DataSource surface as a checked SQLException instead of a
			// NullPointerException.
			throw new SQLException("DataSource não atribuído");
		}

		return dataSource.getConnection();
	}

	/**
	 * 
	 * preparar o statement
	 * 
	 * @param aConsultaSql
	 * @return
	 * @throws SQLException
	 * @throws ErroConexaoBDException
	 */
	@Deprecated
	protected PreparedStatement getPreparedStatement(final String aConsultaSql)
			throws SQLException, ErroConexaoBDException {

		Connection myConnection = null;

		try {
			myConnection = getConnection();
			return myConnection.prepareStatement(aConsultaSql);
		}

		catch (final SQLException sqlException) {
			log.error(sqlException.getMessage());

			// A null connection means getConnection itself failed, so ErroConexaoBDException
			// replaces the SQLException; otherwise the opened connection is closed and the
			// original exception is rethrown.
			if (myConnection != null) {
				myConnection.close();
			} else {
				throw new ErroConexaoBDException();
			}

			throw sqlException;
		}
	}

	@Deprecated
	protected Statement createStatement() throws SQLException {

		final Connection myConnection = getConnection();

		try {
			return myConnection.createStatement();
		}

		catch (final SQLException sqlException) {
			// Closes the connection just opened, because no statement is returned that would let
			// the caller reach and close it.
			myConnection.close();
			throw sqlException;
		}
	}

	@Deprecated
	protected Statement createStatement(final int resultSetType, final int resultSetConcurrency) throws SQLException {

		final Connection myConnection = getConnection();

		try {
			return myConnection.createStatement(resultSetType, resultSetConcurrency);
		}

		catch (final SQLException sqlException) {
			myConnection.close();
			throw sqlException;
		}
	}

	/**
	 * 
	 * preparar o callable statement
	 * 
	 * @param aStoredProcedureCall
	 * @return
	 * @throws SQLException
	 */
	@Deprecated
	protected CallableStatement getCallableStatement(final String aStoredProcedureCall) throws SQLException {

		final Connection myConnection = getConnection();

		try {
			return myConnection.prepareCall(aStoredProcedureCall);
		}

		catch (final SQLException sqlException) {
			myConnection.close();
			throw sqlException;
		}
	}

	/**
	 * Usado para fechar Closeables diversos como o Connection. Ex.:
	 * closeAll(conn, pstmt);
	 * 
	 * @param conn
	 * @param closeables
	 */
	public void closeAll(final Connection conn, final AutoCloseable... closeables) {

		// Close PreparedStatement or ResultSet
		if (closeables != null) {
			// Each close is attempted even if an earlier one failed, and the connection is closed
			// last, after the objects that depend on it.
			for (final AutoCloseable pstmt : closeables) {
				if (pstmt != null) {
					try {
						pstmt.close();
					} catch (final Exception e) {
						log.error("Erro ao fechar Closeable", e);
					}
				}
			}
		}

		// Close Connection
		if (conn != null) {
			try {
				conn.close();
			} catch (final SQLException e) {
				log.error("Erro ao fechar Connection.", e);
			}
		}
	}

	

	/**
	 * Usado para fechar Statement. Ex.: closeAll(conn, pstmt);
	 * 
	 * @param conn
	 * @param closeables
	 */
	public void closeAll(final Connection conn, final Statement... closeables) {

		// Close Statements
		if (closeables != null) {
			// Behaves like the AutoCloseable overload; Java picks this one for Statement arguments
			// because its varargs type is more specific.
			for (final Statement pstmt : closeables) {
				if (pstmt != null) {
					try {
						pstmt.close();
					} catch (final Exception e) {
						log.error("Erro ao fechar Closeable", e);
					}
				}
			}
		}

		// Close Connection
		if (conn != null) {
			try {
				conn.close();
			} catch (final SQLException e) {
				log.error("Erro ao fechar Connection.", e);
			}
		}
	}

	/**
	 * Closes the result set first, then the statement and connection through the Statement
	 * overload, e.g. closeAll(conn, ps, rs).
	 */
	public void closeAll(final Connection conn, final Statement pstmt, final ResultSet rs) {

		// Close ResultSet
		if (rs != null) {
			try {
				rs.close();
			} catch (final SQLException e) {
				log.error("Erro ao fechar ResultSet.", e);
			}
		}

		closeAll(conn, pstmt);
	}

	public void closeAll(final Statement statement) {

		if (statement != null) {

			Connection conn = null;

			try {
				// Closes the statement's connection before the statement itself; a failure while
				// getting or closing the connection is logged and the statement is still closed.
				conn = statement.getConnection();
				if (conn != null) {
					conn.close();
				}
			} catch (final SQLException e) {
				log.error("Erro ao fechar Connection.", e);
			}

			try {
				statement.close();
			} catch (final Exception e) {
				log.error("Erro ao fechar Closeable", e);
			}
		}
	}

	public void closeAllFromResultSet(final ResultSet rs) {

		if (rs == null) {
			return;
		}

		Statement statement = null;
		Connection connection = null;

		try {
			// If getStatement throws, statement and connection stay null and the finally block
			// closes only rs; if getConnection throws, rs and the statement are still closed.
			statement = rs.getStatement();

			connection = (statement != null ? statement.getConnection() : null);

		} catch (final SQLException e) {
			log.error("Erro ao obter Statement e Connection do ResultSet.", e);
			return;
		} finally {
			// Closes whatever could be obtained, even after a failure
			closeAll(connection, statement, rs);
		}
	}

}
