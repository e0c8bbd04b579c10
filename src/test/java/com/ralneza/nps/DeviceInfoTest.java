/*
 * Checks the device details that InfoCollector gathers into a PhoneInfo. Each test first sets up
 * Robolectric's telephony shadow and the READ_PHONE_STATE grant, then builds a fresh
 * InfoCollector, so the collector reads the values of that moment. The result is compared either
 * as the PhoneInfo's text form or through its IMEI field.
 */
package com.ralneza.nps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telephony.TelephonyManager;

import com.ralneza.nps.InfoCollector.InfoCollector;
import com.ralneza.nps.dto.PhoneInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The device details that go with a rating form. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest extends Phone {
    /**
     * The shadow wraps the same TelephonyManager that the collector gets from app, so values set
     * here are what the collector reads.
     */
    private ShadowTelephonyManager phone() {
        return shadowOf(app.getSystemService(TelephonyManager.class));
    }

    @Test
    public void phoneInfoWithPhoneStatePermission() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The expected text shows MCC as the first three characters of this operator string, 466.
        phone().setNetworkOperator("46692");
        phone().setNetworkCountryIso("tw");
        phone().setDeviceId("351234567890123");
        ShadowBuild.setSerial("PSN42");

        PhoneInfo info = new InfoCollector(app, false).getPhoneInfo();
        // AndroidReleaseVer, Language, Version and Country are not set by this test, so they come
        // from the test environment.
        assertEquals("IMEI:351234567890123, MCC:466, AndroidReleaseVer:15, Language:en, DEVICEID:PSN42, "
                + "PSN:PSN42, MCC:466, Version:1.0, Country:US, CountryCode:tw, ", info.toString());
    }

    @Test
    public void phoneInfoWithoutPermissionLeavesIdsOut() {
        // With the permission denied, IMEI, MCC and CountryCode read N/A and DEVICEID and PSN are
        // empty, even though a device id is set below.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        phone().setNetworkOperator("46");
        phone().setDeviceId("351234567890123");

        PhoneInfo info = new InfoCollector(app, true).getPhoneInfo();
        assertEquals("IMEI:N/A, MCC:N/A, AndroidReleaseVer:15, Language:en, DEVICEID:, PSN:, MCC:N/A, Version:1.0, "
                + "Country:US, CountryCode:N/A, ", info.toString());
    }

    @Test
    public void imeiFromRadioPropertyOrFirstSlotOfDualSim() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        phone().setPhoneCount(2);
        // Only slot 0 is given an id; with two slots, that is the one reported.
        phone().setDeviceId(0, "111111111111111");
        assertEquals("111111111111111", new InfoCollector(app, true).getPhoneInfo().IMEI);

        // Once the property is set it takes precedence over slot 0, so the second collector
        // reports it instead.
        ShadowSystemProperties.override("persist.radio.imei", "222222222222222");
        assertEquals("222222222222222", new InfoCollector(app, true).getPhoneInfo().IMEI);
    }
}
