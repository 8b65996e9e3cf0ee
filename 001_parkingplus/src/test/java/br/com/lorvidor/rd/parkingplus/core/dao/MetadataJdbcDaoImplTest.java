/*
 * Checks the metadata reader against a live PostgreSQL table that setup builds fresh before each
 * test and teardown drops afterwards. Setup creates a four-column table with a primary key, a
 * composite index with a descending column and a partial index, fills three rows and runs ANALYZE.
 * The first test reads columns, indexes and statistics back. The second diffs the read definition
 * against a wanted one, writes ALTER TABLE DDL from it through the column converters, runs that
 * DDL and reads the table again to confirm the change. Connection settings fall back to a local
 * server with default credentials.
 */
package br.com.lorvidor.rd.parkingplus.core.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.lorvidor.rd.parkingplus.core.api.TableDefinition;
import br.com.lorvidor.rd.parkingplus.core.api.TableDefinition.Column;
import br.com.lorvidor.rd.parkingplus.core.api.TableDefinition.Index;
import br.com.lorvidor.rd.parkingplus.core.api.TableDefinition.Index.IndexColumn;
import br.com.lorvidor.rd.parkingplus.core.utils.StringUtils.SmartSeparator;
import br.com.lorvidor.rd.parkingplus.core.utils.sql.ColumnDefinitionConverter;
import br.com.lorvidor.rd.parkingplus.core.utils.sql.ResizeColumnConverter;
import br.com.lorvidor.rd.parkingplus.core.utils.sql.TextToByteaColumnConverter;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Table metadata read from a real PostgreSQL, then diffed and altered with the DDL that
 * TableDefinition and the column converters write. The server is taken from the system properties
 * or environment variables TEST_PG_URL, TEST_PG_USER and TEST_PG_PASSWORD.
 */
class MetadataJdbcDaoImplTest {

	/**
	 * Both tests use this fixed name; setup drops it first, so a table left behind by an aborted
	 * run does not break the next one.
	 */
	private static final String TABLE = "lib_metadata_test";

	private BasicDataSource dataSource;
	private MetadataJdbcDaoImpl dao;

	private static String setting(String name, String dflt) {
		// A system property wins; the environment variable is only the default handed to
		// getProperty, and dflt is used when both are absent.
		final String value = System.getProperty(name, System.getenv(name));
		return value == null ? dflt : value;
	}

	@BeforeEach
	void createTable() throws SQLException {
		dataSource = new BasicDataSource();
		dataSource.setDriverClassName("org.postgresql.Driver");
		dataSource.setUrl(setting("TEST_PG_URL", "jdbc:postgresql://127.0.0.1:5432/postgres"));
		dataSource.setUsername(setting("TEST_PG_USER", "postgres"));
		dataSource.setPassword(setting("TEST_PG_PASSWORD", "postgres"));
		dao = new MetadataJdbcDaoImpl();
		dao.setDataSource(dataSource);
		// Index names start with the table name, which lets the first test pick out the partial
		// index by name.
		execute("DROP TABLE IF EXISTS " + TABLE,
				"CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, placa VARCHAR(8) NOT NULL, valor NUMERIC(10,2), foto TEXT)",
				"CREATE INDEX " + TABLE + "_placa_valor ON " + TABLE + " (valor DESC, placa)",
				"CREATE INDEX " + TABLE + "_pago ON " + TABLE + " (valor) WHERE valor > 0");
		try (Connection conn = dataSource.getConnection();
				PreparedStatement ps = conn.prepareStatement("INSERT INTO " + TABLE + " (id, placa, valor) VALUES (?, ?, ?)")) {
			for (int i = 1; i <= 3; i++) {
				ps.setInt(1, i);
				ps.setString(2, "ABC123" + i);
				// The values 1.50, 2.50 and 3.50 are all above zero, so all three rows fall inside
				// the partial index.
				ps.setBigDecimal(3, new BigDecimal(i + ".50"));
				ps.executeUpdate();
			}
		}
		// ANALYZE refreshes the planner statistics, which the estimated row count of 3 checked in
		// the first test depends on.
		execute("ANALYZE " + TABLE);
	}

