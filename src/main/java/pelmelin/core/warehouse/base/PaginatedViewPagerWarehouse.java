/*
 * Joins the pager and paginated warehouse contracts, adding no members.
 */
package pelmelin.core.warehouse.base;

public interface PaginatedViewPagerWarehouse<T> extends ViewPagerWarehouse<T>, PaginatedWarehouse<T> {

}
