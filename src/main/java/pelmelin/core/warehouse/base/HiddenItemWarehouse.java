package pelmelin.core.warehouse.base;

import org.json.JSONObject;

/**
 * HiddenItemWarehouse is a warehouse that provides the JSON of a hidden item dialog.
 */
public interface HiddenItemWarehouse {
    /**
     * Supplies the JSON from which the hidden item dialog is built.
     */
    JSONObject getHiddenDialogJSON();
}