	@AfterEach
	void dropTable() throws SQLException {
		execute("DROP TABLE IF EXISTS " + TABLE);
		dataSource.close();
	}

	private void execute(String... sqls) throws SQLException {
		try (Connection conn = dataSource.getConnection(); Statement st = conn.createStatement()) {
			for (String sql : sqls) {
				st.execute(sql);
			}
		}
	}

	/**
	 * Builds an Index from a name, an optional filter and the columns in the order given.
	 */
	private static Index index(String name, String filter, IndexColumn... columns) {
		return new Index(name, Arrays.asList(columns), filter);
	}

	@Test
	void readsColumnsIndexesAndRowCount() throws SQLException {
		final TableDefinition table = dao.getTableDefinitionFull(TABLE, true);

		// The names come back in lower case, as PostgreSQL folds unquoted identifiers.
		assertEquals(new HashSet<>(Arrays.asList("id", "placa", "valor", "foto")), names(table.getColumns()));
		// Looked up in upper case, so the lookup has to match regardless of case.
		final Column placa = table.getColumnByName("PLACA");
		assertEquals(Types.VARCHAR, placa.getSqlDataType());
		assertEquals(Integer.valueOf(8), placa.getSize());
		final Column valor = table.getColumnByName("valor");
		assertEquals(Types.NUMERIC, valor.getSqlDataType());
		assertEquals(Integer.valueOf(10), valor.getSize());
		assertEquals(Integer.valueOf(2), valor.getDecimalDigits());

		// Three: the primary key's index plus the two created in setup.
		assertEquals(3, table.getIndices().size());
		// The names any and pkey differ from the real ones, so contains passes only because index
		// equality here ignores the name and compares the columns with their direction and
		// position; valor is descending (false) at position 1.
		final Index composite = index("any", null, new IndexColumn("valor", false, 1), new IndexColumn("placa", true, 2));
		assertTrue(table.getIndices().contains(composite), table.getIndices().toString());
		assertTrue(table.getIndices().contains(index("pkey", null, new IndexColumn("id", true, 1))));
		// The partial index is found by name, because its condition text is whatever the server
		// prints back; only a reference to valor is checked in it.
		boolean partialFound = false;
		for (Index idx : table.getIndices()) {
			if (idx.getName().equals(TABLE + "_pago")) {
				partialFound = true;
				assertNotNull(idx.getFilterCondition());
				assertTrue(idx.getFilterCondition().contains("valor"), idx.getFilterCondition());
			}
		}
		assertTrue(partialFound, table.getIndices().toString());

		// The row count is present only when the second argument is true. Without that argument
		// the statistics are null, and an unknown table gives null instead of an exception.
		assertEquals(3, table.getStatistics().getEstimatedRowCount());
		assertNull(dao.getTableDefinitionFull(TABLE).getStatistics());
		assertNull(dao.getTableDefinitionFull("lib_no_such_table", true));
	}

