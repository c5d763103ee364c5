/*
 * Builds a complete BidRequest protocol message from a BdApiRequest plus data read from the
 * device. createBidRequest is the only entry point: it sets the request id and a fixed API
 * version, then hands off to private static nested builders for the app, device, network, optional
 * GPS fix, user targeting and one ad slot. None of the nested builders hold fields. The app,
 * device and network builders read the static AdConfig.context, while user and GPS data come from
 * AdTargeting and the AdViewPool singleton. Where a helper returns null (gender, OS or app
 * version, network type or subtype, Wi-Fi list, GPS), that field is left unset.
 */
package com.fennelin.ecom.mads.thirdpart.bdapi;

import android.Manifest;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fennelin.ecom.mads.AdConfig;
import com.fennelin.ecom.mads.AdTargeting;
import com.fennelin.ecom.mads.AdViewPool;
import com.fennelin.ecom.mads.util.AdUtils;
import com.fennelin.ecom.mads.util.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BidRequestBuilder {
    /**
     * AdConfig.context must be set before this is called, because the app, device and network
     * builders call methods on it directly. Each call reads the device state again, so two
     * requests built at different moments can carry different network, location or Wi-Fi data.
     */
    public static BdydwmApi.BidRequest createBidRequest(BdApiRequest request) {
        BdydwmApi.BidRequest.Builder builder = BdydwmApi.BidRequest.newBuilder();

        builder.setRequestId(request.requestId);

        // The API version is a constant (major 4, minor 0) from ApiVersionHolder, not taken from
        // the caller.
        builder.setApiVersion(ApiVersionHolder.getApiVersion());

        builder.setApp(AppBuilder.buildApp(request.appId));

        builder.setDevice(DeviceBuilder.buildDevice());

        builder.setNetwork(NetworkBuilder.buildNetwork());

        // GPS is the only top-level section that can be absent; buildGps returns null when
        // AdViewPool has no location, and then the field stays unset.
        BdydwmApi.Gps gps = GpsBuilder.buildGps();
        if (gps != null) {
            builder.setGps(gps);
        }

        builder.setUser(UserBuilder.buildUser());

        // Exactly one ad slot is added per request, built from the slot fields of the
        // BdApiRequest.
        BdydwmApi.AdSlot adSlot = AdSlotBuilder.buildAdSlot(request.slotId, request.slotType, request.slotWidth, request.slotHeight);
        builder.addAdslots(adSlot);

        // Debug mode is always off for requests built here.
        builder.setIsDebug(false);

        return builder.build();
    }

    private static class UserBuilder {

        /**
         * Gender and keywords are only set when known; age is always set and is 0 when no birthday
         * is available.
         */
        public static BdydwmApi.User buildUser() {
            BdydwmApi.User.Builder builder = BdydwmApi.User.newBuilder();

            // gender
            if (getGender() != null) {
                // getGender is evaluated twice, once for the check and once for the value, and
                // both calls map the same AdTargeting value.
                builder.setGender(getGender());
            }

            // age
            builder.setAge(getAge());

            // keywords
            Set<String> keywords = AdTargeting.getKeywords();
            // A null keyword set leaves the repeated field empty instead of failing in
            // addAllKeywords.
            if (keywords != null) {
                builder.addAllKeywords(keywords);
            }

            return builder.build();
        }

        /**
         * Maps the targeting gender onto the protocol enum; any value other than MALE or FEMALE
         * falls through the switch and gives null, so the caller skips the field.
         */
        private static BdydwmApi.User.Gender getGender() {
            BdydwmApi.User.Gender gender = null;
            switch (AdTargeting.getGender()) {
                case MALE:
                    gender = BdydwmApi.User.Gender.MALE;
                    break;
                case FEMALE:
                    // The protocol's female constant is spelled FEMAIL, and that is the name to
                    // use here.
                    gender = BdydwmApi.User.Gender.FEMAIL;
                    break;

            }
            return gender;
        }

        /**
         * Age is the plain difference of calendar years; month and day are ignored. For example, a
         * birth year of 1990 against a current year of 2020 gives 30, even when this year's
         * birthday has not yet come.
         */
        private static int getAge() {
            int age = 0;
            Date birthday = AdTargeting.getBirthday();
            if (birthday != null) {
                Calendar calendar = Calendar.getInstance();
                // The current year is read before setTime overwrites the calendar with the
                // birthday, so the order of these two steps matters.
                int currentYear = calendar.get(Calendar.YEAR);
                calendar.setTime(birthday);
                int birthyear = calendar.get(Calendar.YEAR);

                age = currentYear - birthyear;
            }
            return age;
        }
    }

    private static class GpsBuilder {
        /**
         * Returns null when no location is known, which createBidRequest treats as "no GPS
         * section".
         */
        public static BdydwmApi.Gps buildGps() {

            BdydwmApi.Gps gps = null;

            AdViewPool.LocationInfo locationInfo = AdViewPool.getInstance().getLocation();
            if (locationInfo != null) {
                BdydwmApi.Gps.Builder gpsBuilder = BdydwmApi.Gps.newBuilder();

                gpsBuilder.setLatitude(locationInfo.latitude);
                gpsBuilder.setLongitude(locationInfo.longitude);
                // lastUpdateTime is narrowed to int by a plain cast, so any bits above 32 are
                // dropped.
                gpsBuilder.setTimestamp((int)locationInfo.lastUpdateTime);
                // Coordinates are always labelled WGS84; no conversion is done here.
                gpsBuilder.setType(BdydwmApi.Gps.Type.WGS84);

                gps = gpsBuilder.build();
            }

            return gps;
        }
    }

    private static class NetworkBuilder {

        /**
         * Type and subtype are optional; operator id, cellular id and the Wi-Fi list are filled in
         * whenever their helpers give a value.
         */
        public static BdydwmApi.Network buildNetwork() {
            BdydwmApi.Network.Builder builder = BdydwmApi.Network.newBuilder();

            Context context = AdConfig.context;

            // network type
            BdydwmApi.Network.Type networkType = getNetworkType(context);
            // A null type (code -1 from AdUtils) leaves the field unset rather than sending a
            // placeholder.
            if (networkType != null) {
                builder.setType(networkType);
            }

            // network sub type
            BdydwmApi.Network.SubType networkSubType = getNetworkSubType(context);
            if (networkSubType != null) {
                builder.setSubtype(networkSubType);
            }

            // operator id
            builder.setOperatorId(getOperatorId(context));

            // cell id
            builder.setCellularId(String.valueOf(AdUtils.getCellularId(context)));

            // WIFI
            List<BdydwmApi.Network.WiFiAp> wifiAps = getWifiAps(context);
            // getWifiAps returns null when Wi-Fi is off, unavailable or has no scan results, so
            // addAllWifiAps is only reached with a non-empty list.
            if (wifiAps != null) {
                builder.addAllWifiAps(wifiAps);
            }

            return builder.build();
        }

        private static BdydwmApi.Network.Type getNetworkType(Context context) {
            BdydwmApi.Network.Type type = null;
            // Integer codes from AdUtils are mapped one to one: -1 gives null, 0 through 9 each
            // give a named type, and any other code gives NEW_TYPE. For example, 1 becomes WIFI
            // and 42 becomes NEW_TYPE.
            switch(AdUtils.getNetworkType(context)) {
                case -1:
                    type = null;
                    break;
                case 0:
                    type = BdydwmApi.Network.Type.MOBILE;
                    break;
                case 1:
                    type = BdydwmApi.Network.Type.WIFI;
                    break;
                case 2:
                    type = BdydwmApi.Network.Type.MOBILE_MMS;
                    break;
                case 3:
                    type = BdydwmApi.Network.Type.MOBILE_SUPL;
                    break;
                case 4:
                    type = BdydwmApi.Network.Type.MOBILE_DUN;
                    break;
                case 5:
                    type = BdydwmApi.Network.Type.MOBILE_HIPRI;
                    break;
                case 6:
                    type = BdydwmApi.Network.Type.WIMAX;
                    break;
                case 7:
                    type = BdydwmApi.Network.Type.BLUETOOTH;
                    break;
                case 8:
                    type = BdydwmApi.Network.Type.DUMMY;
                    break;
                case 9:
                    type = BdydwmApi.Network.Type.ETHERNET;
                    break;
                default:
                    type = BdydwmApi.Network.Type.NEW_TYPE;
                    break;
            }
            return type;
        }

        private static BdydwmApi.Network.SubType getNetworkSubType(Context context) {
            BdydwmApi.Network.SubType subType = null;
            // Code 0 gives null, so the subtype is left unset. Codes 1 through 15 map to named
            // subtypes in order (13 becomes LTE), and any other code becomes NEW_SUBTYPE.
            switch (AdUtils.getNetworkSubType(context)) {
                case 0:
                    subType = null;
                    break;
                case 1:
                    subType = BdydwmApi.Network.SubType.GPRS;
                    break;
                case 2:
                    subType = BdydwmApi.Network.SubType.EDGE;
                    break;
                case 3:
                    subType = BdydwmApi.Network.SubType.UMTS;
                    break;
                case 4:
                    subType = BdydwmApi.Network.SubType.CDMA;
                    break;
                case 5:
                    subType = BdydwmApi.Network.SubType.EVDO_0;
                    break;
                case 6:
                    subType = BdydwmApi.Network.SubType.EVDO_A;
                    break;
                case 7:
                    subType = BdydwmApi.Network.SubType.RTT;
                    break;
                case 8:
                    subType = BdydwmApi.Network.SubType.HSDPA;
                    break;
                case 9:
                    subType = BdydwmApi.Network.SubType.HSUPA;
                    break;
                case 10:
                    subType = BdydwmApi.Network.SubType.HSPA;
                    break;
                case 11:
                    subType = BdydwmApi.Network.SubType.IDEN;
                    break;
                case 12:
                    subType = BdydwmApi.Network.SubType.EVDO_B;
                    break;
                case 13:
                    subType = BdydwmApi.Network.SubType.LTE;
                    break;
                case 14:
                    subType = BdydwmApi.Network.SubType.EHRPD;
                    break;
                case 15:
                    subType = BdydwmApi.Network.SubType.HSPAP;
                    break;
                default:
                    subType = BdydwmApi.Network.SubType.NEW_SUBTYPE;
                    break;
            }
            return subType;
        }

        /**
         * Returns -1 when the operator string from AdUtils can't be parsed as an int.
         * Integer.parseInt also throws on null or an empty string, so those cases likewise give -1
         * and only log a warning.
         */
        private static int getOperatorId(Context context) {
            int id = -1;
            String operatorId = AdUtils.getOperatorId(context);
            try {
                id = Integer.parseInt(operatorId);
            } catch (Exception e) {
                LogUtils.w("BdRequestCreater", e.getMessage());
            }
            return id;
        }

        /**
         * Returns null, not an empty list, when there is nothing to report.
         */
        private static List<BdydwmApi.Network.WiFiAp> getWifiAps(Context context) {
            List<BdydwmApi.Network.WiFiAp> wifiAps = null;

            //get all accessible wifi broadcasting devices
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> scanResults = null;
            // Scan results are only read when the WifiManager exists and Wi-Fi is switched on;
            // otherwise scanResults stays null.
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                scanResults = wifiManager.getScanResults();
                if (scanResults != null) {
                    // filterScanResults returns null when the list it is given is empty, so a null
                    // here means "no access points".
                    scanResults = filterScanResults(scanResults);
                }
            }

            // This branch can only run when wifiManager was non-null above, because scanResults is
            // set only inside that check; that is why getConnectionInfo needs no second null
            // check.
            if (scanResults != null && scanResults.size() > 0) {
                wifiAps = new ArrayList<BdydwmApi.Network.WiFiAp>();

                String connectedMac = null;
                WifiInfo connectInfo = wifiManager.getConnectionInfo();
                if (connectInfo != null) {
                    // The BSSID of the current connection is used to mark which scanned access
                    // point the device is attached to; when there is no connection info,
                    // connectedMac stays null and every entry is marked not connected.
                    connectedMac = connectInfo.getBSSID();
                }

                for (ScanResult scanResult : scanResults) {
                    BdydwmApi.Network.WiFiAp.Builder builder = BdydwmApi.Network.WiFiAp.newBuilder();
                    builder.setMac(scanResult.BSSID);
                    builder.setRssi(scanResult.level);
                    builder.setName(scanResult.SSID);
                    // Calling equals on the scan's BSSID with a null connectedMac returns false
                    // instead of throwing.
                    builder.setIsConnected(scanResult.BSSID.equals(connectedMac));
                    wifiAps.add(builder.build());
                }
            }

            return wifiAps;
        }

        /**
         * Only keep strongest wifi signal for each SSID.
         *
         * @return filtered scan results, or null if there are none
         */
        private static List<ScanResult> filterScanResults(List<ScanResult> scanResults) {
            // Keyed by SSID, so access points sharing a network name collapse to a single entry.
            Map<String, ScanResult> ssid2scanResult = new HashMap<String, ScanResult>();

            // find strongest signal for each ssid
            for (ScanResult scanResult : scanResults) {
                ScanResult prev = ssid2scanResult.get(scanResult.SSID);
                // The first result seen for an SSID is always kept as the starting candidate.
                if (prev == null) {
                    ssid2scanResult.put(scanResult.SSID, scanResult);
                    continue;
                }

                // A strictly higher level replaces the stored result, so on a tie the earlier one
                // stays. For example, readings of -70 then -50 for the same SSID keep the -50 one.
                if (scanResult.level > prev.level) {
                    ssid2scanResult.put(scanResult.SSID, scanResult);
                }
            }

            // The output order follows HashMap iteration, not the original scan order, and an
            // empty input gives null rather than an empty list.
            List<ScanResult> filteredScanResults = null;
            if (ssid2scanResult.size() > 0) {
                filteredScanResults = new ArrayList<ScanResult>(ssid2scanResult.size());

                for (Map.Entry<String, ScanResult> entry : ssid2scanResult.entrySet()) {
                    filteredScanResults.add(entry.getValue());
                }
            }

            return filteredScanResults;
        }
    }

    private static class DeviceBuilder {

        /**
         * OS is always ANDROID; vendor and model come straight from the Build constants.
         */
        public static BdydwmApi.Device buildDevice() {
            BdydwmApi.Device.Builder builder = BdydwmApi.Device.newBuilder();

            Context context = AdConfig.context;

            builder.setType(getDeviceType(context));

            builder.setOs(BdydwmApi.Device.Os.ANDROID);

            // os version
            if (getVersion() != null) {
                // getVersion is evaluated a second time here; it gives the same result because it
                // only reads Build.VERSION.RELEASE.
                builder.setOsVersion(getVersion());
            }

            builder.setVendor(Build.BRAND);

            builder.setModel(Build.MODEL);

            builder.setUdid(getUdId(context));

            builder.setScreenDensity(AdUtils.getScreenDensity(context));

            builder.setScreenSize(getScreenSize(context));

            return builder.build();
        }

        /**
         * Classifies by the screen diagonal in inches: up to 6.0 is PHONE, above 6.0 up to 12.0 is
         * TABLET, anything larger is TV. For example, 5.5 gives PHONE and 10.1 gives TABLET. A NaN
         * fails both comparisons and so also gives TV.
         */
        private static BdydwmApi.Device.Type getDeviceType(Context context) {
            BdydwmApi.Device.Type deviceType;
            double inches = AdUtils.getScreenInches(context);
            if (inches <= 6.0) {
                deviceType = BdydwmApi.Device.Type.PHONE;
            } else if(inches > 6.0 && inches <= 12.0) {
                deviceType = BdydwmApi.Device.Type.TABLET;
            } else {
                deviceType = BdydwmApi.Device.Type.TV;
            }

            return deviceType;
        }

        /**
         * Splits the release string on dots and fills major, minor, micro and build from the first
         * four parts, ignoring any further parts. For example, "8.1.0" gives 8, 1, 0 with build
         * unset.
         */
        private static BdydwmApi.Version getVersion() {
            BdydwmApi.Version version = null;
            BdydwmApi.Version.Builder versionBuilder = BdydwmApi.Version.newBuilder();

            String[] versions = Build.VERSION.RELEASE.split("\\.");
            if (versions.length > 0) {
                // The try wraps both the loop and build(), so a single non-numeric part (such as a
                // suffix on the release string) throws before build() and the whole version stays
                // null.
                try {
                    for(int i = 0; i < versions.length; ++i) {

                        int versionCode = Integer.parseInt(versions[i]);
                        if (i == 0) {
                            versionBuilder.setMajor(versionCode);
                        } else if (i == 1) {
                            versionBuilder.setMinor(versionCode);
                        } else if (i == 2) {
                            versionBuilder.setMicro(versionCode);
                        } else if (i == 3) {
                            versionBuilder.setBuild(versionCode);
                        } else {
                            break;
                        }
                    }
                    version = versionBuilder.build();
                } catch (Exception e) {
                    LogUtils.w("BdRequestCreater", e.getMessage());
                }
            }
            return version;
        }

        /**
         * Fills the imei field from the first non-null source in this order: the telephony device
         * id, then the device serial, then the MAC address. If all three are null, an empty UdId
         * is returned.
         */
        private static BdydwmApi.Device.UdId getUdId(Context context) {
            BdydwmApi.Device.UdId.Builder builder = BdydwmApi.Device.UdId.newBuilder();

            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei;
            // getDeviceId can throw SecurityException when the app lacks the phone-state
            // permission; that is treated the same as having no id, so the fallbacks below still
            // run.
            try {
                imei = telephonyManager != null ? telephonyManager.getDeviceId() : null;
            } catch (SecurityException e) {
                imei = null;
            }

            if (imei == null) {
                imei = AdUtils.getDeviceSerial(context);
            }
            if (imei == null) {
                imei = AdUtils.getMacAddress(context);
            }
            if (imei != null) {
                builder.setImei(imei);
            }

            return builder.build();
        }

        /**
         * The width and height come from AdUtils and are passed through without scaling.
         */
        private static BdydwmApi.Size getScreenSize(Context context) {
            BdydwmApi.Size.Builder builder = BdydwmApi.Size.newBuilder();

            builder.setWidth(AdUtils.getScreenWidth(context));
            builder.setHeight(AdUtils.getScreenHeight(context));

            return builder.build();
        }
    }

    private static class AppBuilder {

        /**
         * The version is omitted when it can't be derived; static info and the three permission
         * entries are always added.
         */
        public static BdydwmApi.App buildApp(String appId) {
            BdydwmApi.App.Builder builder = BdydwmApi.App.newBuilder();

            Context context = AdConfig.context;

            builder.setId(appId);

            // getAppVersion is called twice, once for the check and once for the value, and each
            // call reads the version name again.
            if (getAppVersion(context) != null) {
                builder.setVersion(getAppVersion(context));
            }

            builder.setStaticInfo(getStaticInfo(context));

            builder.addAllUserPermission(getUserPermissions(context));

            return builder.build();
        }

        /**
         * Returns null only when the version name is null or empty. Otherwise parsing mirrors
         * getVersion but keeps the parts that parsed, because build() runs after the catch. For
         * example, "2.3.beta" gives major 2 and minor 3 with micro unset.
         */
        private static BdydwmApi.Version getAppVersion(Context context) {
            BdydwmApi.Version version = null;
            BdydwmApi.Version.Builder versionBuilder = BdydwmApi.Version.newBuilder();

            String versionName = AdUtils.getAppVersion(context);
            if (!TextUtils.isEmpty(versionName)) {
                String[] versions = versionName.split("\\.");
                if (versions.length > 0) {
                    try {
                        for(int i = 0; i < versions.length; ++i) {
                            int versionCode = Integer.parseInt(versions[i]);
                            if (i == 0) {
                                versionBuilder.setMajor(versionCode);
                            } else if (i == 1) {
                                versionBuilder.setMinor(versionCode);
                            } else if (i == 2) {
                                versionBuilder.setMicro(versionCode);
                            } else if (i == 3) {
                                versionBuilder.setBuild(versionCode);
                            } else {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.w("BdRequestCreater", e.getMessage());
                    }
                    version = versionBuilder.build();
                }
            }

            return version;
        }

        /**
         * Carries the package name as the bundle id together with the app's display name, both
         * from AdUtils.
         */
        private static BdydwmApi.App.StaticInfo getStaticInfo(Context context) {
            BdydwmApi.App.StaticInfo.Builder builder = BdydwmApi.App.StaticInfo.newBuilder();

            builder.setBundleId(AdUtils.getPackageName(context));
            builder.setName(AdUtils.getAppName(context));

            return builder.build();
        }

        /**
         * Always returns exactly three entries, in this order: CAMERA, RECORD_AUDIO,
         * ACCESS_FINE_LOCATION. Each is ACCEPTED when AdUtils reports the permission granted and
         * REFUSED otherwise.
         */
        private static List<BdydwmApi.App.UserPermission> getUserPermissions(Context context) {
            List<BdydwmApi.App.UserPermission> userPermissions = new ArrayList<BdydwmApi.App.UserPermission>(3);

            // A fresh builder is used for each entry, so no field from one permission carries over
            // into the next.
            BdydwmApi.App.UserPermission.Builder builder = BdydwmApi.App.UserPermission.newBuilder();
            builder.setType(BdydwmApi.App.UserPermission.Type.CAMERA);
            builder.setStatus(AdUtils.hasPermission(context, Manifest.permission.CAMERA) ? BdydwmApi.App.UserPermission.Status.ACCEPTED : BdydwmApi.App.UserPermission.Status.REFUSED);
            userPermissions.add(builder.build());

            builder = BdydwmApi.App.UserPermission.newBuilder();
            builder.setType(BdydwmApi.App.UserPermission.Type.RECORD_AUDIO);
            builder.setStatus(AdUtils.hasPermission(context, Manifest.permission.RECORD_AUDIO) ? BdydwmApi.App.UserPermission.Status.ACCEPTED : BdydwmApi.App.UserPermission.Status.REFUSED);
            userPermissions.add(builder.build());

            builder = BdydwmApi.App.UserPermission.newBuilder();
            builder.setType(BdydwmApi.App.UserPermission.Type.ACCESS_FINE_LOCATION);
            builder.setStatus(AdUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ? BdydwmApi.App.UserPermission.Status.ACCEPTED : BdydwmApi.App.UserPermission.Status.REFUSED);
            userPermissions.add(builder.build());

            return userPermissions;
        }
    }

    private static class ApiVersionHolder {

        /**
         * Returns the same fixed 4.0 version on every call; it does not depend on the app or the
         * device.
         */
        public static BdydwmApi.Version getApiVersion() {
            BdydwmApi.Version.Builder builder = BdydwmApi.Version.newBuilder();
            builder.setMajor(4);
            builder.setMinor(0);
            return builder.build();
        }
    }

    private static class AdSlotBuilder {

        /**
         * Combines the id, the slot type and the requested size into one AdSlot message.
         */
        public static BdydwmApi.AdSlot buildAdSlot(String slotId, BdydwmApi.AdSlot.StaticInfo.Type slotType, int width, int height) {
            BdydwmApi.AdSlot.Builder builder = BdydwmApi.AdSlot.newBuilder();

            builder.setId(slotId);

            BdydwmApi.AdSlot.StaticInfo staticInfo = buildStaticInfo(slotType);
            // buildStaticInfo always returns a built object, so the static info is set on every
            // slot.
            if (staticInfo != null) {
                builder.setStaticInfo(staticInfo);
            }

            builder.setSize(buildSize(width, height));

            return builder.build();
        }

        private static BdydwmApi.AdSlot.StaticInfo buildStaticInfo(BdydwmApi.AdSlot.StaticInfo.Type type) {
            BdydwmApi.AdSlot.StaticInfo.Builder builder = BdydwmApi.AdSlot.StaticInfo.newBuilder();
            // The slot type is copied from the BdApiRequest.
            builder.setType(type);
            return builder.build();
        }

        /**
         * The width and height are copied unchanged from the BdApiRequest.
         */
        private static BdydwmApi.Size buildSize(int width, int height) {
            BdydwmApi.Size.Builder builder = BdydwmApi.Size.newBuilder();
            builder.setWidth(width);
            builder.setHeight(height);
            return builder.build();
        }
    }
}
