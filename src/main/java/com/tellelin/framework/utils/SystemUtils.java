/*
 * Answers small device questions (OS release, a UUID derived from ANDROID_ID, the first
 * non-loopback IPv4 address, the app's versionName) and passes numbers and contact fields to
 * system screens through implicit intents. The methods are static and share no state. The IP and
 * version lookups return "" instead of throwing when nothing is found or the lookup fails.
 */
package com.tellelin.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.UUID;

/**
 * Device facts sent with logins and sign-ins, and hand-offs to the dialer, messages and contacts.
 */
public class SystemUtils {
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * A stable id of this device, made from its ANDROID_ID.
     */
    public static String getUUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // String.valueOf turns a null ANDROID_ID into "null" instead of throwing.
        // nameUUIDFromBytes hashes the bytes into a name-based UUID, so the same ANDROID_ID gives
        // the same UUID on every call.
        return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString();
    }

    /**
     * The first IPv4 address of this device that is not the loopback one, or "".
     */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and their addresses are scanned in the order the system lists them, and
            // the first IPv4 one that is not loopback wins; IPv6 addresses are skipped even when
            // they are the only ones.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Reached both when no address qualifies and after a SocketException.
        return "";
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void dialNumber(Activity activity, String number) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void sendSMS(Activity activity, String number) {
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
    }

    public static void saveContacts(Activity activity, String name, String phone, String position) {
        // The insert action opens the contacts editor prefilled with name, phone and job title;
        // the contact is stored only if the user saves it there.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, position);
        activity.startActivity(intent);
    }
}
