// Stand-in for the mixi SDK's MixiContainer: a plain sign-in stand-in, no network.
// The signed-in state is kept in SharedPreferences, so it survives a new container. Replies are
// delivered on the main thread, after the call returns, in the Bundle key "response" as JSON text.
package jp.oblato.android.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MixiContainer {

    private static final String TAG = "MixiContainer";
    private static final String PREFS = "mixi_standin";

    /** The stand-in user, as /people/@me/@self gives it. */
    private static final String USER = "{\"entry\":{\"id\":\"standin01\",\"displayName\":\"Stand-in User\","
            + "\"thumbnailUrl\":\"\",\"profileUrl\":\"\"}}";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    MixiContainer() {
    }

    public void init(ContextWrapper wrapper) {
        context = wrapper.getApplicationContext();
    }

    /** Nothing is held open by this stand-in. */
    public void close(ContextWrapper wrapper) {
    }

    public boolean isAuthorized() {
        return prefs().getBoolean("authorized", false);
    }

    /** No login screen is started by this stand-in, so there is no result to take. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /** Signs in as the stand-in user. */
    public void authorize(Activity activity, String[] permissions, int requestCode, CallbackListener listener) {
        prefs().edit().putBoolean("authorized", true).commit();
        reply(listener, null);
    }

    public void logout(Activity activity, int requestCode, CallbackListener listener) {
        prefs().edit().putBoolean("authorized", false).commit();
        reply(listener, null);
    }

    /** GET: answers the stand-in user (/people/@me/@self). */
    public void send(String path, CallbackListener listener) {
        Log.i(TAG, "GET " + path);
        answer(listener, USER);
    }

    /** POST of JSON (a photo comment): answers {}. */
    public void send(String path, JSONObject json, CallbackListener listener) {
        Log.i(TAG, "POST " + path + " " + json);
        answer(listener, "{}");
    }

    /** POST of a stream (a photo upload): reads it all, answers a new photo id. */
    public void send(String path, String contentType, InputStream in, long length, CallbackListener listener) {
        long read = 0;
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1;) {
                read += n;
            }
        } catch (IOException e) {
            fail(listener, e.getMessage());
            return;
        }
        Log.i(TAG, "POST " + path + " " + contentType + " " + read + " bytes");
        answer(listener, "{\"id\":\"" + UUID.randomUUID() + "\"}");
    }

    /** A reply to a send, which only a signed-in user gets. */
    private void answer(CallbackListener listener, String response) {
        if (isAuthorized()) {
            reply(listener, response);
        } else {
            fail(listener, "not authorized");
        }
    }

    private void reply(final CallbackListener listener, final String response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bundle values = new Bundle();
                if (response != null) {
                    values.putString("response", response);
                }
                listener.onComplete(values);
            }
        });
    }

    private void fail(final CallbackListener listener, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new ErrorInfo(message));
            }
        });
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
