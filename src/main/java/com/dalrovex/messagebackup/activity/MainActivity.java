/*
 * Runs the main screen: it collects runtime permissions one step at a time, starts or reuses the
 * PC connection through ServerWaitingThread, shows connection codes, and opens the contact-list or
 * WA-type-list backup screens or an app update. Control moves in a loop through the event bus. The
 * action* and request* methods check the static permission flags and then either post BackupState
 * events or open system dialogs. backupStateChanged then redraws the whole screen from each event.
 * Button clicks are dispatched by the label text that the last event set, so labels double as
 * state. The activity registers on the bus in onStart, before it posts its own events, and
 * unregisters in onStop.
 */
package com.dalrovex.messagebackup.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.squareup.otto.Subscribe;
import com.dalrovex.messagebackup.App;
import com.dalrovex.messagebackup.R;
import com.dalrovex.messagebackup.activity.events.PerformAction;
import com.dalrovex.messagebackup.activity.events.ThemeChangedEvent;
import com.dalrovex.messagebackup.model.AndroidPhoneData;
import com.dalrovex.messagebackup.model.SliderItem;
import com.dalrovex.messagebackup.service.AppDownloadManager;
import com.dalrovex.messagebackup.service.ServerWaitingThread;
import com.dalrovex.messagebackup.service.SmsBackupService;
import com.dalrovex.messagebackup.service.exception.CustomerizedException;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionSubType;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionType;
import com.dalrovex.messagebackup.service.state.BackupState;
import com.dalrovex.messagebackup.service.state.SmsSyncState;
import com.dalrovex.messagebackup.utils.AppLog;
import com.dalrovex.messagebackup.utils.CommonUtils;
import com.dalrovex.messagebackup.utils.DefaultSMSAppUtils;
import com.dalrovex.messagebackup.utils.LocalIP;
import com.dalrovex.messagebackup.utils.WifiUtils;
import com.dalrovex.messagebackup.watypes.SliderAdapterExample;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * One onClick serves every clickable view. It tells views apart by object reference, and the
 * backup and tool buttons also by their current label text.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Requested together under code 3. When both are granted, control goes on to
     * actionInvokePermissionDialog and then back into the contact-list checks.
     */
    public static final String[] permissionsSMS = new String[]{
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS
    };
    /**
     * Requested together under code 2. actionBeforeShowContactList requires both before it looks
     * at the SMS pair at all.
     */
    public static final String[] permissionsContact = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Checked on every onStart until permissionCommonGranted is true, and rechecked by
     * actionInvokePermissionDialogDBFinish. The PC connection is never opened while any of these
     * is missing.
     */
    public static final String[] permissionsCommon = new String[]{
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.INTERNET
    };

    /**
     * Asked for only below API 30, by passing type 4 to requestPermission, which sends it under
     * request code 8. From API 30 on, all-files access is used instead.
     */
    public static final String[] permissionsWhatsAppStorage = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * These constants serve twice: as the permissionType argument of requestPermission and as
     * platform request codes. Code 4 is used both for the update's storage request and for the
     * unknown-sources settings result, which come back through different callbacks. Code 5 is the
     * result code of the default-SMS change.
     */
    private static final int REQUEST_COMMAND_PERMISSION_COMMON = 1;
    private static final int REQUEST_COMMAND_PERMISSION_CONTACT = 2;
    private static final int REQUEST_COMMAND_PERMISSION_SMS = 3;
    private static final int REQUEST_COMMAND_PERMISSION_INSTALL = 4;
    private static final int REQUEST_COMMAND_CHANGE_DEFAULTSMSAPP = 5;

    /**
     * A separate code, so that a denied or granted storage request for the backup list is never
     * confused in onRequestPermissionsResult with the update's storage request, which comes back
     * under 4.
     */
    private static final int REQUEST_COMMAND_PERMISSION_WhatsAppStorage = 8;
    /**
     * The flags are static, so they outlast this instance; a recreate() or a new launch in the
     * same process sees them already set. This class only ever sets the three runtime-permission
     * flags and permissionManageExternalStorageGranted to true, never back to false.
     */
    public static Boolean permissionCommonGranted = false;
    public static Boolean permissionContactGranted = false;
    public static Boolean permissionSMSGranted = false;
    /**
     * Set to true directly on every API level except 23. On 23 it becomes true only when
     * actionInvokePermissionDialogDBFinish finds no common permission missing.
     */
    public static Boolean permissionInvokePermissionDialogGranted = false;
    /**
     * Unlike the runtime flags, this one and the restore flag are cleared on each backup click.
     * That forces every backup run to pass through requestPermissionChangeDefaultMessageApp again.
     */
    public static Boolean permissionChangeDefaultSMSAppGranted = false;
    /**
     * Set true when storage is granted or the unknown-sources screen returns RESULT_OK. It is
     * cleared again while the app still may not install packages.
     */
    public static Boolean permissionInstallSourceGranted = false;
    public static Boolean permissionRestoreDefaultSMSAppGranted = false;
    /**
     * One flag covers both cases: READ_EXTERNAL_STORAGE granted below API 30, and all-files access
     * seen from API 30.
     */
    public static Boolean permissionManageExternalStorageGranted = false;
    /**
     * Holds the application context rather than the activity, so keeping it in a static field does
     * not pin a destroyed activity. LogLog needs it to reopen the log.
     */
    public static Context applicationContext = null;
    /**
     * Overwritten by update events in backupStateChanged. updateApp downloads from whatever value
     * it holds when it runs, so the latest update event wins.
     */
    public static String appUpdateURL = "https://www.vendor.example/androidmessage.apk";
    public static String homepageURL = "https://www.vendor.example/androidmessage.html";
    public static String privacyPolicyURL = "https://www.vendor.example/privacypolicy.html";
    /**
     * Shared by all instances. It is opened in onCreate, closed and cleared in onDestroy, and
     * reopened on demand by LogLog.
     */
    public static AppLog appLog;

    private LinearLayout toolLinearLayout = null;
    private ImageView toolImageView = null;
    private TextView toolTextView = null;
    /**
     * Always receives the text of the longest action label currently shown. Every branch that
     * changes a button label updates it too, and new labels should keep that pairing.
     */
    private TextView backupToPCWidthTextView = null;
    private LinearLayout backupSMSToPCLinearLayout = null;
    private ImageView backupSMSToPCImageView = null;
    private TextView backupSMSToPCTextView = null;
    private LinearLayout backupWhatsAppToPCLinearLayout = null;
    private TextView backupWhatsAppToPCTextView = null;
    private TextView statusValue = null;
    private LinearLayout backupConnection1LinearLayout = null;
    private LinearLayout backupConnection2LinearLayout = null;
    private LinearLayout backupConnection3LinearLayout = null;
    private TextView connection1Text = null;
    private TextView connection2Text = null;
    private TextView connection3Text = null;
    private TextView connectionCode1 = null;
    private TextView connectionCode2 = null;
    private TextView connectionCode3 = null;
    private TextView ip1 = null;
    private TextView ip2 = null;
    private TextView ip3 = null;
    private TextView statusAPPNameVersion = null;
    private ProgressBar progressBar = null;
    private TextView note = null;

    private TextView openAppSettings = null;
    private ImageView titleImage = null;
    private ImageView connection1Image = null;
    private ImageView connection2Image = null;
    private ImageView connection3Image = null;
    private LinearLayout howtoConnectLinearLayout = null;
    private TextView howtoConnectTextView = null;
    private LinearLayout stepsLinearLayout = null;
    private LinearLayout stepsLinearLayoutWindows = null;
    private LinearLayout stepsLinearLayoutMac = null;
    private TextView stepsTitleTextView = null;
    private SliderView stepsSliderView = null;
    private SliderAdapterExample stepsSliderAdapter = null;
    private TextView stepsNoteTextView = null;
    private SliderAdapterExample guideSliderAdapter = null;
    private LinearLayout guideLinearLayout = null;
    private TextView guideTitleTextView = null;
    private SliderView guideSliderView = null;
    private TextView guideNoteTextView = null;
    public AndroidPhoneData androidPhoneData = null;
    /**
     * The intent of the service started by performAction. It is kept so that onStop, or a repeated
     * action, can stop that same service.
     */
    private Intent itActionInvokePermissionDialog = null;
    private SharedPreferences sharedPreferences = null;
    /**
     * Cached copy of the CONST_PC_PROGRAM_INSTALLED preference. Once true, the waiting screen no
     * longer opens the setup steps by itself.
     */
    private boolean pcProgramInstalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The context is assigned before the first LogLog call, so a lazy log reopen inside LogLog
        // always has a context to use.
        applicationContext = getApplicationContext();
        if (appLog == null) {
            appLog = new AppLog(applicationContext);
        }
        // The shared log is opened just above, so even this earliest message has somewhere to go.
        LogLog(Log.VERBOSE, "MainActivity onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        androidPhoneData = AndroidPhoneData.getInstance();
        // The preferences file is read once here. setPCProgramInstalled later writes the field and
        // the file together so the two stay in step.
        sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        pcProgramInstalled = sharedPreferences.getBoolean("CONST_PC_PROGRAM_INSTALLED", false);

        // The adapters are created once and handed to their sliders in onStart. showSteps* and
        // showGuide* clear and refill them in place.
        stepsSliderAdapter = new SliderAdapterExample(applicationContext);
        guideSliderAdapter = new SliderAdapterExample(applicationContext);
    }

    /**
     * Runs on every return to the foreground. It rebinds all views, resets labels and visibility,
     * and registers on the bus. It then either posts the missing-common-permission error and asks
     * for those permissions, or goes straight to actionStartServerWaiting. The screen is therefore
     * rebuilt from scratch each time.
     */
    @Override
    protected void onStart() {
        LogLog(Log.VERBOSE, "MainActivity onStart");

        super.onStart();
        // Both backup-state keys are reset to -1 on every start. commit() writes synchronously, so
        // the values are stored before anything below can read them.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("CONST_CONTACTLIST_BACKUPSTATE", -1);
        editor.putInt("CONST_WHATSAPP_BACKUPSTATE", -1);
        editor.commit();

        backupToPCWidthTextView = findViewById(R.id.id_main_textview_formakewidth2);

        backupSMSToPCLinearLayout = findViewById(R.id.id_main_linearlayout_backupsmstopc);
        backupSMSToPCImageView = findViewById(R.id.id_main_imageview_backupsmstopc);
        backupSMSToPCTextView = findViewById(R.id.id_main_textview_backupsmstopc);
        // This label, like the tool label set further down, matches no branch in onClick, so a tap
        // before the first event only logs or does nothing.
        backupSMSToPCTextView.setText(R.string.ui_button_label_server_waiting);
        backupSMSToPCLinearLayout.setVisibility(View.GONE);
        backupSMSToPCLinearLayout.setOnClickListener(this);

        backupWhatsAppToPCLinearLayout = findViewById(R.id.id_main_linearlayout_backupwhatsapptopc);
        backupWhatsAppToPCTextView = findViewById(R.id.id_main_textview_backupwhatsapptopc);
        backupWhatsAppToPCTextView.setText(R.string.ui_button_label_server_waiting);
        backupWhatsAppToPCLinearLayout.setVisibility(View.GONE);
        backupWhatsAppToPCLinearLayout.setOnClickListener(this);
        toolLinearLayout = findViewById(R.id.id_main_linearlayout_tool);
        toolLinearLayout.setOnClickListener(this);
        toolLinearLayout.setVisibility(View.VISIBLE);
        toolImageView = findViewById(R.id.id_main_imageview_tool);
        toolTextView = findViewById(R.id.id_main_textview_tool);
        toolTextView.setText(R.string.ui_button_label_checkpermision);

        howtoConnectLinearLayout = findViewById(R.id.id_main_linearlayout_howtoconnect);
        howtoConnectLinearLayout.setVisibility(View.GONE);
        howtoConnectTextView = findViewById(R.id.id_main_textview_howtoconnect);
        howtoConnectTextView.setOnClickListener(this);
        // The underlined link text is applied only from API 24; below that the view keeps the text
        // from its layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SpannableString spannableString = new SpannableString(CommonUtils.getLanguage(R.string.ui_mainactivity_howtoconnect));
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            howtoConnectTextView.setText(spannableString);
        }
        stepsLinearLayout = findViewById(R.id.id_main_linearlayout_steps);
        stepsLinearLayout.setVisibility(View.GONE);
        stepsLinearLayoutWindows = findViewById(R.id.id_main_radiobutton_windows);
        stepsLinearLayoutWindows.setOnClickListener(this);
        stepsLinearLayoutMac = findViewById(R.id.id_main_radiobutton_mac);
        stepsLinearLayoutMac.setOnClickListener(this);

        stepsTitleTextView = findViewById(R.id.id_main_textview_stepstitlecontent);
        stepsNoteTextView = findViewById(R.id.id_main_textview_stepsnote);
        guideNoteTextView = findViewById(R.id.id_main_textview_guidenote);
        guideNoteTextView.setOnClickListener(this);
        guideTitleTextView = findViewById(R.id.id_main_textview_guidetitlecontent);

        stepsSliderView = findViewById(R.id.id_main_sliderview_stepsimageslider);
        // Each slider is wired to its own adapter. The page listeners below copy the current
        // slide's description into the note under that slider.
        stepsSliderView.setSliderAdapter(stepsSliderAdapter);
        stepsSliderView.setIndicatorAnimation(IndicatorAnimationType.WORM);
        stepsSliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        stepsSliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
        stepsSliderView.setIndicatorSelectedColor(Color.WHITE);
        stepsSliderView.setIndicatorUnselectedColor(Color.GRAY);
        stepsSliderView.setAutoCycle(false);
        // Show the description of the current step below the slider
        SliderView.OnSliderPageListener stepsPageListener = new SliderView.OnSliderPageListener() {
            @Override
            public void onSliderPageChanged(int position) {
                SliderItem sliderItem = stepsSliderAdapter.getItem(position);
                // A null item, for example while the adapter is being refilled, leaves the
                // previous note text as it is.
                if (sliderItem != null) {
                    stepsNoteTextView.setText(sliderItem.getDescription());
                }
            }
        };
        stepsSliderView.setCurrentPageListener(stepsPageListener);
        guideLinearLayout = findViewById(R.id.id_main_linearlayout_guide);
        guideLinearLayout.setVisibility(View.GONE);
        guideSliderView = findViewById(R.id.id_main_sliderview_guide_imageslider);
        guideSliderView.setSliderAdapter(guideSliderAdapter);
        guideSliderView.setIndicatorAnimation(IndicatorAnimationType.WORM);
        guideSliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        guideSliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
        guideSliderView.setIndicatorSelectedColor(Color.WHITE);
        guideSliderView.setIndicatorUnselectedColor(Color.GRAY);
        guideSliderView.setAutoCycle(false);
        // Because the guide note always mirrors the current slide, onClick can tell which guide
        // slide is showing by comparing the note's text.
        SliderView.OnSliderPageListener guidePageListener = new SliderView.OnSliderPageListener() {
            @Override
            public void onSliderPageChanged(int position) {
                SliderItem sliderItem = guideSliderAdapter.getItem(position);
                if (sliderItem != null) {
                    guideNoteTextView.setText(sliderItem.getDescription());
                }
            }
        };
        guideSliderView.setCurrentPageListener(guidePageListener);


        statusValue = findViewById(R.id.id_textview_statusvalue);
        backupConnection1LinearLayout = findViewById(R.id.id_main_linearlayout_connection1);
        backupConnection2LinearLayout = findViewById(R.id.id_main_linearlayout_connection2);
        backupConnection3LinearLayout = findViewById(R.id.id_main_linearlayout_connection3);
        connection1Text = findViewById(R.id.id_main_text_connection1);
        connection2Text = findViewById(R.id.id_main_text_connection2);
        connection3Text = findViewById(R.id.id_main_text_connection3);
        connection1Image = findViewById(R.id.id_main_image_connection1);
        connection2Image = findViewById(R.id.id_main_image_connection2);
        connection3Image = findViewById(R.id.id_main_image_connection3);
        connectionCode1 = findViewById(R.id.id_textview_connectioncode1);
        connectionCode2 = findViewById(R.id.id_textview_connectioncode2);
        connectionCode3 = findViewById(R.id.id_textview_connectioncode3);
        ip1 = findViewById(R.id.id_textview_ip1);
        ip2 = findViewById(R.id.id_textview_ip2);
        ip3 = findViewById(R.id.id_textview_ip3);
        progressBar = findViewById(R.id.id_progress_main);
        statusAPPNameVersion = findViewById(R.id.id_status_app_nameversion);
        note = findViewById(R.id.id_textview_note);
        openAppSettings = findViewById(R.id.id_main_textview_openappsettings);
        openAppSettings.setOnClickListener(this);
        titleImage = findViewById(R.id.id_main_image_title);

        String appVersion = "";
        try {
            // The version name is prefixed with "V" and shown next to the app name. On
            // NameNotFoundException the label keeps its layout text.
            appVersion = "V" + applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionName;
            statusAPPNameVersion.setText("Example Backup Tool" + " " + appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Registration must come before the App.post below. The error event reaches this
        // activity's backupStateChanged only because the activity is already subscribed.
        App.register(this);
        LogLog(Log.VERBOSE, "MainActivity onStart myTid: " + String.valueOf(android.os.Process.myTid()));

        // The error is posted first, so the tool button with the missing-permission label is
        // already on screen while the system dialog is pending.
        if (!permissionCommonGranted) {
            String message = getString(R.string.status_mainactivity_commonpermissionnotgranted);
            CustomerizedException customerizedException = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_MISSPERMISSION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_MISSPERMISSION_COMMON, message);
            App.post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customerizedException));
            // If every common permission is already granted, requestPermission sets the flag and
            // calls actionStartServerWaiting itself. Otherwise the dialog result continues in
            // onRequestPermissionsResult.
            requestPermission(REQUEST_COMMAND_PERMISSION_COMMON);
        } else {
            actionStartServerWaiting();
        }
    }

    /**
     * Stops the service started for the permission dialog and leaves the bus. Events posted while
     * the activity is stopped are then not delivered here, and onStart redraws everything on
     * return.
     */
    @Override
    protected void onStop() {
        if (itActionInvokePermissionDialog != null) {
            LogLog(Log.VERBOSE, "MainActivity onStop stopService 1");
            stopService(itActionInvokePermissionDialog);
            itActionInvokePermissionDialog = null;
        }
        LogLog(Log.VERBOSE, "MainActivity onStop App.unregister");
        App.unregister(this);
        super.onStop();
    }

    public void onClickPrivacyPolicy(View view) {
        // Opens privacyPolicyURL with ACTION_VIEW, so whichever app handles that link on the
        // device shows it.
        Uri uri = Uri.parse(privacyPolicyURL);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Dispatches by view reference and, for the two action buttons, by label text compared with
     * the resource strings that backupStateChanged or updateApp put there. If two of those
     * resources ever had the same text, the first matching branch would always win.
     */
    @Override
    public void onClick(View view) {
        if (view == backupSMSToPCLinearLayout) {
            // This label appears only after the change-default-SMS-app error. Tapping it starts
            // the switch directly instead of rerunning the contact and SMS checks.
            if (backupSMSToPCTextView.getText().toString().equals(getString(R.string.ui_button_label_changedefaultsmsapp))) {
                requestPermissionChangeDefaultMessageApp();
            } else if (backupSMSToPCTextView.getText().toString().equals(getString(R.string.ui_button_label_server_connect_backupsms))) {
                // Clearing both flags sends every backup run back through
                // requestPermissionChangeDefaultMessageApp. That method returns straight to the
                // contact list when this app already is the default or holds the SMS role.
                permissionChangeDefaultSMSAppGranted = false;
                permissionRestoreDefaultSMSAppGranted = false;
                actionBeforeShowContactList();
            } else if (backupSMSToPCTextView.getText().toString().equals(getString(R.string.ui_button_label_error_communicationlock))) {
                actionStartServerWaiting();
            } else if (backupSMSToPCTextView.getText().toString().equals(getString(R.string.ui_button_label_error_notifyupdate))) {
                // The static ignore flag is set first. Trace: needUpdateStatus is 2 and
                // ignoreNotifyUpdate is now true, so actionStartServerWaiting takes its first
                // branch and posts SERVER_CONNECT instead of the notify-update error again.
                ServerWaitingThread.ignoreNotifyUpdate = true;
                actionStartServerWaiting();
            } else {
                // Labels such as ui_button_label_error, which the error branches set, fall through
                // to here and only log.
                LogLog(Log.VERBOSE, "unfinish here: " + backupSMSToPCTextView.getText().toString());
            }
        } else if (view == backupWhatsAppToPCLinearLayout) {
            requestPermissionToReadWhatsAppBackup();
        } else if (view == toolLinearLayout) {
            if (toolTextView.getText().toString().equals(getString(R.string.ui_button_label_missingpermission_common))) {
                requestPermission(REQUEST_COMMAND_PERMISSION_COMMON);
            } else if (toolTextView.getText().toString().equals(getString(R.string.ui_button_label_missingpermission_contact))) {
                requestPermission(REQUEST_COMMAND_PERMISSION_CONTACT);
            } else if (toolTextView.getText().toString().equals(getString(R.string.ui_button_label_missingpermission_sms))) {
                requestPermission(REQUEST_COMMAND_PERMISSION_SMS);
            } else if (toolTextView.getText().toString().equals(getString(R.string.ui_button_label_missingpermission_sms_2))) {
                // From API 35 the SMS label is sms_2. Its tap opens this app's system settings
                // page instead of requesting the permissions in-app.
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + applicationContext.getPackageName())));
            } else if (toolTextView.getText().toString().equals(getString(R.string.ui_button_label_missingpermission_install))) {
                requestPermissionToStartInstall();
            } else if (toolTextView.getText().toString().equals(getString(R.string.ui_button_label_missingpermission_whatsappstorage))) {
                // Type 4 selects the storage set in requestPermission, which sends it under
                // request code 8.
                requestPermission(REQUEST_COMMAND_PERMISSION_INSTALL);
            } else if (toolTextView.getText().toString().equals(getString(R.string.ui_button_label_update))) {
                // The same update path used after the forced-update and notify-update events. It
                // checks storage and install rights before downloading.
                requestPermissionToStartInstall();
            } else if (toolTextView.getText().toString().equals(getString(R.string.ui_button_label_wifierror))) {
                actionStartServerWaiting();
            }
        } else if (view == openAppSettings) {
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + applicationContext.getPackageName())));
        } else if (view == stepsLinearLayoutWindows) {
            // showSteps treats 2 as the second tab and any other value as the first, so the how-to
            // link opens the first tab.
            showSteps(1);
        } else if (view == stepsLinearLayoutMac) {
            showSteps(2);
        } else if (view == howtoConnectTextView) {
            showSteps(1);
        } else if (view == guideNoteTextView) {
            // Only the first slide of the restricted-settings guide or of the permission guides
            // carries one of these texts. Tapping the note on that slide opens the app settings
            // page, and on other slides the tap does nothing.
            if (guideNoteTextView.getText().toString().equals(getString(R.string.ui_common_steps_with_index, '1') + getString(R.string.ui_main_guide_allowrestrictedsettings)) ||
                    guideNoteTextView.getText().toString().equals(getString(R.string.ui_common_steps_with_index, '1') + getString(R.string.ui_main_guide_setpermissionstep_a))) {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + applicationContext.getPackageName())));
            }
        }
    }

    /**
     * Returns true only when Build.MANUFACTURER matches the compared string and the system
     * build.prop contains at least one of the three listed properties. Any IOException while
     * reading that file gives false.
     */
    public static boolean isMIUI() {
        String device = Build.MANUFACTURER;
        LogLog(Log.VERBOSE, "isMIUI device: " + device);
        if (device.equalsIgnoreCase("xiaomi")) {
            try {
                Properties prop = new Properties();
                prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
                LogLog(Log.VERBOSE, "isMIUI prop" + prop.toString());
                return prop.getProperty("ro.miui.ui.version.code", null) != null
                        || prop.getProperty("ro.miui.ui.version.name", null) != null
                        || prop.getProperty("ro.miui.internal.storage", null) != null;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Always returns true.
     */
    public boolean checkMiuiPermission() {
        return true;
    }

    /**
     * Below API 30 the storage set is requested through requestPermission type 4. From API 30 the
     * check is all-files access, and the list opens only once isExternalStorageManager reports it.
     */
    private void requestPermissionToReadWhatsAppBackup() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    requestPermission(REQUEST_COMMAND_PERMISSION_INSTALL);
                } else if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) &&
                        permissionManageExternalStorageGranted
                ) {
                    actionShowWATypeList();
                } else {
                    LogLog(Log.ERROR, "requestPermissionToReadWhatsAppBackup Error: " + Build.VERSION.SDK_INT);
                }
                return;
            }
            // The dialog opens the settings screen with startActivity, which has no result
            // callback. After the user grants access and returns, the flag is still false; a
            // second tap then finds isExternalStorageManager true, sets the flag and opens the
            // list.
            if (!Environment.isExternalStorageManager()) {
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(MainActivity.this);
                dlgAlert.setTitle(R.string.ui_label_main_stepsaccessallfiletitle)
                        .setMessage(CommonUtils.getLanguage(R.string.ui_main_stepsaccessallfile1))
                        .setIcon(R.drawable.ic_exclamation_circle)
                        .setPositiveButton(CommonUtils.getLanguage(R.string.ui_main_allowaccessallfiles),
                                new DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                        intent.setData(Uri.fromParts("package", MainActivity.this.getPackageName(), null));
                                        MainActivity.this.startActivity(intent);
                                    }
                                });
                dlgAlert.create().show();
            } else {
                permissionManageExternalStorageGranted = true;
            }
            if (permissionManageExternalStorageGranted) {
                actionShowWATypeList();
            }
        } catch (Exception e) {
            LogLog(Log.ERROR, "requestPermissionToReadWhatsAppBackup Exception: " + e.toString());
        }
    }

    /**
     * Handles the two screens started for a result. Code 4, the unknown-sources settings, leads to
     * updateApp. Code 5, the default-SMS change or SMS-role request, leads to the contact list.
     * Only RESULT_OK moves on, and any other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try {
            LogLog(Log.VERBOSE, "MainActivity onActivityResult myTid: " + String.valueOf(android.os.Process.myTid()));
            if (requestCode == REQUEST_COMMAND_PERMISSION_INSTALL) {
                if (resultCode == Activity.RESULT_OK) {
                    LogLog(Log.VERBOSE, "onActivityResult REQUEST_PERMISSION_INSTALL allGranted ");
                    permissionInstallSourceGranted = true;
                    updateApp();
                } else {
                    LogLog(Log.VERBOSE, "onActivityResult REQUEST_PERMISSION_INSTALL not allGranted ");
                }
            } else if (REQUEST_COMMAND_CHANGE_DEFAULTSMSAPP == requestCode) {
                if (resultCode == RESULT_OK) {
                    LogLog(Log.VERBOSE, "onActivityResult REQUEST_COMMAND_CHANGE_DEFAULTSMSAPP OK ");
                    permissionChangeDefaultSMSAppGranted = true;
                    // The flag is set just before the call, because actionShowContactList starts
                    // the list only when permissionChangeDefaultSMSAppGranted is true.
                    actionShowContactList();
                } else {
                    LogLog(Log.VERBOSE, "onActivityResult REQUEST_COMMAND_CHANGE_DEFAULTSMSAPP Failed: " + resultCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogLog(Log.ERROR, "onActivityResult Exception: " + e.toString());
        }
    }

    /**
     * Returns true only when it went on to actionBeforeShowContactList. On API 23, while the flag
     * is false, it posts PerformAction, which performAction turns into a SmsBackupService start,
     * and returns false.
     */
    public boolean actionInvokePermissionDialog() {
        try {
            LogLog(Log.VERBOSE, "actionInvokePermissionDialog:");
            if (android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
                permissionInvokePermissionDialogGranted = true;
                // Called after the flag has been forced true, so it skips its permission scan and
                // just returns true; on this path it has no effect of its own.
                actionInvokePermissionDialogDBFinish();
            }
            if (!permissionInvokePermissionDialogGranted) {
                App.post(new PerformAction(PerformAction.Actions.ActionInvokePermissionDialog));
                return false;
            } else {
                actionBeforeShowContactList();
                return true;
            }
        } catch (Exception e) {
            LogLog(Log.ERROR, "actionInvokePermissionDialog Exception: " + e.toString());
            return false;
        }
    }

    /**
     * Recomputes the flag from the common permissions, not the SMS ones: true exactly when none of
     * them is missing. It does nothing once the flag is already true. It is reached from
     * backupStateChanged on State_INVOKEPERMISSIONDIALOG_DB_FINISH, and unlike
     * actionInvokePermissionDialog it does not continue to the contact list.
     */
    public boolean actionInvokePermissionDialogDBFinish() {
        try {
            LogLog(Log.VERBOSE, "actionInvokePermissionDialogDBFinish:");
            if (!permissionInvokePermissionDialogGranted) {
                LogLog(Log.VERBOSE, "actionInvokePermissionDialogDBFinish called");

                List<String> permissionsToCheck = new ArrayList<String>();
                // Both branches fill the same missing list and set the flag the same way. Only the
                // checker differs: PermissionChecker below API 23, ContextCompat from 23 on.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    for (int i = 0; i < permissionsCommon.length; i++) {
                        int result = PermissionChecker.checkSelfPermission(applicationContext, permissionsCommon[i]);
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            permissionsToCheck.add(permissionsCommon[i]);
                        }
                    }
                    LogLog(Log.VERBOSE, "actionInvokePermissionDialogDBFinish permissionsToCheck 1: " + permissionsToCheck.toString());
                    if (!permissionsToCheck.isEmpty()) {
                        permissionInvokePermissionDialogGranted = false;
                    } else {
                        permissionInvokePermissionDialogGranted = true;
                    }
                } else {
                    for (int i = 0; i < permissionsCommon.length; i++) {
                        int result = ContextCompat.checkSelfPermission(applicationContext, permissionsCommon[i]);
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            permissionsToCheck.add(permissionsCommon[i]);
                        }
                    }
                    LogLog(Log.VERBOSE, "actionInvokePermissionDialogDBFinish permissionsToCheck 2: " + permissionsToCheck.toString());
                    if (!permissionsToCheck.isEmpty()) {
                        permissionInvokePermissionDialogGranted = false;
                    } else {
                        permissionInvokePermissionDialogGranted = true;
                    }
                }
            }
        } catch (Exception e) {
            LogLog(Log.ERROR, "actionInvokePermissionDialogDBFinish Exception: " + e.toString());
            return false;
        }
        // The return value mirrors the flag, and an exception returns false before the flag is
        // read.
        if (!permissionInvokePermissionDialogGranted) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Opens WATypeListActivity. Returns false only if starting it throws.
     */
    public boolean actionShowWATypeList() {
        try {
            LogLog(Log.VERBOSE, "actionShowWATypeList actionShowWATypeList");
            Intent intent = new Intent(this, WATypeListActivity.class);
            startActivity(intent);
            return true;
        } catch (Exception e) {
            LogLog(Log.ERROR, "actionShowWATypeList Exception: " + e.toString());
            return false;
        }
    }

    /**
     * Starts ContactListActivity only when the default-SMS flag is set. It returns true whenever
     * nothing throws, even when it started nothing.
     */
    public boolean actionShowContactList() {
        try {
            if (permissionChangeDefaultSMSAppGranted) {
                Intent intent = new Intent(this, ContactListActivity.class);
                startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            LogLog(Log.ERROR, "actionShowContactList Exception: " + e.toString());
            return false;
        }
    }

    /**
     * Chooses between reusing an existing server connection and opening the wait again. It returns
     * false when common permissions are missing, the network check fails or an exception occurs,
     * and true otherwise, including the update branches.
     */
    public boolean actionStartServerWaiting() {
        try {
            LogLog(Log.VERBOSE, "actionStartServerWaiting Create: " + permissionInvokePermissionDialogGranted);

            // No event is posted in this case. onStart and onRequestPermissionsResult call this
            // method again once the common permissions are granted.
            if (!permissionCommonGranted) return false;
            ServerWaitingThread serverWaitingThread = ServerWaitingThread.getInstance();
            LogLog(Log.VERBOSE, "actionStartServerWaiting serverWaitingThread.serverIP: " + ServerWaitingThread.serverIP);
            LogLog(Log.VERBOSE, "actionStartServerWaiting serverWaitingThread.serverType: " + ServerWaitingThread.serverType);
            LogLog(Log.VERBOSE, "actionStartServerWaiting serverWaitingThread.needUpdateStatus: " + ServerWaitingThread.needUpdateStatus);
            LogLog(Log.VERBOSE, "actionStartServerWaiting serverWaitingThread.ignoreNotifyUpdate: " + ServerWaitingThread.ignoreNotifyUpdate);
            // A connection counts as existing when serverIP is non-empty and serverType is at
            // least 0. Trace: needUpdateStatus 1 with ignoreNotifyUpdate false posts
            // State_UPDATE_NEED with updateUrl. A status other than 0, 1 or 2 with the flag false
            // falls through to the network check and the reopening below.
            if (ServerWaitingThread.serverIP.length() > 0 &&
                    ServerWaitingThread.serverType >= 0
            ) {
                // needUpdateStatus: 0 = no update, 1 = forced update, 2 = update notification
                if (ServerWaitingThread.needUpdateStatus == 0 ||
                        ServerWaitingThread.ignoreNotifyUpdate
                ) {
                    // The second constructor argument carries ServerWaitingThread.supportWhatsApp.
                    // The connected-screen branch of backupStateChanged reads
                    // event.currentSyncedItems to decide whether the second backup button appears.
                    App.post(new BackupState(SmsSyncState.State_SERVER_CONNECT, ServerWaitingThread.supportWhatsApp, 0, null, null));
                    return true;
                } else if (ServerWaitingThread.needUpdateStatus == 1) {
                    CustomerizedException customerizedException = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_NEEDUPDATE, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,
                            ServerWaitingThread.updateUrl);
                    App.post(new BackupState(SmsSyncState.State_UPDATE_NEED, 0, 0, null, customerizedException));
                    return true;
                } else if (ServerWaitingThread.needUpdateStatus == 2) {
                    CustomerizedException customerizedException = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_SERVERCOMMUNICATION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NOTIFYUPDATE,
                            ServerWaitingThread.updateUrl);
                    App.post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customerizedException));
                    return true;
                }
            }
            // When this fails, checkNetworkStatusInMain has already posted the network error
            // event, so the screen switches to the retry button without more work here.
            if (!checkNetworkStatusInMain()) {
                return false;
            }
            LogLog(Log.VERBOSE, "actionStartServerWaiting Create 1");
            // The waiting screen is posted before ServerWaitingThread.open() runs. A null instance
            // means only the event is posted and nothing is opened.
            App.post(new BackupState(SmsSyncState.State_SERVER_WAITING, 0, 0, null, null));
            if (serverWaitingThread != null) {
              ServerWaitingThread.open();
            }

            LogLog(Log.VERBOSE, "actionStartServerWaiting Create 2");
            return true;
        } catch (Exception e) {
            LogLog(Log.ERROR, "actionStartServerWaiting Exception 2: " + e.toString());
            return false;
        }
    }

    /**
     * Walks the chain in a fixed order: contacts, then SMS, then default SMS app, then the contact
     * list. Each failing step posts its error, which redraws the screen with the matching button,
     * and starts that step's request. The grant callbacks re-enter this method until every step
     * passes. It returns true only when the list was reached.
     */
    public boolean actionBeforeShowContactList() {
        try {
            if (!permissionContactGranted) {
                String message = getString(R.string.status_mainactivity_smspermissionnotgranted);
                CustomerizedException customerizedException = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_MISSPERMISSION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_MISSPERMISSION_CONTACT, message);
                App.post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customerizedException));
                // Trace: contacts missing leads to the request with code 2. On grant,
                // onRequestPermissionsResult sets permissionContactGranted and calls this method
                // again, which then stops at the SMS step if that pair is still missing.
                requestPermission(REQUEST_COMMAND_PERMISSION_CONTACT);
                return false;
            } else if (!permissionSMSGranted) {
                LogLog(Log.VERBOSE, "actionBeforeShowContactList not permissionSMSGranted:");
                String message = getString(R.string.status_mainactivity_smspermissionnotgranted);
                CustomerizedException customerizedException = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_MISSPERMISSION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_MISSPERMISSION_SMS, message);
                App.post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customerizedException));
                // On grant, the SMS result goes through actionInvokePermissionDialog. On every API
                // level except 23, that call comes straight back here and reaches the default-app
                // step.
                requestPermission(REQUEST_COMMAND_PERMISSION_SMS);
                return false;
            } else if (!permissionChangeDefaultSMSAppGranted) {
                String message = getString(R.string.status_mainactivity_changesmsapppermissionnotgranted);
                CustomerizedException customerizedException = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_MISSPERMISSION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_CHANGE_DEFAULTSMSAPP, message);
                App.post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customerizedException));
                LogLog(Log.VERBOSE, "requestPermissionChangeDefaultMessageApp 1:");
                // The error is posted before the switch is requested. If the switch shows nothing
                // or is declined, the screen keeps the change-default label, whose tap retries the
                // switch.
                requestPermissionChangeDefaultMessageApp();
                LogLog(Log.VERBOSE, "requestPermissionChangeDefaultMessageApp 2:");
                return false;
            } else if (permissionChangeDefaultSMSAppGranted) {
                actionShowContactList();
                return true;
            }
            return false;
        } catch (Exception e) {
            LogLog(Log.ERROR, "actionBeforeShowContactList Exception: " + e.toString());
            return false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConf) {
        super.onConfigurationChanged(newConf);
    }

    @Override
    protected void onResume() {
        LogLog(Log.VERBOSE, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogLog(Log.VERBOSE, "onPause");
    }

    @Override
    protected void onDestroy() {
        LogLog(Log.VERBOSE, "onDestroy");
        if (ServerWaitingThread.getInstance() != null &&
                ServerWaitingThread.serverIP.length() > 0 &&
                ServerWaitingThread.serverPortThriftPort > 0
        ) {
            ServerWaitingThread.close();
        }
        if (appLog != null) {
            appLog.close();
            appLog = null;
        }
        super.onDestroy();
    }

    /**
     * Returns true below API 35 and false from API 35 on.
     */
    public static boolean hasAccessRestrictedPermission(Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                return true;
            }
        } catch (SecurityException e) {
            LogLog(Log.ERROR, "hasAccessRestrictedPermission error 2: " + e.toString());
            return false;
        } catch (Exception e) {
            LogLog(Log.ERROR, "hasAccessRestrictedPermission error 3: " + e.toString());
            return false;
        }
        return false;
    }

    /**
     * Replaces the how-to link with the steps panel the first time, then highlights a tab. 2
     * selects the second tab and any other value selects the first. Both tabs are made visible in
     * either case.
     */
    public void showSteps(int stepsType) {
        if (stepsLinearLayout.getVisibility() == View.GONE) {
            stepsLinearLayout.setVisibility(View.VISIBLE);
            howtoConnectLinearLayout.setVisibility(View.GONE);
        }
        if (stepsType == 2) {
            stepsLinearLayoutWindows.setBackground(applicationContext.getDrawable(R.drawable.backupbuttonstyleleft));
            stepsLinearLayoutMac.setBackground(applicationContext.getDrawable(R.drawable.backupbuttonstylerightselected));
            stepsLinearLayoutWindows.setVisibility(View.VISIBLE);
            stepsLinearLayoutMac.setVisibility(View.VISIBLE);
            showSteps2();
        } else {
            stepsLinearLayoutWindows.setBackground(applicationContext.getDrawable(R.drawable.backupbuttonstyleleftselected));
            stepsLinearLayoutMac.setBackground(applicationContext.getDrawable(R.drawable.backupbuttonstyleright));
            stepsLinearLayoutWindows.setVisibility(View.VISIBLE);
            stepsLinearLayoutMac.setVisibility(View.VISIBLE);
            showSteps1();
        }

    }

    /**
     * Rebuilds the first tab's two slides. Each description is the indexed step prefix followed by
     * the step text. The slider is reset to page 0, so the page listener shows slide 1's
     * description.
     */
    public void showSteps1() {
        stepsTitleTextView.setText(R.string.ui_label_main_stepswindowstitle);
        stepsSliderAdapter.clearItems();
        SliderItem sliderItem1 = new SliderItem();
        sliderItem1.setDescription(getString(R.string.ui_common_steps_with_index, "1") + getString(R.string.ui_main_stepswindows1));
        sliderItem1.setImageName("androidmessagewaiting");
        stepsSliderAdapter.addItem(sliderItem1);

        SliderItem sliderItem2 = new SliderItem();
        sliderItem2.setDescription(getString(R.string.ui_common_steps_with_index, "2") + getString(R.string.ui_main_stepswindows2));
        sliderItem2.setImageName("androidmessageconnected");
        stepsSliderAdapter.addItem(sliderItem2);
        stepsSliderView.setCurrentPagePosition(0);
    }

    /**
     * Same layout as showSteps1, with the second tab's title, texts and image names.
     */
    public void showSteps2() {
        stepsTitleTextView.setText(R.string.ui_label_main_stepsmactitle);
        stepsSliderAdapter.clearItems();
        SliderItem sliderItem1 = new SliderItem();
        sliderItem1.setDescription(getString(R.string.ui_common_steps_with_index, "1") + getString(R.string.ui_main_stepsmac1));
        sliderItem1.setImageName("androidmessageformacwaiting");
        stepsSliderAdapter.addItem(sliderItem1);

        SliderItem sliderItem2 = new SliderItem();
        sliderItem2.setDescription(getString(R.string.ui_common_steps_with_index, "2") + getString(R.string.ui_main_stepsmac2));
        sliderItem2.setImageName("androidmessageformacconnected");
        stepsSliderAdapter.addItem(sliderItem2);
        stepsSliderView.setCurrentPagePosition(0);
    }
    /**
     * Fills the guide with three slides and shows the panel. A device that matches the first
     * compared manufacturer string gets that string as a suffix on every image name, for example
     * "allowrestrictedsettings" plus the suffix. One that matches the second string returns before
     * anything changes. Any other device uses the names with no suffix.
     */
    public void showGuideChangeDefaultSMSApp35() {
        String phoneFactory = Build.MANUFACTURER;
            String factory = "";
            if (phoneFactory.equalsIgnoreCase("samsung")) {
                factory = "samsung";
            } else if (phoneFactory.equalsIgnoreCase("google")) {
                return;
            }
            // backupStateChanged calls this only for the first compared manufacturer on API 35 or
            // later, so in practice the suffixed image names are used.
            guideTitleTextView.setText(R.string.ui_label_main_guidetitle_setdefaultsmsapp);
            guideSliderAdapter.clearItems();
            SliderItem sliderItem1 = new SliderItem();
            sliderItem1.setDescription(getString(R.string.ui_common_steps_with_index, "1") + getString(R.string.ui_main_guide_allowrestrictedsettings));
            sliderItem1.setImageName("allowrestrictedsettings" + factory);
            guideSliderAdapter.addItem(sliderItem1);

            SliderItem sliderItem2 = new SliderItem();
            sliderItem2.setDescription(getString(R.string.ui_common_steps_with_index, "2") + getString(R.string.ui_main_guide_setdefaultsmsappstep1_b));
            sliderItem2.setImageName("setdefaultsmsappstep1" + factory);
            guideSliderAdapter.addItem(sliderItem2);

            SliderItem sliderItem3 = new SliderItem();
            sliderItem3.setDescription(getString(R.string.ui_common_steps_with_index, "3") + getString(R.string.ui_main_guide_setdefaultsmsappstep2_35));
            sliderItem3.setImageName("setdefaultsmsappstep2" + factory);
            guideSliderAdapter.addItem(sliderItem3);

            guideSliderView.setCurrentPagePosition(0);
            guideLinearLayout.setVisibility(View.VISIBLE);
    }
    public void showGuideChangeDefaultSMSAppBefore35() {
    }
    /**
     * Four slides, using the same image-suffix rule as the other guides. The second manufacturer
     * branch is empty here, so those devices get the names with no suffix. Slide 1's text is one
     * that onClick matches to open the app settings page.
     */
    public void showGuideContactPermission() {
        String phoneFactory = Build.MANUFACTURER;
        String factory = "";
        if (phoneFactory.equalsIgnoreCase("samsung")) {
            factory = "samsung";
        } else if (phoneFactory.equalsIgnoreCase("google")) {
        }
        guideTitleTextView.setText(R.string.ui_label_main_guidetitle_contact);
        guideSliderAdapter.clearItems();
        SliderItem sliderItem1 = new SliderItem();
        sliderItem1.setDescription(getString(R.string.ui_common_steps_with_index, "1") + getString(R.string.ui_main_guide_setpermissionstep_a));
        sliderItem1.setImageName("setpermissionstep1" + factory);
        guideSliderAdapter.addItem(sliderItem1);

        SliderItem sliderItem2 = new SliderItem();
        sliderItem2.setDescription(getString(R.string.ui_common_steps_with_index, "2") + getString(R.string.ui_main_guide_setcontactpermissionstep1));
        sliderItem2.setImageName("setcontactpermissionstep1" + factory);
        guideSliderAdapter.addItem(sliderItem2);

        SliderItem sliderItem3 = new SliderItem();
        sliderItem3.setDescription(getString(R.string.ui_common_steps_with_index, "3") + getString(R.string.ui_main_guide_setcontactpermissionstep2));
        sliderItem3.setImageName("setcontactpermissionstep2" + factory);
        guideSliderAdapter.addItem(sliderItem3);

        SliderItem sliderItem4 = new SliderItem();
        sliderItem4.setDescription(getString(R.string.ui_common_steps_with_index, "4") + getString(R.string.ui_main_guide_setcontactpermissionstep3));
        sliderItem4.setImageName("setcontactpermissionstep3" + factory);
        guideSliderAdapter.addItem(sliderItem4);


        guideSliderView.setCurrentPagePosition(0);
        guideLinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The API 35+ SMS guide. Its four slides begin with the restricted-settings step, whose note
     * tap opens the app settings page. Images use the same manufacturer suffix rule.
     */
    public void showGuideSMSPermission35() {
        String phoneFactory = Build.MANUFACTURER;
            String factory = "";
            if (phoneFactory.equalsIgnoreCase("samsung")) {
                factory = "samsung";
            } else if (phoneFactory.equalsIgnoreCase("google")) {
            }
            guideTitleTextView.setText(R.string.ui_label_main_guidetitle_sms);
            guideSliderAdapter.clearItems();
            SliderItem sliderItem1 = new SliderItem();
            sliderItem1.setDescription(getString(R.string.ui_common_steps_with_index, "1") + getString(R.string.ui_main_guide_allowrestrictedsettings));
            sliderItem1.setImageName("allowrestrictedsettings" + factory);
            guideSliderAdapter.addItem(sliderItem1);

            SliderItem sliderItem2 = new SliderItem();
            sliderItem2.setDescription(getString(R.string.ui_common_steps_with_index, "2") + getString(R.string.ui_main_guide_setpermissionstep_b));
            sliderItem2.setImageName("setpermissionstep1" + factory);
            guideSliderAdapter.addItem(sliderItem2);

            SliderItem sliderItem3 = new SliderItem();
            sliderItem3.setDescription(getString(R.string.ui_common_steps_with_index, "3") + getString(R.string.ui_main_guide_setsmspermissionstep1));
            sliderItem3.setImageName("setsmspermissionstep1" + factory);
            guideSliderAdapter.addItem(sliderItem3);

            SliderItem sliderItem4 = new SliderItem();
            sliderItem4.setDescription(getString(R.string.ui_common_steps_with_index, "4") + getString(R.string.ui_main_guide_setsmspermissionstep2_35));
            sliderItem4.setImageName("setsmspermissionstep2" + factory);
            guideSliderAdapter.addItem(sliderItem4);


            guideSliderView.setCurrentPagePosition(0);
            guideLinearLayout.setVisibility(View.VISIBLE);
    }
    /**
     * The SMS guide below API 35 has three slides and no restricted-settings step. Its first slide
     * uses the permission-step text that onClick also matches.
     */
    public void showGuideSMSPermissionBefore35() {
        String phoneFactory = Build.MANUFACTURER;
        String factory = "";
            if (phoneFactory.equalsIgnoreCase("samsung")) {
                factory = "samsung";
            } else if (phoneFactory.equalsIgnoreCase("google")) {
            }
            guideTitleTextView.setText(R.string.ui_label_main_guidetitle_sms);
            guideSliderAdapter.clearItems();
            SliderItem sliderItem1 = new SliderItem();
            sliderItem1.setDescription(getString(R.string.ui_common_steps_with_index, "1") + getString(R.string.ui_main_guide_setpermissionstep_a));
            sliderItem1.setImageName("setpermissionstep1" + factory);
            guideSliderAdapter.addItem(sliderItem1);

            SliderItem sliderItem2 = new SliderItem();
            sliderItem2.setDescription(getString(R.string.ui_common_steps_with_index, "2") + getString(R.string.ui_main_guide_setsmspermissionstep1));
            sliderItem2.setImageName("setsmspermissionstep1" + factory);
            guideSliderAdapter.addItem(sliderItem2);

            SliderItem sliderItem3 = new SliderItem();
            sliderItem3.setDescription(getString(R.string.ui_common_steps_with_index, "3") + getString(R.string.ui_main_guide_setsmspermissionstep2_before35));
            sliderItem3.setImageName("setsmspermissionstep2" + factory);
            guideSliderAdapter.addItem(sliderItem3);


            guideSliderView.setCurrentPagePosition(0);
            guideLinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs WifiUtils' check. A non-empty networkStatusString counts as a problem: the method posts
     * a network error carrying that text and returns false. An exception returns false without
     * posting anything.
     */
    private boolean checkNetworkStatusInMain() {
        try {
            LogLog(Log.VERBOSE, "checkNetworkStatusInMain");
            WifiUtils.getInstance().checkNetworkStatus();
            if (WifiUtils.networkStatusString.length() > 0) {
                CustomerizedException customerizedException = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_WIFICHECK_MainActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, WifiUtils.networkStatusString);
                App.post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customerizedException));
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            LogLog(Log.ERROR, "checkNetworkStatusInMain Exception: " + e.toString());
            return false;
        }
    }

    /**
     * Redraws the screen from each bus event. State_INVOKEPERMISSIONDIALOG_DB_FINISH only reruns
     * the common-permission recheck. For the five screen states, the first block hides every
     * optional view and re-enables labels, then the switch shows only what that state needs, so
     * each event fully defines the screen. Any new view must also be reset in that first block.
     * Other states are ignored.
     */
    @Subscribe
    public void backupStateChanged(final BackupState event) {
        String message = "";
        try {
            LogLog(Log.VERBOSE, "MainActivity backupStateChanged:" + event);
            if (event.state == SmsSyncState.State_INVOKEPERMISSIONDIALOG_DB_FINISH) {
                actionInvokePermissionDialogDBFinish();
                return;
            }
            // State_UPDATE_ING goes through the reset but has no case below, so every optional
            // view is hidden and statusValue keeps its previous text.
            if (event.state == SmsSyncState.State_SERVER_WAITING ||
                    event.state == SmsSyncState.State_SERVER_CONNECT ||
                    event.state == SmsSyncState.State_ERROR ||
                    event.state == SmsSyncState.State_UPDATE_NEED ||
                    event.state == SmsSyncState.State_UPDATE_ING
            ) {
                backupConnection1LinearLayout.setVisibility(View.GONE);
                backupConnection2LinearLayout.setVisibility(View.GONE);
                backupConnection3LinearLayout.setVisibility(View.GONE);
                connection1Image.setImageResource(R.drawable.ic_wifi);
                progressBar.setVisibility(View.GONE);
                backupSMSToPCLinearLayout.setVisibility(View.GONE);
                backupSMSToPCImageView.setVisibility(View.GONE);
                backupSMSToPCTextView.setEnabled(true);

                backupWhatsAppToPCLinearLayout.setVisibility(View.GONE);
                backupWhatsAppToPCTextView.setEnabled(true);

                toolLinearLayout.setVisibility(View.GONE);
                toolImageView.setVisibility(View.GONE);
                toolTextView.setEnabled(true);

                note.setVisibility(View.GONE);
                openAppSettings.setVisibility(View.GONE);

                titleImage.setVisibility(View.GONE);

                stepsLinearLayout.setVisibility(View.GONE);

                guideLinearLayout.setVisibility(View.GONE);
                switch (event.state) {
                    case State_SERVER_WAITING:
                        statusValue.setText(R.string.ui_sync_details_label_server_waiting);
                        // Connection rows are filled first. The setup steps open automatically
                        // only until a PC program has connected once, as recorded by
                        // setPCProgramInstalled.
                        showConnectionCodes();
                        if (!pcProgramInstalled) {
                            showSteps(1);
                        }
                        break;
                    case State_SERVER_CONNECT:
                        backupSMSToPCLinearLayout.setVisibility(View.VISIBLE);
                        backupSMSToPCImageView.setVisibility(View.VISIBLE);
                        backupSMSToPCTextView.setText(R.string.ui_button_label_server_connect_backupsms);
                        // The second backup button becomes visible only when currentSyncedItems is
                        // at least 1. Its label is set either way, so the width view below can
                        // still compare the two lengths.
                        if (event.currentSyncedItems >= 1) {
                            backupWhatsAppToPCLinearLayout.setVisibility(View.VISIBLE);
                        }
                        backupWhatsAppToPCTextView.setText(R.string.ui_button_label_server_connect_backupwhatsapp);
                        // Example: with a 20-character SMS label and a 25-character second label,
                        // the width view gets the 25-character text; with equal lengths it gets
                        // the second label.
                        if (backupSMSToPCTextView.getText().length() > backupWhatsAppToPCTextView.getText().length()){
                            backupToPCWidthTextView.setText(backupSMSToPCTextView.getText()); 
                        } else {
                            backupToPCWidthTextView.setText(backupWhatsAppToPCTextView.getText()); 
                        }

                        statusValue.setText(R.string.ui_sync_details_label_server_connect);
                        titleImage.setImageResource(R.drawable.ic_link_45deg);
                        titleImage.setVisibility(View.VISIBLE);
                        // The first successful connection records in preferences that a PC program
                        // exists.
                        setPCProgramInstalled();
                        break;
                    case State_ERROR:
                        // The predicates are tried in order and the first match wins. The specific
                        // server-communication cases come before the general one, and isException
                        // comes last as the catch-all.
                        if (event.isPermissionCommonException()) {
                            toolLinearLayout.setVisibility(View.VISIBLE);
                            toolImageView.setImageResource(R.drawable.ic_wrench);
                            toolImageView.setVisibility(View.VISIBLE);
                            toolTextView.setText(R.string.ui_button_label_missingpermission_common);
                            backupToPCWidthTextView.setText(toolTextView.getText());

                            statusValue.setText(R.string.ui_textview_missingpermission_common);
                            titleImage.setImageResource(R.drawable.ic_exclamation_circle);
                            titleImage.setVisibility(View.VISIBLE);
                        } else if (event.isPermissionContactException()) {
                            toolLinearLayout.setVisibility(View.VISIBLE);
                            toolImageView.setImageResource(R.drawable.ic_wrench);
                            toolImageView.setVisibility(View.VISIBLE);
                            toolTextView.setText(R.string.ui_button_label_missingpermission_contact);
                            backupToPCWidthTextView.setText(toolTextView.getText());

                            statusValue.setText(R.string.ui_textview_missingpermission_contact);
                            titleImage.setImageResource(R.drawable.ic_exclamation_circle);
                            titleImage.setVisibility(View.VISIBLE);

                            openAppSettings.setVisibility(View.VISIBLE);
                            openAppSettings.setText(R.string.ui_textview_openappsettings_contactpermission);
                            // The contact case also shows the settings link and the four-slide
                            // contact guide, whose first slide's note tap opens app settings as
                            // well.
                            showGuideContactPermission();
                        } else if (event.isPermissionSMSException()) {
                            toolLinearLayout.setVisibility(View.VISIBLE);
                            toolImageView.setImageResource(R.drawable.ic_wrench);
                            toolImageView.setVisibility(View.VISIBLE);
                            // From API 35 the label becomes sms_2, and the settings-link text
                            // embeds that label through its format argument. Both labels lead to
                            // different onClick branches.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                                toolTextView.setText(R.string.ui_button_label_missingpermission_sms_2);
                                openAppSettings.setText(getString(R.string.ui_textview_openappsettings_smspermission_2, toolTextView.getText()));
                            } else {
                                toolTextView.setText(R.string.ui_button_label_missingpermission_sms);
                                openAppSettings.setText(R.string.ui_textview_openappsettings_smspermission);
                            }
                            backupToPCWidthTextView.setText(toolTextView.getText());

                            statusValue.setText(R.string.ui_textview_missingpermission_sms);
                            titleImage.setImageResource(R.drawable.ic_exclamation_circle);
                            titleImage.setVisibility(View.VISIBLE);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                                showGuideSMSPermission35();
                            } else {
                                showGuideSMSPermissionBefore35();
                            }

                            openAppSettings.setVisibility(View.VISIBLE);
                        } else if (event.isChangeDefaultSMSAppException()) {
                            // The note is shown by default. On API 35+ it is hidden only for the
                            // first compared manufacturer, which gets the guide and settings link
                            // instead.
                            note.setVisibility(View.VISIBLE);
                            note.setText(getString(R.string.ui_mainactivity_changedefaultsmsappexception));
                            backupSMSToPCLinearLayout.setVisibility(View.VISIBLE);
                            backupSMSToPCTextView.setText(R.string.ui_button_label_changedefaultsmsapp);
                            backupToPCWidthTextView.setText(backupSMSToPCTextView.getText());
                            
                            message = getString(R.string.ui_status_label_changedefaultsmsapp_desc, "Example Backup Tool");
                            statusValue.setText(message);
                            titleImage.setImageResource(R.drawable.ic_exclamation_circle);
                            titleImage.setVisibility(View.VISIBLE);

                            // Only the first compared manufacturer gets the guide and settings
                            // link on API 35+. Any other manufacturer keeps the note and the
                            // change-default button alone.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                                String phoneFactory = Build.MANUFACTURER;
                                if (phoneFactory.equalsIgnoreCase("samsung")) {
                                    showGuideChangeDefaultSMSApp35();
                                    openAppSettings.setText(getString(R.string.ui_textview_openappsettings_defaultsmsapp));
                                    openAppSettings.setVisibility(View.VISIBLE);
                                    note.setVisibility(View.GONE);
                                } else if (phoneFactory.equalsIgnoreCase("google")) {
                                }
                            } else {
                                showGuideChangeDefaultSMSAppBefore35();
                            }
                        } else if (event.isPermissionInstallException()) {
                            toolLinearLayout.setVisibility(View.VISIBLE);
                            toolImageView.setImageResource(R.drawable.ic_wrench);
                            toolImageView.setVisibility(View.VISIBLE);
                            toolTextView.setText(R.string.ui_button_label_missingpermission_install);
                            backupToPCWidthTextView.setText(toolTextView.getText());
                            
                            message = getString(R.string.ui_mainactivity_misspermissioninstallexception);
                            statusValue.setText(message);
                            titleImage.setImageResource(R.drawable.ic_exclamation_circle);
                            titleImage.setVisibility(View.VISIBLE);
                        } else if (event.isPermissionWhatsAppStorageException()) {
                            toolLinearLayout.setVisibility(View.VISIBLE);
                            toolImageView.setImageResource(R.drawable.ic_wrench);
                            toolImageView.setVisibility(View.VISIBLE);
                            toolTextView.setText(R.string.ui_button_label_missingpermission_whatsappstorage);
                            backupToPCWidthTextView.setText(toolTextView.getText());

                            // The storage-permission case reuses the install-permission message
                            // text. Its tool label leads through onClick to requestPermission type
                            // 4, not to the install flow.
                            message = getString(R.string.ui_mainactivity_misspermissioninstallexception);
                            statusValue.setText(message);
                            titleImage.setImageResource(R.drawable.ic_exclamation_circle);
                            titleImage.setVisibility(View.VISIBLE);
                        } else if (event.isWifiCheckExceptionMainActivity()) {
                            toolLinearLayout.setVisibility(View.VISIBLE);
                            toolImageView.setImageResource(R.drawable.ic_wrench);
                            toolImageView.setVisibility(View.VISIBLE);
                            // This label's tap in onClick retries actionStartServerWaiting, which
                            // runs the network check again.
                            toolTextView.setText(R.string.ui_button_label_wifierror);
                            backupToPCWidthTextView.setText(toolTextView.getText());

                            statusValue.setText(WifiUtils.networkStatusString);
                            // The wifi-off icon replaces the wifi icon that the reset block
                            // restores on every screen event.
                            connection1Image.setImageResource(R.drawable.ic_wifi_off);
                        } else if (event.isErrorMessageMainActivity()) {
                            backupSMSToPCLinearLayout.setVisibility(View.VISIBLE);
                            backupSMSToPCTextView.setText(R.string.ui_button_label_error);
                            // The label is disabled and matches no onClick branch, so tapping the
                            // button only logs.
                            backupSMSToPCTextView.setEnabled(false);
                            backupToPCWidthTextView.setText(backupSMSToPCTextView.getText());
                            
                            message = event.getErrorMessage(applicationContext.getResources());
                            statusValue.setText(message);
                            titleImage.setImageResource(R.drawable.ic_exclamation_circle);
                            titleImage.setVisibility(View.VISIBLE);
                        } else if (event.isServerCommunicationLockException()) {
                            backupSMSToPCLinearLayout.setVisibility(View.VISIBLE);
                            // This label's tap in onClick calls actionStartServerWaiting again.
                            backupSMSToPCTextView.setText(R.string.ui_button_label_error_communicationlock);
                            backupToPCWidthTextView.setText(backupSMSToPCTextView.getText());

                            message = event.getErrorMessage(applicationContext.getResources());
                            statusValue.setText(message);
                            titleImage.setImageResource(R.drawable.ic_exclamation_circle);
                            titleImage.setVisibility(View.VISIBLE);

                            note.setVisibility(View.VISIBLE);
                            note.setText(getString(R.string.ui_mainactivity_servercommunicationlockexception_note));
                        } else if (event.isServerCommunicationNotifyUpdateException()) {
                            // Offers two choices. The tool button with the update label goes
                            // through requestPermissionToStartInstall and downloads from the URL
                            // stored here. The backup button with the notify-update label sets the
                            // ignore flag and connects. The tool icon stays hidden from the reset.
                            appUpdateURL = event.getUpdateURL();
                            toolLinearLayout.setVisibility(View.VISIBLE);
                            toolTextView.setText(R.string.ui_button_label_update);
                            statusValue.setText(getString(R.string.status_client_notify_update));
                            titleImage.setImageResource(R.drawable.ic_exclamation_circle);
                            titleImage.setVisibility(View.VISIBLE);

                            backupSMSToPCLinearLayout.setVisibility(View.VISIBLE);
                            backupSMSToPCTextView.setText(R.string.ui_button_label_error_notifyupdate);
                            if (backupSMSToPCTextView.getText().length() > toolTextView.getText().length()){
                                backupToPCWidthTextView.setText(backupSMSToPCTextView.getText());
                            } else {
                                backupToPCWidthTextView.setText(toolTextView.getText());
                            }
                        } else if (event.isServerCommunicationException()) {
                            backupSMSToPCLinearLayout.setVisibility(View.VISIBLE);
                            backupSMSToPCTextView.setText(R.string.ui_button_label_error);
                            backupSMSToPCTextView.setEnabled(false);
                            backupToPCWidthTextView.setText(backupSMSToPCTextView.getText());

                            message = event.getErrorMessage(applicationContext.getResources());
                            statusValue.setText(message);
                            titleImage.setImageResource(R.drawable.ic_exclamation_circle);
                            titleImage.setVisibility(View.VISIBLE);
                        } else if (event.isUpdateFailedException()) {
                            backupSMSToPCLinearLayout.setVisibility(View.VISIBLE);
                            backupSMSToPCTextView.setText(R.string.ui_button_label_error);
                            backupSMSToPCTextView.setEnabled(false);
                            backupToPCWidthTextView.setText(backupSMSToPCTextView.getText());
                            
                            message = event.getErrorMessage(applicationContext.getResources());
                            // The failure text gets the open-update-URL hint appended after one
                            // space.
                            message = message + " " + getString(R.string.ui_mainactivity_openupdateurl);
                            statusValue.setText(message);
                            titleImage.setImageResource(R.drawable.ic_exclamation_circle);
                            titleImage.setVisibility(View.VISIBLE);
                        } else if (event.isException()) {
                            backupSMSToPCLinearLayout.setVisibility(View.VISIBLE);
                            backupSMSToPCTextView.setText(R.string.ui_button_label_error);
                            backupSMSToPCTextView.setEnabled(false);
                            backupToPCWidthTextView.setText(backupSMSToPCTextView.getText());
                            
                            message = event.getErrorMessage(applicationContext.getResources());
                            statusValue.setText(message);
                            titleImage.setImageResource(R.drawable.ic_exclamation_circle);
                            titleImage.setVisibility(View.VISIBLE);
                        }
                        break;
                    case State_UPDATE_NEED:
                        // The URL is replaced only when the event carries the need-update
                        // exception; otherwise the previous appUpdateURL stays and is used by the
                        // update button.
                        if (event.isNeedUpdateException()) {
                            appUpdateURL = event.getUpdateURL();
                        }
                        toolLinearLayout.setVisibility(View.VISIBLE);
                        toolTextView.setText(R.string.ui_button_label_update);
                        backupToPCWidthTextView.setText(toolTextView.getText());
                        statusValue.setText(getString(R.string.status_client_force_update));
                        // A forced-update reply also proves a PC program is present, so the
                        // installed flag is recorded here too.
                        setPCProgramInstalled();
                        titleImage.setImageResource(R.drawable.ic_download);
                        titleImage.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            LogLog(Log.ERROR, "backupStateChanged error: " + e.toString());
        }
    }

    /**
     * Fills up to three rows from WifiUtils.localIPs in the map's iteration order. "wifi" entries
     * go to row 1. The first other entry goes to row 2 and the next to row 3, and any further
     * entries are dropped. Example: wifi, tethering, hotspot fill rows 1, 2 and 3 with the wifi,
     * USB and broadcast looks.
     */
    private void showConnectionCodes() {
        LogLog(Log.VERBOSE, "backupStateChanged showConnectionCodes: " + WifiUtils.localIPs.toString());

        boolean secondConnectionReady = false;
        boolean thirdConnectionReady = false;
        Iterator<LocalIP> iterator = WifiUtils.localIPs.values().iterator();
        while (iterator.hasNext()) {
            LocalIP localIP = iterator.next();
            LogLog(Log.VERBOSE, "backupStateChanged showConnectionCodes: " + localIP.toString());
            // Every "wifi" entry writes row 1, so with two of them the later one in iteration
            // order is the one left on screen.
            if (localIP.type.equals("wifi")) {
                backupConnection1LinearLayout.setVisibility(View.VISIBLE);
                connectionCode1.setText(WifiUtils.getInstance().getEncryptIP(localIP.ip));
                ip1.setText("ip: " + localIP.ip);
                connection1Text.setText(R.string.ui_label_connectioncode_wifi);
            } else if (!secondConnectionReady) {
                backupConnection2LinearLayout.setVisibility(View.VISIBLE);
                connectionCode2.setText(WifiUtils.getInstance().getEncryptIP(localIP.ip));
                ip2.setText("ip: " + localIP.ip);
                if (localIP.type.equals("hotspot")) {
                    connection2Image.setImageResource(R.drawable.ic_broadcast);
                    connection2Text.setText(R.string.ui_label_connectioncode_hotspot);
                } else if (localIP.type.equals("tethering")) {
                    connection2Image.setImageResource(R.drawable.ic_usb_symbol);
                    connection2Text.setText(R.string.ui_label_connectioncode_usbtethering);
                } else {
                    // Any type other than "hotspot" or "tethering" is shown with the hotspot icon
                    // and text.
                    connection2Image.setImageResource(R.drawable.ic_broadcast);
                    connection2Text.setText(R.string.ui_label_connectioncode_hotspot);
                }
                secondConnectionReady = true;
            } else if (!thirdConnectionReady) {
                backupConnection3LinearLayout.setVisibility(View.VISIBLE);
                connectionCode3.setText(WifiUtils.getInstance().getEncryptIP(localIP.ip));
                ip3.setText("ip: " + localIP.ip);
                if (localIP.type.equals("hotspot")) {
                    connection3Image.setImageResource(R.drawable.ic_broadcast);
                    connection3Text.setText(R.string.ui_label_connectioncode_hotspot);
                } else if (localIP.type.equals("tethering")) {
                    connection3Image.setImageResource(R.drawable.ic_usb_symbol);
                    connection3Text.setText(R.string.ui_label_connectioncode_usbtethering);
                } else {
                    connection3Image.setImageResource(R.drawable.ic_broadcast);
                    connection3Text.setText(R.string.ui_label_connectioncode_hotspot);
                }
                thirdConnectionReady = true;
            }
        }
    }

    @Subscribe
    public void themeChangedEvent(ThemeChangedEvent event) {
        // recreate() passes through onStop and onDestroy, which may close the server thread and
        // the log. The new instance then rebuilds from onCreate and onStart, using the static
        // permission flags that are already set.
        recreate();
    }

    @Subscribe
    public void performAction(PerformAction event) {
        // Only ActionInvokePermissionDialog is handled. Any previous service intent is stopped
        // first, so at most one such start is tracked, and onStop can stop it.
        switch (event.action) {
            case ActionInvokePermissionDialog: {
                LogLog(Log.VERBOSE, "performAction startService ActionInvokePermissionDialog");
                if (itActionInvokePermissionDialog != null) {
                    LogLog(Log.VERBOSE, "MainActivity onStop stopService 1");
                    stopService(itActionInvokePermissionDialog);
                    itActionInvokePermissionDialog = null;
                }
                itActionInvokePermissionDialog = new Intent(this, SmsBackupService.class);
                startService(itActionInvokePermissionDialog.setAction("com.dalrovex.messagebackup.action.invokepermissiondialog"));
                break;
            }
            default:
                break;
        }
    }

    private void setPCProgramInstalled() {
        // Writes the preference only on the first call. commit() stores it synchronously, and the
        // field keeps later calls from writing again.
        if (!pcProgramInstalled) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("CONST_PC_PROGRAM_INSTALLED", true);
            editor.commit();
            pcProgramInstalled = true;
        }
    }


    // permissionType 4 stands for the WhatsApp storage permission; it is requested with code 8
    private void requestPermission(int permissionType) {
        // Looks up the set for the type, collects the permissions not yet granted, and either
        // marks the matching flag or, from API 23, opens the system dialog for just the missing
        // ones. Example: contact type with READ_CONTACTS granted asks only for READ_PHONE_STATE
        // under code 2. Below API 23 nothing is requested, and a missing permission simply leaves
        // its flag false.
        try {
            String[] permissionToRequest = null;
            if (permissionType == REQUEST_COMMAND_PERMISSION_COMMON) {
                permissionToRequest = permissionsCommon;
            } else if (permissionType == REQUEST_COMMAND_PERMISSION_CONTACT) {
                permissionToRequest = permissionsContact;
            } else if (permissionType == REQUEST_COMMAND_PERMISSION_SMS) {
                permissionToRequest = permissionsSMS;
            } else if (permissionType == REQUEST_COMMAND_PERMISSION_INSTALL) {
                permissionToRequest = permissionsWhatsAppStorage;
            } else {
                // An unknown type returns without logging or posting any event.
                return;
            }
            LogLog(Log.VERBOSE, "requestPermission");

            List<String> permissionsToCheck = new ArrayList<String>();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                for (int i = 0; i < permissionToRequest.length; i++) {
                    int result = PermissionChecker.checkSelfPermission(applicationContext, permissionToRequest[i]);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permissionsToCheck.add(permissionToRequest[i]); 
                    }
                }
                LogLog(Log.VERBOSE, " permissionsToCheck 1: " + permissionsToCheck.toString());

                if (permissionsToCheck.isEmpty()) {
                    if (permissionType == REQUEST_COMMAND_PERMISSION_COMMON) {
                        permissionCommonGranted = true;
                    } else if (permissionType == REQUEST_COMMAND_PERMISSION_CONTACT) {
                        permissionContactGranted = true;
                    } else if (permissionType == REQUEST_COMMAND_PERMISSION_SMS) {
                        permissionSMSGranted = true;
                    } else if (permissionType == REQUEST_COMMAND_PERMISSION_INSTALL) {
                        permissionManageExternalStorageGranted = true;
                    }
                }
            } else {
                for (int i = 0; i < permissionToRequest.length; i++) {
                    int result = ContextCompat.checkSelfPermission(applicationContext, permissionToRequest[i]);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permissionsToCheck.add(permissionToRequest[i]); 
                    }
                }
                LogLog(Log.VERBOSE, " permissionsToCheck 2 permissionType: " + permissionType);
                LogLog(Log.VERBOSE, " permissionsToCheck 2: " + permissionsToCheck.toString());

                if (!permissionsToCheck.isEmpty()) {
                    // Only the missing permissions go into the dialog, so the arrays received in
                    // onRequestPermissionsResult list exactly those.
                    String[] newPermissionsToRequest = permissionsToCheck.toArray(new String[permissionsToCheck.size()]);
                    if (permissionType == REQUEST_COMMAND_PERMISSION_COMMON) {
                        ActivityCompat.requestPermissions(this, newPermissionsToRequest, REQUEST_COMMAND_PERMISSION_COMMON);
                    } else if (permissionType == REQUEST_COMMAND_PERMISSION_CONTACT) {
                        ActivityCompat.requestPermissions(this, newPermissionsToRequest, REQUEST_COMMAND_PERMISSION_CONTACT);
                    } else if (permissionType == REQUEST_COMMAND_PERMISSION_SMS) {
                        ActivityCompat.requestPermissions(this, newPermissionsToRequest, REQUEST_COMMAND_PERMISSION_SMS);
                    } else if (permissionType == REQUEST_COMMAND_PERMISSION_INSTALL) {
                        ActivityCompat.requestPermissions(this, newPermissionsToRequest, REQUEST_COMMAND_PERMISSION_WhatsAppStorage);
                    }
                } else {
                    if (permissionType == REQUEST_COMMAND_PERMISSION_COMMON) {
                        permissionCommonGranted = true;
                    } else if (permissionType == REQUEST_COMMAND_PERMISSION_CONTACT) {
                        permissionContactGranted = true;
                    } else if (permissionType == REQUEST_COMMAND_PERMISSION_SMS) {
                        permissionSMSGranted = true;
                    } else if (permissionType == REQUEST_COMMAND_PERMISSION_INSTALL) {
                        permissionManageExternalStorageGranted = true;
                    }
                }
            }

            // Moves on to the next step only if the flag is set now. When a dialog was opened, the
            // flag is still false here, and onRequestPermissionsResult continues the flow instead.
            if (permissionType == REQUEST_COMMAND_PERMISSION_COMMON) {
                if (permissionCommonGranted) {
                    actionStartServerWaiting();
                }
            } else if (permissionType == REQUEST_COMMAND_PERMISSION_CONTACT) {
                if (permissionContactGranted) {
                    actionBeforeShowContactList();
                }
            } else if (permissionType == REQUEST_COMMAND_PERMISSION_SMS) {
                if (permissionSMSGranted) {
                    actionInvokePermissionDialog();
                }
            } else if (permissionType == REQUEST_COMMAND_PERMISSION_INSTALL) {
                if (permissionManageExternalStorageGranted) {
                    actionShowWATypeList();
                }
            }
        } catch (Exception e) {
            LogLog(Log.ERROR, "requestPermission Exception: " + e.toString());
        }
    }

    /**
     * Returns 0 when the app op for the permission is MODE_ALLOWED, and -1 for any other mode or
     * an exception. Only the four listed permissions are mapped to an op; any other permission
     * returns 0 and is logged at error level.
     */
    public static int checkPermissionBeforeM(Context context, String permission, String permissionDesc) {

        int result = 0;

        try {

            String op = "";
            if (permission == Manifest.permission.READ_SMS) {
                op = "android:read_sms";
            } else if (permission == Manifest.permission.READ_CONTACTS) {
                op = "android:read_contacts";
            } else if (permission == Manifest.permission.READ_PHONE_STATE) {
                op = "android:read_phone_state";
            } else if (permission == Manifest.permission.RECEIVE_SMS) {
                op = "android:receive_sms";
            }
            if (op == "") {
                LogLog(Log.ERROR, "checkPermissionBeforeM PERMISSION_GRANTED: " + permission);
                result = 0;
            } else {
                AppOpsManager appOpsManager = (AppOpsManager)applicationContext.getSystemService(Context.APP_OPS_SERVICE);
                // The check is made against this app's own uid and package, taken from
                // applicationContext.
                int mode = appOpsManager.unsafeCheckOpNoThrow(op, android.os.Process.myUid(), applicationContext.getPackageName());
                if (mode == AppOpsManager.MODE_ALLOWED) {
                    result = 0;
                } else {
                    result = -1;
                }
            }

        } catch (Exception e) {
            LogLog(Log.ERROR, "checkPermissionBeforeM Exception: " + e.toString());
            result = -1;
        }
        return result;

    }

    /**
     * Below API 33 it first needs WRITE_EXTERNAL_STORAGE. If that is missing, the request goes out
     * under code 4, and a grant reruns this method. Once storage is settled, API 26+ also needs
     * permission to install packages before updateApp runs.
     */
    private void requestPermissionToStartInstall() {
        try {
            // From Android 13 on the storage permission is no longer granted; the update is
            // downloaded to the app's own folder, which needs none.
            String[] permissionsToRequest = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE} : new String[0];

            List<String> permissionsToCheck = new ArrayList<String>();

            for (int i = 0; i < permissionsToRequest.length; i++) {
                int result = ContextCompat.checkSelfPermission(applicationContext, permissionsToRequest[i]);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionsToCheck.add(permissionsToRequest[i]);
                }
            }

            if (!permissionsToCheck.isEmpty()) {
                String[] newPermissionsToRequest = permissionsToCheck.toArray(new String[permissionsToCheck.size()]);
                // Until the user answers, permissionInstallSourceGranted keeps its old value. A
                // grant under code 4 sets it and calls this method again, which then finds nothing
                // missing.
                ActivityCompat.requestPermissions(this, newPermissionsToRequest, REQUEST_COMMAND_PERMISSION_INSTALL);
            } else {
                permissionInstallSourceGranted = true;
            }

            // Trace on API 26+ when unknown sources are not allowed: the flag is reset to false
            // and the settings screen opens for result 4, then RESULT_OK sets the flag and runs
            // updateApp. Below API 26, or when installs are already allowed, updateApp runs at
            // once.
            if (permissionInstallSourceGranted) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                        && !getPackageManager().canRequestPackageInstalls()) {
                    permissionInstallSourceGranted = false;
                    String packageURI = "package:" + getPackageName();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse(packageURI));
                    startActivityForResult(intent, REQUEST_COMMAND_PERMISSION_INSTALL);
                } else {
                    updateApp();
                }
            }
        } catch (Exception e) {
            LogLog(Log.ERROR, "requestPermissionToInstall Exception: " + e.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int commandId, String[] permissions, int[] grantResults) {
        try {
            LogLog(Log.VERBOSE, "onRequestPermissionsResult(" + commandId + "," + Arrays.toString(permissions) + "," + Arrays.toString(grantResults));
            super.onRequestPermissionsResult(commandId, permissions, grantResults);
            if (commandId == REQUEST_COMMAND_PERMISSION_COMMON) {
                if (AppPermission.allGranted(grantResults)) {
                    permissionCommonGranted = true;
                    actionStartServerWaiting();
                } else {
                    LogLog(Log.VERBOSE, "onRequestPermissionsResult not allGranted " + Arrays.toString(grantResults));
                    Set<String> result = new HashSet<>();
                    for (int r = 0; r < grantResults.length; r++) {
                        if (grantResults[r] != PackageManager.PERMISSION_GRANTED)
                            result.add(permissions[r]);
                    }
                    CustomerizedException customerizedException = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_MISSPERMISSION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_MISSPERMISSION_COMMON, result);
                    App.post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customerizedException));
                }
            } else if (commandId == REQUEST_COMMAND_PERMISSION_CONTACT) {
                if (AppPermission.allGranted(grantResults)) {
                    permissionContactGranted = true;
                    actionBeforeShowContactList();
                } else {
                    LogLog(Log.VERBOSE, "onRequestPermissionsResult not allGranted " + Arrays.toString(grantResults));
                    Set<String> result = new HashSet<>();
                    for (int r = 0; r < grantResults.length; r++) {
                        if (grantResults[r] != PackageManager.PERMISSION_GRANTED)
                            result.add(permissions[r]);
                    }
                    CustomerizedException customerizedException = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_MISSPERMISSION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_MISSPERMISSION_CONTACT, result);
                    App.post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customerizedException));
                }
            } else if (commandId == REQUEST_COMMAND_PERMISSION_SMS) {
                if (AppPermission.allGranted(grantResults)) {
                    permissionSMSGranted = true;
                    actionInvokePermissionDialog();
                } else {
                    LogLog(Log.VERBOSE, "onRequestPermissionsResult not allGranted " + Arrays.toString(grantResults));
                    Set<String> result = new HashSet<>();
                    for (int r = 0; r < grantResults.length; r++) {
                        if (grantResults[r] != PackageManager.PERMISSION_GRANTED)
                            result.add(permissions[r]);
                    }
                    CustomerizedException customerizedException = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_MISSPERMISSION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_MISSPERMISSION_SMS, result);
                    App.post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customerizedException));
                }
            } else if (commandId == REQUEST_COMMAND_PERMISSION_INSTALL) {
                if (AppPermission.allGranted(grantResults)) {
                    LogLog(Log.VERBOSE, "onRequestPermissionsResult allGranted " + Arrays.toString(grantResults));
                    permissionInstallSourceGranted = true;
                    // Rerunning the install flow moves it past the storage step to the
                    // unknown-sources check.
                    requestPermissionToStartInstall();
                } else {
                    LogLog(Log.VERBOSE, "onRequestPermissionsResult not allGranted " + Arrays.toString(grantResults));
                    Set<String> result = new HashSet<>();
                    for (int r = 0; r < grantResults.length; r++) {
                        if (grantResults[r] != PackageManager.PERMISSION_GRANTED)
                            result.add(permissions[r]);
                    }
                    CustomerizedException customerizedException = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_MISSPERMISSION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_MISSPERMISSION_INSTALL, result);
                    App.post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customerizedException));
                }
            } else if (commandId == REQUEST_COMMAND_PERMISSION_WhatsAppStorage) {
                if (AppPermission.allGranted(grantResults)) {
                    LogLog(Log.VERBOSE, "onRequestPermissionsResult allGranted " + Arrays.toString(grantResults));
                    permissionManageExternalStorageGranted = true;
                    // This is the storage grant for the backup list, kept apart from code 4 as
                    // described at the constant.
                    actionShowWATypeList();
                } else {
                    LogLog(Log.VERBOSE, "onRequestPermissionsResult not allGranted " + Arrays.toString(grantResults));
                    Set<String> result = new HashSet<>();
                    for (int r = 0; r < grantResults.length; r++) {
                        if (grantResults[r] != PackageManager.PERMISSION_GRANTED)
                            result.add(permissions[r]);
                    }
                    CustomerizedException customerizedException = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_MISSPERMISSION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_MISSPERMISSION_WhatsAppStorage, result);
                    App.post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customerizedException));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogLog(Log.ERROR, "onRequestPermissionsResult Exception: " + e.toString());
        }
    }


    /**
     * Records the current default SMS app, and its label, into DefaultSMSAppUtils, then makes this
     * app the default. If it already is, the contact list opens with no dialog. Below API 29 it
     * uses the change-default intent; from 29 it uses the SMS role request. Either one returns
     * under code 5 to onActivityResult.
     */
    void requestPermissionChangeDefaultMessageApp() {
        try {
            DefaultSMSAppUtils defaultSMSAppUtils = DefaultSMSAppUtils.getInstance();
            String currentDefaultSmsApp = defaultSMSAppUtils.getCurrentDefaultSMSApp(applicationContext);
            // The default is read before any switch, because after a successful switch the current
            // default would be this app itself.
            DefaultSMSAppUtils.originalMessageAppPackageName = currentDefaultSmsApp;
            DefaultSMSAppUtils.originalMessageAppAppName = "";

            String targetMessageApp = getPackageName();

            LogLog(Log.VERBOSE, "requestPermissionChangeDefaultMessageApp getDefaultSmsPackage:" + DefaultSMSAppUtils.originalMessageAppPackageName);
            LogLog(Log.VERBOSE, "requestPermissionChangeDefaultMessageApp targetMessageApp:" + targetMessageApp);
            // When no default is reported, or the default is already this app, the stored value
            // from getOriginalMessageAppPackageName is used instead.
            if (DefaultSMSAppUtils.originalMessageAppPackageName == null ||
                    DefaultSMSAppUtils.originalMessageAppPackageName.length() <= 0 ||
                    DefaultSMSAppUtils.originalMessageAppPackageName.equalsIgnoreCase(targetMessageApp)
            ) {
                DefaultSMSAppUtils.originalMessageAppPackageName = defaultSMSAppUtils.getOriginalMessageAppPackageName(applicationContext);
            }
            if (DefaultSMSAppUtils.originalMessageAppPackageName != null &&
                    DefaultSMSAppUtils.originalMessageAppPackageName.length() > 0) {
                PackageManager packageManager = applicationContext.getPackageManager();
                ApplicationInfo appInfo = null;
                try {
                    appInfo = packageManager.getApplicationInfo(DefaultSMSAppUtils.originalMessageAppPackageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    LogLog(Log.VERBOSE, "requestPermissionChangeDefaultMessageApp packageManager.getApplicationInfo NameNotFoundException:" + DefaultSMSAppUtils.originalMessageAppPackageName);
                    DefaultSMSAppUtils.originalMessageAppPackageName = "";
                }
                if (appInfo != null) {
                    DefaultSMSAppUtils.originalMessageAppAppName = packageManager.getApplicationLabel(appInfo).toString();
                }
            }
            LogLog(Log.VERBOSE, "requestPermissionChangeDefaultMessageApp originalMessageAppPackageName:" + DefaultSMSAppUtils.originalMessageAppPackageName);
            LogLog(Log.VERBOSE, "requestPermissionChangeDefaultMessageApp originalMessageAppAppName:" + DefaultSMSAppUtils.originalMessageAppAppName);
            LogLog(Log.VERBOSE, "requestPermissionChangeDefaultMessageApp changeTo to:" + targetMessageApp);
            LogLog(Log.VERBOSE, "requestPermissionChangeDefaultMessageApp myTid: " + String.valueOf(android.os.Process.myTid()));
            // This app is already the default, so no dialog is needed and the flag is set
            // directly.
            if (currentDefaultSmsApp != null && currentDefaultSmsApp.equals(targetMessageApp)) {
                permissionChangeDefaultSMSAppGranted = true;
                LogLog(Log.VERBOSE, "requestPermissionChangeDefaultMessageApp actionShowContactList");
                actionShowContactList();
            } else if (targetMessageApp.length() > 0) {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        LogLog(Log.VERBOSE, "requestPermissionChangeDefaultMessageApp startActivityForResult 1:");
                        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, targetMessageApp);
                        startActivityForResult(intent, REQUEST_COMMAND_CHANGE_DEFAULTSMSAPP);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            RoleManager roleManager = applicationContext.getSystemService(RoleManager.class);
                            // A null RoleManager or an unavailable SMS role shows nothing and
                            // leaves the flag false, so the screen keeps the change-default error
                            // and its retry label.
                            if (roleManager != null) {
                                if (roleManager.isRoleAvailable(RoleManager.ROLE_SMS)) {
                                    // Holding the role counts as being the default, so the list
                                    // opens without a dialog.
                                    if (roleManager.isRoleHeld(RoleManager.ROLE_SMS)) {
                                        LogLog(Log.VERBOSE, "requestPermissionChangeDefaultMessageApp isRoleHeld true 10:");
                                        permissionChangeDefaultSMSAppGranted = true;
                                        actionShowContactList();
                                    } else {
                                        LogLog(Log.VERBOSE, "requestPermissionChangeDefaultMessageApp isRoleHeld false 10:");
                                        Intent roleRequestIntent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
                                        startActivityForResult(roleRequestIntent, REQUEST_COMMAND_CHANGE_DEFAULTSMSAPP);
                                    }
                                }
                            }
                        } else {
                            RoleManager roleManager = applicationContext.getSystemService(RoleManager.class);
                            if (roleManager != null) {
                                if (roleManager.isRoleAvailable(RoleManager.ROLE_SMS)) {
                                    if (roleManager.isRoleHeld(RoleManager.ROLE_SMS)) {
                                        LogLog(Log.VERBOSE, "requestPermissionChangeDefaultMessageApp isRoleHeld true:");
                                        permissionChangeDefaultSMSAppGranted = true;
                                        actionShowContactList();
                                    } else {
                                        LogLog(Log.VERBOSE, "requestPermissionChangeDefaultMessageApp isRoleHeld false:");
                                        Intent roleRequestIntent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
                                        startActivityForResult(roleRequestIntent, REQUEST_COMMAND_CHANGE_DEFAULTSMSAPP);
                                    }
                                }
                            }
                        }
                    }
                    LogLog(Log.VERBOSE, "requestPermissionChangeDefaultMessageApp startActivityForResult 2:");
                } catch (Exception e) {
                    LogLog(Log.ERROR, "requestPermissionChangeDefaultMessageApp Exception 1:" + e.toString());
                }
            }
        } catch (Exception e) {
            LogLog(Log.ERROR, "requestPermissionChangeDefaultMessageApp Exception:" + e.toString());
        }
    }


    /**
     * Switches the screen to an indeterminate progress bar, hides both backup buttons, and passes
     * appUpdateURL with a title to AppDownloadManager. It touches views bound in onStart, so it
     * must only run after onStart.
     */
    public void updateApp() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        backupSMSToPCLinearLayout.setVisibility(View.GONE);
        backupWhatsAppToPCLinearLayout.setVisibility(View.GONE);
        statusValue.setText(getString(R.string.status_client_updating));
        toolTextView.setText(R.string.ui_button_label_updating);
        // The disabled updating label matches no onClick branch, so further taps on the tool
        // button do nothing while the download runs.
        toolTextView.setEnabled(false);
        backupToPCWidthTextView.setText(toolTextView.getText());
        LogLog(Log.VERBOSE, "updateApp myTid: " + String.valueOf(android.os.Process.myTid()));
        AppDownloadManager appDownloadManager = new AppDownloadManager();
        appDownloadManager.downloadApk(appUpdateURL, getString(R.string.ui_mainactivity_updateapptitle), "");
        appDownloadManager.resume();
    }


    public void goHomepage() {
        // Opens homepageURL with ACTION_VIEW.
        Uri uri = Uri.parse(homepageURL);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);

    }

    /**
     * Synchronized on the class, so concurrent callers cannot both find the log missing and open
     * two. The local copy keeps the write on the instance checked above even if another thread
     * clears the static field.
     */
    public static synchronized void LogLog(int level, String message) {
        AppLog log = appLog;
        if (log == null && applicationContext != null) {
            // Closed by "send log to PC" or onDestroy: open it again, after the lines it holds.
            log = appLog = new AppLog(applicationContext);
        }
        if (log != null) {
            log.write(message);
        }
    }
}
