/*
 * Orders snapshots by their ISO 8601 updatedAt text, earliest first, so a sort puts the oldest
 * snapshot at the front.
 */
package co.belrerix.motorbikeexpo.service;

import co.belrerix.lib.utils.DateUtils;
import co.belrerix.motorbikeexpo.utils.entities.SnapshotUtils;

import java.util.Comparator;
import java.util.Date;

class DateComparator implements Comparator<SnapshotUtils> {
    @Override
    public int compare(SnapshotUtils arg0, SnapshotUtils arg1) {
        try {
            Date valA = DateUtils.FORMAT_ISO_8601.parse(arg0.getUpdatedAt());
            Date valB = DateUtils.FORMAT_ISO_8601.parse(arg1.getUpdatedAt());
            if (valA.after(valB))
                return 1;
            else if (valA.before(valB))
                return -1;
        } catch (Exception e) {
            // Any parse failure or null date falls through to 0, treating the pair as equal.
            e.printStackTrace();
        }
        return 0;
    }

}
