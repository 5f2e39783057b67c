/*
 * Finds the device's position and hands it back to the calling screen as a result. Creation wires
 * the confirm button, then locates at once when fine location is already granted, or asks for the
 * permission and locates from the permission callback. locate fills the shared latitude, longitude
 * and address fields, shows the address and enables the button. Confirming packs those fields into
 * the result intent and finishes.
 */
package com.torremex.www.denizspa.ordering;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torremex.www.denizspa.BaseBlackActivity;
import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.utils.GPSTracker;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Takes the device's location for a new address; returns "Latitude", "Longitude" and
 * "GlobalAddress", the address the Geocoder gives, or the coordinates where it gives none.
 */
public class MapActivity extends BaseBlackActivity {

    /**
     * Ties the answer in onRequestPermissionsResult to this permission request.
     */
    private static final int REQUEST_CODE = 18;

    private TextView addressText;
    private Button confirmButton;
    private double latitude, longitude;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        initBackToolBar(R.string.YourLocation_st);
        addressText = findViewById(R.id.addressText);
        confirmButton = findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // Coordinates travel as strings, so 24.5 becomes "24.5".
                result.putExtra("Latitude", "" + latitude);
                result.putExtra("Longitude", "" + longitude);
                result.putExtra("GlobalAddress", address);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locate();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read. A denial leaves the screen without a location, and locate
        // is not called.
        if (requestCode == REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locate();
        }
    }

    private void locate() {
        GPSTracker gps = new GPSTracker(this);
        // With no last known fix, the settings dialog is offered and the fields and the button are
        // left untouched.
        if (!gps.canGetLocation()) {
            gps.showSettingsAlert(this);
            return;
        }
        latitude = gps.getLatitude();
        longitude = gps.getLongitude();
        // This is the fallback text. Locale.US keeps the dot as decimal separator, so 24.5 and
        // 46.7 give "24.500000, 46.700000".
        address = String.format(Locale.US, "%.6f, %.6f", latitude, longitude);
        if (Geocoder.isPresent()) {
            try {
                // At most one result is asked for, and an IOException leaves the coordinate text
                // in place.
                List<Address> found = new Geocoder(this).getFromLocation(latitude, longitude, 1);
                if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
                    address = found.get(0).getAddressLine(0);
                }
            } catch (IOException e) {
            }
        }
        addressText.setText(address);
        confirmButton.setEnabled(true);
    }
}
