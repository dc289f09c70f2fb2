/*
 * Drives the screen where the user picks message sources, enters a 64-character key and runs a
 * backup to a PC, all through the app-wide event bus reached via App. Clicks and permission
 * results post PerformAction events. performAction, subscribed on the same bus, turns each event
 * into a start of SmsBackupService with a matching action string, and keeps the Intent so a repeat
 * or onStop can stop it. Progress comes back as BackupState events: backupStateChanged hides
 * nearly every view, shows the set that fits the state, and saves a few final states in
 * SharedPreferences so onStart can replay them. onClick picks its branch by comparing a button's
 * current label with string resources, so labels set in backupStateChanged and branches in onClick
 * must stay in step.
 */
package com.dalrovex.messagebackup.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.dalrovex.messagebackup.App;
import com.dalrovex.messagebackup.R;
import com.dalrovex.messagebackup.activity.events.PerformAction;
import com.dalrovex.messagebackup.model.WAType;
import com.dalrovex.messagebackup.service.SmsBackupService;
import com.dalrovex.messagebackup.service.exception.CustomerizedException;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionSubType;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionType;
import com.dalrovex.messagebackup.service.state.BackupState;
import com.dalrovex.messagebackup.service.state.SmsSyncState;
import com.dalrovex.messagebackup.utils.CommonUtils;
import com.dalrovex.messagebackup.utils.WifiUtils;
import com.dalrovex.messagebackup.watypes.WATypesAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The activity is its own click listener for every wired view, so onClick tells the sources apart
 * by comparing view references, not ids.
 */
public class WATypeListActivity  extends AppCompatActivity implements View.OnClickListener{
    /**
     * Request code shared by requestPermission, ActivityCompat.requestPermissions and
     * onRequestPermissionsResult; requestPermission does nothing for any other value.
     */
    private static final int REQUEST_COMMAND_PERMISSION_CONTACT = 2;

    private Button backupStartButton = null;
    private Button backupingButton = null;
    private TextView statusValue = null;
    private ProgressBar progressBar = null;
    private CheckBox mms = null;
    private TextView mmsText = null;
    private TextView note = null;

    private TextView watypelistTitle = null;

    private TextView refreshList = null;
    /**
     * Static so the static initWAType and addWAType can reach it without an instance; each
     * onCreate replaces it, so entries added before a new instance is created stay in the previous
     * adapter.
     */
    public static WATypesAdapter waTypesAdapter;
    /**
     * Assigned in onCreate; backupStateChanged still checks it for null before taking resources
     * from it.
     */
    public static Context applicationContext;

    private EditText editTextKey = null;
    private EditText editTextKey2 = null;
    private LinearLayout pasteKey = null;
    private LinearLayout pasteKey2 = null;
    private TextView pasteKeyString = null;
    private TextView pasteKeyString2 = null;

    private LinearLayout get64DigitKeyLinearLayout = null;
    private LinearLayout get64DigitKey2LinearLayout = null;
    private LinearLayout getNewBackupLinearLayout = null;
    private TextView get64DigitKey = null;
    private TextView get64DigitKey2 = null;
    private TextView getNewBackup = null;
    /**
     * backuping is the progress panel and beforebackup the scroll area of the pre-backup form;
     * backupStateChanged ends by showing one or the other.
     */
    private RelativeLayout backuping = null;
    private ScrollView beforebackup = null;
    private RelativeLayout readfilesCalc = null;

    private LinearLayout waTypeList = null;
    private LinearLayout cardViewKey = null;
    private LinearLayout cardViewKey2 = null;

    private LinearLayout goHome = null;

    /**
     * Private "data" preferences file; it holds the state ordinal under CONST_WHATSAPP_BACKUPSTATE
     * that onStart reads back.
     */
    private SharedPreferences sharedPreferences = null;
    /**
     * Items counted across interrupted runs. Each INTERRUPTED event adds its currentSyncedItems
     * here, and the backup ING state shows this sum plus the new run's count. Example: a run
     * interrupted after 120 items, then a retry reporting 30, puts the bar at 150. The field lives
     * on this instance, so it starts at zero in each new activity.
     */
    private int syncedItemsBeforeRetry = 0;

    /**
     * Each Intent is the last one passed to startService for its action. It is kept so a repeat of
     * that action, or onStop, can stop the service first; null means nothing is outstanding for
     * that action.
     */
    private Intent itActionBackupWhatsAppToPC = null;
    private Intent itActionBackupWhatsAppToPCRetry = null;
    private Intent itShowWhatsAppInWATypeList = null;
    private Intent itActionRetryWhatsApp64DigitKey = null;

    /**
     * Set from a key field only after check64DigitKey accepts it, just before the backup or
     * key-retry action is posted. Public static, so it can be read without a reference to this
     * activity.
     */
    public static String key64Digit = "";

    /**
     * Mirrors the MMS checkbox; onClick updates it whether the box or its label was tapped.
     */
    public static boolean backupMMS = true;

