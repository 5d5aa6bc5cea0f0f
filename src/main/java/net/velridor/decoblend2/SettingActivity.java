/*
 * Runs the settings screen, which shows whether the Twitter, mixi and Facebook accounts are
 * linked, lets the user log in or out of each, switches push registration on and off, and shows
 * the app version and links to web pages. Twitter and mixi state lives in preferences read through
 * AppPref. A preference listener and onStart both post dispUpdate to the handler, and setDisp then
 * redraws the account rows from those preferences. Login results come back through
 * onActivityResult, which hands them to TwitterUtils, MixiUtils or the Facebook session. Facebook
 * state arrives through the session callback, which starts makeMeRequest to fill in the name and
 * picture.
 */
package net.velridor.decoblend2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.ProfilePictureView;
import com.google.android.gcm.GCMRegistrar;

import java.util.Locale;

import net.velridor.decoblend2.mixi.MixiUtils;
import net.velridor.decoblend2.task.ThumbnailTask;
import net.velridor.decoblend2.twitter.TwitterUtils;
import net.velridor.decoblend2.util.AppPref;

/**
 * Acts as the click listener for the Twitter button, the mixi button and the official-site text;
 * onClick tells them apart by comparing the clicked view.
 */
public class SettingActivity extends Activity implements View.OnClickListener {

    /**
     * Results with this request code are also passed to uiHelper, and they refresh the Facebook
     * name and picture when the session is open.
     */
    private static final int REAUTH_ACTIVITY_CODE = 64206;
    private static final int REQUEST_CODE_DEFAULT = 0;
    /**
     * Passed to showLogoutDialog as the mode that picks which service to log out of.
     */
    private static final int REQUEST_CODE_TWITTER = 1;
    private static final int REQUEST_CODE_MIXI = 2;

    private ToggleButton toggleButtonPush;

    private TextView textViewInfo;

    private TextView textViewPolicy;

    private TextView textViewVersion;

    private Button buttonTwitter;

    private Button buttonMixi;

    private TextView textNameMixi;

    private TextView textNameTwitter;

    private ImageView imageThumbMixi;

    private ImageView imageThumbTwitter;

    private TableRow tableRowTwitter;

    private TableRow tableRowMixi;

    private TableRow tableRowOfficial;

    private TextView textViewOfficial;

    private ProfilePictureView profilePictureView;

    private TextView textNameFB;

    /**
     * Built when the activity is constructed, so it posts to the main thread's looper and setDisp
     * can safely touch views.
     */
    Handler handler = new Handler();

    /**
     * One shared Runnable, posted from onStart and from the preference listener, so every redraw
     * runs setDisp through the handler's queue.
     */
    Runnable dispUpdate = new Runnable() {

        @Override
        public void run() {
            setDisp();
        }
    };

