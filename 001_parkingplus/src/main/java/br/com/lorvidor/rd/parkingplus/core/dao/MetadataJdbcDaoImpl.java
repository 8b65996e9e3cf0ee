/*
 * Reads a table's structure through JDBC metadata on one connection: it checks that the table
 * exists, then collects its columns and its indexes, and, when asked, an estimated row count from
 * PostgreSQL's pg_class catalog. The connection comes from getConnection and is closed when the
 * method returns, including the early null return for a missing table. A helper merges index rows
 * by index name before the TableDefinition is built.
 */
package br.com.lorvidor.rd.parkingplus.core.dao;

import br.com.lorvidor.rd.parkingplus.core.api.TableDefinition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MetadataJdbcDaoImpl extends GenericJdbcDaoImpl implements MetadataJdbcDao {

    // getInt retorna 0 quando o campo é nulo; aqui devolvemos null nesse caso
    private static Integer getOptInt(ResultSet rs, String field) throws SQLException {
        if (rs.getObject(field) == null) {
            return null;
        }
        // Reached only when getObject saw a value, so the 0 that getInt gives for SQL NULL cannot
        // come out of here.
        return rs.getInt(field);
    }

    /**
     * Consumes the result set to its end. A composite index arrives as one row per column sharing
     * INDEX_NAME, so an index on two columns gives two rows that end up as one Index with two
     * IndexColumn entries.
     */
    private static Set<TableDefinition.Index> getIndexInfoWithComposites(ResultSet rs) throws SQLException {
        // Lemos e compomos aos poucos em um map(name->builder), para cada registro retornado
        Map<String, TableDefinition.Index.Builder> work = new HashMap<>();

        while (rs.next()) {
            // registros do tipo 0 sao estatisticas da tabela, nao indices
            int type = rs.getInt("TYPE");
            if (type == 0)
                continue;

            String name = rs.getString("INDEX_NAME");
            // The builder is created on the first row of each name, so FILTER_CONDITION is taken
            // from that row only.
            if (!work.containsKey(name)) {
                work.put(name, new TableDefinition.Index.Builder()
                        .withName(name)
                        .withFilter(rs.getString("FILTER_CONDITION")));
            }
            work.get(name).addColumn(new TableDefinition.Index.IndexColumn(
                rs.getString("COLUMN_NAME"),
                "A".equals(rs.getString("ASC_OR_DESC")),
                rs.getInt("ORDINAL_POSITION")
            ));
        }

        // Resultado no formato util
        Set<TableDefinition.Index> result = new HashSet<>();
        // The returned set has no order; each column still carries its ORDINAL_POSITION.
        for (TableDefinition.Index.Builder builder : work.values()) {
            result.add(builder.build());
        }

        return result;
    }

    @Override
    public TableDefinition getTableDefinitionFull(String table) throws SQLException {
        // Skips the row-count query, so the statistics in the result are null.
        return this.getTableDefinitionFull(table, false);
    }

    @Override
    public TableDefinition getTableDefinitionFull(String table, boolean doCount) throws SQLException {
        try (Connection conn = getConnection()) {
            // verificamos se a tabela em si existe
            try (ResultSet rs = conn.getMetaData().getTables(
                    null,
                    null,
                    table,
                    null)) {

                if (!rs.next()) {
                    return null;
                }
            }

            // coletamos as colunas
            Set<TableDefinition.Column> columns = new HashSet<>();
            try (ResultSet rs = conn.getMetaData().getColumns(null, null, table, null)) {
                while (rs.next()) {
                    columns.add(new TableDefinition.Column(
                            rs.getString("COLUMN_NAME"),
                            rs.getInt("DATA_TYPE"),
                            rs.getString("TYPE_NAME"),
                            getOptInt(rs, "COLUMN_SIZE"),
                            getOptInt(rs, "DECIMAL_DIGITS"),
                            rs.getString("REMARKS")));
                }
            }

            // coletamos os indices
            Set<TableDefinition.Index> indexes;
            // unique=false asks for all indexes, not only unique ones; approximate=true lets the
            // driver return approximate or cached statistics.
            try (ResultSet rs = conn.getMetaData().getIndexInfo(null, null, table, false, true)) {
                indexes = getIndexInfoWithComposites(rs);
            }

            // count estimado se aplicavel
            TableDefinition.Statistics stats = null;
            if (doCount) {
                // reltuples is PostgreSQL's planner estimate cast to BIGINT, not an exact count;
                // if no pg_class row has that relname, stats stays null.
                try (PreparedStatement ps = conn.prepareStatement("SELECT reltuples::BIGINT AS reltuples FROM pg_class WHERE relname = ?")) {
                    ps.setString(1, table);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            stats = new TableDefinition.Statistics(rs.getLong("reltuples"));
                        }
                    }
                }
            }

            return new TableDefinition(table, columns, indexes, stats);
        }

    }
}
