/*
 * Contract for column type changes: canConvert picks whether a converter applies, and
 * writeConversionDDL appends its SQL clause.
 */
package br.com.lorvidor.rd.parkingplus.core.utils.sql;

import br.com.lorvidor.rd.parkingplus.core.api.TableDefinition;

public interface ColumnDefinitionConverter {
    boolean canConvert(final TableDefinition.Column source, final TableDefinition.Column destination);

    void writeConversionDDL(final TableDefinition.Column source, final TableDefinition.Column destination, final StringBuilder ddl);
}
