package com.dalrovex.messagebackup.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.dalrovex.messagebackup.activity.ContactListActivity;
import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.activity.WATypeListActivity;
import com.dalrovex.messagebackup.mail.DataType;
import com.dalrovex.messagebackup.model.AndroidPhoneData;
import com.dalrovex.messagebackup.service.exception.CustomerizedException;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionSubType;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionType;
import com.dalrovex.messagebackup.service.state.BackupState;
import com.dalrovex.messagebackup.service.state.SmsSyncState;
import com.dalrovex.messagebackup.thift.EResultType;
import com.dalrovex.messagebackup.thift.SResult;
import com.dalrovex.messagebackup.thift.STableCell;
import com.dalrovex.messagebackup.thift.ThriftBackup;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

class BackupTask extends Thread {

	private BackupState sendWhatsAppFilesToPC(ThriftBackup.Client client, boolean bKeyValid, int iWAType, String sWAKey,
			int iWAChunkCount, String sWADBExtention, String sWADBPassword, List<String> WADBFiles,
			List<String> WABusinessDBFiles) {
		int nWAChunkCount = iWAChunkCount;

		try {
			if (client != null) {
				// A valid key skips BackupStartWhatsapp. An ASTErrorBreak here returns before any
				// file is sent.
				if (!bKeyValid) {
					SResult commandResult = client.BackupStartWhatsapp(0, iWAType, sWAKey, sWADBExtention);
					if (commandResult.ResultType == EResultType.ASTErrorBreak) {
						MainActivity.LogLog(Log.ERROR,
								"sendWhatsAppFilesToPC commandResult.ResultType == EResultType.ASTErrorBreak 1");
						CustomerizedException customizedExp = new CustomerizedException(
								CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity,
								CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,
								commandResult.ResultString);
						BackupState backupState = new BackupState(SmsSyncState.State_ERROR, nWAChunkCount, 0, null,
								customizedExp);
						return backupState;
					}
				}

				// Send WhatsApp files
				if (WADBFiles.size() > 0 || sWADBPassword.isEmpty()) {
					String _filePath1 = "/storage/emulated/0/WhatsApp/";
					// Both the media location and the legacy /WhatsApp/ location are sent. The
					// chunk count is threaded through each call so numbering continues across
					// both. This runs when files are selected or no password is given; otherwise
					// the step is skipped and only the finish call goes out.
					nWAChunkCount = sendWhatsAppFileToPC(2,
							"/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/", client, nWAChunkCount,
							WADBFiles);
					nWAChunkCount = sendWhatsAppFileToPC(2, _filePath1, client, nWAChunkCount,
							WADBFiles);
				}
				if (WABusinessDBFiles.size() > 0 || sWADBPassword.isEmpty()) {
					String _filePath2 = "/storage/emulated/0/WhatsApp Business/";
					// Type 3 repeats the type 2 steps for the Business folders, continuing the
					// same count.
					nWAChunkCount = sendWhatsAppFileToPC(3,
							"/storage/emulated/0/Android/media/com.whatsapp.w4b/WhatsApp Business/", client,
							nWAChunkCount, WABusinessDBFiles);
					nWAChunkCount = sendWhatsAppFileToPC(3, _filePath2, client,
							nWAChunkCount, WABusinessDBFiles);
				}

				// Send WhatsApp files finish
				boolean bSuccess = running;
				MainActivity.LogLog(Log.VERBOSE, "sendWhatsAppFilesToPC BackupFinish");
				// bSuccess is taken from running, so a stop during the transfer reports failure to
				// the PC and ends as State_BACKUPWHATSAPP_STOP even when the PC answers
				// ASTSuccess.
				SResult commandResult = client.BackupFinishWhatsapp(bSuccess, "");
				if (commandResult.ResultType == EResultType.ASTSuccess) {
					if (!bSuccess)
						return new BackupState(SmsSyncState.State_BACKUPWHATSAPP_STOP, nWAChunkCount, 0, null, null);
					return new BackupState(SmsSyncState.State_BACKUPWHATSAPP_TO_PC_FINISH, nWAChunkCount, 0, null,
							null);
				} else if (commandResult.ResultType == EResultType.ASTErrorBreak) {
					CustomerizedException customizedExp = new CustomerizedException(
							CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity,
							CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,
							commandResult.ResultString);
					BackupState backupState = new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customizedExp);
					return backupState;
				} else if (commandResult.ResultType == EResultType.ASTErrorContinue) {
					BackupState backupState = new BackupState(SmsSyncState.State_BACKUPWHATSAPP_TO_PC_KEYINVALID, 0, 0,
							null, null);
					return backupState;
				}
				// Result types other than the three handled ones return null, so callers must
				// accept a null state.
				return null;
			} else {
				MainActivity.LogLog(Log.ERROR, "sendWhatsAppFilesToPC client = null:");
				CustomerizedException customizedExp = new CustomerizedException(
						CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity,
						CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,
						"Error: Network client is null");
				BackupState backupState = new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customizedExp);
				return backupState;
			}
		} catch (TException localTException) {
			// Clearing running stops any loop that polls it. A thrift failure is reported as
			// INTERRUPTED, while the other exceptions give State_ERROR.
			running = false;
			localTException.printStackTrace();
			MainActivity.LogLog(Log.ERROR, "sendWhatsAppFilesToPC thrift TException:" + localTException.toString());
			CustomerizedException customizedExp = new CustomerizedException(
					CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity,
					CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,
					"Backup to computer Error: " + localTException.toString());
			BackupState backupState = new BackupState(SmsSyncState.State_BACKUPWHATSAPP_INTERRUPTED, 0, 0, null,
					customizedExp);
			return backupState;
		} catch (SecurityException e) {
			running = false;
			e.printStackTrace();
			MainActivity.LogLog(Log.ERROR, "sendWhatsAppFilesToPC SecurityException:" + e.toString());
			CustomerizedException customizedExp = new CustomerizedException(
					CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity,
					CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,
					"Backup to computer SecurityException: " + e.toString());
			BackupState backupState = new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customizedExp);
			return backupState;
		} catch (Exception e) {
			running = false;
			e.printStackTrace();
			MainActivity.LogLog(Log.ERROR, "sendWhatsAppFilesToPC Exception:" + e.toString());
			CustomerizedException customizedExp = new CustomerizedException(
					CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity,
					CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,
					"Backup to computer Exception: " + e.toString());
			BackupState backupState = new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customizedExp);
			return backupState;
		}
	}

	/**
	 * Walks folderPath recursively and sends each file in turn. It returns the transaction number
	 * after the last file sent. If the task is stopped, the folder is missing or it cannot be
	 * listed, the incoming number comes back unchanged.
	 */
	private Integer sendWhatsAppFileToPC(int iWAType, String folderPath, ThriftBackup.Client client,
			Integer iBackupTransactionNumber, List<String> WADBFiles) {

		int nCurrBackupTransactionNumber = iBackupTransactionNumber;

		try {

			File folder = null;
			if (!running)
				return iBackupTransactionNumber;
			folder = new File(folderPath);
			if (!folder.exists())
				return iBackupTransactionNumber;
			File[] files = folder.listFiles();
			if (files == null)
				return iBackupTransactionNumber;
			Integer j = 0;
			for (File file : files) {
				if (!running)
					return nCurrBackupTransactionNumber;
				if (file.isDirectory()) {
					String _path = file.getAbsolutePath();
					nCurrBackupTransactionNumber = sendWhatsAppFileToPC(iWAType, _path, client,
							nCurrBackupTransactionNumber, WADBFiles);
				} else if (file.isFile()) {

					// Only the selected msgstore databases are sent when a selection exists
					if (WADBFiles.size() > 0 &&
						folderPath.endsWith("Databases") &&
						file.getName().startsWith("msgstore")) {
						// The match is on the exact absolute path. folderPath only ends in
						// "Databases" when reached by recursion, because getAbsolutePath has no
						// trailing slash.
						if (WADBFiles.contains(file.getAbsolutePath())) {
							Uri fileuri = Uri.fromFile(file);
							j = nCurrBackupTransactionNumber;
							// sendFileToPC returns the next transaction number, which feeds the
							// following file.
							nCurrBackupTransactionNumber = sendFileToPC(fileuri, client, iWAType, true, j);
						}
					} else {
						Uri fileuri = Uri.fromFile(file);
						j = nCurrBackupTransactionNumber;
						nCurrBackupTransactionNumber = sendFileToPC(fileuri, client, iWAType, true, j);
					}
				}
			}

		} catch (Exception e) {
			// Errors are swallowed here, so the count reached before the failure is still returned
			// and the caller goes on.
			e.printStackTrace();
		}
		return nCurrBackupTransactionNumber;
	}

	/**
	 * This mirrors the file filter of sendWhatsAppFileToPC, so the total matches the chunks that
	 * method sends.
	 */
	private int getWhatsAppFilesChunkCount(String folderPath, List<String> WADBFiles, int iWAType) {

		int nCurrBackupTransactionNumber = 0;

		try {

			File folder = null;
			if (!running)
				return nCurrBackupTransactionNumber;
			folder = new File(folderPath);
			if (!folder.exists())
				return nCurrBackupTransactionNumber;
			File[] files = folder.listFiles();
			if (files == null)
				return nCurrBackupTransactionNumber;
			for (File file : files) {
				if (!running)
					return nCurrBackupTransactionNumber;
				if (file.isDirectory()) {
					String _path = file.getAbsolutePath();
					// Subfolder counts add up, so the total covers the whole tree under
					// folderPath.
					nCurrBackupTransactionNumber += getWhatsAppFilesChunkCount(_path, WADBFiles, iWAType);
				} else if (file.isFile()) {

					// Chunks are 4 MB each
					if (WADBFiles.size() > 0 &&
						folderPath.endsWith("Databases") &&
						file.getName().startsWith("msgstore")) {
						if (WADBFiles.contains(file.getAbsolutePath())) {
							// Empty files add no chunks.
							if (file.length() == 0)
								continue;
							// The division is on longs, so it already truncates and Math.ceil
							// changes nothing; the lastLength check adds the partial chunk.
							// Example: 10485760 bytes / 4194304 = 2, remainder 2097152 > 0, so 3
							// chunks. An exact 8388608 bytes gives 2 chunks.
							Integer chunkNumber = (int) Math.ceil(file.length() / 4194304L);
							long lastLength = file.length() - 4194304L * chunkNumber;
							if (lastLength > 0)
								chunkNumber++;
							nCurrBackupTransactionNumber += chunkNumber;
						}
					} else {
						if (file.length() == 0)
							continue;
						Integer chunkNumber = (int) Math.ceil(file.length() / 4194304L);
						long lastLength = file.length() - 4194304L * chunkNumber;
						if (lastLength > 0)
							chunkNumber++;
						nCurrBackupTransactionNumber += chunkNumber;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception makes the whole subtree count as 0, not as the partial sum reached so
			// far.
			return 0;
		}

		return nCurrBackupTransactionNumber;
	}

	/**
	 * Every loop in this class polls this flag, and every exception handler clears it.
	 */
	boolean running = false;

	private BackupState sendSMSCursorsToContactList(BackupCursors backupCursors, int totalPhases) {
		int processed_records = 0;
		try {

			Map<Integer, STableCell> ContactListTableRow = new HashMap<Integer, STableCell>();

			// If initConversation fails, the state returned sends the user back to the home
			// screen.
			if (!ContactListActivity.initConversation()) {
				CustomerizedException customizedExp = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_BACKTOHOME, null, "");
				return new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customizedExp);
			}
			AndroidPhoneData.getInstance().init();

			MainActivity.LogLog(Log.INFO, "backupCursors cursors.count: " + backupCursors.count());
			// A stop ends the loop early but still falls through to the finish step and returns
			// State_SHOWSMS_CONTACTLIST_FINISH.
			while (running && backupCursors.hasNext()) {
				BackupCursors.CursorAndType cursorsAndType = backupCursors.next();

				// One map is reused for every row, so handlers must not keep a reference to it.
				ContactListTableRow.clear();
				for (int i = 0; i < cursorsAndType.cursor.getColumnCount(); i++) {
					int nCol = i;
					long lTag = 0;
					double dDouble = 0;
					String sVal = "";
					String sColumnName = "";
					ByteBuffer bytesbuffer = null;
					int nType = cursorsAndType.cursor.getType(nCol);

					switch (nType) {
						case Cursor.FIELD_TYPE_BLOB:
							bytesbuffer = ByteBuffer.wrap(cursorsAndType.cursor.getBlob(nCol));
							nType = (int) cursorsAndType.cursor.getType(nCol);
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							dDouble = cursorsAndType.cursor.getDouble(nCol);
							nType = (int) cursorsAndType.cursor.getType(nCol);
							// Float columns carry both the double and its string form.
							sVal = cursorsAndType.cursor.getString(nCol);
							break;
						case Cursor.FIELD_TYPE_INTEGER:
							lTag = cursorsAndType.cursor.getLong(nCol);
							nType = (int) cursorsAndType.cursor.getType(nCol);
							break;
						case Cursor.FIELD_TYPE_NULL:
							// Null columns are left out of the row
							continue;
						case Cursor.FIELD_TYPE_STRING:
							sVal = cursorsAndType.cursor.getString(nCol);
							nType = (int) Cursor.FIELD_TYPE_STRING;

							break;
						// Unknown column types still produce a cell, holding the default zero and
						// empty values.
						default:
							break;
					}
					sColumnName = cursorsAndType.cursor.getColumnName(nCol);
					// processed_records is the row index within this run, counting rows of every
					// type.
					STableCell cell = new STableCell(nCol, processed_records, nType, sColumnName, true, lTag, dDouble, sVal, bytesbuffer);
					ContactListTableRow.put(nCol, cell);
				}

				// RAWCONTACTS and GROUPS rows are read and counted but passed to no handler.
				if (cursorsAndType.type == DataType.THREADS) {
					dealWithContactListTableRow_THREADS(ContactListTableRow);
				} else if (cursorsAndType.type == DataType.THREADS2) {
					dealWithContactListTableRow_THREADS2(ContactListTableRow);
				} else if (cursorsAndType.type == DataType.THREADSSMS) {
					dealWithContactListTableRow_THREADSSMS(ContactListTableRow);
				} else if (cursorsAndType.type == DataType.RAWCONTACTS) {
					// not handled here
				} else if (cursorsAndType.type == DataType.CONTACTS) {
					dealWithContactListTableRow_CONTACTS(ContactListTableRow);
				} else if (cursorsAndType.type == DataType.CANONICALADDRESSES) {
					dealWithContactListTableRow_CANONICALADDRESSES(ContactListTableRow);
				} else if (cursorsAndType.type == DataType.GROUPS) {
					// not handled here
				} else if (cursorsAndType.type == DataType.DATA) {
					dealWithContactListTableRow_DATA(ContactListTableRow);
				} else if (cursorsAndType.type == DataType.IMCHATS) {
					dealWithContactListTableRow_IMCHATS(ContactListTableRow);
				} else if (cursorsAndType.type == DataType.IMFT) {
					dealWithContactListTableRow_IMFT(ContactListTableRow);
				} else if (cursorsAndType.type == DataType.IMTHREADS) {
					dealWithContactListTableRow_IMTHREADS(ContactListTableRow);
				}

				processed_records++;

				this.post(new BackupState(SmsSyncState.State_SHOWSMS_CONTACTLIST_ING, processed_records, totalPhases,
						cursorsAndType.type, null));
			}

			dealWithContactListTableRow_Finish();

			return new BackupState(SmsSyncState.State_SHOWSMS_CONTACTLIST_FINISH, processed_records, totalPhases, null, null);
		} catch (SecurityException e) {
			running = false;
			e.printStackTrace();
			MainActivity.LogLog(Log.ERROR, "Contact List SecurityException:" + e.toString());
			CustomerizedException customizedExp = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity,
					CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,
					"Contact List SecurityException: " + e.toString());
			BackupState backupState = new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customizedExp);
			return backupState;

		} catch (Exception e) {
			running = false;
			e.printStackTrace();
			MainActivity.LogLog(Log.ERROR, "Contact List Exception:" + e.toString());
			CustomerizedException customizedExp = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity,
					CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,
					"Contact List Exception: " + e.toString());
			BackupState backupState = new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customizedExp);
			return backupState;
		}
	}

	private void sendWhatsAppFilesToWATypeList() {
		try {
		Map<Integer, STableCell> ContactListTableRow = new HashMap<Integer, STableCell>();
			WATypeListActivity.initWAType();
			this.post(new BackupState(SmsSyncState.State_SHOWWHATSAPP_WATYPELIST_ING, 1, 2, null, null));
			int count = 0;
			String sWAPathNormal = "/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Databases/";
			String sWAPathEmulated = "/storage/emulated/0/WhatsApp/Databases/";
			int retcount = 0;
			// The identifier is threaded through all four folders so numbering runs on across
			// WhatsApp and Business entries.
			retcount = sendWhatsAppFileToWATypeList(2, count, sWAPathNormal);
			count = sendWhatsAppFileToWATypeList(2, retcount, sWAPathEmulated);
			this.post(new BackupState(SmsSyncState.State_SHOWWHATSAPP_WATYPELIST_ING, 2, 2, null, null));

			String sWABPathNormal = "/storage/emulated/0/Android/media/com.whatsapp.w4b/WhatsApp Business/Databases/";
			String sWABPathEmulated = "/storage/emulated/0/WhatsApp Business/Databases/";
			retcount = sendWhatsAppFileToWATypeList(3, count, sWABPathNormal);
			count = sendWhatsAppFileToWATypeList(3, retcount, sWABPathEmulated);
			// Sorting happens once after all four folders are listed, before the finish state is
			// posted.
			WATypeListActivity.waTypesAdapter.sortWATypeAll();
			this.post(new BackupState(SmsSyncState.State_SHOWWHATSAPP_WATYPELIST_FINISH, 0, 2, null, null));
		} catch (SecurityException e) {
				running = false;
				e.printStackTrace();
			} catch (Exception e) {
				running = false;
				e.printStackTrace();
			}
	}

	private int sendWhatsAppFileToWATypeList(int iWAType, int iBackupIdentifier, String folderPath) {
		try {
			int count = iBackupIdentifier;
			File forder = new File(folderPath);
			if (forder.exists()) {
				File[] _file = forder.listFiles();
				// A missing folder returns the incoming identifier. A folder that cannot be
				// listed, or any exception, returns 0.
				if (_file == null)
					return 0;
				MainActivity.LogLog(Log.VERBOSE, "sendWhatsAppFileToWATypeList _file:" + _file.length);
				for (File file : _file) {
					if (!file.isFile())
						continue;
					String sFileName = file.getName();
					// Only .crypt15 files are listed, and incremental msgstore files are left out.
					if (sFileName.contains("msgstore-increment"))
						continue;
					if (!file.getAbsolutePath().endsWith(".crypt15"))
						continue;
					count++;
					long lastModifyTimeStamp = file.lastModified();
					Date date = new Date(lastModifyTimeStamp);
					String sFileFormatTime = date.toString();
					String sFileNameDate = sFileName;
					if (sFileName.startsWith("msgstore-")){
						int nEndIndexOf = sFileName.indexOf(".");
						if(nEndIndexOf > 10)
							sFileNameDate = sFileName.substring(9, nEndIndexOf);
					}
					// Only types 2 and 3 add entries. Any other type still advances count but
					// lists nothing.
					if (iWAType == 2) { // whatsapp
						WATypeListActivity.addWAType(iWAType, count, file.lastModified(), sFileFormatTime,
								sFileName, file.getAbsolutePath());
					} else if (iWAType == 3) { // whatsapp business
						WATypeListActivity.addWAType(iWAType, count, file.lastModified(), sFileFormatTime,
								sFileName, file.getAbsolutePath());
					}
				}
				return count;
			}
			return count;
		} catch (Exception e) {
			e.printStackTrace();
			MainActivity.LogLog(Log.ERROR, "sendWhatsAppFileToWATypeList Exception:" + e.toString());
		}
		return 0;
	}

	private boolean isValidPhoneNumber(String phoneNumber) {
		// Whitespace-only numbers count as absent.
		return phoneNumber != null && !phoneNumber.trim().isEmpty();
	}

	/**
	 * Never returns null. A null context, a missing service, a denied permission or no usable
	 * number all give "".
	 */
	private String getOwnPhoneNumber(Context context) {
		if (context == null) {
			return "";
		}
		// From API 33 the number comes from SubscriptionManager.getPhoneNumber, and from API 22
		// from SubscriptionInfo.getNumber. Older releases use TelephonyManager.getLine1Number.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			SubscriptionManager subscriptionManager = (SubscriptionManager) context
					.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
			if (subscriptionManager != null) {
				try {
					List<SubscriptionInfo> subscriptions = subscriptionManager.getActiveSubscriptionInfoList();
					if (subscriptions != null) {
						// The first active subscription with a non-blank number wins.
						for (SubscriptionInfo subscription : subscriptions) {
							String phoneNumber = subscriptionManager.getPhoneNumber(subscription.getSubscriptionId());
							if (isValidPhoneNumber(phoneNumber)) {
								return phoneNumber;
							}
						}
					}
				} catch (SecurityException e) {
					// Permission missing or denied.
				}
			}
			return "";
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
			SubscriptionManager subscriptionManager = (SubscriptionManager) context
					.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
			if (subscriptionManager != null) {
				try {
					List<SubscriptionInfo> subscriptions = subscriptionManager.getActiveSubscriptionInfoList();
					if (subscriptions != null) {
						for (SubscriptionInfo subscription : subscriptions) {
							String phoneNumber = subscription.getNumber();
							if (isValidPhoneNumber(phoneNumber)) {
								return phoneNumber;
							}
						}
					}
				} catch (SecurityException e) {
					// Permission missing or denied.
				}
			}
			return "";
		} else {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				try {
					String phoneNumber = tm.getLine1Number();
					if (isValidPhoneNumber(phoneNumber)) {
						return phoneNumber;
					}
				} catch (SecurityException e) {
					// Permission missing or denied.
				}
			}
			return "";
		}
	}

}
