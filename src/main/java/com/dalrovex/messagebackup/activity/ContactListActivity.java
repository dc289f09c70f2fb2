/*
 * Shows the phone's SMS conversations as a selectable list and drives the backup run, which
 * SmsBackupService performs. Work is passed through the App event bus. onStart registers this
 * activity and posts either a request to load conversations or the last saved state. performAction
 * turns each request into a service intent. The service's BackupState posts reach
 * backupStateChanged, which redraws the screen for each state. The static adapter and the static
 * addConversation methods hold the list the service fills, and the last finished or stopped state
 * is saved in SharedPreferences. After the database phase finishes or a stop, the user is led to
 * make the original default SMS app the default again before the run counts as complete.
 */
package com.dalrovex.messagebackup.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.dalrovex.messagebackup.App;
import com.dalrovex.messagebackup.R;
import com.dalrovex.messagebackup.activity.events.PerformAction;
import com.dalrovex.messagebackup.conversations.ConversationsAdapter;
import com.dalrovex.messagebackup.model.Conversation;
import com.dalrovex.messagebackup.service.ServerWaitingThread;
import com.dalrovex.messagebackup.service.SmsBackupService;
import com.dalrovex.messagebackup.service.exception.CustomerizedException;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionSubType;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionType;
import com.dalrovex.messagebackup.service.state.BackupState;
import com.dalrovex.messagebackup.service.state.SmsSyncState;
import com.dalrovex.messagebackup.utils.CommonUtils;
import com.dalrovex.messagebackup.utils.DefaultSMSAppUtils;
import com.dalrovex.messagebackup.utils.WifiUtils;

import java.util.Arrays;

/**
 * One onClick handles every clickable view by comparing the clicked view with the stored fields.
 */
public class ContactListActivity extends AppCompatActivity implements View.OnClickListener {

	private Button backupStartButton = null;
	private Button backupingButton = null;
	private TextView statusValue = null;
	private ProgressBar progressBar = null;

	/**
	 * Static so the static addConversation and initConversation methods can reach it. A new
	 * instance replaces it on every onStart, so those methods depend on onStart having run first.
	 */
	public static ConversationsAdapter conversationsAdapter;

	private CheckBox selectAll = null;
	private CheckBox mms = null;
	private TextView mmsText = null;
	private EditText search = null;
	private TextView note = null;

	/**
	 * Cached statically so the restore methods and error-text lookups can use the application
	 * context rather than this activity.
	 */
	public static Context applicationContext = null;

	private RelativeLayout backuping = null;
	private RelativeLayout showcontactlistCalc = null;

	private LinearLayout goHome = null;
	private Toolbar toolbarTop = null;
	private Toolbar toolbarBottom = null;
	private RecyclerView recyclerView = null;


	private LinearLayout logLinearLayout = null;
	private LinearLayout sendLogLinearLayout = null;

	/**
	 * Static, so the MMS choice outlives this activity instance. Each onStart copies it into the
	 * checkbox.
	 */
	public static boolean backupMMS = true;
	/**
	 * Reset to 0 on the CALC and STOP states and set from currentSyncedItems on the two FINISH
	 * states.
	 */
	private static int backedUpCount = 0;

	/**
	 * Items synced by earlier, interrupted attempts. A fresh backup resets it to 0 and each
	 * INTERRUPTED state adds to it. Progress therefore counts across retries: 120 before an
	 * interruption plus 30 in the retry shows 150.
	 */
	private int syncedItemsBeforeRetry = 0;


	/**
	 * One intent per service action, kept so onStop or a repeat of the same action can stop the
	 * earlier run first.
	 */
	private Intent itActionBackupSMSToPC = null;
	private Intent itActionBackupSMSToPCRetry = null;
	private Intent itShowSMSInContactList = null;
	private Intent itSendLogToPC = null;

	private SharedPreferences sharedPreferences = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// View lookups wait until onStart. Here only the context and the preferences file are
		// prepared.
		MainActivity.LogLog(Log.VERBOSE, "ContactListActivity onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactlist);		
		
		applicationContext = getApplicationContext();

		// The private file "data" holds the ordinal of the last saved backup state under
		// CONST_CONTACTLIST_BACKUPSTATE.
		sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
		
	}


