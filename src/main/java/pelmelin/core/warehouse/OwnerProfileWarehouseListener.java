/*
 * Warehouse listener that adds a callback for when the profile has been edited.
 */
package pelmelin.core.warehouse;

import pelmelin.core.warehouse.base.WarehouseListener;

public interface OwnerProfileWarehouseListener extends WarehouseListener {

	public void onProfileEdited();
	
}
