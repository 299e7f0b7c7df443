/*
 * Sorts HomeButtonHelper items by ascending priority. Equal priorities compare as 0, as does any
 * exception while reading them, such as one from a null item.
 */
package co.belrerix.motorbikeexpo;

import co.belrerix.motorbikeexpo.utils.HomeButtonHelper;

import java.util.Comparator;

class PriorityComparator implements Comparator<HomeButtonHelper> {
	
	@Override
	public int compare(HomeButtonHelper obj1, HomeButtonHelper obj2) {
		try {
			int number1 = obj1.getPriority();
			int number2 = obj2.getPriority();
			if (number1 > number2) {
				return 1;
			} else if (number1 < number2) {
				return -1;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}
}