    private UiLifecycleHelper uiHelper;
    /**
     * Handed to UiLifecycleHelper, which reports Facebook session changes here.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Only these three keys trigger a redraw. Changes to other keys, such as the stored names,
     * show up at the next redraw.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
            if (key.equals("mixi_connected") || key.equals("twitter_connected") || key.equals("mixi_thumbnail")) {
                handler.post(dispUpdate);
            }
        }
    };


    /**
     * Views are looked up before any listener is attached. TwitterUtils is set up before the
     * Twitter button can be pressed, and the preference listener is registered before the first
     * redraw posted by onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Lifts StrictMode's thread checks for this screen's main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.scrn_setting);

        buttonTwitter = (Button) this.findViewById(R.id.buttonTwitter);
        buttonMixi = (Button) this.findViewById(R.id.buttonMixi);
        textNameMixi = (TextView) this.findViewById(R.id.textNameMixi);
        textNameTwitter = (TextView) this.findViewById(R.id.textNameTwitter);
        imageThumbMixi = (ImageView) this.findViewById(R.id.imageThumbMixi);
        imageThumbTwitter = (ImageView) this.findViewById(R.id.imageThumbTwitter);
        textViewInfo = (TextView) this.findViewById(R.id.textViewInfo);
        textViewPolicy = (TextView) this.findViewById(R.id.textViewPolicy);
        textViewVersion = (TextView) this.findViewById(R.id.textViewVersion);
        tableRowTwitter = (TableRow) this.findViewById(R.id.tableRowTwitter);
        tableRowMixi = (TableRow) this.findViewById(R.id.tableRowMixi);
        tableRowOfficial = (TableRow) this.findViewById(R.id.tableRowOfficial);
        textViewOfficial = (TextView) this.findViewById(R.id.textViewOfficial);
        profilePictureView = (ProfilePictureView) this.findViewById(R.id.imageThumbFB);
        textNameFB = (TextView) this.findViewById(R.id.textNameFB);
        toggleButtonPush = (ToggleButton) this.findViewById(R.id.toggleButtonPush);

        buttonTwitter.setOnClickListener(this);
        buttonMixi.setOnClickListener(this);
        textViewOfficial.setOnClickListener(this);

        TwitterUtils.init(this);

        AppPref pref = new AppPref(this);
        // Paired with endChangeListener in onDestroy and on the back key.
        pref.beginChangeListener(listener);

        uiHelper = new UiLifecycleHelper(this, callback);
        // The helper gets the saved state so the Facebook session can be restored across
        // re-creation.
        uiHelper.onCreate(savedInstanceState);

        // If a session is already open, the Facebook name and picture are requested at once.
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            makeMeRequest(session);
        }

        PackageInfo packageInfo = null;
        try {
            // Reads the version name of the app's own package for the version label.
            packageInfo = this.getPackageManager().getPackageInfo("net.velridor.decoblend2", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        textViewVersion.setText(packageInfo.versionName);

        // Opens the in-app web view; WebViewActivity receives the page address in the
        // "intent_extra_uri" extra.
        textViewInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                intent.putExtra("intent_extra_uri", "http://app-site.example/update");
                startActivity(intent);
            }
        });

        textViewPolicy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                intent.putExtra("intent_extra_uri", "http://app-site.example/policy");
                startActivity(intent);
            }
        });

        // The display density is used to turn dp margins into pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The mixi row is shown only when the default locale equals Locale.JAPAN (Japanese
        // language, Japan region). In any other locale the row is removed and the Twitter row gets
        // explicit margins.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            tableRowMixi.setVisibility(View.VISIBLE);
        } else {
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            // Adding 0.5 before the int cast rounds to the nearest pixel. At density 2.0, top is
            // (int)(2.5) = 2 and the sides and bottom are (int)(6.5) = 6. At 1.5 they are 2 and 5.
            final int dpTop = (int) (1 * metrics.density + 0.5f);
            // left
            final int dpLeft = (int) (3 * metrics.density + 0.5f);
            // right
            final int dpRight = (int) (3 * metrics.density + 0.5f);
            // bottom
            final int dpBottom = (int) (3 * metrics.density + 0.5f);

            params.setMargins(dpLeft, dpTop, dpRight, dpBottom); // left, top, right, bottom

            tableRowTwitter.setLayoutParams(params);
            tableRowMixi.setVisibility(View.GONE);
        }

        // The official-site row follows the same locale rule as the mixi row.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            tableRowOfficial.setVisibility(View.VISIBLE);
        } else {
            tableRowOfficial.setVisibility(View.GONE);
        }

        // GCMRegistrar throws from these checks when the device or the manifest does not meet its
        // requirements, which ends onCreate at this point.
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);

        // The toggle starts checked only when a registration ID is stored; an empty ID leaves it
        // off.
        final String regId = GCMRegistrar.getRegistrationId(this);
        if (TextUtils.isEmpty(regId)) {
            toggleButtonPush.setChecked(false);
        } else {
            toggleButtonPush.setChecked(true);
        }

        // The listener is attached after the initial setChecked, so setting the starting state
        // does not itself register or unregister.
        toggleButtonPush.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The registration request is asynchronous, so the toggle shows the user's
                    // choice, not the result of the request.
                    GCMRegistrar.register(SettingActivity.this,
                            "YOUR_GCM_SENDER_ID");
                } else {
                    GCMRegistrar.unregister(SettingActivity.this);
                }
            }
        });

    }

    /**
     * Sends an asynchronous Graph "me" request for the given session and fills in the Facebook
     * name and picture when it completes.
     */
    private void makeMeRequest(final Session session) {
        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                // A reply that arrives after the active session has been replaced is dropped, so
                // an old session cannot overwrite the display.
                if (session == Session.getActiveSession()) {
                    if (user != null) {
                        profilePictureView.setProfileId(user.getId());
                        textNameFB.setText(user.getName());
                    }
                }
                // The failure toast is shown on any error, even when the reply was dropped as
                // stale.
                if (response.getError() != null) {
                    Toast.makeText(SettingActivity.this, R.string.msg_login_fail, Toast.LENGTH_LONG).show();
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Only open sessions start a request. Other states leave the name and picture that are already
     * shown.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (session != null && session.isOpened()) {
            makeMeRequest(session);
        }
    }

    /**
     * Redrawing on every start makes the rows match the stored state, including the first time the
     * screen is shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        handler.post(dispUpdate);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A RuntimeException from MixiUtils.close is swallowed, so the preference listener is still
     * removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            MixiUtils.close();
        } catch (RuntimeException e) {
        }
        AppPref pref = new AppPref(this);
        pref.endChangeListener(listener);
    }

    /**
     * The back key does the same cleanup as onDestroy, then returns to MainActivity. CLEAR_TOP
     * finishes the activities above MainActivity in the task. Returning true consumes the key, so
     * the default back handling does not run.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                MixiUtils.close();
            } catch (RuntimeException e) {
            }
            AppPref pref = new AppPref(this);
            pref.endChangeListener(listener);

            Intent next = new Intent(SettingActivity.this, MainActivity.class);
            next.putExtra("ie_prev_activity", 3);
            next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(next);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every result goes to the active Facebook session first. Results with the re-auth code also
     * go to uiHelper and refresh the profile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, intent);

        if (requestCode == REAUTH_ACTIVITY_CODE) {
            uiHelper.onActivityResult(requestCode, resultCode, intent);
            Session session = Session.getActiveSession();
            if (session != null && session.isOpened()) {
                makeMeRequest(session);
            }
        }

        // Twitter and mixi results are handled only on RESULT_OK, so a cancelled login leaves the
        // stored state and the screen as they were. If the handlers update the watched keys, the
        // listener redraws the screen.
        if (resultCode == RESULT_OK) {
            // Twitter login result
            if (requestCode == Const.REQUEST_CODE_TWITTER_LOGIN) {
                TwitterUtils.parseLoginResult(this, intent);
            }
            // mixi login result
            if (requestCode == MixiUtils.AUTH_REQUEST_CODE) {
                MixiUtils.authorizeCallback(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * Shows the stored name, or the default label when the name is empty. It starts ThumbnailTask
     * with the stored picture address, which is empty when none is saved, and relabels the button
     * to log out.
     */
    private void dispLoginTwitter() {
        AppPref pref = new AppPref(this);
        String name = pref.read("twitter_name", "");
        if (TextUtils.isEmpty(name)) {
            textNameTwitter.setText(R.string.label_name_twitter);
        } else {
            textNameTwitter.setText(name);
        }
        // The picture is fetched off the main thread; without it the logo is shown.
        String url = pref.read("twitter_thumbnail", "");
        new ThumbnailTask(imageThumbTwitter, R.drawable.logo_twitter, 4).execute(url);
        buttonTwitter.setText(R.string.label_share_logout);
    }

    /**
     * Same as dispLoginTwitter but the picture gets no padding.
     */
    private void dispLoginMixi() {
        AppPref pref = new AppPref(this);
        String name = pref.read("mixi_name", "");
        if (TextUtils.isEmpty(name)) {
            textNameMixi.setText(R.string.label_name_mixi);
        } else {
            textNameMixi.setText(name);
        }
        String url = pref.read("mixi_thumbnail", "");
        new ThumbnailTask(imageThumbMixi, R.drawable.logo_mixi, 0).execute(url);
        buttonMixi.setText(R.string.label_share_logout);
    }

    /**
     * Called only through dispUpdate. Each service's stored connected flag, false when missing,
     * decides whether its row shows the logged-in state or is reset to its default.
     */
    synchronized void setDisp() {
        AppPref pref = new AppPref(this);
        if (pref.read("twitter_connected", false)) {
            dispLoginTwitter();
        } else {
            textNameTwitter.setText(R.string.label_name_twitter);
            // Clears any padding on the image before the logo is shown again.
            imageThumbTwitter.setPadding(0, 0, 0, 0);
            imageThumbTwitter.setImageResource(R.drawable.logo_twitter);

            buttonTwitter.setText(R.string.label_share_login);
        }

        if (pref.read("mixi_connected", false)) {
            dispLoginMixi();
        } else {
            textNameMixi.setText(R.string.label_name_mixi);
            imageThumbMixi.setImageResource(R.drawable.logo_mixi);

            buttonMixi.setText(R.string.label_share_login);
        }
    }

    /**
     * The same button logs in or asks to log out, depending on the stored connected flag; logging
     * out always goes through a confirmation dialog.
     */
    @Override
    public void onClick(View v) {
        AppPref pref = new AppPref(this);
        if (v.equals(buttonTwitter)) {
            if (pref.read("twitter_connected", false)) {
                showLogoutDialog(REQUEST_CODE_TWITTER);
            } else {
                TwitterUtils.login((Activity) SettingActivity.this);
            }
        } else if (v.equals(buttonMixi)) {
            // MixiUtils is set up again before every mixi action, whether login or logout.
            MixiUtils.init(this);
            if (pref.read("mixi_connected", false)) {
                showLogoutDialog(REQUEST_CODE_MIXI);
            } else {
                MixiUtils.login(this);
            }
        } else if (v.equals(textViewOfficial)) {
            Uri uri = Uri.parse("http://app-site.example/");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        }
    }

    /**
     * The mode picks which service the positive button logs out of; any other mode only dismisses
     * the dialog. The negative button just closes it.
     */
    public void showLogoutDialog(final int mode) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // タイトルを設定
        alertDialogBuilder.setTitle(getString(R.string.label_logout_dialog_title));
        // メッセージを設定
        alertDialogBuilder.setMessage(getString(R.string.label_logout_dialog_msg));

        alertDialogBuilder.setPositiveButton(getString(R.string.label_logout_dialog_pos),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mode == REQUEST_CODE_TWITTER) {
                            TwitterUtils.logout(SettingActivity.this);
                        } else if (mode == REQUEST_CODE_MIXI) {
                            MixiUtils.logout(SettingActivity.this);
                        }
                        // ダイアログを閉じる
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.setNegativeButton(getString(R.string.label_logout_dialog_neg),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // ダイアログを閉じる
                        dialog.dismiss();

                    }
                });
        alertDialogBuilder.create().show();
    }

}
