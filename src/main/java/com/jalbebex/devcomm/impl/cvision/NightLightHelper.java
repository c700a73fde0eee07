/*
 * Remembers, per camera family and serial number, whether a device supports a night light, in a
 * private SharedPreferences file reached through one lazily created instance.
 */
package com.jalbebex.devcomm.impl.cvision;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class NightLightHelper {
  private static NightLightHelper instance;
  private SharedPreferences sharedPreferences;

  /**
   * Replaces any existing instance each time it is called.
   */
  public static void initialize(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences("cv_devices_caps", Context.MODE_PRIVATE);
    instance = new NightLightHelper(sharedPreferences);
  }

  /**
   * Creates the instance on first use; later calls ignore the context.
   */
  public static NightLightHelper getInstance(Context context) {
    if (instance == null) {
      initialize(context);
    }
    return instance;
  }

  private NightLightHelper(SharedPreferences sharedPreferences) {
    this.sharedPreferences = sharedPreferences;
  }


  public boolean isSupportNightLight(String serialNumber, String cameraFamilyName) {
    if(serialNumber != null) {
      try {
        String modelNumber = serialNumber.substring(2, 6);
      }catch (Exception e){
        Log.e("NightLightHelper", Log.getStackTraceString(e));
      }
    }
    // A missing key reads as false; isSupportNightLightKeyPresent tells unknown apart from
    // unsupported. Family "A" and serial "123" give the key is_night_light_support_A_123, and a
    // null part is written as "null".
    return sharedPreferences.getBoolean("is_night_light_support_" + cameraFamilyName + "_" + serialNumber, false);
  }

  public boolean isSupportNightLightKeyPresent(String serialNumber, String cameraFamilyName) {
    return sharedPreferences.contains("is_night_light_support_" + cameraFamilyName + "_" + serialNumber);
  }

  public void setNightLightSupportOnDevice(String serialNumber, String cameraFamilyName, boolean status) {
    // apply() writes to disk asynchronously, but the getters see the new value at once.
    sharedPreferences.edit().putBoolean("is_night_light_support_" + cameraFamilyName + "_" + serialNumber, status).apply();
  }

  public boolean shouldCheckNightLightSupportOnDevice(String serialNumber) {
    // True until a key built from the serial alone exists.
    return !sharedPreferences.contains("is_night_light_support_" + serialNumber);
  }
}
