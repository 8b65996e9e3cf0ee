package br.com.lorvidor.rd.parkingplus.core.utils.sql;

import br.com.lorvidor.rd.parkingplus.core.api.TableDefinition;

import java.sql.Types;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ResizeColumnConverter implements ColumnDefinitionConverter {
    private static final Set<Integer> SUPPORTED_TYPES;

    static {
        final Set<Integer> supportedTypes = new HashSet<>();
        supportedTypes.add(Types.VARCHAR);
        supportedTypes.add(Types.BINARY);

        SUPPORTED_TYPES = Collections.unmodifiableSet(supportedTypes);
    }

    @Override
    public boolean canConvert(final TableDefinition.Column source, final TableDefinition.Column destination) {
        // Only widening within the same VARCHAR or BINARY type; an equal or smaller destination
        // size returns false. A null size has no limit, so only a null destination widens it.
        if (SUPPORTED_TYPES.contains(source.getSqlDataType())
                && source.getSqlDataType() == destination.getSqlDataType()) {
            return source.getSize() != null
                    && (destination.getSize() == null || source.getSize() < destination.getSize());
        }
        return false;
    }

    @Override
    public void writeConversionDDL(final TableDefinition.Column source, final TableDefinition.Column destination, final StringBuilder ddl) {
        // The type name comes from source, while the length comes from destination.
        ddl.append(" ALTER COLUMN ")
                .append('"').append(source.getName()).append('"')
                .append(" SET DATA TYPE ").append(source.getTypeName());

        // A VARCHAR wider than 10*1024*1024 (10485760), or a null destination size, gets no
        // length, so the column is left without a size limit.
        if (destination.getSize() != null && (source.getSqlDataType() != Types.VARCHAR
                || destination.getSize() <= TableDefinition.MAX_VARCHAR_N_SIZE)) {
            ddl.append('(').append(destination.getSize()).append(')');
        }

        ddl.append(' ');
    }
}
