/*
 * Activities that extend this class attach a context whose configuration has font scale fixed at 1
 * and the JVM default locale, so the system text-size setting does not resize their layouts.
 */
package com.nt.futurebaby;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {


    @Override
    protected void attachBaseContext(Context newBase) {
        // A copy is edited, so the incoming context's own configuration is left as it was.
        Configuration configuration=
                new Configuration(newBase.getResources().getConfiguration());
        configuration.fontScale=1f;
        configuration.setLocale(Locale.getDefault());



        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
