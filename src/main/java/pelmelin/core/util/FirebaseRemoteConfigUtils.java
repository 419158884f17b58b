/*
 * Sets up remote configuration and fetches its values in the background. initialize applies
 * settings with developer mode off; fetch then reads the developer-mode flag back from those
 * settings to choose the cache lifetime. On success it activates the fetched values and copies
 * each key and its string value into a map.
 */
package pelmelin.core.util;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FirebaseRemoteConfigUtils {

    public static void initialize() {
        try {
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();

            FirebaseRemoteConfig.getInstance().setConfigSettings(configSettings);
        }
        catch (Exception e){}
    }

    public static void fetch() {

        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // A cache expiration of 0 seconds makes every fetch go to the server in developer mode;
        // otherwise fetched values are reused for up to 21600 seconds (6 × 3600).
        final long cacheExpiration = firebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0 : 6*3600; // 6 hours

        firebaseRemoteConfig.fetch(cacheExpiration)
            .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {

                    firebaseRemoteConfig.activateFetched();

                    // An empty prefix matches every key.
                    Set<String> keys = firebaseRemoteConfig.getKeysByPrefix("");

                    Map<String, String> configMap = new HashMap<>();
                    for (String key: keys){
                        configMap.put(key, firebaseRemoteConfig.getString(key));
                    }

                    configMap.isEmpty();

                }
                }
            });
    }
}
