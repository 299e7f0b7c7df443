/*
 * Declares an empty MetricTable class with only a no-argument constructor.
 */
package co.belrerix.lib.database.table;

public class MetricTable {
    public MetricTable() {
    }
}
