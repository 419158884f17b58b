/*
 * Two calls: show a dialog for a user id, and send selection parameters.
 */
package pelmelin.core.app;

import java.util.Map;

public interface IIntelliNotif {
    void displayIntelliNotifDialog(String userId);
    void sendUserSelection(Map<String, String> params);
}