	@Test
	void diffWritesDdlThatBringsTheTableToTheWantedDefinition() throws SQLException {
		final TableDefinition current = dao.getTableDefinitionFull(TABLE);
		// Compared with setup, placa grows from 8 to 10, foto changes from text to bytea, id and
		// valor match, and observacao and total are new.
		final Set<Column> wantedColumns = new HashSet<>(Arrays.asList(
				new Column("id", Types.INTEGER, "int4", 10, 0, null),
				new Column("placa", Types.VARCHAR, "varchar", 10, null, null),
				new Column("valor", Types.NUMERIC, "numeric", 10, 2, null),
				new Column("foto", Types.BINARY, "bytea", null, null, null),
				new Column("observacao", Types.VARCHAR, "varchar", TableDefinition.MAX_VARCHAR_N_SIZE, null, null),
				new Column("total", Types.NUMERIC, "numeric", 12, null, null)));
		// Only this index has no counterpart in the table; the other wanted index repeats the
		// composite under another name.
		final Index fotoIndex = index("idx_foto", null, new IndexColumn("foto", true, 1));
		final TableDefinition wanted = new TableDefinition(TABLE, wantedColumns, new HashSet<>(Arrays.asList(
				index("outro_nome", null, new IndexColumn("valor", false, 1), new IndexColumn("placa", true, 2)),
				fotoIndex)), null);

		assertEquals(new HashSet<>(Arrays.asList("observacao", "total")), names(current.missingColumns(wanted)));
		// outro_nome is not reported, because it equals the existing composite index except for
		// its name.
		assertEquals(Collections.singleton(fotoIndex), current.missingIndices(wanted));

		// Order matters: the loop below uses the first converter whose canConvert accepts the
		// pair.
		final List<ColumnDefinitionConverter> converters = Arrays.asList(new ResizeColumnConverter(), new TextToByteaColumnConverter());
		final StringBuilder ddl = new StringBuilder("ALTER TABLE " + TABLE);
		final SmartSeparator comma = new SmartSeparator(",");
		// TreeMap sorts the new columns by name, so the ADD COLUMN clauses come out as observacao
		// then total, which the assertion below relies on; a Set promises no order.
		final TreeMap<String, Column> missing = new TreeMap<>();
		for (Column column : current.missingColumns(wanted)) {
			missing.put(column.getName(), column);
		}
		// The separator puts a comma between clauses, giving ADD COLUMN observacao varchar, ADD
		// COLUMN total numeric(12).
		for (Column column : missing.values()) {
			comma.appendTo(ddl).append(" ADD COLUMN ");
			column.writeDDL(ddl);
		}
		// Columns that already exist go through the converters; new ones are skipped, as ADD
		// COLUMN has covered them.
		for (Column target : wantedColumns) {
			if (missing.containsKey(target.getName())) {
				continue;
			}
			final Column source = current.getColumnByName(target.getName());
			for (ColumnDefinitionConverter converter : converters) {
				if (converter.canConvert(source, target)) {
					comma.appendTo(ddl);
					converter.writeConversionDDL(source, target, ddl);
					// The break keeps it to at most one conversion clause per column.
					break;
				}
			}
		}
		final String sql = ddl.toString();
		// The column sized MAX_VARCHAR_N_SIZE is written as plain varchar, and the numeric with no
		// decimal digits is written as numeric(12).
		assertTrue(sql.contains(" ADD COLUMN observacao varchar, ADD COLUMN total numeric(12)"), sql);
		assertTrue(sql.contains(" ALTER COLUMN \"placa\" SET DATA TYPE varchar(10) "), sql);
		assertTrue(sql.contains(" ALTER COLUMN \"foto\" SET DATA TYPE bytea  USING \"foto\"::bytea "), sql);
		// id and valor already match, so no converter accepts them and no clause names them.
		assertFalse(sql.contains("\"valor\"") || sql.contains("\"id\""), sql);
		// Running the generated DDL shows that the server accepts it, not only that the text
		// matches.
		execute(sql);

		final TableDefinition altered = dao.getTableDefinitionFull(TABLE);
		assertTrue(altered.missingColumns(wanted).isEmpty());
		final Column placa = altered.getColumnByName("placa");
		assertEquals(Integer.valueOf(10), placa.getSize());
		// A wider varchar is assignable from a narrower one but not the reverse, and the resize
		// converter refuses to shrink 10 back to 8.
		assertTrue(placa.isAssignableFrom(current.getColumnByName("placa")));
		assertFalse(current.getColumnByName("placa").isAssignableFrom(placa));
		assertFalse(new ResizeColumnConverter().canConvert(placa, current.getColumnByName("placa")));
		// a null size has no limit
		final Column unbounded = new Column("placa", Types.VARCHAR, "varchar", null, null, null);
		assertTrue(unbounded.isAssignableFrom(placa) && !placa.isAssignableFrom(unbounded));
		assertTrue(new ResizeColumnConverter().canConvert(placa, unbounded));
		assertFalse(new ResizeColumnConverter().canConvert(unbounded, placa));
		assertEquals("bytea", altered.getColumnByName("foto").getTypeName());
		// numeric(12) is read back with 0 decimal digits, although the wanted column had null.
		assertEquals(Integer.valueOf(0), altered.getColumnByName("total").getDecimalDigits());
	}

	private static Set<String> names(Set<Column> columns) {
		final Set<String> names = new HashSet<>();
		for (Column column : columns) {
			names.add(column.getName());
		}
		return names;
	}
}
