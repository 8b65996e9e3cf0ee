/*
 * Models a database table's schema as immutable values: a name, columns, indices and optional
 * row-count statistics, with helpers that compare two definitions and write column DDL. Columns
 * are equal by name alone. Indices are equal by their ordered columns and filter, and the index
 * name is ignored. missingColumns and missingIndices therefore report what another definition has
 * that this one lacks under those identities. Index columns are sorted by ordinal position when an
 * Index is built, so two indices whose columns were given in different orders still compare equal.
 */
package br.com.lorvidor.rd.parkingplus.core.api;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

public final class TableDefinition {
	/**
	 * Equals 10,485,760; writeDDL writes a VARCHAR or NVARCHAR size at or above this value with no
	 * length suffix.
	 */
	public static final int MAX_VARCHAR_N_SIZE = 10*1024*1024;
	
	private final String name;
	private final Set<Column> columns;
	private final Set<Index> indices;
	private final Statistics statistics;

	public TableDefinition(String name, Set<Column> columns, Set<Index> indices, Statistics statistics) {
		super();
		this.name = Objects.requireNonNull(name);
		// Copies the given sets so later changes to the caller's sets do not reach this
		// definition; duplicates collapse according to each element's equals.
		this.columns = Collections.unmodifiableSet(new HashSet<>(columns));
		this.indices = Collections.unmodifiableSet(new HashSet<>(indices));
		// Statistics is not checked and may be null.
		this.statistics = statistics;
		// Runs after copying, so a null columns set already failed with NullPointerException; only
		// an empty set reaches this check.
		if (columns.isEmpty()) {
			throw new IllegalArgumentException("columns is empty");
		}
	}

	public String getName() {
		return name;
	}

	public Set<Column> getColumns() {
		return columns;
	}
	
	/**
	 * Linear, case-insensitive search, so "ID" finds column "id"; since Column equality is
	 * case-sensitive, "id" and "ID" can both be in the set, and the one returned then depends on
	 * set iteration order. Throws NoSuchElementException instead of returning null.
	 */
	public Column getColumnByName(String name) {
		for (Column col : columns ) {
			if (col.getName().equalsIgnoreCase(name)) {
				return col;
			}
		}
		throw new NoSuchElementException(name);
	}
	
	public Set<Index> getIndices() {
		return indices;
	}
	
	/**
	 * Returns the columns of other whose names do not appear here, e.g. this {a,b} and other {b,c}
	 * give {c}; a shared name with a different type or size is not reported.
	 */
	public Set<Column> missingColumns(TableDefinition other) {
		Set<Column> result = new HashSet<>(other.columns);
		result.removeAll(columns);
		return result;
	}
	
	/**
	 * Works like missingColumns but matches indices by columns and filter, so an index renamed in
	 * other is not reported as missing.
	 */
	public Set<Index> missingIndices(TableDefinition other) {
		Set<Index> result = new HashSet<>(other.indices);
		result.removeAll(indices);
		return result;
	}

	public Statistics getStatistics() {
		return statistics;
	}

	public static final class Column {
		private final String name;
		private final int sqlDataType;
		private final String typeName;
		private final Integer size;
		private final Integer decimalDigits;
		private final String comment;
		
		public Column(String name, int sqlDataType, String typeName, Integer size, Integer decimalDigits, String comment) {
			super();
			this.name = Objects.requireNonNull(name);
			this.sqlDataType = sqlDataType;
			this.typeName = Objects.requireNonNull(typeName);
			this.size = size;
			this.decimalDigits = decimalDigits;
			this.comment = comment;
		}

		public String getName() {
			return name;
		}

		public int getSqlDataType() {
			return sqlDataType;
		}

		public String getTypeName() {
			return typeName;
		}

		public Integer getSize() {
			return size;
		}

		public Integer getDecimalDigits() {
			return decimalDigits;
		}

		public String getComment() {
			return comment;
		}

		/**
		 * Confirmar se this pode ser utilizado para armazenar dados de other. 
		 * @param other
		 * @return
		 */
		public boolean isAssignableFrom(Column other) {
			// Requires the same java.sql.Types code and a size at least other's; a null size has no
			// limit. For example, VARCHAR(50) can hold VARCHAR(30), but not NVARCHAR(30) or VARCHAR.
			return getSqlDataType() == other.getSqlDataType()
					&& (getSize() == null || other.getSize() != null && getSize() >= other.getSize());
		}
		
		/**
		 * Appends "name typeName" plus a length suffix for text and numeric types, e.g. VARCHAR of
		 * size 50 gives "code VARCHAR(50)" and DECIMAL of size 10 with 2 decimal digits gives
		 * "price DECIMAL(10,2)"; all other types get no suffix.
		 */
		public void writeDDL(StringBuilder dest) {
			dest.append(name)
				.append(' ')
				.append(typeName);
			switch (this.sqlDataType) {
				case Types.NVARCHAR:
				case Types.VARCHAR:
					// A null size, or a size of MAX_VARCHAR_N_SIZE or more, leaves the type
					// without a length.
					if (size != null && size < MAX_VARCHAR_N_SIZE) {
						dest.append('(').append(size).append(')');
					}
					break;
				case Types.NUMERIC:
				case Types.DECIMAL:
					if (size != null) {
						dest.append('(').append(size);
						// Scale is written only together with a precision; decimal digits with a
						// null size are dropped.
						if (decimalDigits != null) {
							dest.append(',').append(decimalDigits);
						}
						dest.append(')');
					}
					break;
				default:
					break;
			}
		}

