/*
 * Runs the app's home screen. It reads the encoded company and user records from the
 * CompanyDetails preferences, sets the screen title and loads a welcome guide in the device
 * language into a WebView. Its click handlers open other screens only while that guide is hidden.
 * Ion callbacks handle the version check, the notification count and the company logo, and
 * Firebase supplies remote config for adverts and topic messaging; each result ends up in views or
 * preferences. A bound SocketService and a local "Action" broadcast set the personnel icon through
 * the stored menu, and results that arrive before the menu exists either retry or leave the icon
 * to onCreateOptionsMenu.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.adapter.AdvertAdapter;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.Advert;
import com.zalmedor.hz07.ezcloud.service.SailsService;
import com.zalmedor.hz07.ezcloud.service.SocketService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public click methods here take a single View argument, which is the form Android uses for
 * android:onClick handlers declared in a layout.
 */
public class MainActivity extends AppCompatActivity {

    RecyclerView rv_advert;
    ImageButton img_btn_thumbnail;
    /**
     * These hold the decoded JSON strings read once in onCreate. Later, the menu, toolbar, service
     * connection and notification request parse them again rather than rereading preferences, so
     * they keep their onCreate values for the life of the activity.
     */
    String dataCompany, dataUser, dataGuide, dataAccount, dataNews;
    SocketService socketService;
    /**
     * Set to true in onServiceConnected and back to false in onServiceDisconnected or onStop.
     */
    boolean mBounded;
    /**
     * Holds the result of the last bindService call. onStop calls unbindService only when this is
     * true, because unbinding a connection that was never registered throws
     * IllegalArgumentException.
     */
    private boolean mBindRequested;
    float startX, startY;
    private ViewGroup parent_layout;
    private RelativeLayout layout_guide, layout_main;
    private LinearLayout layout_news;
    private WebView content_guide;
    private CardView layout_user;
    private FrameLayout layout_black;
    private FloatingActionButton fb_guide, fab_setting;
    private ImageView fb_guide_second;
    private ImageView image_person;
    /**
     * Null until onCreateOptionsMenu runs, so connected and disconnected test it before changing
     * the personnel icon.
     */
    private Menu menu;
    private ActionBar toolbar;
    private AdvertAdapter mHomeVideoAdapter;
    /**
     * The adapter is given this same list. generateAdvert clears it and refills it with active
     * adverts only.
     */
    private List<Advert> data_advert = new ArrayList<>();
    Integer status_personnel = 0;
    /**
     * Null until onCreateOptionsMenu runs; generateListNotif keeps repeating its request until
     * this is set.
     */
    MenuItem menuItemNotif;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private static final String TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        layout_user = findViewById(R.id.layout_user);
        // Hidden first; the privilege check below shows it again only for privilege 99.
        layout_user.setVisibility(View.GONE);
        fb_guide = (FloatingActionButton) findViewById(R.id.fb_guide);
        fab_setting = (FloatingActionButton) findViewById(R.id.fab_setting);
        fb_guide_second = (ImageView) findViewById(R.id.fb_guide_second);
        parent_layout = (ViewGroup) findViewById(R.id.parent_layout);
        layout_guide = (RelativeLayout) findViewById(R.id.layout_guide);
        layout_main = (RelativeLayout) findViewById(R.id.layout_main);
        layout_news = (LinearLayout) findViewById(R.id.layout_news);
        content_guide = (WebView) findViewById(R.id.content_guide);
        rv_advert = (RecyclerView) findViewById(R.id.rv_advert);
        img_btn_thumbnail = (ImageButton) findViewById(R.id.img_btn_thumbnail);

