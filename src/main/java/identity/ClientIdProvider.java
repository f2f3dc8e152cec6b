package identity;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * This installation's client id, which the device reports back for the meetings this app started
 * (ZoomStatus.couldBeMine) in a four-byte field, so it is below 2^32. Made once, at random, and kept.
 */
public final class ClientIdProvider {
    private ClientIdProvider() {
    }

    public static synchronized long getClientId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("client_id", Context.MODE_PRIVATE);
        long id = prefs.getLong("clientId", 0);
        while (id == 0) {
            id = new SecureRandom().nextInt() & 0xFFFFFFFFL;
            prefs.edit().putLong("clientId", id).apply();
        }
        return id;
    }
}
