// Stand-in for Firebase Performance Monitoring: FirebasePerfOkHttpClient (not the real library).
// It measures nothing and hands the call on to OkHttp.
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public class FirebasePerfOkHttpClient {

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
