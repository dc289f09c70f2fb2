package com.dalrovex.messagebackup.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.dalrovex.messagebackup.Consts;
import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.mail.DataType;
import com.dalrovex.messagebackup.service.exception.CustomerizedException;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionSubType;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionType;
import com.dalrovex.messagebackup.service.state.BackupState;
import com.dalrovex.messagebackup.service.state.SmsSyncState;
import com.dalrovex.messagebackup.thift.EResultType;
import com.dalrovex.messagebackup.thift.ETableType;
import com.dalrovex.messagebackup.thift.SResult;
import com.dalrovex.messagebackup.thift.STableCell;
import com.dalrovex.messagebackup.thift.ThriftBackup;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

/**
 * Runs a backup on its own thread. Clearing running ends the row loop, and every failure path
 * below also clears it.
 */
class BackupTask extends Thread {
	boolean running = false;
	int protocolVersion = 0;

	private final SmsBackupService service;

	/**
	 * Sends the rows of the given cursors to the computer, table by table.
	 *
	 * @param backupType
	 *            1 for SMS and MMS, 2 or 3 for Whatsapp.
	 * @param smsCursors
	 *            the cursors to send.
	 * @param currentProcessed
	 *            sent with BackupStart and returned when the transfer is interrupted.
	 * @param client
	 *            the client for the table data.
	 * @param forFileTransfer
	 *            the client for the files.
	 * @param isFirstTime
	 *            passed on when a table is started; BackupStart is only sent when false.
	 * @return the resulting state, or null.
	 */
	private BackupState sendSMSCursorsToPC(
			int backupType,
			BackupCursors smsCursors,
			int currentProcessed, 
			ThriftBackup.Client client, 
			ThriftBackup.Client forFileTransfer, 
			boolean isFirstTime
			) {
		Integer cntRows = 0;
		try {
			if (client != null) {
				// Start transfer SMS data to PC.
				SResult commandResult;
				
				// On the first pass no BackupStart is sent. Otherwise the computer gets
				// currentProcessed and can refuse with ASTErrorBreak.
				if(!isFirstTime){
					commandResult = client
							.BackupStart(currentProcessed);
					if(commandResult.ResultType == EResultType.ASTErrorBreak) {
						MainActivity.LogLog(Log.ERROR, "sendSMSCursorsToPC commandResult.ResultType == EResultType.ASTErrorBreak 1");
						return new BackupState(SmsSyncState.State_ERROR,
								cntRows,
								0, null, 
								new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,commandResult.ResultString));
					}
				}

				Map<Integer, Map<Integer, STableCell>> pendingRows = new HashMap<Integer, Map<Integer, STableCell>>();
				MainActivity.LogLog(Log.VERBOSE, "sendSMSCursorsToPC protocolVersion:" + protocolVersion);
				if (true) {				
					HashMap<Integer, STableCell> simInfo = new HashMap<Integer, STableCell>();
					// The SIM table is only sent from Android Q on. Each active subscription
					// becomes one row, and no row is sent when the list is null or empty.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
						commandResult = client
								.SendTableStart2(ETableType.ETT_P_SIMINFO, isFirstTime);
						if(commandResult.ResultType == EResultType.ASTErrorBreak) {
							MainActivity.LogLog(Log.ERROR, "sendSMSCursorsToPC commandResult.ResultType == EResultType.ASTErrorBreak 2");
							return new BackupState(SmsSyncState.State_ERROR,
									cntRows,
									0, null, 
									new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,commandResult.ResultString));
						}
						TelephonyManager tManager = (TelephonyManager) MainActivity.applicationContext
								.getSystemService(Context.TELEPHONY_SERVICE);
						SubscriptionManager sManager = (SubscriptionManager) MainActivity.applicationContext
								.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
						String iso = "";
						List<SubscriptionInfo> subscriptionInfoList = sManager == null ? null
								: sManager.getActiveSubscriptionInfoList();
						if (subscriptionInfoList == null)
							subscriptionInfoList = new ArrayList<SubscriptionInfo>();
						for (SubscriptionInfo subInfo : subscriptionInfoList) {
							// One map is reused for every subscription. It is cleared so the
							// previous SIM's cells are not sent again.
							simInfo.clear();
							int slotIndex = subInfo.getSimSlotIndex();
							CharSequence carrierName = subInfo.getCarrierName();
							CharSequence displayName = subInfo
									.getDisplayName();
							String iccId = subInfo.getIccId();
							// From API 33 the number comes from
							// SubscriptionManager.getPhoneNumber. If permission is missing, the
							// number is sent empty instead of failing the backup.
							if(android.os.Build.VERSION.SDK_INT >= 33){
				 				try {				 				  
				 					if (sManager != null)
				 						iso = sManager
				 								.getPhoneNumber(subInfo.getSubscriptionId());
								} catch (SecurityException e) {
									MainActivity.LogLog(Log.ERROR,
											"sendSMSCursorsToPC getPhoneNumber SecurityException: "
													+ e.toString());
									iso = null;
								}
							} else
				 				iso = subInfo.getNumber();
							if (iso == null)
								iso = "";		
							int simId = subInfo.getSubscriptionId();
							int colIndex = 0;
							if(carrierName != null) {
								// The type codes 3 and 1 used here match Cursor.FIELD_TYPE_STRING
								// and FIELD_TYPE_INTEGER, the same codes the cursor rows carry.
								// All SIM cells use row 0.
								STableCell sTableCell = new STableCell(colIndex++, 
										0, 
										3, 
										"carrier_name", 
										true, 
										0, 
										0, 
										carrierName.toString(), 
										null);
								simInfo.put(simInfo.size(), sTableCell);	
							}
							if(displayName != null) {
								STableCell sTableCell = new STableCell(colIndex++, 
										0, 
										3, 
										"display_name", 
										true, 
										0, 
										0, 
										displayName.toString(), 
										null);
								simInfo.put(simInfo.size(), sTableCell);	
							}
							MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_P_SIMINFO phoneNumber: " + iso);
							STableCell sTableCell = new STableCell(colIndex++, 
									0, 
									3, 
									"number", 
									true, 
									0, 
									0, 
									iso, 
									null);
							// Keys equal column indexes. The optional name cells above use
							// simInfo.size(), which advances with colIndex because both move only
							// when a cell is added. With both names present, number is column 2;
							// with neither, it is column 0.
							simInfo.put(colIndex - 1, sTableCell);
							MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_P_SIMINFO iccId: " + iccId);
							sTableCell = new STableCell(colIndex++, 
									0, 
									3, 
									"icc_id", 
									true, 
									0, 
									0, 
									iccId, 
									null);
							simInfo.put(colIndex - 1, sTableCell);

							MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_P_SIMINFO slotIndex: " + String.valueOf(slotIndex));
							// sim_id holds the slot index, while _id below holds the subscription
							// id.
							sTableCell = new STableCell(colIndex++, 
									0, 
									1, 
									"sim_id", 
									true, 
									slotIndex, 
									0, 
									null, 
									null);
							simInfo.put(colIndex - 1, sTableCell);

							MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_P_SIMINFO slotIndex: " + String.valueOf(simId));
							sTableCell = new STableCell(colIndex++, 
									0, 
									1, 
									"_id", 
									true, 
									simId, 
									0, 
									null, 
									null);
							simInfo.put(colIndex - 1, sTableCell);
							
							client.SendTableRow(simInfo);
						}
					} 
				}
				{
					long rowID = 0;
					DataType previousDataType = null;
					// mmsIDs lives for one call only, so parts of an MMS sent in an earlier call
					// are dropped.
					List<String> mmsIDs = new ArrayList<String>();

					// running is checked once per row, so a stop takes effect only after the
					// current row and its file are handled.
					while (running && smsCursors.hasNext()) {
						BackupCursors.CursorAndType theClient = smsCursors.next();
						// Skip the current type if not supports.
						if ((theClient.type == DataType.THREADS2)
								&& (ServerWaitingThread.supportThreads2 < 1)) {
							continue;
						}
						if ((theClient.type == DataType.IMTHREADS)
								&& (ServerWaitingThread.supportIMThreads < 1)) {
							continue;
						}

						// Each time a new type of data starts, the remaining
						// rows are sent and a new table is started on the computer.
						if (previousDataType == null
								|| theClient.type != previousDataType) {
							previousDataType = theClient.type;
							// Send all remaining rows of the previous type.
							if (pendingRows.size() > 0) {
								client.SendTableRows(pendingRows);
								pendingRows.clear();
								service.currentTableID = rowID; 
							}

							// Prepare the new table.
							commandResult = null;
							if (theClient.type == DataType.SMS) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_M_SMS");
	 							commandResult = client
										.SendTableStart2(ETableType.ETT_M_SMS, isFirstTime);
								service.currentDataTypeIndex = DataType.SMS.resId;
							} else if (theClient.type == DataType.MMS) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_M_PDU");
								commandResult = client
										.SendTableStart2(ETableType.ETT_M_PDU, isFirstTime);
								service.currentDataTypeIndex = DataType.MMS.resId;
							} else if (theClient.type == DataType.PART) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_M_PART");
								commandResult = client
										.SendTableStart2(ETableType.ETT_M_PART, isFirstTime);
								service.currentDataTypeIndex = DataType.PART.resId;
							} else if (theClient.type == DataType.PENDING) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_M_PENDING");
								commandResult = client
										.SendTableStart2(ETableType.ETT_M_PENDING, isFirstTime);
								service.currentDataTypeIndex = DataType.PENDING.resId;
							} else if (theClient.type == DataType.THREADS) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_M_THREADS");
								commandResult = client
										.SendTableStart2(ETableType.ETT_M_THREADS, isFirstTime);
								service.currentDataTypeIndex = DataType.THREADS.resId;
							} else if (theClient.type == DataType.THREADS2) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_M_THREADS2");
								commandResult = client
										.SendTableStart2(ETableType.ETT_M_THREADS2, isFirstTime);
								service.currentDataTypeIndex = DataType.THREADS2.resId;
							} else if (theClient.type == DataType.THREADSSMS) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_M_THREADSSMS");
								commandResult = client
										.SendTableStart2(ETableType.ETT_M_THREADSSMS, isFirstTime);
								service.currentDataTypeIndex = DataType.THREADSSMS.resId;
							} else if (theClient.type == DataType.SETTINGS) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_C_SETTINGS");
								commandResult = client
										.SendTableStart2(ETableType.ETT_C_SETTINGS, isFirstTime);
								service.currentDataTypeIndex = DataType.SETTINGS.resId;
							} else if (theClient.type == DataType.RAWCONTACTS) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_C_RAWCONTACTS");
								commandResult = client
										.SendTableStart2(ETableType.ETT_C_RAWCONTACTS, isFirstTime);
								service.currentDataTypeIndex = DataType.RAWCONTACTS.resId;
							} else if (theClient.type == DataType.CONTACTS) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_C_CONTACTS");
								commandResult = client
										.SendTableStart2(ETableType.ETT_C_CONTACTS, isFirstTime);
								service.currentDataTypeIndex = DataType.CONTACTS.resId;
							} else if (theClient.type == DataType.DATA) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_C_DATA");
								commandResult = client
										.SendTableStart2(ETableType.ETT_C_DATA, isFirstTime);
								service.currentDataTypeIndex = DataType.DATA.resId;
							} else if (theClient.type == DataType.CANONICALADDRESSES) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_C_CANONICALADDRESSES");
								commandResult = client
										.SendTableStart2(ETableType.ETT_C_CANONICALADDRESSES, isFirstTime);
								service.currentDataTypeIndex = DataType.CANONICALADDRESSES.resId;
							} else if (theClient.type == DataType.GROUPS) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_C_GROUPS");
								commandResult = client
										.SendTableStart2(ETableType.ETT_C_GROUPS, isFirstTime);
								service.currentDataTypeIndex = DataType.GROUPS.resId;
							} else if (theClient.type == DataType.SIMINFO) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_P_SIMINFO");
								commandResult = client
										.SendTableStart2(ETableType.ETT_P_SIMINFO, isFirstTime);
								service.currentDataTypeIndex = DataType.SIMINFO.resId;
							} else if (theClient.type == DataType.IMFT) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_M_IMFT");
								commandResult = client
										.SendTableStart2(ETableType.ETT_M_IMFT, isFirstTime);
								service.currentDataTypeIndex = DataType.IMFT.resId;
							} else if (theClient.type == DataType.IMCHATS) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_M_IMCHATS");
								commandResult = client
										.SendTableStart2(ETableType.ETT_M_IMCHATS, isFirstTime);
								service.currentDataTypeIndex = DataType.IMCHATS.resId;
							} else if (theClient.type == DataType.IMTHREADS) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_M_IMTHREADS");
								commandResult = client
										.SendTableStart2(ETableType.ETT_M_IMTHREADS, isFirstTime);
								service.currentDataTypeIndex = DataType.IMTHREADS.resId;
							}
							// Only the first table started in the loop gets the caller's
							// isFirstTime, and every later table start passes false. The SIM table
							// above does not clear it, so the first loop table also gets the
							// caller's value.
							isFirstTime = false;
							// commandResult stays null for a data type not listed above. No table
							// is started for it, and its rows follow in whatever table was started
							// last. Only ASTErrorBreak aborts the transfer.
							if((commandResult != null) && (commandResult.ResultType == EResultType.ASTErrorBreak)) {
								MainActivity.LogLog(Log.ERROR, "sendSMSCursorsToPC commandResult.ResultType == EResultType.ASTErrorBreak 3");
								return new BackupState(SmsSyncState.State_ERROR,
										cntRows,
										0, null, 
										new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,commandResult.ResultString));
							}
						}
						HashMap<Integer, STableCell> map = new HashMap<Integer, STableCell>();
						map.clear();
						// rowID is reset for each row. It stays 0 when the row has no integer _id
						// or its type is not matched below, such as THREADSSMS, SETTINGS or
						// IMTHREADS.
						rowID = 0;
						long mmsIDTemp = 0;
						long partMmsIDTemp = 0;
						
						// Organize data.
						for (int i = 0, colCount = theClient.cursor.getColumnCount(); i < colCount; i++) {
							int type = theClient.cursor.getType(i);
							
							// Null columns get no cell, so map keys are cursor column indexes and
							// may have gaps.
							if(type == Cursor.FIELD_TYPE_NULL)
								continue;
							
							long longVal = 0;
							double dVal = 0.0;
							String str = "";
							ByteBuffer byteBuffer = null;
							if (type == Cursor.FIELD_TYPE_INTEGER) {
								longVal = theClient.cursor.getLong(i);
							} else if (type == Cursor.FIELD_TYPE_FLOAT) {
								dVal = theClient.cursor.getDouble(i);
								// Float columns carry both the double and its string form.
								str = theClient.cursor.getString(i);
							} else if (type == Cursor.FIELD_TYPE_STRING) {
								str = theClient.cursor.getString(i);
							} else if (type == Cursor.FIELD_TYPE_BLOB) {
								byte[] bytes = theClient.cursor.getBlob(i);
								// wrap shares the array from getBlob without copying it.
								byteBuffer = ByteBuffer.wrap(bytes);
							}
							String cName = theClient.cursor.getColumnName(i);

							// Every cell carries cntRows as its row number, which counts all rows
							// sent in this call across tables.
							STableCell sTableCell = new STableCell(i,
									cntRows, type, cName, true, longVal,
									dVal, str, byteBuffer);
							map.put(i, sTableCell);
							
							if (theClient.type == DataType.SMS) {
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							} else if (theClient.type == DataType.MMS) {
								if (cName.equals("_id")) {
									rowID = longVal;
									//Get the mmsID first, the MMS part is after the MMS.
									mmsIDTemp = rowID;
								}
							} else if (theClient.type == DataType.PART) {
								if (cName.equals("_id")) {
									rowID = longVal;
								} else if(cName.equals("mid")){
									partMmsIDTemp = longVal;
								}
							} else if (theClient.type == DataType.PENDING) {
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							} else if (theClient.type == DataType.THREADS) {
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							} else if (theClient.type == DataType.THREADS2) {
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							} else if (theClient.type == DataType.RAWCONTACTS) {
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							} else if (theClient.type == DataType.CONTACTS) {
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							} else if (theClient.type == DataType.DATA) {
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							} else if (theClient.type == DataType.CANONICALADDRESSES) {
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							} else if (theClient.type == DataType.GROUPS) {
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							} else if (theClient.type == DataType.SIMINFO) {
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							} else if(theClient.type == DataType.IMFT){
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							} else if(theClient.type == DataType.IMCHATS){
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							}
						}
						if(mmsIDTemp > 0){
							// Used to check that a part belongs to an MMS already read.
							mmsIDs.add(String.valueOf(mmsIDTemp));
						}
						
						boolean validMmsPart = true;
						// A part is only kept when its MMS was read before.
						if (partMmsIDTemp > 0){
							String partMmsIDStr = String.valueOf(partMmsIDTemp);
							// Parts are matched only against MMS ids read earlier in this same
							// call, so the MMS cursor must come before the PART cursor. A part
							// whose mid was not seen is dropped. The lookup is linear in the
							// number of MMS rows read.
							if(!mmsIDs.contains(partMmsIDStr))
								validMmsPart = false;
						}
						
						if(theClient.type == DataType.MMS){
							if(validMmsPart)
								dealWithContactListTableRow_MMS(map);
							getMmsAddress(String.valueOf(rowID), theClient.cursor.getColumnCount(), cntRows, map);
						} else if (theClient.type == DataType.SIMINFO) {
							// Fill in the number of the SIM when the row has none.
							int idIndex = theClient.cursor.getColumnIndex("_id");
							int simIdIndex = theClient.cursor.getColumnIndex("sim_id");
							int numberIndex = theClient.cursor.getColumnIndex("number");
							if (idIndex > -1 && simIdIndex > -1 && numberIndex > -1) {
								int simRowId = theClient.cursor.getInt(idIndex);
								int simSlot = theClient.cursor.getInt(simIdIndex);
								String number = theClient.cursor.getString(numberIndex);
								// An empty string in the row counts as missing. Slot 0 uses the
								// device's own number. Other slots look up by the row's _id, not
								// by the slot.
								if ((number == null || number.length() <= 0) && simSlot == 0) {
									number = getOwnPhoneNumber(MainActivity.applicationContext);
									MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC getLine1Number \uff11: "
											+ String.valueOf(simSlot) + " " + number);
								}
								if ((number == null || number.length() <= 0) && simSlot > 0) {
									number = getDeviceIdBySlot(MainActivity.applicationContext,
											"getLine1Number", simRowId);
									MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC getLine1Number 2: " + number);
								}
								if (number != null && number.length() > 0) {
									MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC getLine1Number \uff13: " + number);
									STableCell numberCell = new STableCell(numberIndex, 
											cntRows, 
											3, 
											"number", 
											true, 
											0, 
											0, 
											number, 
											null);
									// numberIndex is the cursor column, so this replaces the cell
									// built from the cursor, or fills the gap left by a null
									// value. When both lookups give nothing, the row keeps its
									// original value.
									map.put(numberIndex, numberCell);
								}
							}
						}
						
						// Dropped parts are still counted in cntRows and reported as progress
						// below, but no file is sent for them.
						if(validMmsPart)
							pendingRows.put(pendingRows.size(), map);

						// Rows go in batches of 8, and pendingRows keys are positions 0 to 7 in
						// the batch. currentTableID records the _id of the last row in the batch,
						// for example 120 when the eighth row has _id 120.
						if (pendingRows.size() >= 8) {
							client.SendTableRows(pendingRows);
							pendingRows.clear();
							
							service.currentTableID = rowID; 
						}
						
						// Send picture data to computer.
						Uri uri_MMSPicture = null;
						if ((theClient.type == DataType.PART) &&(validMmsPart == true)) {
							int colIndex = theClient.cursor.getColumnIndex("_id");
							if (colIndex > -1) {
								uri_MMSPicture = Uri.parse("content://mms/part/"
										+ String.valueOf(theClient.cursor
												.getInt(colIndex)));
							}
							
							if(uri_MMSPicture != null){
								service.currentTableID = rowID;
								// The file goes through the separate file client and may arrive
								// before its row, which can still be waiting in pendingRows.
								sendFileToPC(uri_MMSPicture, 
										forFileTransfer, 
										1, 
										false, 0);
							}
						} else if ((validMmsPart == true) && (theClient.type == DataType.DATA)) {
							//Contacts
							int colIndex = theClient.cursor.getColumnIndex("mimetype");
							if (colIndex > -1) {
								String mimetype = theClient.cursor
										.getString(colIndex);
								if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
										.equals(mimetype)) {
									colIndex = theClient.cursor
											.getColumnIndex("photo_uri");
									Uri photoUri = null;
									if (colIndex > -1) {
										String str = theClient.cursor
												.getString(colIndex);
										if (str != null)
											photoUri = Uri.parse(str);
										if (photoUri != null) {
											service.currentTableID = rowID;
											sendFileToPC(photoUri, 
													forFileTransfer, 
													1, 
													false, 0);
										}
									}

									colIndex = theClient.cursor.getColumnIndex("photo_thumb_uri");
									if (colIndex > -1) {
										String str = theClient.cursor.getString(colIndex);
										if (str != null)
											photoUri = Uri.parse(str);
										if (validMmsPart && photoUri != null) {
											service.currentTableID = rowID;
											sendFileToPC(photoUri, 
													forFileTransfer, 
													1, 
													false, 0);
										}
									}
								}
							}
						} else if ((validMmsPart == true) &&(theClient.type == DataType.IMFT) 
								&& (theClient.cursor
										.getColumnIndex("content_type") > -1)) {
							// IMFT files are sent only when the row has a content_type column. The
							// URI is the provider prefix followed by the row's _id.
							Uri uri_IMProviderPicture = null;
							int colIndex = theClient.cursor.getColumnIndex("_id");
							if (colIndex > -1) {
								uri_IMProviderPicture = Uri.parse(Consts.IM_FT_FILE_PROVIDER
										+ String.valueOf(theClient.cursor
												.getInt(colIndex)));
							}
							
							if(uri_IMProviderPicture != null){
								service.currentTableID = rowID;
								sendFileToPC(uri_IMProviderPicture, 
										forFileTransfer, 
										1, 
										false, 0);
							}
						}

						// Progress is posted only for backupType 1, 2 or 3.
						cntRows++;
						if(backupType == 1){
							post(new BackupState(SmsSyncState.State_BACKUPSMS_TO_PC_ING,
									cntRows,
									0, theClient.type, null));
						} else if((backupType == 2) || (backupType == 3)){
							post(new BackupState(SmsSyncState.State_BACKUPWHATSAPP_TO_PC_ING,
									cntRows,
									0, theClient.type, null));
						}
					}

					// Send all remaining records.
					if (pendingRows.size() > 0) {
						client.SendTableRows(pendingRows);
						pendingRows.clear();
					}
				}

				// backupFinished is true when running was cleared, meaning the transfer was
				// stopped before the cursors ran out. The flags below are its negation, so
				// BackupFinish gets true only after a complete pass.
				boolean backupFinished = !running;
				MainActivity.LogLog(Log.VERBOSE, "sendSMSCursorsToPC BackupFinish");
				if (backupType == 1) {
					client.BackupFinish(!backupFinished);
				} else if (backupType == 2 || backupType == 3) {
					// For types 2 and 3 the finish call is only made after a stop. A complete pass
					// sends nothing here and the method falls through to return null.
					if (backupFinished) {
						client.BackupFinishWhatsapp(
								!backupFinished, "");
					}
				}
				
				if(backupType == 1){
					if (backupFinished) {
						return new BackupState(SmsSyncState.State_BACKUPSMS_STOP,
								cntRows,
								0, null, null);
					} else
						return new BackupState(SmsSyncState.State_BACKUPSMS_TO_PC_DB_FINISH,
								cntRows,
								0, null, null);
				} else if((backupType == 2) || (backupType == 3)){
					if (backupFinished) {
						return new BackupState(SmsSyncState.State_BACKUPWHATSAPP_STOP,
								cntRows,
								0, null, null);
					}
				}
			}else{
				MainActivity.LogLog(Log.ERROR, "sendSMSCursorsToPC client = null:");
				return new BackupState(SmsSyncState.State_ERROR,
						0,
						0, null, 
						new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,"Error: Network client is null"));
			}
		} catch (TException x) {
			// A transport error clears running and reports an interrupt carrying currentProcessed,
			// so the caller can resume from it.
			running = false;
			x.printStackTrace();
			MainActivity.LogLog(Log.ERROR, "sendSMSCursorsToPC thrift TException:"
					+ x.toString());
			String str = "Backup to computer Error: " + x.toString();
			
			if((backupType == 2) || (backupType == 3)){
				return new BackupState(SmsSyncState.State_BACKUPWHATSAPP_INTERRUPTED,
						cntRows,
						currentProcessed, null, 
						new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,str));
			} else {
				return new BackupState(SmsSyncState.State_BACKUPSMS_INTERRUPTED,
						cntRows,
						currentProcessed, null, 
						new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,str));
			}
		} catch (SecurityException x) {
			// Unlike a transport error, these failures report State_ERROR with a count of 0 rather
			// than cntRows.
			running = false;
			x.printStackTrace();
			MainActivity.LogLog(Log.ERROR, "sendSMSCursorsToPC SecurityException:"
					+ x.toString());
			String str = "Backup to computer SecurityException: " + x.toString();
			return new BackupState(SmsSyncState.State_ERROR,
					0,
					0, null, 
					new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,str));
		} catch (Exception x) {
			running = false;
			x.printStackTrace();
			MainActivity.LogLog(Log.ERROR, "sendSMSCursorsToPC Exception:"
					+ x.toString());	
			String str = "Backup to computer Exception: " + x.toString();
			return new BackupState(SmsSyncState.State_ERROR,
					0,
					0, null, 
					new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,str));
		}
		
		// Reached when backupType 2 or 3 completes without a stop, or for any backupType other
		// than 1, 2 or 3.
		return null;
	}

}
