/*
 * Turns a VARCHAR column into a PostgreSQL bytea column by appending one ALTER COLUMN clause to a
 * DDL builder that the caller assembles.
 */
package br.com.lorvidor.rd.parkingplus.core.utils.sql;

import br.com.lorvidor.rd.parkingplus.core.api.TableDefinition;

import java.sql.Types;

public class TextToByteaColumnConverter implements ColumnDefinitionConverter {
    @Override
    public boolean canConvert(final TableDefinition.Column source, final TableDefinition.Column destination) {
        // Only the SQL type codes are compared and sizes are ignored, so any VARCHAR to BINARY
        // pair qualifies.
        return source.getSqlDataType() == Types.VARCHAR && destination.getSqlDataType() == Types.BINARY;
    }

    /**
     * The clause starts and ends with a space, so it can sit next to other clauses in the same
     * builder. The column name is double-quoted, which keeps its case.
     */
    @Override
    public void writeConversionDDL(final TableDefinition.Column source, final TableDefinition.Column destination, final StringBuilder ddl) {
        // Converte a coluna de texto para bytea, convertendo os dados existentes via cast
        ddl.append(" ALTER COLUMN ")
                .append('"').append(source.getName()).append('"')
                .append(" SET DATA TYPE bytea ")

                .append(" USING ")
                .append('"').append(source.getName()).append('"')
                .append("::bytea ");
    }
}
