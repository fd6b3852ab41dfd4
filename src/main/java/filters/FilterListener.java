/*
 * Callback for a tap on a filter strip row, given that row's filter.
 */
package filters;

import com.zomato.photofilters.imageprocessors.Filter;

public interface FilterListener {
    void onFilterSelected(Filter filter);
}
