/*
 * Holds the launch screen until the needed permissions are granted, then waits about three seconds
 * on a background thread before opening SchoolSplashActivity. A denied request shows a dialog that
 * can send the user to the app's settings page, and the flag set there makes onPostResume check
 * again on return. A local broadcast receiver, registered in onResume and removed in onDestroy,
 * subscribes to the "global" messaging topic when registration completes.
 */
package in.ac.mimetia.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import in.ac.mimetia.R;
import in.ac.mimetia.database.DatabaseHelper;
import in.ac.mimetia.utilities.PermissionHelper;

public class Splash extends AppCompatActivity implements DialogInterface.OnClickListener
{
    PermissionHelper permissions;
    DatabaseHelper studentStore;
    BroadcastReceiver registrationReceiver;
    /**
     * Set when the user is sent to settings, so onPostResume checks the permissions again only
     * after that.
     */
    private boolean returnedFromSettings = false;
    /**
     * Total wait in milliseconds, counted in 100 ms steps by startSplashTimer.
     */
    protected int splashDuration = 3000;
    /**
     * The timer loop runs while this stays true; clearing it ends the wait early.
     */
    protected boolean splashRunning = true;
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
                dialog.cancel();
                returnedFromSettings = true;
                Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(settingsIntent, 101);
                Toast.makeText(this, "Go to Permissions to Grant  WRITE EXTERNAL STORAGE and READ PHONE STATE", Toast.LENGTH_LONG).show();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("registrationComplete"));
    }

    @Override
    protected void onDestroy()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        super.onDestroy();
    }

    /**
     * Handles request code 100. The first two results must both be granted for the timer to start;
     * otherwise a dialog offers to open settings or cancel.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode == 100)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                startSplashTimer();
            else
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Need Multiple Permissions");
                alertDialog.setMessage("This app needs WRITE EXTERNAL STORAGE and READ PHONE STATE permissions.");
                alertDialog.setPositiveButton("Grant", this).setNegativeButton("Cancel", this).show();
            }
        }
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        if (returnedFromSettings)
        {
            if (permissions.checkAndRequestPermissions())
                startSplashTimer();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        permissions = new PermissionHelper(this);
        studentStore = new DatabaseHelper(this);
        // Subscribes to the topic only on the "registrationComplete" action, which ties the
        // subscription to the end of push registration.
        registrationReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent.getAction().equals("registrationComplete"))
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
            }
        };
        // When the helper reports the permissions already held, the timer starts at once.
        // Otherwise startup waits for onRequestPermissionsResult or for the return from settings.
        if (permissions.checkAndRequestPermissions())
            startSplashTimer();
    }

    public void openSchoolSplash()
    {
        Intent mainIntent = new Intent(Splash.this, SchoolSplashActivity.class);
        startActivity(mainIntent);
        finish();
    }

    /**
     * The call that opens the next screen sits in finally, so it runs however the wait ends. With
     * splashDuration at 3000 the loop sleeps 30 times for 100 ms each. waited grows only while
     * splashRunning holds, so clearing the flag stops the loop after the current sleep.
     */
    public void startSplashTimer()
    {
        // Waits up to splashDuration ms in 100 ms steps, then opens the next screen
        Thread splashTimer = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    try
                    {
                        int waited = 0;
                        while (splashRunning && (waited < splashDuration))
                        {
                            sleep(100);
                            if (splashRunning)
                                waited += 100;
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } finally
                {
                    openSchoolSplash();
                }
            }
        };
        splashTimer.start();
    }
}
