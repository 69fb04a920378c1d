/*
 * Keeps one shared store for the browser's session state. The token, location name, flag image,
 * account info, Tor node and flags go in the private "burner_pref" preferences file, while server
 * credentials are Java-serialized to the internal file "server_settings" and cached in a static
 * field. Callers get the single instance from getInstance and pass a Context to every method.
 * tokenLock serializes access to the token. credLock covers both the credentials file with its
 * cache and the Tor settings. clearAll resets the location, image, token and credentials, but
 * leaves account info, Tor settings and flags in place.
 */
package com.zenlaro.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.zenlaro.browser.R;
import com.zenlaro.browser.model.TorNode;
import com.zenlaro.browser.model.entiy.AccountInfo;
import com.zenlaro.browser.model.entiy.Location;
import com.zenlaro.browser.service.response.Credentials;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BurnerSettings {

    private static final String TAG = BurnerSettings.class.getSimpleName();

    /**
     * Serializes reads and writes of the "token" key so a check and a set do not interleave.
     */
    private final Object tokenLock = new Object();
    /**
     * Shared by the credentials file with its cache and by the "tor_settings" key, so those writes
     * also serialize against each other.
     */
    private final Object credLock = new Object();

    private static volatile BurnerSettings instance = null;
    /**
     * Static cache filled lazily by getServerSettings and replaced by saveServerSettings. While it
     * is null, each getServerSettings call reads the file again.
     */
    private static volatile Credentials credentials = null;

    private BurnerSettings() {
    }

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public synchronized static BurnerSettings getInstance() {
        if (instance == null) {
            synchronized (BurnerSettings.class) {
                if (instance == null)
                    instance = new BurnerSettings();
            }
        }
        return instance;
    }

    public String getCurrentToken(Context context) {
        synchronized (tokenLock) {
            return getPreferences(context).getString("token", null);
        }
    }

    public boolean hasCurrentToken(Context context) {
        String token;
        synchronized (tokenLock) {
            token = getPreferences(context).getString("token", null);
        }
        // A missing key, which is what clearAll leaves, and an empty string both count as having
        // no token.
        return token != null && !token.isEmpty();
    }

    public void setCurrentToken(Context context, String token) {
        synchronized (tokenLock) {
            SharedPreferences.Editor e = getPreferences(context).edit();
            e.putString("token", token);
            e.apply();
        }
    }

    public void saveLocation(Context context, Location location) {
        SharedPreferences.Editor e = getPreferences(context).edit();
        // A null location stores empty strings rather than removing the keys, so getLocation then
        // returns a Location with "" fields.
        e.putString("locationName", location == null ? "" : location.getName());
        e.putString("locationImageUrl", location == null ? "" : location.getImageUrl());
        e.commit();
    }

    public Location getLocation(Context context) {
        // Always returns a non-null Location, whose fields are null if nothing was ever saved.
        Location location = new Location();
        location.setName(getPreferences(context).getString("locationName", null));
        location.setImageUrl(getPreferences(context).getString("locationImageUrl", null));
        return location;
    }

    public boolean isLocationExist(Context context) {
        String location = getPreferences(context).getString("locationName", null);
        return !BurnUtils.isEmpty(location);
    }

    public void saveServerSettings(Context context, Credentials serverCredentials) {
        try {
            synchronized (credLock) {
                // The file is written before the cache is updated, so an IOException leaves the
                // previous cached value in place and only prints the error.
                InternalStorage.writeObject(context, "server_settings", serverCredentials);
                credentials = serverCredentials;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Credentials getServerSettings(Context context) {

        // The first check reads the volatile field without locking. The second check, inside the
        // lock, stops two threads from both reading the file. When the file is absent, readObject
        // returns null and the cache stays empty.
        if (credentials == null) {
            synchronized (credLock) {
                if (credentials == null) {
                    try {
                        credentials = (Credentials) InternalStorage.readObject(context, "server_settings");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return credentials;
    }

    public void clearAll(Context context) {
        saveLocation(context, null);
        saveLocationImage(context, null);
        setCurrentToken(context, null);
        // Writing null serializes a null object and clears the cache, so getServerSettings returns
        // null afterwards.
        saveServerSettings(context, null);
    }

    public void saveAccountInfo(Context context, AccountInfo account) {

        SharedPreferences.Editor e = getPreferences(context).edit();
        Gson gson = new Gson();
        // Gson turns a null account into the text "null", which getAccountInfo parses back to
        // null.
        String json = gson.toJson(account);
        e.putString("account_info", json);
        e.commit();
    }

    public AccountInfo getAccountInfo(Context context) {
        String json = getPreferences(context).getString("account_info", null);
        AccountInfo account = null;
        if (!BurnUtils.isEmpty(json)) {
            Gson gson = new Gson();
            account = gson.fromJson(json, AccountInfo.class);
        }
        return account;
    }

    public void saveLocationImage(Context context, Drawable locationFlag) {
        String imageString = null;
        if (locationFlag != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap bitmap = BurnUtils.drawableToBitmap(locationFlag);
            // PNG is lossless, so the quality value of 100 has no effect. The bytes are
            // Base64-encoded because preferences hold only strings.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            imageString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }
        // A null drawable stores a null string, which removes the key, so getLocationImage returns
        // null.
        saveString(context, "locationFlag", imageString);
    }

    public Bitmap getLocationImage(Context context) {
        String imageString = getPreferences(context).getString("locationFlag", null);
        Bitmap bitmap = null;
        if (!BurnUtils.isEmpty(imageString)) {
            byte[] decodedString = Base64.decode(imageString, Base64.DEFAULT);
            // decodeByteArray yields null if the stored bytes are not a decodable image.
            bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
        return bitmap;
    }

    private void saveString(Context context, String key, String value) {
        SharedPreferences.Editor e = getPreferences(context).edit();
        e.putString(key, value);
        // apply returns immediately and writes in the background, which keeps disk I/O off the UI
        // thread. commit blocks until the write ends, so on worker threads the value is on disk
        // when the method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            e.apply();
        } else {
            e.commit();
        }
    }

    public boolean shouldUseSecureMode(Context context) {
        // Reads the default preferences (the settings screen), not "burner_pref", and treats
        // secure mode as on until the user turns it off.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_key_secure), true);
    }

    public void setServerBurned(Context context, boolean serverBurned) {
        SharedPreferences.Editor e = getPreferences(context).edit();
        e.putBoolean("is_server_burned", serverBurned);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            e.apply();
        } else {
            e.commit();
        }
    }


    public boolean isServerBurned(Context context) {
        return getPreferences(context).getBoolean("is_server_burned", false);
    }

    public String getAppVersion(final Context context) {
        return getPreferences(context).getString("app_version", null);
    }

    public void setAppVersion(final Context context, final String version) {
        commit(getEditor(context).putString("app_version", version));
    }

    public String getUniqueId(final Context context) {
        return getPreferences(context).getString("unique_id", null);
    }

    public void setUniqueId(final Context context, final String id) {
        commit(getEditor(context).putString("unique_id", id));
    }

    /**
     * Same thread rule as saveString: apply on the main looper, commit elsewhere.
     */
    private void commit(final SharedPreferences.Editor editor) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Accepts only non-null credentials whose ssh key is not "na" in any letter case and whose
     * proxy port passes BurnUtils.isNumeric. For example, an ssh key of "NA" fails.
     */
    public static boolean checkCredentials(Credentials credentials) {
        return credentials != null && !"na".equalsIgnoreCase(credentials.getSshkey()) &&
                BurnUtils.isNumeric(credentials.getProxyport());
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("burner_pref", Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public void saveTorSettings(Context context, TorNode torNode) {
        // torNode must not be null, because the log line dereferences it before anything is saved.
        Log.d(TAG, "Save NODE:" + torNode.getCountryCode());
        synchronized (credLock) {
            SharedPreferences.Editor e = getPreferences(context).edit();
            Gson gson = new Gson();
            String json = gson.toJson(torNode);
            e.putString("tor_settings", json);
            // Always commits synchronously, unlike setTorEnabled, which follows the thread rule.
            e.commit();
        }
    }

    public TorNode getTorSettings(Context context) {
        TorNode torNode = null;
        synchronized (credLock) {
            String json = getPreferences(context).getString("tor_settings", null);

            if (!BurnUtils.isEmpty(json)) {
                Gson gson = new Gson();
                torNode = gson.fromJson(json, TorNode.class);
            }
        }
        return torNode;
    }

    public boolean isTorEnabled(Context context) {
        return getPreferences(context).getBoolean("is_tor_enabled", false);
    }

    public void setTorEnabled(Context context, boolean isEnabled) {
        commit(getEditor(context).putBoolean("is_tor_enabled", isEnabled));
    }

    /**
     * Stores objects with Java serialization in app-private files named by the key.
     */
    private static final class InternalStorage {
        static void writeObject(Context context, String key, Object object) throws IOException {
            FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            // Closing the object stream first flushes its buffered bytes into the file stream.
            oos.close();
            fos.close();
        }

        static Object readObject(Context context, String key) throws IOException,
                ClassNotFoundException {
            File file = context.getFileStreamPath(key);
            // A missing file gives null instead of an exception, so before the first save
            // getServerSettings returns null.
            if (!file.exists()) {
                return null;
            }
            FileInputStream fis = context.openFileInput(key);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                Object o = ois.readObject();
                ois.close();
                return o;
            } finally {
                // Also when the file is corrupt or its class changed and reading throws.
                fis.close();
            }
        }
    }

}
