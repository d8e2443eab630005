/*
 * Gets a point for the caller in one of two ways. The user types latitude and longitude, or
 * useCurrentLocation fills the fields with the newest last-known fix from the enabled providers,
 * asking for location permission first and retrying from onRequestPermissionsResult once one is
 * granted. confirm parses and range-checks the fields, looks up a nearby place name on a
 * background thread, and finishes with the point and the name if one was found. Nothing is
 * returned until the look-up ends, whether it succeeds or fails.
 */
package com.welrerio.wifi;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.liteWRX.wifi.R;

import java.util.List;
import java.util.Locale;

import geo.GeoNamesService;
import geo.TextItem;

/**
 * Location picker: the user types a latitude and longitude or takes the phone's last known
 * position. Returns "Latitude" and "Longitude" (doubles) and, when GeoNames names it, "NearbyName" with RESULT_OK.
 */
public class ActivityFindLocation extends ActivityBase {
    /**
     * Request code that leads onRequestPermissionsResult back to useCurrentLocation.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;

    private EditText latitudeEdit;
    private EditText longitudeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_location);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        latitudeEdit = (EditText) findViewById(R.id.a_find_location_etLatitude);
        longitudeEdit = (EditText) findViewById(R.id.a_find_location_etLongitude);
        findViewById(R.id.a_find_location_btnCurrent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useCurrentLocation();
            }
        });
        findViewById(R.id.a_find_location_btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void useCurrentLocation() {
        // Either fine or coarse permission is enough. The user is asked only when both are
        // missing, and the fix is then taken from the permission result.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            // Only enabled providers are asked, and the fix with the latest time wins: a fix two
            // minutes old from one provider beats one ten minutes old from another.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        }
        if (best == null) {
            // No provider had a cached fix, so the fields keep what the user typed.
            Toast.makeText(this, R.string.sw_location_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        latitudeEdit.setText(String.valueOf(best.getLatitude()));
        longitudeEdit.setText(String.valueOf(best.getLongitude()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            for (int result : grantResults) {
                // One granted permission is enough to retry; if all are denied, nothing more
                // happens.
                if (result == PackageManager.PERMISSION_GRANTED) {
                    useCurrentLocation();
                    return;
                }
            }
        }
    }

    private void confirm() {
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(latitudeEdit.getText().toString().trim());
            longitude = Double.parseDouble(longitudeEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Unparsable input becomes NaN, which fails every comparison below, so it takes the
            // same path as an out-of-range value.
            latitude = Double.NaN;
            longitude = Double.NaN;
        }
        // The bounds are inclusive: latitude 90 and longitude -180 pass, while latitude 90.5 or
        // longitude 181 is refused with a toast.
        if (!(latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180)) {
            Toast.makeText(this, R.string.sw_location_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        // These are final copies so the background task can read the values.
        final double pickedLatitude = latitude;
        final double pickedLongitude = longitude;
        // The picked point is named by the GeoNames look-up the settings screen uses; with no
        // name found the point is returned alone.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    List<TextItem> places = GeoNamesService.findNearby(pickedLatitude, pickedLongitude, 0, 1,
                            Locale.getDefault().getLanguage(), "cities5000");
                    // Only the first place returned is used, and an empty list means no name.
                    return places.isEmpty() ? null : places.get(0).getName();
                } catch (Exception e) {
                    // Any failure of the look-up still finishes with the bare point.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String name) {
                Intent data = new Intent();
                data.putExtra("Latitude", pickedLatitude);
                data.putExtra("Longitude", pickedLongitude);
                if (name != null) {
                    data.putExtra("NearbyName", name);
                }
                setResult(RESULT_OK, data);
                // finish runs only here, after the look-up, so the screen stays open while the
                // name is fetched.
                finish();
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