        // Each record is stored encoded and passed through UtilHelper.decodeData, and a missing
        // key falls back to one fixed encoded default. Any result that isn't a JSON object is
        // handled by the catch blocks of the parsing below.
        SharedPreferences company_shared = getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
        dataCompany = UtilHelper.decodeData(company_shared.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataUser = UtilHelper.decodeData(company_shared.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataGuide = UtilHelper.decodeData(company_shared.getString("flag_menu", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataAccount = UtilHelper.decodeData(company_shared.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataAccount = UtilHelper.decodeData(company_shared.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataNews = UtilHelper.decodeData(company_shared.getString("news", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));

        // A parse failure in either record, or a missing privilege, company_name or vkey key,
        // jumps to the catch. The title then becomes no_name even if it was already set, and the
        // English guide loads with a fixed key.
        try {
            JSONObject jsonDataCompany = new JSONObject(dataCompany);
            JSONObject jsonObject = new JSONObject(dataUser);
            int privilege = jsonObject.getInt("privilege");
            // Only privilege 99 shows layout_user. fab_setting is made visible in both branches,
            // so every user gets the settings button.
            if (privilege == 99) {
                layout_user.setVisibility(View.VISIBLE);
                fab_setting.setVisibility(View.VISIBLE);
            } else {
                layout_user.setVisibility(View.GONE);
                fab_setting.setVisibility(View.VISIBLE);
            }

            Log.d("data company", jsonDataCompany.toString());
            setTitle(jsonDataCompany.getString("company_name"));

            String currentLanguage = Locale.getDefault().getLanguage();
            Log.d("Bahasa ", Locale.getDefault().getLanguage());
            // Java's Locale can report Indonesian with the legacy code "in", so both codes select
            // the Indonesian guide. Any other language, for example "fr", gets the English one.
            if (currentLanguage.equals("id") || currentLanguage.equals("in")) {
                content_guide.loadUrl(UtilHelper.getUrl() + "guide/welcome/id/" + jsonDataCompany.getString("vkey"));
            } else {
                content_guide.loadUrl(UtilHelper.getUrl() + "guide/welcome/en/" + jsonDataCompany.getString("vkey"));
            }

        } catch (JSONException e) {
            setTitle(getString(R.string.no_name));
            content_guide.loadUrl(UtilHelper.getUrl() + "guide/welcome/en/" + "12312");
            e.printStackTrace();
        }
        initFont();
        // Registered here and unregistered only in onDestroy, so broadcasts still update the icon
        // while the activity is stopped.
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(mMessageReceiver,
                new IntentFilter("Action"));
        // These nine permissions are checked and requested only in the branch for versions before
        // O below.
        String[] perms = {Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.VIBRATE,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE};

        // On Android O and later this method starts neither service and only sets up Firebase
        // messaging. SocketService is still created, and connects, through the BIND_AUTO_CREATE
        // binding in onStart.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            activeFirebase();
        } else {
            startService(new Intent(MainActivity.this, SocketService.class));
            // Before Android M, hasPermissions returns true, so SailsService starts at once. From
            // M on, if any of the nine is missing, all of them are requested with request code 1,
            // and SailsService is not started here.
            if (!MainActivity.hasPermissions(MainActivity.this, perms)) {
                ActivityCompat.requestPermissions(MainActivity.this, perms, 1);
            } else {
                startService(new Intent(MainActivity.this, SailsService.class));
            }
        }

        // The second guide button toggles the guide the same way the welcome flag does at launch.
        fb_guide_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBallon();
            }
        });

        // A flag_menu record with welcome equal to 1 opens the guide at launch. Any other value, a
        // missing key or an unparseable record leaves it as the layout set it.
        try {
            JSONObject jsonObjectGuide = new JSONObject(dataGuide);
            int welcome = jsonObjectGuide.getInt("welcome");
            if (welcome == 1) {
                showBallon();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rv_advert.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // fetchAndActivate reports back through a listener on the main thread, which cannot run
        // before onCreate returns. So generateAdvert below first draws the adverts cached from an
        // earlier run, and the remote-config callback draws them again.
        firebaseRemoteConfig();
        checkVersion();
        // This is called before the options menu exists; the comment inside generateListNotif
        // covers how the count still reaches the icon.
        generateListNotif();
        initToolbar();
        generateAdvert();
    }

    /**
     * Expects setting_advert to hold an object with a boolean show_advert and an array
     * advert_item. The default "{}" has no show_advert, so getBoolean throws, and like any other
     * exception here this hides both advert views. For example, three items of which one is active
     * show a single card.
     */
    private void generateAdvert() {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("CompanyDetails", MODE_PRIVATE);
            JSONObject jsonObject = new JSONObject(sharedPreferences.getString("setting_advert", "{}"));
            if (jsonObject.getBoolean("show_advert")) {
                rv_advert.setVisibility(View.VISIBLE);
                img_btn_thumbnail.setVisibility(View.VISIBLE);
                Type listType = new TypeToken<List<Advert>>() {}.getType();
                List<Advert> myAdvert = new Gson().fromJson(jsonObject.getJSONArray("advert_item").toString(), listType);
                // The list is cleared because the remote-config callback calls this method again;
                // without the clear, each call would append the same adverts a second time.
                data_advert.clear();
                for (int i = 0; i < myAdvert.size(); i++) {
                    if (myAdvert.get(i).isActive())
                        data_advert.add(myAdvert.get(i));
                }
                mHomeVideoAdapter = new AdvertAdapter(getApplicationContext(), data_advert);
                rv_advert.setAdapter(mHomeVideoAdapter);
                // Clears any fling listener the RecyclerView holds, so flings scroll it freely.
                rv_advert.setOnFlingListener(null);
                mHomeVideoAdapter.setOnItemClickListener(new AdvertAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Advert obj, int position) {
                        // Opens the advert's click URL with whatever app handles ACTION_VIEW for
                        // it.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.getUrl_click()));
                        startActivity(i);
                    }
                });
                // If show_advert is true but every item is inactive, the views are hidden just as
                // if adverts were switched off.
                if (data_advert.size() == 0) {
                    rv_advert.setVisibility(View.GONE);
                    img_btn_thumbnail.setVisibility(View.GONE);
                }
            } else {
                rv_advert.setVisibility(View.GONE);
                img_btn_thumbnail.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            rv_advert.setVisibility(View.GONE);
            img_btn_thumbnail.setVisibility(View.GONE);
        }
    }

    /**
     * The one-hour minimum fetch interval means a fetch inside that window reuses cached values
     * instead of contacting the server. Values missing on the server come from
     * remote_config_defaults.
     */
    private void firebaseRemoteConfig() {
        this.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        this.mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        this.mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        this.mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        // A failed fetch is only logged. The code below still runs and reads
                        // whatever value is active, which is the last activated value or the
                        // default.
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                        } else {
                            Log.e("Remote Config", "Fetch failed");
                        }
                        try {
                            String ezcloudConfig = mFirebaseRemoteConfig.getString("setting");
                            Log.e("TAG", "ezcloudConfig => " + ezcloudConfig);
                            // Parsing here only checks that the value is JSON. The raw string is
                            // what gets stored, so a value that isn't JSON leaves setting_advert
                            // and the adverts as they were.
                            JSONObject jsonObject = new JSONObject(ezcloudConfig);
                            Log.e("TAG", "jsonObject => " + jsonObject);

                            SharedPreferences sharedPreferences = getSharedPreferences("CompanyDetails", MODE_PRIVATE);
                            // Storing the value lets generateAdvert read it now and lets onCreate
                            // show it on the next launch before any fetch completes.
                            sharedPreferences.edit().putString("setting_advert", ezcloudConfig).apply();
                            generateAdvert();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * An empty company_logo skips loading, so the action bar keeps no home indicator. A missing
     * key or an unparseable company record is caught and does the same.
     */
    private void initToolbar() {
        try {
            JSONObject jsonDataCompany = new JSONObject(dataCompany);
            if (jsonDataCompany.getString("company_logo").isEmpty()) {
                Log.d("logo", "Tak ada logo");
            } else {
                loadCompanyLogo(jsonDataCompany.getString("company_logo"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the logo from the image server under logo/ori_ plus the stored file name. On
     * success the logo becomes the home-as-up icon and the home button is enabled. On any error,
     * default_image is shown instead and the home button is disabled.
     */
    private void loadCompanyLogo(String logo) {
        Log.i("get image", "yes");
        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrlImage() + "logo/ori_" + logo)
                .setTimeout(0)
                .withBitmap()
                .placeholder(R.drawable.default_image)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        if (e == null) {
                            Log.i("Berhasil", "image");
                            Bitmap img = result;
                            BitmapDrawable backgrounImage = new BitmapDrawable(getResources(), img);

                            getSupportActionBar().setHomeAsUpIndicator(resize(backgrounImage));
                            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                            getSupportActionBar().setHomeButtonEnabled(true);
                        } else {
                            Bitmap result2 = BitmapFactory.decodeResource(getResources(), R.drawable.default_image);
                            Bitmap img = result2;
                            BitmapDrawable backgrounImage = new BitmapDrawable(getResources(), img);

                            getSupportActionBar().setHomeAsUpIndicator(resize(backgrounImage));
                            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                            getSupportActionBar().setHomeButtonEnabled(false);
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Works only for a BitmapDrawable, because of the cast. The bitmap is scaled to exactly 80 by
     * 80 pixels without filtering, ignoring aspect ratio, so a 200 by 100 logo is squeezed to a
     * square.
     */
    private Drawable resize(Drawable image) {
        Bitmap b = ((BitmapDrawable) image).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, 80, 80, false);
        return new BitmapDrawable(getResources(), bitmapResized);
    }

    /**
     * Called only on Android O and later from onCreate. It subscribes to the messaging topic and
     * requests the instance ID token, and both results are only logged.
     */
    private void activeFirebase() {
        FirebaseMessaging.getInstance().subscribeToTopic("ezsocket")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.d("Firebase", task.isSuccessful() ? "subscribe" : "failed subscribe");
                    }
                });
        FirebaseInstanceId fi = FirebaseInstanceId.getInstance();
        fi.getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("Firebase Token", "getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();
                Log.d("Firebase Token", "Token received");
            }
        });
    }

    /**
     * Posts the encoded object {"version_code": installed} to check_version_code. A response with
     * success true and a data.version_code above the installed code opens CheckVersionActivity.
     * For example, installed 14 against server 15 opens it, while 15 against 15 does nothing.
     */
    private void checkVersion() {
        try {
            // Declared final so the anonymous callback can compare it with the server's value.
            final Integer version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            JSONObject objectData = new JSONObject();
            try {
                objectData.put("version_code", version);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Ion.with(getApplicationContext())
                    .load(UtilHelper.getUrl_server() + "check_version_code")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(objectData.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // A reply that isn't JSON, has success false or lacks
                            // data.version_code is only logged, and no retry follows; only a
                            // transport error takes the retry branch below.
                            if (e == null) {
                                Log.i("Check Version : ", result);
                                try {
                                    JSONObject jsonObjectCheck = new JSONObject(result);
                                    boolean success = jsonObjectCheck.getBoolean("success");
                                    if (success) {
                                        int version_code = jsonObjectCheck.getJSONObject("data").getInt("version_code");
                                        if (version < version_code) {
                                            Intent intent = new Intent(getApplicationContext(), CheckVersionActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                e.printStackTrace();
                                // After a network error the whole check is issued again a minute
                                // later, while the screen is open.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) checkVersion();
                                    }
                                }, SocketService.NOTIFY_INTERVAL);
                            }
                        }
                    });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same version-check request as checkVersion and handles the reply the same way. The
     * one difference is that a network error hands over to checkVersion immediately instead of
     * after a delay.
     */
    private void getCompanyImage() {
        try {
            final Integer version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            JSONObject objectData = new JSONObject();
            try {
                objectData.put("version_code", version);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Ion.with(getApplicationContext())
                    .load(UtilHelper.getUrl_server() + "check_version_code")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(objectData.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (e == null) {
                                Log.i("Check Version : ", result);
                                try {
                                    JSONObject jsonObjectCheck = new JSONObject(result);
                                    boolean success = jsonObjectCheck.getBoolean("success");
                                    if (success) {
                                        int version_code = jsonObjectCheck.getJSONObject("data").getInt("version_code");
                                        if (version < version_code) {
                                            Intent intent = new Intent(getApplicationContext(), CheckVersionActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                e.printStackTrace();
                                checkVersion();
                            }
                        }
                    });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs a process-wide ViewPump with a Calligraphy interceptor. Views inflated through a
     * wrapped context then use the Segoe UI semi-bold asset by default, unless they set the
     * fontPath attribute.
     */
    private void initFont() {
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/segoe_ui_semi_bold.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    /**
     * Wrapping the base context routes this activity's layout inflation through ViewPump, so the
     * font interceptor can apply.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Every screen-opening click handler here requires layout_guide to be exactly INVISIBLE. While
     * the guide is shown, taps fall through and do nothing.
     */
    public void clickApproval(View view) {
        if (layout_guide.getVisibility() == View.INVISIBLE) {
            Intent intent = new Intent(getApplicationContext(), ApprovalActivity.class);
            startActivity(intent);
        }
    }

    public void clickEmployee(View view) {
        if (layout_guide.getVisibility() == View.INVISIBLE) {
            Intent intent = new Intent(getApplicationContext(), EmployeeActivity.class);
            startActivity(intent);
        }
    }

    public void clickScan(View view) {
        if (layout_guide.getVisibility() == View.INVISIBLE) {
            Intent intent = new Intent(getApplicationContext(), AttendanceActivity.class);
            startActivity(intent);
        }
    }

    public void clickPermit(View view) {
        if (layout_guide.getVisibility() == View.INVISIBLE) {
            Intent intent = new Intent(getApplicationContext(), PermitRevActivity.class);
            startActivity(intent);
        }
    }

    public void clickDevice(View view) {
        if (layout_guide.getVisibility() == View.INVISIBLE) {
            Intent intent = new Intent(getApplicationContext(), DeviceActivity.class);
            startActivity(intent);
        }
    }

    public void clickReport(View view) {
        if (layout_guide.getVisibility() == View.INVISIBLE) {
            Intent intent = new Intent(getApplicationContext(), ReportActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Started with request code 1, which onActivityResult matches on. The settings screen answers
     * with result 2 for logout or 3 for changed company details.
     */
    public void clickSetting(View view) {
        if (layout_guide.getVisibility() == View.INVISIBLE) {
            Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    public void clickUserManagement(View view) {
        if (layout_guide.getVisibility() == View.INVISIBLE) {
            Intent intent = new Intent(getApplicationContext(), UserManagementActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Result 2 logs out: it clears both preference stores, closes this screen, stops the socket
     * service if one is bound and opens the login screen. Result 3 rereads the company record and
     * refreshes the title and logo. Other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == 2) {
                Toast.makeText(getApplicationContext(), R.string.success_logout, Toast.LENGTH_LONG).show();
                SharedPreferences spEmployee = getSharedPreferences("CompanyDetails", MODE_PRIVATE);
                SharedPreferences spCompany = getSharedPreferences("EmployeeDetails", MODE_PRIVATE);
                // Both stores are cleared before login opens, so the login screen finds no saved
                // company or employee data.
                spCompany.edit().clear().apply();
                spEmployee.edit().clear().apply();
                finish();
                // socketService is set only after onServiceConnected, so if the service was never
                // bound there is nothing to stop.
                if (socketService != null)
                    socketService.stopSelf();
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            } else if (resultCode == 3) {
                SharedPreferences spCompany = getSharedPreferences("CompanyDetails", MODE_PRIVATE);
                // This reads into a local variable, so the dataCompany field keeps its onCreate
                // value for the menu and the service connection.
                String dataCompany = UtilHelper.decodeData(spCompany.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
                try {
                    JSONObject jsonDataCompany = new JSONObject(dataCompany);
                    setTitle(jsonDataCompany.getString("company_name"));
                    loadCompanyLogo(jsonDataCompany.getString("company_logo"));
                } catch (JSONException e) {
                    setTitle(getString(R.string.no_name));
                    e.printStackTrace();
                }
            }
        }
    }

    public void clickDailyReport(View view) {
        if (layout_guide.getVisibility() == View.INVISIBLE) {
            Intent intent = new Intent(getApplicationContext(), DailyReportRevActivity.class);
            startActivity(intent);
        }
    }

    public void clickLogAdmin(View view) {
        if (layout_guide.getVisibility() == View.INVISIBLE) {
            Intent intent = new Intent(getApplicationContext(), LogAdminActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Closes the activity directly instead of using the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Stores the menu so that broadcasts can change the personnel icon later. It also sets that
     * icon from vkey_status: 1 gives the connected icon, and any other value the disconnected one.
     * An unparseable record leaves the icon as the menu resource defines it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.notif_menu, menu);
        this.menu = menu;
        try {
            JSONObject jsonDataCompany = new JSONObject(dataCompany);
            if (jsonDataCompany.getInt("vkey_status") == 1) {
                connected();
            } else {
                disconnected();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        menuItemNotif = menu.findItem(R.id.notif);
        // A count of 0 hides the badge; generateListNotif replaces the icon once the server count
        // arrives.
        menuItemNotif.setIcon(buildCounterDrawable2(0, R.drawable.ic_notifications));
        return true;
    }

    /**
     * Draws a layout off screen and returns it as a bitmap drawable for a menu icon. The badge is
     * hidden at 0, shows the number from 1 to 9, and shows "9+" above that: 4 shows "4", and 12
     * shows "9+".
     */
    private Drawable buildCounterDrawable2(int count, int backgroundImageId) {
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        View view = inflater.inflate(R.layout.custom_notification_icon_2, null);
        view.setBackgroundResource(backgroundImageId);

        TextView textView = (TextView) view.findViewById(R.id.count);
        textView.setTypeface(null, Typeface.BOLD);
        if (count == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText("" + count);
            if (count > 9) {
                textView.setText("9+");
            }
        }

        // A detached view has no size, so it is measured with UNSPECIFIED specs to take its
        // natural size and laid out at that size. Without this layout step the drawing cache would
        // have nothing to draw.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The bitmap is taken from the drawing cache before the cache is disabled on the next
        // line.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(MainActivity.this.getResources(), bitmap);
    }

    /**
     * Menu items are told apart by their order value: 1 opens notifications and 2 opens support.
     * Both are blocked only while the guide is VISIBLE, whereas the click handlers require exactly
     * INVISIBLE.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getOrder()) {
            case 1:
                if (layout_guide.getVisibility() != View.VISIBLE) {
                    Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
                    startActivity(intent);
                }
                break;
            case 2:
                if (layout_guide.getVisibility() != View.VISIBLE) {
                    Intent intent = new Intent(getApplicationContext(), SupportActivity.class);
                    startActivity(intent);
                }
                break;
        }
        return (super.onOptionsItemSelected(item));
    }

    /**
     * The personnel icon is the first item in notif_menu. A broadcast can arrive before
     * onCreateOptionsMenu has stored menu; the icon is then set there, from vkey_status.
     * status_personnel mirrors the icon as 0 or 1.
     */
    public void disconnected() {
        if (menu != null) menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_personnel_off));
        status_personnel = 0;
    }

    /**
     * Each call, whether from a broadcast or from menu creation, also writes the current date and
     * time from UtilHelper.getDateTime to last_activity_personnel.
     */
    public void connected() {
        if (menu != null) menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_personnel_on));

        SharedPreferences spCompany = getSharedPreferences("CompanyDetails", MODE_PRIVATE);
        SharedPreferences.Editor editProfile = spCompany.edit();
        editProfile.putString("last_activity_personnel", UtilHelper.getDateTime());
        editProfile.apply();

        status_personnel = 1;
    }

    /**
     * Returns true before Android M, and also when context or permissions is null, because the
     * check is skipped. Otherwise it returns false at the first permission that isn't granted; for
     * example, camera denied while everything else is granted gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Toggles layout_guide between INVISIBLE and VISIBLE with a fade on parent_layout. layout_main
     * is disabled while the guide is showing, in step with the click handlers that refuse to
     * navigate then.
     */
    public void showBallon() {

        // The interpolator is chosen from the state before the toggle: showing the guide eases in
        // with LinearOutSlowIn, and hiding it bounces.
        TransitionSet set = new TransitionSet()
                .addTransition(new Fade())
                .setInterpolator(layout_guide.getVisibility() == View.INVISIBLE ? new LinearOutSlowInInterpolator() :
                        new BounceInterpolator());

        // beginDelayedTransition must run before the visibility change so that the change is
        // captured and animated.
        TransitionManager.beginDelayedTransition(parent_layout, set);
        layout_guide.setVisibility(layout_guide.getVisibility() == View.INVISIBLE ?
                View.VISIBLE : View.INVISIBLE);
        if (layout_guide.getVisibility() == View.INVISIBLE) {
            layout_main.setEnabled(true);
        } else {
            layout_main.setEnabled(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent mIntent = new Intent(this, SocketService.class);
        // BIND_AUTO_CREATE creates SocketService if it is not running. mBounded becomes true only
        // in onServiceConnected, and onStop unbinds whenever the bind request was accepted.
        mBindRequested = bindService(mIntent, mConnection, BIND_AUTO_CREATE);
        Log.d(TAG, "bindService");
        Log.d(TAG, "##############################");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBindRequested) {
            unbindService(mConnection);
            mBindRequested = false;
            mBounded = false;
        }
    }

    /**
     * Receives the bound SocketService instance. onActivityResult uses it to stop the service at
     * logout.
     */
    ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            mBounded = false;
            socketService = null;
            Log.d(TAG, "onServiceDisconnected");
            Log.d(TAG, "##############################");
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mBounded = true;
            // The cast works only because SocketService returns its LocalBinder in the same
            // process.
            SocketService.LocalBinder mLocalBinder = (SocketService.LocalBinder) service;
            socketService = mLocalBinder.getSocketServiceIntance();
            // sendRequestUpdateAdmin is reached only when both the company and the user record
            // parse as JSON objects; otherwise the exception is logged and no request is sent.
            try {
                JSONObject jsonDataCompany = new JSONObject(dataCompany);
                JSONObject jsonObject = new JSONObject(dataUser);
                socketService.sendRequestUpdateAdmin();
                Log.d(TAG, "onServiceConnected => sendRequestUpdateAdmin");
                Log.d(TAG, "##############################");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (socketService != null){
            try {
                JSONObject jsonDataCompany = new JSONObject(dataCompany);
                JSONObject jsonObject = new JSONObject(dataUser);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in onCreate, so no broadcast reaches this activity after
        // it is destroyed.
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Maps the "respon" extra of "Action" broadcasts onto the personnel icon state.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0 and so counts as disconnected. Values other than 0 and 1
            // leave the icon unchanged.
            Integer respon = intent.getIntExtra("respon", 0);
            Log.d("receiver", "Got message: " + respon);
            switch (respon) {
                case 0:
                    disconnected();
                    break;
                case 1:
                    connected();
                    break;
            }
        }
    };

    /**
     * GONE also removes the news panel from layout, so the space it took is given back.
     */
    public void clickCloseNews(View view) {
        layout_news.setVisibility(View.GONE);
    }

    /**
     * Posts {"to": "ADM", "to_id": user_id} to ess/log_socket and shows the length of the returned
     * data array as the badge count. If dataUser fails to parse or lacks user_id, nothing is put
     * into the object and "{}" is sent.
     */
    public void generateListNotif() {
        JSONObject objectData = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject(dataUser);
            Integer user_id = jsonObject.getInt("user_id");
            objectData.put("to", "ADM");
            objectData.put("to_id", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrl_server() + "ess/log_socket")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(objectData.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null) {
                            Log.d("log socket", result);
                            try {
                                JSONObject jsonObjectSocket = new JSONObject(result);
                                JSONArray dataArray = jsonObjectSocket.getJSONArray("data");

                                // The menu may not exist yet when the response arrives, so the
                                // request is repeated until onCreateOptionsMenu has stored
                                // menuItemNotif. A network error repeats it a minute later,
                                // while the screen is open.
                                if (menuItemNotif != null)
                                    menuItemNotif.setIcon(buildCounterDrawable2(dataArray.length(), R.drawable.ic_notifications));
                                else
                                    generateListNotif();

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) generateListNotif();
                                }
                            }, SocketService.NOTIFY_INTERVAL);
                            e.printStackTrace();
                        }
                    }
                });
    }
}