    public static int currentMessageSource = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        MainActivity.LogLog(Log.VERBOSE, "WATypeListActivity onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watypelist);

        // A fresh adapter for each creation; showTableView binds it to the list once a scan
        // finishes.
        waTypesAdapter = new WATypesAdapter();
        applicationContext = getApplicationContext();
        sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    @Override
    protected void onStart() {
        MainActivity.LogLog(Log.VERBOSE, "WATypeListActivity onStart");
        super.onStart();
        // Registering here should come before the App.post calls at the end of this method, so
        // this activity is subscribed when the replayed state or the scan events are delivered.
        App.register(this);

        // Views are looked up on every start, before the replay below, because backupStateChanged
        // uses them as soon as a BackupState reaches it.
        readfilesCalc = findViewById(R.id.id_watypelist_relativelayout_readfiles_calc);
        progressBar = findViewById(R.id.id_watypelist_progress_watypelist);
        backupStartButton = findViewById(R.id.id_watypelist_button_startbackup);
        backupStartButton.setOnClickListener(this);
        backupingButton = findViewById(R.id.id_watypelist_button_backuping);
        backupingButton.setOnClickListener(this);
        backuping = findViewById(R.id.id_watypelist_relativelayout_backuping);
        beforebackup = findViewById(R.id.id_watypelist_relativelayout_beforebackup);
        statusValue = findViewById(R.id.id_watypelist_textview_status);

        mms = findViewById(R.id.id_watypelist_checkbox_mms);
        mms.setOnClickListener(this);
        mmsText = findViewById(R.id.id_watypelist_textview_mms);
        mmsText.setOnClickListener(this);

        goHome = findViewById(R.id.id_watypelist_linearlayout_home);
        goHome.setOnClickListener(this);

        note = findViewById(R.id.id_watypelist_textview_note);
        toolbarBottom = findViewById(R.id.id_watypelist_toolbar_bottom);
        recyclerView = findViewById(R.id.id_watypelist_recyclerview_watypelist);
        waTypeList = findViewById(R.id.id_watypelist_cardview_watypelist);
        watypelistTitle = findViewById(R.id.id_textview_watypelist);
        editTextKey = findViewById(R.id.id_watypelist_edittext_key);
        editTextKey2 = findViewById(R.id.id_watypelist_edittext_key2);
        cardViewKey = findViewById(R.id.id_watypelist_cardview_key);
        cardViewKey2 = findViewById(R.id.id_watypelist_cardview_key2);
        pasteKey = findViewById(R.id.id_watypelist_textview_pastekey);
        pasteKey.setOnClickListener(this);
        pasteKey2 = findViewById(R.id.id_watypelist_textview_pastekey2);
        pasteKey2.setOnClickListener(this);
        pasteKeyString = findViewById(R.id.id_watypelist_textview_pastekeystring);
        pasteKeyString2 = findViewById(R.id.id_watypelist_textview_pastekeystring2);

        get64DigitKeyLinearLayout = findViewById(R.id.id_watypelist_linearlayout_get64digitkey);
        get64DigitKey = findViewById(R.id.id_watypelist_textview_get64digitkey);
        get64DigitKey2LinearLayout = findViewById(R.id.id_watypelist_linearlayout_get64digitkey2);
        get64DigitKey2 = findViewById(R.id.id_watypelist_textview_get64digitkey2);
        getNewBackupLinearLayout = findViewById(R.id.id_watypelist_linearlayout_newbackup);
        getNewBackup = findViewById(R.id.id_watypelist_textview_newbackup);

        // Underlining is applied only from API 24; on older versions the three link texts keep
        // whatever the layout gives them.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // underline the link texts
            SpannableString content = new SpannableString(CommonUtils.getLanguage(R.string.ui_watypelist_textview_get64digitkey));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            SpannableString content2 = new SpannableString(CommonUtils.getLanguage(R.string.ui_watypelist_textview_lost64digitkey));
            content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
            SpannableString content3 = new SpannableString(CommonUtils.getLanguage(R.string.ui_watypelist_textview_newbackup));
            content3.setSpan(new UnderlineSpan(), 0, content3.length(), 0);

            get64DigitKey.setText(content);
            get64DigitKey2.setText(content2);
            getNewBackup.setText(content3);
        }
        get64DigitKeyLinearLayout.setOnClickListener(this);
        get64DigitKey2LinearLayout.setOnClickListener(this);
        getNewBackupLinearLayout.setOnClickListener(this);

        refreshList = findViewById(R.id.id_watypelist_textview_refresh);
        refreshList.setOnClickListener(this);

        // -1 means nothing was saved. A saved value is an SmsSyncState ordinal, so reordering that
        // enum changes which state is replayed. For example, a stored BACKUPWHATSAPP_TO_PC_FINISH
        // ordinal is posted again with zero counts, which redraws the finished screen rather than
        // starting a new scan.
        int backupstate = sharedPreferences.getInt("CONST_WHATSAPP_BACKUPSTATE", -1);
        if (backupstate != -1) {
            App.post(new BackupState(SmsSyncState.values()[backupstate], 0, 0,null, null));
        }
        else 
        {
            // Without a saved state the list scan is started, but only if MainActivity has
            // recorded storage access as granted; otherwise the screen waits for the refresh link.
            if(MainActivity.permissionManageExternalStorageGranted)
                actionShowWhatsAppInWATypeList();
        }
    }