	@Override
	protected void onStart() {
		// Built before the search listener and the show-list request below, both of which use it.
		conversationsAdapter = new ConversationsAdapter();
		MainActivity.LogLog(Log.VERBOSE, "ContactListActivity onStart");
		super.onStart();
		// Registration must come before the App.post calls at the end of this method, so this
		// activity receives the states and actions it posts.
		App.register(this);

		backupStartButton = findViewById(R.id.id_conversation_button_startbackup);
		backupStartButton.setOnClickListener(this);
		
		backupingButton = findViewById(R.id.id_conversation_button_backuping);
		backupingButton.setOnClickListener(this);

		backuping = findViewById(R.id.id_conversation_relativelayout_backuping);
		showcontactlistCalc = findViewById(R.id.id_conversation_relativelayout_showcontactlist_calc);

		toolbarTop = findViewById(R.id.id_conversation_toolbar_top);
		toolbarBottom = findViewById(R.id.id_conversation_toolbar_bottom);

		statusValue = findViewById(R.id.id_conversation_textview_status);

		progressBar = findViewById(R.id.id_conversation_progress_contactlist);

		recyclerView = findViewById(R.id.id_conversation_recyclerview_contactlist);

		selectAll = findViewById(R.id.id_conversation_checkbox_selectall);
		selectAll.setOnClickListener(this);
		
		goHome = findViewById(R.id.id_contactlist_linearlayout_home);
		goHome.setOnClickListener(this);

		mms = findViewById(R.id.id_conversation_checkbox_mms);
		mms.setChecked(backupMMS);
		mms.setOnClickListener(this);

		mmsText = findViewById(R.id.id_conversation_textview_mms);
		mmsText.setOnClickListener(this);

		note = findViewById(R.id.id_conversation_textview_note);

		
		search = findViewById(R.id.id_conversation_edittext_search);
		// Each edit re-runs the adapter's search with the whole current text.
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				conversationsAdapter.sortConversationAllSearch(s.toString());
			}
			
		});
		// setText fires afterTextChanged, so the new adapter starts with an empty search string.
		search.setText("");

		logLinearLayout = findViewById(R.id.id_conversation_linearlayout_log);
		// The send-log row stays hidden until a finished or stopped state sees
		// ServerWaitingThread.supportSendLog >= 1.
		logLinearLayout.setVisibility(View.GONE);
		sendLogLinearLayout = findViewById(R.id.id_conversation_linearlayout_sendlog);
		sendLogLinearLayout.setOnClickListener(this);

		// -1 means nothing was saved, so the conversations are loaded. Otherwise the saved state
		// is replayed. A saved State_BACKUPSMS_TO_PC_FINISH reopens the finished screen. The value
		// is an enum ordinal, so reordering SmsSyncState changes what a stored number means.
		int contactListBackupState = sharedPreferences.getInt("CONST_CONTACTLIST_BACKUPSTATE", -1);
		MainActivity.LogLog(Log.VERBOSE, "ContactListActivity onStart 1: " + contactListBackupState);
		if(contactListBackupState == -1)
			actionShowSMSInContactListStart();
		else {
			// The replayed state carries zero counts and no exception, so only the screen layout
			// is restored.
			BackupState backupState = new BackupState(SmsSyncState.values()[contactListBackupState], 0, 0, null, null);
			App.post(backupState);
		}
	}


	@Override
	protected void onStop() {

		// Every service run started from this activity is stopped and its intent cleared, so the
		// next onStart begins from nothing.
		if(itActionBackupSMSToPC != null) {
			MainActivity.LogLog(Log.VERBOSE, "ContactListActivity onStop stopService 1");
			stopService(itActionBackupSMSToPC);
			itActionBackupSMSToPC = null;
		}
		if(itActionBackupSMSToPCRetry != null) {
			MainActivity.LogLog(Log.VERBOSE, "ContactListActivity onStop stopService 2");
			stopService(itActionBackupSMSToPCRetry);
			itActionBackupSMSToPCRetry = null;
		}
		if(itShowSMSInContactList != null) {
			MainActivity.LogLog(Log.VERBOSE, "ContactListActivity onStop stopService 3");
			stopService(itShowSMSInContactList);
			itShowSMSInContactList = null;
		}
		if(itSendLogToPC != null) {
			MainActivity.LogLog(Log.VERBOSE, "ContactListActivity onStop stopService 4");
			stopService(itSendLogToPC);
			itSendLogToPC = null;
		}
		
		MainActivity.LogLog(Log.VERBOSE,"ContactListActivity onStop App.unregister");
		// Unregistered after the services are stopped, so no further states reach a stopped
		// activity.
		App.unregister(this);
		super.onStop();
	}


	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View v) {

		// The label text on each button acts as the screen's state. backupStateChanged sets it,
		// and the checks here choose the action by comparing it with string resources. Changing
		// those setText calls or resources changes what a tap does.
		if(v == backupStartButton) {
			// Under any other label, such as the calculating text, a tap does nothing.
			if(backupStartButton.getText().toString().equals(getString(R.string.ui_button_label_startbackup))) {
				actionBackupSMSToPCStart(false);
			}
		} else if(v == backupingButton) {
			if(backupingButton.getText().toString().equals(getString(R.string.ui_button_label_backup_finish))) {
				// finishAffinity closes this task's activities, then System.exit ends the process.
				this.finishAffinity();
				System.exit(0);
			}
			else if(backupingButton.getText().toString().equals(getString(R.string.ui_button_label_restoredefaultsmsappbeforeq))) {
				requestRestoreDefaultMessageAppBeforeQ();
			}
			else if(backupingButton.getText().toString().equals(getString(R.string.ui_button_label_restoredefaultsmsappfromq))) {
				requestRestoreDefaultMessageAppFromQ();
			}
			else if(backupingButton.getText().toString().equals(getString(R.string.ui_button_label_backuping))) {
				// While the label reads as backing up, a tap asks the service to stop. The STOP
				// state then comes back through backupStateChanged.
				SmsBackupService.stopBackup();
			}

			else if(backupingButton.getText().toString().equals(getString(R.string.ui_button_label_backup_interrupted))) {
				// An interrupted run is retried only if the network check passes. A failed check
				// posts the wifi-error screen instead.
				if(checkNetworkStatusInContact())
					actionBackupSMSToPCStart(true);
			}

			else if(backupingButton.getText().toString().equals(getString(R.string.ui_button_label_wifierror))) {
				if(checkNetworkStatusInContact())
					actionBackupSMSToPCStart(true);
			}

		} else if(v == selectAll){
			// Checking select-all sets selectVersion back to selectVersionMin. Unchecking moves it
			// one past selectVersionMax and records that as the new maximum: max 3 gives version 4
			// and max 4.
			if(selectAll.isChecked()) {
				conversationsAdapter.selectVersion = conversationsAdapter.selectVersionMin;
			}
			else {
				conversationsAdapter.selectVersion = conversationsAdapter.selectVersionMax+1;
				conversationsAdapter.selectVersionMax = conversationsAdapter.selectVersion;
			}
			conversationsAdapter.notifyDataSetChanged();
			// The start button is enabled only while select-all is checked. The empty text keeps
			// the current label.
			updateBackupStartButton(selectAll.isChecked(), "");

			MainActivity.LogLog(Log.VERBOSE,"ContactListActivity selectAll conversationsAdapter.selectVersion:" + conversationsAdapter.selectVersion);
			MainActivity.LogLog(Log.VERBOSE,"ContactListActivity selectAll conversationsAdapter.selectVersionMax:" + conversationsAdapter.selectVersionMax);
		}else if(v == mms){
			backupMMS = mms.isChecked();
			MainActivity.LogLog(Log.VERBOSE,"ContactListActivity backupMMS onClick:" + backupMMS);
		} else if(v == mmsText){
			// A tap on the MMS label toggles the checkbox as if the box itself was tapped.
			mms.setChecked(!mms.isChecked());
			backupMMS = mms.isChecked();
			MainActivity.LogLog(Log.VERBOSE,"ContactListActivity backupMMS onClick:" + backupMMS);
		} else if(v == goHome){
			startActivity(new Intent(this, MainActivity.class));
		}else if(v == sendLogLinearLayout){
			// The app log is closed and cleared before the send-log action is posted.
			if(MainActivity.appLog != null) {
				MainActivity.appLog.close();
				MainActivity.appLog = null;
			}
			sendLog();
		}
	}


	/**
	 * Request code for the system dialog that changes the default SMS app, matched in
	 * onActivityResult.
	 */
	private static final int REQUEST_COMMAND_RESTORE_DEFAULTSMSAPP = 6;
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		try {
			MainActivity.LogLog(Log.VERBOSE,"MainActivity onActivityResult myTid: " + Process.myTid());
			if (requestCode == REQUEST_COMMAND_RESTORE_DEFAULTSMSAPP) {
				// RESULT_OK means the user accepted the change, so the permission flag is set and
				// actionFinishBackup posts the FINISH state. Any other result only logs, and the
				// restore button stays on screen.
				if (resultCode == RESULT_OK) {
					MainActivity.LogLog(Log.VERBOSE,"onActivityResult REQUEST_COMMAND_RESTORE_DEFAULT_MESSAGEAPP OK ");
					MainActivity.permissionRestoreDefaultSMSAppGranted = true;
					actionFinishBackup();
				} else {
					MainActivity.LogLog(Log.VERBOSE,"onActivityResult REQUEST_COMMAND_RESTORE_DEFAULT_MESSAGEAPP Failed: " + resultCode);
				}
			}
		} catch(Exception e){
			e.printStackTrace();
			MainActivity.LogLog(Log.ERROR,"onActivityResult Exception: " + e.toString());
		}
	}

	
	/////////////////////////////////////////////////////////////////////////////////////////
	public void updateBackupStartButton(boolean enabled, String text) {
		// Throws if called before onStart has looked up the button.
		backupStartButton.setEnabled(enabled);
		if(text.length() > 0)
			backupStartButton.setText(text);
	}

	@Subscribe
	public void performAction(PerformAction pa) {

		// Each case stops the earlier run of the same action before starting a new intent, so at
		// most one intent per action is tracked.
		switch (pa.action) {
		case ActionBackupSMSToPC: {
			// A fresh backup starts the retry tally at 0. The retry case keeps it.
			syncedItemsBeforeRetry = 0;

			MainActivity.LogLog(Log.VERBOSE, "performAction startService Backup");

			if(itActionBackupSMSToPC != null) {
				MainActivity.LogLog(Log.VERBOSE, "ContactListActivity onStop stopService 1");
				stopService(itActionBackupSMSToPC);
				itActionBackupSMSToPC = null;
			}

			itActionBackupSMSToPC = new Intent(this, SmsBackupService.class).setAction("com.dalrovex.messagebackup.action.backupsmstopc");
			startService(itActionBackupSMSToPC);
			break;
		}

		case ActionBackupSMSToPCRetry: {
			MainActivity.LogLog(Log.VERBOSE, "performAction startService Backup");


			if(itActionBackupSMSToPCRetry != null) {
				MainActivity.LogLog(Log.VERBOSE, "ContactListActivity onStop stopService 2");
				stopService(itActionBackupSMSToPCRetry);
				itActionBackupSMSToPCRetry = null;
			}

			itActionBackupSMSToPCRetry = new Intent(this, SmsBackupService.class).setAction("com.dalrovex.messagebackup.action.backupsmstopcretry");
			startService(itActionBackupSMSToPCRetry);
			break;
		}

		case ActionShowSMSInContactList: {
			MainActivity.LogLog(Log.VERBOSE, "performAction startService ActionShowSMSInContactList 1");
			if(itShowSMSInContactList != null) {
				MainActivity.LogLog(Log.VERBOSE, "ContactListActivity onStop stopService 3");
				stopService(itShowSMSInContactList);
				itShowSMSInContactList = null;
			}

			itShowSMSInContactList = new Intent(this, SmsBackupService.class).setAction("com.dalrovex.messagebackup.action.showsmsincontactlist");
			startService(itShowSMSInContactList);
			MainActivity.LogLog(Log.VERBOSE, "performAction startService ActionToContactList 2");
			break;
		}

		// This case has no break and ends in default's break.
		case ActionSendLogToPC: {
			MainActivity.LogLog(Log.VERBOSE,"performAction startService ActionSendLogToPC 1");
			if(itSendLogToPC != null) {
				MainActivity.LogLog(Log.VERBOSE, "ContactListActivity onStop stopService 4");
				stopService(itSendLogToPC);
				itSendLogToPC = null;
			}

			itSendLogToPC = new Intent(this, SmsBackupService.class ).setAction("com.dalrovex.messagebackup.action.sendlogtopc");
			startService(itSendLogToPC);
		}
		default:
			break;
		}
	}
	
	/**
	 * Works in four steps. It updates counters, the keep-screen-on flag and the saved state for
	 * the incoming state. It then hides every part of the screen and shows only what the state
	 * needs. It sizes the progress bar to match. After DB_FINISH or STOP it starts restoring the
	 * default SMS app. States not listed in the first chain return before any view changes.
	 */
	@Subscribe
	public void backupStateChanged(BackupState incomingState) { 
		
		try {
			boolean persistState = false;
			if (incomingState.state == SmsSyncState.State_SHOWSMS_CONTACTLIST_CALC) {
				backedUpCount = 0;
			} else if (incomingState.state == SmsSyncState.State_SHOWSMS_CONTACTLIST_ING) {
			} else if (incomingState.state == SmsSyncState.State_SHOWSMS_CONTACTLIST_FINISH) {
				backedUpCount = incomingState.currentSyncedItems;
			} else if (incomingState.state == SmsSyncState.State_BACKUPSMS_TO_PC_CALC) {
				backedUpCount = 0;
				// The screen is kept on from the calculating step of a backup. DB_FINISH, FINISH
				// and STOP clear the flag again.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else if (incomingState.state == SmsSyncState.State_BACKUPSMS_TO_PC_DB_FINISH) {
				backedUpCount = incomingState.currentSyncedItems;
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				persistState = true;
			}else if (incomingState.state == SmsSyncState.State_BACKUPSMS_TO_PC_FINISH) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				persistState = true;
			}else if (incomingState.state == SmsSyncState.State_BACKUPSMS_TO_PC_ING) {
			} else if (incomingState.state == SmsSyncState.State_BACKUPSMS_STOP) {
				backedUpCount = 0;
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				persistState = true;
			} else if (incomingState.state == SmsSyncState.State_BACKUPSMS_INTERRUPTED) {
			} else if (incomingState.state == SmsSyncState.State_ERROR) {
			} else if (incomingState.state == SmsSyncState.State_SHOWSMS_CONTACTLIST_SELECT) {
			} else
				return;
			
			// Only finished or stopped backups are remembered for the next start
			if (persistState) {
				// commit writes synchronously, so the state is stored before the screen is
				// redrawn.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("CONST_CONTACTLIST_BACKUPSTATE", incomingState.state.ordinal());
				editor.commit();

				MainActivity.LogLog(Log.VERBOSE, "ContactListActivity backupStateChanged 2:" + incomingState);
			}

			// The calculating overlay is hidden unless a state below sets this to VISIBLE. It is
			// applied once after the switch.
			int showcontactlistCalcNewState = View.INVISIBLE;
			
			// Everything starts hidden and enabled, so each case below only sets what it shows.
			// goHome starts visible and the backup states hide it.
			backuping.setVisibility(View.INVISIBLE);
			toolbarTop.setVisibility(View.INVISIBLE);
			toolbarBottom.setVisibility(View.INVISIBLE);
			recyclerView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);

			backupStartButton.setVisibility(View.INVISIBLE);
			backupStartButton.setEnabled(true);
			backupingButton.setVisibility(View.INVISIBLE);
			backupingButton.setEnabled(true);
			note.setVisibility(View.INVISIBLE);
			goHome.setVisibility(View.VISIBLE);

			switch (incomingState.state) {
				case State_SHOWSMS_CONTACTLIST_CALC:
					showcontactlistCalcNewState = View.VISIBLE;
					backupStartButton.setVisibility(View.VISIBLE);
					backupStartButton.setText(R.string.ui_button_label_backup_calc);
					backupStartButton.setEnabled(false);

					progressBar.setVisibility(View.VISIBLE);
					// While the list is being read, the bar spins without a fixed value.
					progressBar.setIndeterminate(true);

					// A count of 0 or less keeps the bar's previous maximum.
					if(incomingState.itemsToSync > 0)
						progressBar.setMax(incomingState.itemsToSync);

					logLinearLayout.setVisibility(View.GONE);
					break;

				case State_SHOWSMS_CONTACTLIST_ING:
					showcontactlistCalcNewState = View.VISIBLE;
					break;

				case State_SHOWSMS_CONTACTLIST_FINISH:
					toolbarTop.setVisibility(View.VISIBLE);
					toolbarBottom.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.VISIBLE);
					backupStartButton.setVisibility(View.VISIBLE);
					backupStartButton.setText(R.string.ui_button_label_startbackup);
					logLinearLayout.setVisibility(View.GONE);
					// The adapter is attached only once the conversations are loaded.
					showTableView();
					break;

				case State_SHOWSMS_CONTACTLIST_SELECT:
					toolbarTop.setVisibility(View.VISIBLE);
					toolbarBottom.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.VISIBLE);
					backupStartButton.setVisibility(View.VISIBLE);
					logLinearLayout.setVisibility(View.GONE);
					break;

				case State_BACKUPSMS_TO_PC_CALC:
					backuping.setVisibility(View.VISIBLE);
					backupStartButton.setVisibility(View.INVISIBLE);
					backupStartButton.setEnabled(false);
					// From here the bar shows real progress against itemsToSync as its maximum.
					statusValue.setText(R.string.ui_sync_details_label_calc);

					progressBar.setVisibility(View.VISIBLE);
					progressBar.setIndeterminate(false);

					if(incomingState.itemsToSync > 0)
						progressBar.setMax(incomingState.itemsToSync);
					
					note.setVisibility(View.VISIBLE);
					note.setText(R.string.ui_sync_details_label_note_keepscreenon);
					goHome.setVisibility(View.GONE);
					logLinearLayout.setVisibility(View.GONE);
					break;

				case State_BACKUPSMS_TO_PC_DB_FINISH:
					backuping.setVisibility(View.VISIBLE);
					backupingButton.setVisibility(View.VISIBLE);
					// The button is shown here, but no onClick branch matches this label, so it
					// acts only as a status line until the restore step posts another state.
					backupingButton.setText(R.string.ui_sync_details_label_finish_backup);
					statusValue.setText(getString(R.string.status_backup_done_details2));
					goHome.setVisibility(View.GONE);

					MainActivity.LogLog(Log.VERBOSE, "ContactListActivity backupStateChanged ServerWaitingThread.supportSendLog:" + ServerWaitingThread.supportSendLog);
					// The send-log row appears only when ServerWaitingThread.supportSendLog is at
					// least 1. The same check is repeated for FINISH and STOP.
					if(ServerWaitingThread.supportSendLog >= 1)
						logLinearLayout.setVisibility(View.VISIBLE);
					break;

				case State_BACKUPSMS_TO_PC_FINISH:
					backuping.setVisibility(View.VISIBLE);
					backupingButton.setVisibility(View.VISIBLE);
					backupingButton.setText(R.string.ui_button_label_backup_finish);
					backupingButton.setEnabled(true);
					statusValue.setText(getString(R.string.status_backup_done_details2));
					goHome.setVisibility(View.GONE);

					if(ServerWaitingThread.supportSendLog >= 1) 
						logLinearLayout.setVisibility(View.VISIBLE);

					break;

				case State_BACKUPSMS_TO_PC_ING:
					backuping.setVisibility(View.VISIBLE);
					backupingButton.setVisibility(View.VISIBLE);
					backupingButton.setText(R.string.ui_button_label_backuping);

					statusValue.setText(R.string.ui_sync_details_label_backup);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setIndeterminate(false);
					// Progress adds earlier attempts to the current count: 200 before an
					// interruption and 50 now shows 250.
					progressBar.setProgress(syncedItemsBeforeRetry+incomingState.currentSyncedItems);

					note.setVisibility(View.VISIBLE);
					note.setText(R.string.ui_sync_details_label_note_keepscreenon);
					goHome.setVisibility(View.GONE);
					break;


				case State_BACKUPSMS_STOP:
					backuping.setVisibility(View.VISIBLE);
					backupingButton.setVisibility(View.VISIBLE);
					backupingButton.setText(R.string.ui_button_label_backup_stop);

					statusValue.setText(R.string.ui_sync_details_label_cancel_backup);
					goHome.setVisibility(View.GONE);

					if(ServerWaitingThread.supportSendLog >= 1) 
						logLinearLayout.setVisibility(View.VISIBLE);
					break;

				case State_BACKUPSMS_INTERRUPTED:
					backuping.setVisibility(View.VISIBLE);

					// The interrupted attempt's count is added before drawing. Two interruptions
					// at 200 and then 150 leave 350, which the retry continues from.
					syncedItemsBeforeRetry += incomingState.currentSyncedItems;

					backupingButton.setVisibility(View.VISIBLE);
					backupingButton.setText(R.string.ui_button_label_backup_interrupted);

					statusValue.setText(R.string.ui_sync_details_label_backup_interrupted);

					progressBar.setVisibility(View.VISIBLE);
					progressBar.setIndeterminate(false);
					progressBar.setProgress(syncedItemsBeforeRetry);

					// Resources come from the cached application context. Without it, null is
					// passed and BackupState chooses the text.
					String errorMSG;
					if(applicationContext != null)
						errorMSG = incomingState.getErrorMessage(applicationContext.getResources());
					else
						errorMSG = incomingState.getErrorMessage(null);
					
					note.setVisibility(View.VISIBLE);
					note.setText(errorMSG);
					goHome.setVisibility(View.GONE);
					break;

				case State_ERROR:
					// ERROR screens depend on which kind of exception the state carries. The
					// branches are tried in order and the first match wins. A state matching none
					// keeps the reset screen.
					if(incomingState.isRestoreDefaultSMSAppExceptionBeforeQ()) {
						backuping.setVisibility(View.VISIBLE);

						backupingButton.setVisibility(View.VISIBLE);
						backupingButton.setText(R.string.ui_button_label_restoredefaultsmsappbeforeq);

						// The original SMS app's display name is placed in the note so the user
						// knows which app to restore.
						String note_label = getString(R.string.ui_status_label_restoredefaultsmsapp_beforeq_desc, DefaultSMSAppUtils.originalMessageAppAppName);
						note.setVisibility(View.VISIBLE);
						note.setText(note_label);

						goHome.setVisibility(View.GONE);
					}
					else if(incomingState.isRestoreDefaultSMSAppExceptionFromQ()) {
						backuping.setVisibility(View.VISIBLE);

						backupingButton.setVisibility(View.VISIBLE);
						backupingButton.setText(getString(R.string.ui_button_label_restoredefaultsmsappfromq));

						String note_label = getString(R.string.ui_status_label_restoredefaultsmsapp_fromq_desc, DefaultSMSAppUtils.originalMessageAppAppName);
						note.setVisibility(View.VISIBLE);
						note.setText(note_label);
						goHome.setVisibility(View.GONE);
					}

					else if(incomingState.isPermissionManageExternalStorageException()) {
						backupStartButton.setVisibility(View.INVISIBLE);
						statusValue.setText("Required Permissions Not Granted");
					}
					else if(incomingState.isErrorMessageContactListActivity()) {
						backuping.setVisibility(View.VISIBLE);
						backupingButton.setVisibility(View.INVISIBLE);
						// The button stays hidden and disabled, so this error screen offers no
						// action but goHome.
						backupingButton.setText(R.string.ui_button_label_error);
						backupingButton.setEnabled(false);
						String errorMessage;
						if(applicationContext != null)
							errorMessage = incomingState.getErrorMessage(applicationContext.getResources());
						else
							errorMessage = incomingState.getErrorMessage(null);
						statusValue.setText(errorMessage);
					}
					else if(incomingState.isWifiCheckExceptionContactListActivity()) {
						backuping.setVisibility(View.VISIBLE);
						statusValue.setText(R.string.ui_button_label_wifierror);
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setIndeterminate(false);
						progressBar.setProgress(incomingState.currentSyncedItems);

						backupingButton.setVisibility(View.VISIBLE);
						// This label makes the next tap re-check the network and retry.
						backupingButton.setText(R.string.ui_button_label_wifierror);

						note.setVisibility(View.VISIBLE);
						note.setText(WifiUtils.networkStatusString);
					}
					else if(incomingState.isNeedUpdateException()) {
						backuping.setVisibility(View.VISIBLE);
						String updateURL = incomingState.getUpdateURL();
						statusValue.setText(updateURL);
					}
					else if(incomingState.isBackToHomeException()) {
						// return skips the layout steps and the restore call below, since the
						// screen is being left.
						startActivity(new Intent (this, MainActivity.class));
						return;
					}
					break;
			}

			// Visibility is only set when it actually changes.
			if(showcontactlistCalc.getVisibility() != showcontactlistCalcNewState) {
				showcontactlistCalc.setVisibility(showcontactlistCalcNewState);	
			}

			// The bar is 36 pixels high when shown and 0 when hidden, so a hidden bar takes no
			// space in the layout.
			ViewGroup.LayoutParams params = progressBar.getLayoutParams();
			if(progressBar.getVisibility() == View.VISIBLE)
				params.height = 36;
			else
				params.height = 0;
			
			progressBar.setLayoutParams(params);

			// After the database phase finishes or a stop, the user must make the original SMS app
			// the default again. That call can post further ERROR states, which come back into
			// this method.
			if (incomingState.state == SmsSyncState.State_BACKUPSMS_TO_PC_DB_FINISH) {
				actionRestoreDefaultSMSApp();
			}
			else if (incomingState.state == SmsSyncState.State_BACKUPSMS_STOP) {
				actionRestoreDefaultSMSApp();
			}
		} catch(Exception e){
			MainActivity.LogLog(Log.ERROR,"backupStateChanged Exception: " + e.toString());
		}
	}

	@SuppressLint("RestrictedApi")
	private void actionShowSMSInContactListStart() {

		// The result comes back through performAction, which starts the service's show-list
		// action.
		App.post(new PerformAction(PerformAction.Actions.ActionShowSMSInContactList));
	}

	@SuppressLint("RestrictedApi")
	public boolean actionBackupSMSToPCStart(boolean retry) {
		try {
			MainActivity.LogLog(Log.VERBOSE,"actionBackupSMSToPCStart 1:");

			// No backup starts unless the change-default permission was granted, and none starts
			// on top of a running service.
			if ((!MainActivity.permissionChangeDefaultSMSAppGranted) || (SmsBackupService.isServiceWorking()))
				return true;

			MainActivity.LogLog(Log.VERBOSE,"actionBackupSMSToPCStart 2:");
			if (!retry)
				App.post(new PerformAction(PerformAction.Actions.ActionBackupSMSToPC));
			else
				App.post(new PerformAction(PerformAction.Actions.ActionBackupSMSToPCRetry));

			return true;
		}
		catch(Exception e) {
			MainActivity.LogLog(Log.ERROR,"actionBackupSMSToPCStart Exception: " + e.toString());
		}
		return false;
	}


	@SuppressLint("RestrictedApi")
	public boolean actionRestoreDefaultSMSApp() {
		boolean ret = false;

		try {

			MainActivity.LogLog(Log.VERBOSE,"actionRestoreDefaultSMSApp : ");
			// If the original SMS app is unknown, empty, or this app itself, no restore is
			// possible. An error state with a localized message is shown instead. goHome is hidden
			// afterwards because the ERROR screen leaves it visible.
			if ((DefaultSMSAppUtils.originalMessageAppPackageName == null) ||
				(DefaultSMSAppUtils.originalMessageAppPackageName.length() == 0) ||
				DefaultSMSAppUtils.originalMessageAppPackageName.equalsIgnoreCase(applicationContext.getPackageName())) {
				CustomerizedException restoreDefaultSMSAppAlreadyDalrovexException = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity,
						CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, CommonUtils.getLanguage(R.string.ui_contactlistactivity_setdefaultsmsapp));
				BackupState errorState = new BackupState(SmsSyncState.State_ERROR, 0, 0, null, restoreDefaultSMSAppAlreadyDalrovexException);
	            App.post(errorState);
				goHome.setVisibility(View.GONE);
	            MainActivity.LogLog(Log.WARN, "actionRestoreDefaultSMSApp already dalrovex or null" + DefaultSMSAppUtils.originalMessageAppPackageName);
				return true;
			}

			// While the restore is not yet granted, an error state shows the restore button. Below
			// Android Q the system dialog is also opened at once. From Q on, the user taps the
			// button to open the original app.
			if(!MainActivity.permissionRestoreDefaultSMSAppGranted) {
				MainActivity.LogLog(Log.VERBOSE,"actionRestoreDefaultSMSApp 1:");

				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
					CustomerizedException restoreDefaultSMSAppBeforeQ = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_MISSPERMISSION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_RESTORE_DEFAULTSMSAPP_BEFOREQ, "App permissionRestoreDefaultSMSAppGranted Not Granted");
					BackupState restoreDefaultSMSAppBeforeQState = new BackupState(SmsSyncState.State_ERROR, 0, 0, null, restoreDefaultSMSAppBeforeQ);
		            App.post(restoreDefaultSMSAppBeforeQState);
					requestRestoreDefaultMessageAppBeforeQ();
				}
				else {
					CustomerizedException restoreDefaultSMSAppFromQ = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_MISSPERMISSION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_RESTORE_DEFAULTSMSAPP_FROMQ, "App permissionRestoreDefaultSMSAppGranted Not Granted");
					BackupState restoreDefaultSMSAppFromQState = new BackupState(SmsSyncState.State_ERROR, 0, 0, null, restoreDefaultSMSAppFromQ);
		            App.post(restoreDefaultSMSAppFromQState);
				}
				MainActivity.LogLog(Log.VERBOSE,"actionRestoreDefaultSMSApp 2:");
			}
			// Reached both when the flag was already set and when a restore request was made, so
			// true does not mean the restore happened.
			ret = true;

		}
		catch(Exception e) {
			MainActivity.LogLog(Log.ERROR,"actionRestoreDefaultSMSApp Exception: " + e.toString());
		}
		
		return ret;
	}

	@SuppressLint("InlinedApi")
	public void requestRestoreDefaultMessageAppBeforeQ() {

		try {

			// If the original app is already the default, the restore counts as granted and the
			// backup is finished at once.
			String currentPackageName = Telephony.Sms.getDefaultSmsPackage(applicationContext);
			String changeToPackageName = DefaultSMSAppUtils.originalMessageAppPackageName;

			MainActivity.LogLog(Log.VERBOSE,"requestPermissionRestoreDefaultMessageApp_BeforeQ current app:" + currentPackageName);
			MainActivity.LogLog(Log.VERBOSE,"requestPermissionRestoreDefaultMessageApp_BeforeQ changeTo to:" + changeToPackageName);
			if((currentPackageName != null) && (changeToPackageName != null) && (currentPackageName.equals(changeToPackageName))) {
				MainActivity.permissionRestoreDefaultSMSAppGranted = true;
				actionFinishBackup();
			}
			else if ((changeToPackageName != null) && (changeToPackageName.length() > 0)) {
				try {
					MainActivity.LogLog(Log.VERBOSE,"requestPermissionRestoreDefaultMessageApp_FromQ startActivityForResult 1:");
					// ACTION_CHANGE_DEFAULT opens the system dialog that asks the user to make the
					// named package the default SMS app. The answer returns to onActivityResult
					// under request code 6.
					Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
					intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,changeToPackageName);
					startActivityForResult(intent, REQUEST_COMMAND_RESTORE_DEFAULTSMSAPP);

					MainActivity.LogLog(Log.VERBOSE,"requestRestoreDefaultMessageAppBeforeQ startActivityForResult 2:");
				}
				catch (Exception e) {
					MainActivity.LogLog(Log.ERROR, "requestRestoreDefaultMessageAppBeforeQ Exception 1:" + e.toString());
				}
			} else {
				MainActivity.LogLog(Log.ERROR, "requestRestoreDefaultMessageAppBeforeQ Error:");
			}
		}
		catch (Exception e) {
			MainActivity.LogLog(Log.ERROR, "requestRestoreDefaultMessageAppBeforeQ Exception:" + e.toString());
		}
	}


	@SuppressLint("InlinedApi")
	void requestRestoreDefaultMessageAppFromQ() {

		try {

			String currentPackageName = Telephony.Sms.getDefaultSmsPackage(applicationContext);
			String changeToPackageName = DefaultSMSAppUtils.originalMessageAppPackageName;

			MainActivity.LogLog(Log.VERBOSE,"requestPermissionRestoreDefaultMessageApp_FromQ current app:" + currentPackageName);
			MainActivity.LogLog(Log.VERBOSE,"requestPermissionRestoreDefaultMessageApp_FromQ changeTo to:" + changeToPackageName);
			if((currentPackageName != null) && (changeToPackageName != null) && (currentPackageName.equals(changeToPackageName))) {
				MainActivity.permissionRestoreDefaultSMSAppGranted = true;
				actionFinishBackup();
			}
			else if ((changeToPackageName != null) && (changeToPackageName.length() > 0)) {
				try {
					MainActivity.LogLog(Log.VERBOSE,"requestPermissionRestoreDefaultMessageApp_FromQ targetMessageApp:" + changeToPackageName);
					PackageManager packageManager = getPackageManager();

					// getPackageInfo throws if the package is not installed, and the inner catch
					// logs it. Otherwise the user is sent into the original app to set it as
					// default there. No result is awaited, so a later tap runs the default-package
					// check again.
					PackageInfo packageInfo = getPackageManager().getPackageInfo(changeToPackageName, 0);
					if(packageInfo != null) {
						Intent targetMessageAppLaunchIntent = packageManager.getLaunchIntentForPackage(changeToPackageName);
						startActivity(targetMessageAppLaunchIntent);
					}
					MainActivity.LogLog(Log.VERBOSE,"requestPermissionRestoreDefaultMessageApp_FromQ startActivityForResult 2:");
				}
				catch (Exception e) {
					MainActivity.LogLog(Log.ERROR, "requestPermissionRestoreDefaultMessageApp_FromQ Exception 1:" + e.toString());
				}
			} else {
				MainActivity.LogLog(Log.ERROR, "requestPermissionRestoreDefaultMessageApp_FromQ Error:");
			}
		}
		catch (Exception e) {
			MainActivity.LogLog(Log.ERROR, "requestPermissionRestoreDefaultMessageApp_FromQ Exception:" + e.toString());
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		try {
			// Only forwards and logs. No permission decision here changes state.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			MainActivity.LogLog(Log.VERBOSE,"onRequestPermissionsResult(" + requestCode + "," + Arrays.toString(permissions) + "," + Arrays.toString(grantResults));
		}
		catch (Exception e) {
			e.printStackTrace();
			MainActivity.LogLog(Log.ERROR, "onRequestPermissionsResult Exception: " + e.toString());
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("RestrictedApi")
	public boolean actionFinishBackup() {
		boolean ret = false;

		try {

			MainActivity.LogLog(Log.VERBOSE,"actionFinishBackup : ");
			// FINISH is posted only once the restore flag is set. The return value reports whether
			// it was posted.
			if(MainActivity.permissionRestoreDefaultSMSAppGranted) {
	            BackupState state = new BackupState(SmsSyncState.State_BACKUPSMS_TO_PC_FINISH, 0, 0, null, null);
	            App.post(state);
				ret = true;
			}

		}
		catch(Exception e) {
			MainActivity.LogLog(Log.ERROR,"actionFinishBackup Exception: " + e.toString());
		}
		return ret;
	}


	/**
	 * Delegates to the shared adapter, which onStart must already have created.
	 */
	public static boolean initConversation() {
		return conversationsAdapter.initConversation();
	}
	
	/**
	 * Thread ids of 0 or less are ignored. An existing conversation, found by its id as a string,
	 * is updated in place, and otherwise a new one is built. Either way it goes back to the
	 * adapter, which receives the same object for both cases.
	 */
	public static void addConversation(long threadid, long timestamp, String snippet, String recipientIds, int messageCount) {

		if(threadid <= 0)
			return;
		
		String threadIdString = String.valueOf(threadid);
		Conversation conversation = conversationsAdapter.getConversation(threadIdString);
		if(conversation == null)
			conversation = new Conversation(threadid,timestamp, false,false, false, snippet, "", "", recipientIds, messageCount);
		else
			conversation.update(timestamp, snippet, recipientIds, messageCount);
		
		conversationsAdapter.addConversation(conversation);
	}
	
	/**
	 * Same as above but without a timestamp: 0 is stored and an empty recipient_ids is passed.
	 */
	public static void addConversation(long threadid, String snippet, String address, int messageCount) {
		
		if(threadid <= 0)
			return;
		
		String threadIdString = String.valueOf(threadid);
		Conversation conversation = conversationsAdapter.getConversation(threadIdString);
		if(conversation == null)
			conversation = new Conversation(threadid, 0L, false,false, false, snippet, "", "", address, "", messageCount);
		else
			conversation.update(0L, snippet, address, "", messageCount);

		conversationsAdapter.addConversation(conversation);
	}
	
	/**
	 * Like the first overload, but the address and the recipients are stored as separate values.
	 */
	public static void addConversation(long threadid, long timestamp, String snippet, String address,String recipients, int messageCount) {

		if(threadid <= 0)
			return;
		
		String threadIdString = String.valueOf(threadid);
		Conversation conversation = conversationsAdapter.getConversation(threadIdString);
		if(conversation == null)
			conversation = new Conversation(threadid,timestamp,false,false, false, snippet, "", "", address, recipients, messageCount);
		else
			conversation.update(timestamp, snippet, address, recipients, messageCount);
		
		conversationsAdapter.addConversation(conversation);
	}

	public void showTableView() {
		//创建线性布局管理器
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		//给recyclerView设置布局管理器
		recyclerView.setAdapter(conversationsAdapter);
		recyclerView.setLayoutManager(layoutManager);
	}
	
	/**
	 * Returns true only when checkNetworkStatus leaves WifiUtils.networkStatusString empty. A
	 * non-empty string is posted as a wifi-check ERROR, whose screen shows that string and a
	 * button that calls this check again. An exception returns false without posting anything.
	 */
	private boolean checkNetworkStatusInContact() {

		try {
			WifiUtils.getInstance().checkNetworkStatus();
			if(WifiUtils.networkStatusString.length() > 0) {
				CustomerizedException checkNetworkException = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_WIFICHECK_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, WifiUtils.networkStatusString);
				// The retry tally is passed along so the wifi-error screen has the count reached
				// so far.
				App.post(new BackupState(SmsSyncState.State_ERROR, syncedItemsBeforeRetry, 0, null, checkNetworkException));
				return false;
			}
			MainActivity.LogLog(Log.VERBOSE, "networkStatusString 2:" + WifiUtils.networkStatusString);
			return true;
		} catch(Exception e) {
			MainActivity.LogLog(Log.ERROR,"checkNetworkStatusInContact Exception: " + e.toString());
		}
		return false;
	}

	private void sendLog() {
		// Handled by performAction's ActionSendLogToPC case, which starts the service's send-log
		// action.
		App.post(new PerformAction(PerformAction.Actions.ActionSendLogToPC));
	}
}
