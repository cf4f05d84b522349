package FenroTix;

import java.sql.Types;
import java.util.Vector;

import org.h2.tools.SimpleResultSet;

/**
 * A ResultSet over a Vector of records, each record a Vector of column values in the order of the
 * names given to setColumnNames.
 */
class VectorResultSet extends SimpleResultSet {

    private Vector records = null;

    public VectorResultSet(Vector records) {
        this.records = records;
    }

    /**
     * Adds every record as a row, so call this once; a second call adds all columns and rows
     * again.
     */
    public void setColumnNames(String[] names) {
        for (int i = 0; i < names.length; i++) {
            // Every column is VARCHAR with unbounded precision, whatever the record values hold.
            addColumn(names[i], Types.VARCHAR, Integer.MAX_VALUE, 0);
        }
        for (int i = 0; i < records.size(); i++) {
            addRow(((Vector)records.get(i)).toArray());
        }
    }
}
