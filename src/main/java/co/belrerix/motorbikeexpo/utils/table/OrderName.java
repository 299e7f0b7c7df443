/*
 * Orders PartnerSelectionObject entries by case-sensitive String comparison of their getName()
 * values.
 */
package co.belrerix.motorbikeexpo.utils.table;

import co.belrerix.motorbikeexpo.event.single.partner.PartnerSelectionObject;

import java.util.Comparator;

class OrderName implements Comparator<PartnerSelectionObject> {

    @Override
    public int compare(PartnerSelectionObject o1, PartnerSelectionObject o2) {
        return o1.getName().compareTo(o2.getName());
    }

}
