// Stand-in for the IronSource mediation SDK: IntegrationHelper (not the real library). There is
// nothing to validate in the stand-in, so it only logs.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {

    public static void validateIntegration(Activity activity) {
        Log.d("IntegrationHelper", "validateIntegration: stand-in network for " + activity.getLocalClassName());
    }
}
