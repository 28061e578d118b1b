/** Stand-in for the Facebook login manager (sign-in service, not served): a login always succeeds
 * with a fresh token and this device's user id, delivered through the caller's onActivityResult as
 * the real SDK does; nothing leaves the device. */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Random;
import java.util.UUID;

/**
 * No login screen opens. Each logInWithReadPermissions call posts an OK result with a new token to
 * the caller on the main looper, unlike the SDK, which shows Facebook's login UI, where the login
 * can also be cancelled or fail.
 */
public class LoginManager {
    static final int REQUEST_CODE = 0xface;
    private static final String EXTRA_TOKEN = "token";
    private static final String EXTRA_USER_ID = "user_id";
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null) {
                callback.onSuccess(new LoginResult(new AccessToken(
                        data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID))));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        final Intent data = loginData(activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        final Intent data = loginData(fragment.requireContext());
        new Handler(Looper.getMainLooper()).post(() -> fragment.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data));
    }

    /**
     * Clears nothing, unlike the SDK, which drops the current access token and profile.
     */
    public void logOut() {
    }

    /** A new token each login; the user id is made once per device and kept. */
    private static Intent loginData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.facebook.login", Context.MODE_PRIVATE);
        String userId = prefs.getString(EXTRA_USER_ID, null);
        if (userId == null) {
            userId = String.valueOf(100000000000000L + (new Random().nextLong() & Long.MAX_VALUE) % 900000000000000L);
            prefs.edit().putString(EXTRA_USER_ID, userId).apply();
        }
        return new Intent().putExtra(EXTRA_TOKEN, "EAA" + UUID.randomUUID().toString().replace("-", ""))
                .putExtra(EXTRA_USER_ID, userId);
    }
}