    @Override
    protected void onStop() {
        // Stops every service this screen started and forgets each Intent, so performAction does
        // not try to stop them again after a restart.
        if (itActionBackupWhatsAppToPC != null){
            stopService(itActionBackupWhatsAppToPC);
            itActionBackupWhatsAppToPC = null;
        }
        if (itActionBackupWhatsAppToPCRetry != null){
            stopService(itActionBackupWhatsAppToPCRetry);
            itActionBackupWhatsAppToPCRetry = null;
        }
        if (itActionRetryWhatsApp64DigitKey != null){
            stopService(itActionRetryWhatsApp64DigitKey);
            itActionRetryWhatsApp64DigitKey = null;
        }
        if (itShowWhatsAppInWATypeList != null){
            stopService(itShowWhatsAppInWATypeList);
            itShowWhatsAppInWATypeList = null;
        }
        MainActivity.LogLog(Log.VERBOSE, "WATypeListActivity onStop App.unregister");
        // Unregistering after the stops means BackupState events no longer reach the views of a
        // stopped activity.
        App.unregister(this);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        if (v == backupStartButton) {
            // The start button's label changes with the state (for example, the calc label during
            // a scan), so only the start-backup label lets a click begin a backup.
            if (backupStartButton.getText().toString().equals(getString(R.string.ui_button_label_startbackup_whatsapp))) {
                // Spaces are stripped before the length check, so a key typed in groups of four
                // still counts as 64 characters.
                String key = editTextKey.getText().toString().replace(" ", "");
                if (check64DigitKey(key, true)) {
                    // Stored before the permission check, because that check may start the backup
                    // at once or later from onRequestPermissionsResult.
                    key64Digit = key;

                    actionBeforeBackupWhatsAppToPCStart();
                }
                else {
                    editTextKey.requestFocus();
                }
            }
        }
        else if (v == backupingButton) {
            // Finish label: closes every activity in this task, then ends the process.
            if (backupingButton.getText().toString().equals(getString(R.string.ui_button_label_backup_finish))) {
                finishAffinity();
                System.exit(0);
            }
            else if (backupingButton.getText().toString().equals(getString(R.string.ui_button_label_backuping))) {
                // While a backup runs, the same button cancels it through the service's static
                // stopBackup.
                SmsBackupService.stopBackup();
            }
            else if (backupingButton.getText().toString().equals(getString(R.string.ui_button_label_backup_interrupted))) {
                // The interrupted and Wi-Fi error labels both check the network first. A failed
                // check relabels the button with the Wi-Fi error, so the next click checks again;
                // a passed check posts the retry action.
                if (checkNetworkStatusInWATypeList()) {
                    actionBackupWhatsAppToPCStart(true);
                }
            }
            else if (backupingButton.getText().toString().equals(getString(R.string.ui_button_label_wifierror))) {
                if (checkNetworkStatusInWATypeList()) {
                    actionBackupWhatsAppToPCStart(true);
                }
            }
            else if (backupingButton.getText().toString().equals(getString(R.string.ui_button_label_backup_64digitkeyinvalid))) {
                // The label switches to a checking text before validation. If the second key fails
                // the length check, the invalid-key label is restored so the next click reaches
                // this branch again.
                statusValue.setText(getString(R.string.status_backup_64digitkeyinvalidretry));
                backupingButton.setText(getString(R.string.ui_mainactivity_checkingnewkey));

                String key = editTextKey2.getText().toString().replace(" ", "");
                if (check64DigitKey(key, true)) {
                    // Replaces the key used so far only when the new one passes the length check;
                    // the key-retry action then goes out on the bus.
                    key64Digit = key;

                    actionRetryWhatsApp64digitKey();
                }
                else {
                    backupingButton.setText(getString(R.string.ui_button_label_backup_64digitkeyinvalid));
                    editTextKey2.requestFocus();
                }
            }
            else if (backupingButton.getText().toString().equals(getString(R.string.ui_button_label_missingpermission_contact))) {
                // Shown after a denial reported through onRequestPermissionsResult; asks for
                // contact access again.
                requestPermission(REQUEST_COMMAND_PERMISSION_CONTACT);
            }
        }
        else if (v == mms) {
            // Android has already toggled the box by the time onClick runs, so isChecked gives the
            // new value.
            backupMMS = mms.isChecked();
            MainActivity.LogLog(Log.VERBOSE, "WATypeListActivity backupMMS onClick:" + backupMMS);
        }
        else if (v == mmsText) {
            // The label has no checked state of its own, so tapping it flips the box by hand and
            // then copies the result.
            mms.setChecked(!mms.isChecked());
            backupMMS = mms.isChecked();
            MainActivity.LogLog(Log.VERBOSE, "WATypeListActivity backupMMS onClick:" + backupMMS);
        }
        else if (v == pasteKey) {
            // Copies the 64-character clipboard text that onWindowFocusChanged stored; the link is
            // visible only when such a text was found.
            editTextKey.setText(pasteKeyString.getText());
        }
        else if (v == pasteKey2) {
            editTextKey2.setText(pasteKeyString2.getText());
        }
        else if (v == note) {
            // The note also shows other texts, such as the keep-screen-on hint and the
            // interruption message, so only the app-settings text opens settings. Its click
            // listener is attached only in the contact-permission error branch.
            if (note.getText().toString().equals(getString(R.string.ui_textview_openappsettings))){
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package: URI selects this app's own page in the system application settings.
                Uri uri = Uri.parse("package:" + applicationContext.getPackageName());
                intent.setData(uri);
                startActivity(intent);
            }
        }
        else if (v == refreshList) {
            actionShowWhatsAppInWATypeList();
        }
        else if (v == get64DigitKeyLinearLayout) {
            // Each of the three links opens WATypeNoneActivity with a different value pair and
            // noBackupDetected false; showTableView opens the same activity with true when the
            // scan finds nothing.
            WATypeNoneActivity.setDoYouHaveValues(2, 1);
            WATypeNoneActivity.noBackupDetected = false;
            startActivity(new Intent(this, WATypeNoneActivity.class));
        }
        else if (v == get64DigitKey2LinearLayout) {
            WATypeNoneActivity.setDoYouHaveValues(3, 2);
            WATypeNoneActivity.noBackupDetected = false;
            startActivity(new Intent(this, WATypeNoneActivity.class));
        }
        else if (v == getNewBackupLinearLayout) {
            WATypeNoneActivity.setDoYouHaveValues(1, 2);
            WATypeNoneActivity.noBackupDetected = false;
            startActivity(new Intent(this, WATypeNoneActivity.class));
        }
        else if (v == goHome) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The clipboard is read here, on focus changes, because from Android 10 an app that is not
        // the default input method can read it only while it has focus. hasFocus is not checked,
        // so this runs on both gain and loss of focus.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            ClipboardManager cb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = cb.getPrimaryClip();
            if (data == null) {
                return;
            }
            // Only the first item of the clip is examined.
            ClipData.Item item = data.getItemAt(0);
            if (item == null) {
                return;
            }
            // clips such as URIs or images carry no text
            CharSequence text = item.getText();
            String value = text != null ? text.toString() : "";
            // A clipboard text of exactly 64 characters is offered on both paste links; anything
            // else hides them and clears the stored text, so an old key is not offered later.
            // Spaces are not stripped here: 16 groups of four separated by single spaces make 79
            // characters and are not offered.
            if (check64DigitKey(value, false)) {
                pasteKey.setVisibility(View.VISIBLE);
                pasteKeyString.setText(value);
                pasteKey2.setVisibility(View.VISIBLE);
                pasteKeyString2.setText(value);
            }
            else {
                pasteKey.setVisibility(View.INVISIBLE);
                pasteKeyString.setText("");
                pasteKey2.setVisibility(View.INVISIBLE);
                pasteKeyString2.setText("");
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Accepts any string of length 64 without inspecting its characters. With toast true, a
     * rejection also shows the length error.
     */
    private boolean check64DigitKey(String key, boolean toast) {
        if (key.length() == 64) {
            return true;
        }
        if (toast) {
            Toast.makeText(applicationContext, getString(R.string.ui_watypelist_check64digitkey_lengtherror), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Entry point for a first backup. If contact permission is not yet recorded as granted,
     * requestPermission decides whether to ask for it or to start the backup.
     */
    private void actionBeforeBackupWhatsAppToPCStart() {
        if (!MainActivity.permissionContactGranted) {
            requestPermission(REQUEST_COMMAND_PERMISSION_CONTACT);
            return;
        }
        if (MainActivity.permissionContactGranted)
            actionBackupWhatsAppToPCStart(false);
    }

    /**
     * Checks each contact permission listed in MainActivity. Below API 23 permissions are settled
     * at install, so missing ones are only logged. From API 23 missing ones are requested, and the
     * answer arrives in onRequestPermissionsResult. When nothing is missing, MainActivity's flag
     * is set and the backup starts at once.
     */
    private void requestPermission(int requestCode) {
        if (requestCode == REQUEST_COMMAND_PERMISSION_CONTACT) {
            try {
                // Check if we have permission
                String[] sPermission = MainActivity.permissionsContact;
                List<String> permissionsToCheck = new ArrayList<>();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    for (int i = 0; i < sPermission.length; i++) {
                        if (PermissionChecker.checkSelfPermission(applicationContext, sPermission[i]) !=  PackageManager.PERMISSION_GRANTED) {
                            permissionsToCheck.add(sPermission[i]);
                        }
                    }

                    MainActivity.LogLog(Log.VERBOSE, " permissionsToCheck 3: "+ permissionsToCheck.toString());

                    if(permissionsToCheck.isEmpty()) {
                        if (requestCode == REQUEST_COMMAND_PERMISSION_CONTACT) {
                            MainActivity.permissionContactGranted = true;
                        }
                    }
                }
                else {
                    for (int i = 0; i < sPermission.length; i++) {
                        if (ContextCompat.checkSelfPermission(applicationContext, sPermission[i]) != PackageManager.PERMISSION_GRANTED) {
                            permissionsToCheck.add(sPermission[i]);
                        }
                    }

                    MainActivity.LogLog(Log.VERBOSE, " permissionsToCheck 4: "+ permissionsToCheck.toString()
                    );
                    if (!permissionsToCheck.isEmpty()) {                // If any permission is missing then request it
                        String[] permissionsToRequest = permissionsToCheck.toArray(new String[permissionsToCheck.size()]);
                        if (requestCode == REQUEST_COMMAND_PERMISSION_CONTACT) {
                            ActivityCompat.requestPermissions(this, permissionsToRequest, REQUEST_COMMAND_PERMISSION_CONTACT); // We can ask for multiple permissions at once with the array
                        }
                    }
                    else {
                        if (requestCode == REQUEST_COMMAND_PERMISSION_CONTACT) {
                            MainActivity.permissionContactGranted = true;
                        }
                    }
                }
                // Runs after both API branches. When a request has just been sent, this starts
                // nothing unless the flag was already set elsewhere, and the start then waits for
                // onRequestPermissionsResult.
                if (requestCode == REQUEST_COMMAND_PERMISSION_CONTACT) {
                    if (MainActivity.permissionContactGranted)
                        actionBackupWhatsAppToPCStart(false);
                }
            } catch (Exception e) {
                // Any exception is only logged, which leaves the screen as it was.
                MainActivity.LogLog(Log.ERROR, "requestPermission Exception: " + e.toString());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            MainActivity.LogLog(Log.VERBOSE,"onRequestPermissionsResult(" + requestCode + "," + Arrays.toString(permissions) + "," + Arrays.toString(grantResults));

            if (requestCode == REQUEST_COMMAND_PERMISSION_CONTACT) {
                // If we have all permissions
                if (AppPermission.allGranted(grantResults)) {
                    MainActivity.permissionContactGranted = true;

                    // start the backup that was waiting for the permission
                    actionBackupWhatsAppToPCStart(false);
                } else {
                    MainActivity.LogLog(Log.VERBOSE,"onRequestPermissionsResult not allGranted " + Arrays.toString(grantResults));
                    // The set holds the names of the permissions that were not granted.
                    Set<String> missingPermissions = new HashSet<>();
                    // grantResults and permissions are parallel arrays, so index i gives the
                    // permission for each result. An empty grantResults, which a cancelled request
                    // returns, leaves the set empty.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            missingPermissions.add(permissions[i]);
                        }
                    }
                    // Reported as a State_ERROR BackupState that carries the missing names.
                    // backupStateChanged shows the contact-permission retry button when
                    // isPermissionContactException holds for it.
                    CustomerizedException exception = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_MISSPERMISSION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_MISSPERMISSION_CONTACT, missingPermissions);
                    App.post(
                            new BackupState(
                                    SmsSyncState.State_ERROR,
                                    0,
                                    0,
                                    null,
                                    exception
                            )
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MainActivity.LogLog(Log.ERROR, "onRequestPermissionsResult Exception: " + e.toString());
        }
    }

    // backup
    public boolean actionBackupWhatsAppToPCStart(boolean retry) {
        boolean bstarted = false;
        try {
            MainActivity.LogLog(Log.VERBOSE, "actionBackupWhatsAppToPCStart 1:");

            if (!retry)
                App.post(new PerformAction(PerformAction.Actions.ActionBackupWhatsAppToPC));
            else {
                App.post(new PerformAction(PerformAction.Actions.ActionBackupWhatsAppToPCRetry));
            }
            bstarted = true;
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR, "actionBackupWhatsAppToPCStart Exception: " + e.toString());
        }
        return bstarted;
    }

    private void actionShowWhatsAppInWATypeList() {
        // Asks performAction to start the list scan; called from onStart and from the refresh
        // link.
        App.post(new PerformAction(PerformAction.Actions.ActionShowWhatsAppInWATypeList));
    }

    public boolean actionRetryWhatsApp64digitKey() {
        boolean bstarted = false;
        try {
            MainActivity.LogLog(Log.VERBOSE, "actionRetryWhatsApp64digitKey 1:");

            // Returns true once posting does not throw; whether the new key works comes back later
            // as a BackupState.
            App.post(new PerformAction(PerformAction.Actions.ActionRetryWhatsApp64DigitKey));
            bstarted = true;
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR, "actionRetryWhatsApp64digitKey Exception: " + e.toString());
        }
        return bstarted;
    }

    // performAction
    @Subscribe
    public void performAction(PerformAction pa) {
        // Each case stops the Intent kept for the same action before starting a new one, so at
        // most one Intent per action is tracked. All four Intents name SmsBackupService, and
        // stopService stops that service as a whole, so stopping for one action also ends work
        // started by another.
        switch (pa.action) {
            case ActionBackupWhatsAppToPC:
                if (itActionBackupWhatsAppToPC != null) {
                    stopService(itActionBackupWhatsAppToPC);
                    itActionBackupWhatsAppToPC = null;
                }
                startService(itActionBackupWhatsAppToPC = new Intent(this, SmsBackupService.class)
                        .setAction("com.dalrovex.messagebackup.action.backupwhatsapptopc"));
                break;
            case ActionBackupWhatsAppToPCRetry:
                if (itActionBackupWhatsAppToPCRetry != null) {
                    stopService(itActionBackupWhatsAppToPCRetry);
                    itActionBackupWhatsAppToPCRetry = null;
                }
                startService(itActionBackupWhatsAppToPCRetry = new Intent(this, SmsBackupService.class)
                        .setAction("com.dalrovex.messagebackup.action.backupwhatsapptopcretry"));
                break;
            case ActionRetryWhatsApp64DigitKey:
                if (itActionRetryWhatsApp64DigitKey != null) {
                    stopService(itActionRetryWhatsApp64DigitKey);
                    itActionRetryWhatsApp64DigitKey = null;
                }
                startService(itActionRetryWhatsApp64DigitKey = new Intent(this, SmsBackupService.class)
                        .setAction("com.dalrovex.messagebackup.action.retrywhatsapp64digitkey"));
                break;
            case ActionShowWhatsAppInWATypeList:
                if (itShowWhatsAppInWATypeList != null) {
                    stopService(itShowWhatsAppInWATypeList);
                    itShowWhatsAppInWATypeList = null;
                }
                startService(itShowWhatsAppInWATypeList = new Intent(this, SmsBackupService.class)
                        .setAction("com.dalrovex.messagebackup.action.showwhatsappinwatypelist"));
                break;
        }
    }

    private static int backedUpCount = 0;
    /**
     * Looked up in onStart together with the other views, before any BackupState is handled.
     */
    private Toolbar toolbarBottom = null;
    private RecyclerView recyclerView = null;

    /**
     * Returns true when WifiUtils leaves networkStatusString empty after its check. A non-empty
     * string becomes the status text, and the button gets the Wi-Fi error label, which sends the
     * next click back here. An exception also returns false but changes nothing on screen.
     */
    private boolean checkNetworkStatusInWATypeList() {
        try {
            WifiUtils.getInstance().checkNetworkStatus();

            if (WifiUtils.networkStatusString.length() > 0) {
                MainActivity.LogLog(Log.ERROR, "checkNetworkStatusInWATypeList networkStatusString:" + WifiUtils.networkStatusString);
                statusValue.setText(WifiUtils.networkStatusString);
                backuping.setVisibility(View.VISIBLE);
                backupingButton.setVisibility(View.VISIBLE);
                backupingButton.setText(R.string.ui_button_label_wifierror);

                return false;
            }
            else {
                MainActivity.LogLog(Log.VERBOSE, "checkNetworkStatusInWATypeList networkStatusString 2:" + WifiUtils.networkStatusString);
            }
            return true;
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR, "checkNetworkStatusInWATypeList Exception: " + e.toString());
        }
        return false;
    }

    @Subscribe
    public void backupStateChanged(BackupState bs) {
        try {
            // Only FINISH, KEYINVALID and STOP set this flag. Other states redraw without being
            // saved, so a restart after them replays the last saved state or, if there is none,
            // starts a new scan.
            boolean saveState = false;
            if (bs.state == SmsSyncState.State_SHOWWHATSAPP_WATYPELIST_CALC) {
                backedUpCount = 0;
            } else if (bs.state == SmsSyncState.State_SHOWWHATSAPP_WATYPELIST_ING) {
            } else if (bs.state == SmsSyncState.State_SHOWWHATSAPP_WATYPELIST_FINISH) {
                backedUpCount = bs.currentSyncedItems;
            } else if (bs.state == SmsSyncState.State_BACKUPWHATSAPP_TO_PC_CALC) {
                backedUpCount = 0;
                // Keeps the display on while the backup runs; the FINISH and STOP branches clear
                // the flag.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else if (bs.state == SmsSyncState.State_BACKUPWHATSAPP_TO_PC_FINISH) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                saveState = true;
            } else if (bs.state == SmsSyncState.State_BACKUPWHATSAPP_TO_PC_KEYINVALID) {
                saveState = true;
            } else if (bs.state == SmsSyncState.State_BACKUPWHATSAPP_TO_PC_ING) {
            } else if (bs.state == SmsSyncState.State_BACKUPWHATSAPP_STOP) {
                backedUpCount = 0;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                saveState = true;
            } else if (bs.state == SmsSyncState.State_BACKUPWHATSAPP_INTERRUPTED) {
            } else if (bs.state == SmsSyncState.State_ERROR) {
            } else if (bs.state == SmsSyncState.State_SHOWWHATSAPP_WATYPELIST_SELECT) {
            } else {
                // other states don't change this screen
                return;
            }

            // remember final states so onStart can show them again
            if (saveState) {
                // commit writes synchronously, so the value is stored before the views below are
                // updated.
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // Stored as the enum ordinal, which onStart uses as an index into
                // SmsSyncState.values().
                edit.putInt("CONST_WHATSAPP_BACKUPSTATE", bs.state.ordinal());
                edit.commit();

                MainActivity.LogLog(Log.VERBOSE, "WATypeListActivity backupStateChanged 2:" + bs);
            }

            // Every state starts from the same baseline (most views hidden, buttons enabled, paste
            // links hidden, home visible), so each case below lists only what it shows.
            // cardViewKey2 and the paste strings use GONE, which also frees their space.
            backuping.setVisibility(View.INVISIBLE);
            toolbarBottom.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            waTypeList.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            backupStartButton.setVisibility(View.INVISIBLE);
            backupStartButton.setEnabled(true);
            backupingButton.setVisibility(View.INVISIBLE);
            backupingButton.setEnabled(true);
            note.setVisibility(View.INVISIBLE);
            pasteKey.setVisibility(View.INVISIBLE);
            pasteKeyString.setVisibility(View.GONE);
            pasteKey2.setVisibility(View.INVISIBLE);
            pasteKeyString2.setVisibility(View.GONE);
            cardViewKey.setVisibility(View.INVISIBLE);
            cardViewKey2.setVisibility(View.GONE);
            goHome.setVisibility(View.VISIBLE);

            // readfilesCalc stays hidden unless a case changes this value; only the scan CALC and
            // ING cases do.
            int visibilityValue = View.INVISIBLE;
            switch (bs.state) {
                case State_SHOWWHATSAPP_WATYPELIST_CALC:
                    goHome.setVisibility(View.GONE);
                    visibilityValue = View.VISIBLE;
                    backupStartButton.setVisibility(View.VISIBLE);
                    backupStartButton.setText(R.string.ui_button_label_backup_calc);
                    // Disabled during the scan so the calc label cannot trigger anything; the next
                    // state's baseline enables it again.
                    backupStartButton.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setIndeterminate(true);
                    // The maximum is set only for a positive count, so a zero or negative
                    // itemsToSync keeps the earlier maximum.
                    if (bs.itemsToSync > 0) {
                        progressBar.setMax(bs.itemsToSync);
                    }
                    break;
                case State_SHOWWHATSAPP_WATYPELIST_ING:
                    visibilityValue = View.VISIBLE;

                    break;
                case State_SHOWWHATSAPP_WATYPELIST_SELECT:
                    toolbarBottom.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    backupStartButton.setVisibility(View.VISIBLE);
                    waTypeList.setVisibility(View.VISIBLE);
                    cardViewKey.setVisibility(View.VISIBLE);
                    break;
                case State_SHOWWHATSAPP_WATYPELIST_FINISH:
                    toolbarBottom.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    backupStartButton.setVisibility(View.VISIBLE);
                    // This label is the one that lets onClick start a backup from the start
                    // button.
                    backupStartButton.setText(R.string.ui_button_label_startbackup_whatsapp);
                    // May leave this screen for WATypeNoneActivity when the scan found nothing.
                    showTableView();
                    waTypeList.setVisibility(View.VISIBLE);
                    cardViewKey.setVisibility(View.VISIBLE);
                    break;

                case State_BACKUPWHATSAPP_TO_PC_CALC:
                    goHome.setVisibility(View.GONE);
                    backuping.setVisibility(View.VISIBLE);
                    statusValue.setText(R.string.ui_sync_details_label_calc);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setIndeterminate(false);
                    if (bs.itemsToSync > 0) {
                        progressBar.setMax(bs.itemsToSync);
                    }
                    break;
                case State_BACKUPWHATSAPP_TO_PC_ING:
                    backuping.setVisibility(View.VISIBLE);
                    backupingButton.setVisibility(View.VISIBLE);
                    backupingButton.setText(R.string.ui_button_label_backuping);
                    statusValue.setText(R.string.ui_sync_details_label_backup);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setIndeterminate(false);
                    // Adds the items from earlier interrupted runs, so a retry continues the bar
                    // instead of restarting it.
                    progressBar.setProgress(syncedItemsBeforeRetry + bs.currentSyncedItems);
                    note.setVisibility(View.VISIBLE);
                    note.setText(R.string.ui_sync_details_label_note_keepscreenon);
                    goHome.setVisibility(View.GONE);
                    break;
                case State_BACKUPWHATSAPP_TO_PC_KEYINVALID:
                    backuping.setVisibility(View.VISIBLE);
                    backupingButton.setVisibility(View.VISIBLE);
                    backupingButton.setText(R.string.ui_button_label_backup_64digitkeyinvalid);
                    statusValue.setText(getString(R.string.status_backup_64digitkeyinvalid));
                    cardViewKey2.setVisibility(View.VISIBLE);

                    break;
                case State_BACKUPWHATSAPP_TO_PC_FINISH:
                    backuping.setVisibility(View.VISIBLE);
                    backupingButton.setVisibility(View.VISIBLE);
                    backupingButton.setText(R.string.ui_button_label_backup_finish);
                    statusValue.setText(getString(R.string.status_backup_done_details2));
                    goHome.setVisibility(View.GONE);
                    break;
                case State_BACKUPWHATSAPP_STOP:
                    backuping.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    backupingButton.setVisibility(View.VISIBLE);
                    backupingButton.setText(R.string.ui_button_label_backup_finish);
                    statusValue.setText(R.string.ui_sync_details_label_cancel_backup);
                    waTypeList.setVisibility(View.VISIBLE);
                    cardViewKey.setVisibility(View.VISIBLE);
                    goHome.setVisibility(View.GONE);
                    break;
                case State_BACKUPWHATSAPP_INTERRUPTED:
                    backuping.setVisibility(View.VISIBLE);
                    // Adds this run's count to the total, so each INTERRUPTED event raises the
                    // offset that the next ING state adds. The bar here shows only this run's
                    // count.
                    syncedItemsBeforeRetry += bs.currentSyncedItems;
                    backupingButton.setVisibility(View.VISIBLE);
                    backupingButton.setText(R.string.ui_button_label_backup_interrupted);
                    statusValue.setText(R.string.ui_sync_details_label_backup_interrupted);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(bs.currentSyncedItems);
                    {
                        String msg;
                        if (applicationContext != null) {
                            msg = bs.getErrorMessage(applicationContext.getResources());
                        } else {
                            msg = bs.getErrorMessage(null);
                        }
                        note.setVisibility(View.VISIBLE);
                        note.setText(msg);
                    }
                    waTypeList.setVisibility(View.VISIBLE);
                    cardViewKey.setVisibility(View.VISIBLE);
                    goHome.setVisibility(View.GONE);
                    break;
                case State_ERROR:
                    // The contact-permission error gets a retry button and a note that opens the
                    // app settings; the note's click listener is attached only here.
                    if (bs.isPermissionContactException()) {
                        backuping.setVisibility(View.VISIBLE);
                        backupingButton.setVisibility(View.VISIBLE);
                        backupingButton.setText(R.string.ui_button_label_missingpermission_contact);
                        statusValue.setText(getString(R.string.ui_textview_missingpermission_contact));
                        note.setVisibility(View.VISIBLE);
                        note.setText(R.string.ui_textview_openappsettings);
                        note.setOnClickListener(this);
                    } else if (bs.isErrorMessageWATypeListActivity()) {
                        backuping.setVisibility(View.VISIBLE);

                        String msg;
                        if (applicationContext != null) {
                            msg = bs.getErrorMessage(applicationContext.getResources());
                        } else {
                            msg = bs.getErrorMessage(null);
                        }
                        statusValue.setText(msg);
                    }
                    break;
            }

            // Compared first so the view is left alone when its visibility already matches.
            if (readfilesCalc.getVisibility() != visibilityValue)
                readfilesCalc.setVisibility(visibilityValue);

            // The baseline hid the paste links, so each comes back for a visible key card whose
            // stored clipboard text still has 64 characters.
            if (cardViewKey.getVisibility() == View.VISIBLE) {
                if (check64DigitKey(pasteKeyString.getText().toString(), false)) {
                    pasteKey.setVisibility(View.VISIBLE);
                }
            }
            if (cardViewKey2.getVisibility() == View.VISIBLE) {
                if (check64DigitKey(pasteKeyString2.getText().toString(), false)) {
                    pasteKey2.setVisibility(View.VISIBLE);
                }
            }

            if (waTypeList.getVisibility() == View.VISIBLE) {
                watypelistTitle.setText(R.string.ui_watypelist_textview_key_whatsapp);
            }

            // progressBar.setVisibility
            ViewGroup.LayoutParams params = progressBar.getLayoutParams();
            if (progressBar.getVisibility() == View.VISIBLE) {
                params.height = 36;
            } else {
                params.height = 0;
            }
            progressBar.setLayoutParams(params);

            // beforebackup.setVisibility
            if (backuping.getVisibility() == View.VISIBLE) {
                beforebackup.setVisibility(View.INVISIBLE);
            }
            else {
                beforebackup.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR, "backupStateChanged Exception: " + e.toString());
        }
    }

    /**
     * Requires onCreate to have run at least once, because the adapter is null until then.
     */
    public static void initWAType() {
        waTypesAdapter.initWAType();
    }

    /**
     * Entries with an id of zero or less are dropped. The WAType constructor takes the id first
     * and messageSource fifth, in a different order from this method's parameters.
     */
    public static void addWAType(int messageSource, int waTypeID, long date, String snippet, String name, String filename) {
        if (waTypeID <= 0 )
            return;
        waTypesAdapter.addWAType(new WAType(waTypeID, date, snippet, name, messageSource, filename));
    }

    public void showTableView() {
        // An empty map means the scan found nothing: WATypeNoneActivity opens with
        // noBackupDetected true instead of an empty list being bound.
        if (waTypesAdapter.waTypeMap.size() <= 0) {
            WATypeNoneActivity.setDoYouHaveValues(2, 2);
            WATypeNoneActivity.noBackupDetected = true;
            startActivity(new Intent(this, WATypeNoneActivity.class));
        } else {
            // Adapter and a vertical LinearLayoutManager are attached again on each scan FINISH.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setAdapter(waTypesAdapter);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