		/**
		 * Identity is the name only, compared case-sensitively, so type, size and comment do not
		 * affect set membership or missingColumns.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof Column)) {
				return false;
			}
			final Column column = (Column) o;
			return name.equals(column.name);
		}

		@Override
		public int hashCode() {
			return Objects.hash(name);
		}

		@Override
		public String toString() {
			return "Column{" +
					"name='" + name + '\'' +
					", sqlDataType=" + sqlDataType +
					", typeName='" + typeName + '\'' +
					", size=" + size +
					", decimalDigits=" + decimalDigits +
					", comment='" + comment + '\'' +
					'}';
		}
	}
	
	public static final class Index {
		private final String name;
		private final List<IndexColumn> columns;
		private final String filterCondition;

		public Index(String name, List<IndexColumn> columns, String filterCondition) {
			super();
			this.name = Objects.requireNonNull(name);
			// Reassigns the parameter to a sorted copy so the caller's list is not modified; a
			// null list, such as from a Builder with no columns added, throws NullPointerException
			// here.
			columns = new ArrayList<>(columns);
			Collections.sort(columns, IndexColumnComparator.INSTANCE);
			this.columns = Collections.unmodifiableList(columns);
			this.filterCondition = filterCondition;
		}
		public String getName() {
			return name;
		}

		public List<IndexColumn> getColumns() {
			return columns;
		}

		public String getFilterCondition() {
			return filterCondition;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof Index)) {
				return false;
			}
			final Index index = (Index) o;
			// The name is left out, so two indices over the same ordered columns and the same
			// filter are equal whatever they are called.
			return columns.equals(index.columns) && Objects.equals(filterCondition, index.filterCondition);
		}

		@Override
		public int hashCode() {
			return Objects.hash(columns, filterCondition);
		}

		@Override
		public String toString() {
			return "Index{" +
					"name='" + name + '\'' +
					", columns=" + columns +
					", filterCondition='" + filterCondition + '\'' +
					'}';
		}

		public static final class IndexColumn {
			private final String name;
			private final boolean sortAsc;
			private final int ordinalPosition;
			
			public IndexColumn(String name, boolean sortAsc, int ordinalPosition) {
				super();
				this.name = Objects.requireNonNull(name);
				this.sortAsc = sortAsc;
				this.ordinalPosition = ordinalPosition;
			}

			public String getName() {
				return name;
			}

			public boolean isSortAsc() {
				return sortAsc;
			}

			public int getOrdinalPosition() {
				return ordinalPosition;
			}

			@Override
			public boolean equals(Object o) {
				if (this == o) {
					return true;
				}
				if (!(o instanceof IndexColumn)) {
					return false;
				}
				final IndexColumn that = (IndexColumn) o;
				// Ordinal position is left out of equality; it only orders columns inside Index,
				// where position still counts through list equality.
				return sortAsc == that.sortAsc && name.equals(that.name);
			}

			@Override
			public int hashCode() {
				return Objects.hash(name, sortAsc);
			}

			@Override
			public String toString() {
				return "IndexColumn{" +
						"name='" + name + '\'' +
						", sortAsc=" + sortAsc +
						", ordinalPosition=" + ordinalPosition +
						'}';
			}
		}
		
		/**
		 * Collects a name, an optional filter and columns in any order; build passes them to the
		 * Index constructor, which sorts the columns and rejects a missing name with
		 * NullPointerException.
		 */
		public static final class Builder {
			private String name;
			private List<IndexColumn> columns;
			private String filterCondition;
			
			public Builder withName(String name) {
				this.name = Objects.requireNonNull(name);
				return this;
			}

			public Builder withFilter(String filterCondition) {
				this.filterCondition = filterCondition;
				return this;
			}

			public Builder addColumn(IndexColumn column) {
				// The list is created on the first added column, so it stays null until addColumn
				// is called.
				if (columns == null) {
					columns = new ArrayList<>();
				}
				columns.add(Objects.requireNonNull(column));
				return this;
			}
			
			public Index build() {
				return new Index(name, columns, filterCondition);
			}
		}
	}
	
	public static final class Statistics {
		private final long estimatedRowCount;
		
		public Statistics(long estimatedRowCount) {
			super();
			this.estimatedRowCount = estimatedRowCount;
		}

		public long getEstimatedRowCount() {
			return estimatedRowCount;
		}

		@Override
		public String toString() {
			return "Statistics{" +
					"estimatedRowCount=" + estimatedRowCount +
					'}';
		}
	}
	
	/**
	 * Orders index columns by ascending ordinal position, e.g. positions 2 then 1 give a positive
	 * result, so position 1 sorts first; the sort is stable, so columns with equal positions keep
	 * their insertion order.
	 */
	private static final class IndexColumnComparator implements Comparator<Index.IndexColumn> {
		public static final IndexColumnComparator INSTANCE = new IndexColumnComparator();
		
		private IndexColumnComparator() {
			
		}

		@Override
		public int compare(Index.IndexColumn o1, Index.IndexColumn o2) {
			return o1.getOrdinalPosition() - o2.getOrdinalPosition();
		}
	}
}
