package oaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the handset's OAID service (a device service that can't be had here): each install
 * gets one random id, which it keeps.
 */
public class OaidService {
  public static synchronized String getOaid(Context context) {
    SharedPreferences sp = context.getSharedPreferences("oaid_stand_in", Context.MODE_PRIVATE);
    String oaid = sp.getString("oaid", null);
    if (oaid == null) {
      oaid = UUID.randomUUID().toString();
      sp.edit().putString("oaid", oaid).apply();
    }
    return oaid;
  }
}
