package com.dalrovex.messagebackup.service;
import android.net.Uri;
import android.util.Log;
import com.google.api.client.util.IOUtils;
import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.service.state.BackupState;
import com.dalrovex.messagebackup.service.state.SmsSyncState;
import com.dalrovex.messagebackup.thift.EResultType;
import com.dalrovex.messagebackup.thift.SBackupConfigResult;
import com.dalrovex.messagebackup.thift.ThriftBackup.Client;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TEndpointTransport;
import org.apache.thrift.transport.THttpClient;
import org.apache.thrift.transport.TSocket;

class BackupTask extends Thread {

	private final BackupItemsFetcher fetcher;
	private final SmsBackupService service;

	int protocolVersion = 0;

	private void readLogAndSendToPC(BackupConfig config) {
		TEndpointTransport transport = null;
		TEndpointTransport transport2 = null;
		try {
			if (ServerWaitingThread.serverIP.length() > 0 && !config.invokePermissionDialog) {
				if (ServerWaitingThread.serverType == 1) {
					transport = new THttpClient(
							"http://" + ServerWaitingThread.serverIP + ":" + (ServerWaitingThread.serverPortThriftPort + 2));
				} else {
					transport = new TSocket(ServerWaitingThread.serverIP, ServerWaitingThread.serverPortThriftPort);
				}

				TProtocol protocol = new TBinaryProtocol(transport);
				Client client = new Client(protocol);
				transport.open();

				SBackupConfigResult configList = client.GetBackupConfig();
				if (configList.CommandResult.ResultType == EResultType.ASTErrorBreak) {
					return;
				} else {
					protocolVersion = configList.protocolversion;
					MainActivity.LogLog(Log.VERBOSE, "readSMSAndSendToPC protocolVersion: " + protocolVersion);
				}
			}

			if (protocolVersion <= 0) {
				return;
			} else if (protocolVersion != 1 && protocolVersion != 2) {
				return;
			}

			if (transport != null) {
				transport.close();
				transport = null;
			}

			// the log goes over a second connection with a long timeout
			if (ServerWaitingThread.serverType == 1) {
				transport2 = new THttpClient(
						"http://" + ServerWaitingThread.serverIP + ":" + (ServerWaitingThread.serverPortThriftPort + 3));
				((THttpClient) transport2).setConnectTimeout(10 * 60 * 1000);
			} else {
				transport2 = new TSocket(ServerWaitingThread.serverIP, ServerWaitingThread.serverPortThriftPort + 1);
				((TSocket) transport2).setTimeout(10 * 60 * 1000);
			}

			TProtocol p2 = new TCompactProtocol(transport2);
			Client client2 = new Client(p2);
			transport2.open();

			InputStream openInput = null;
			String strLog = "";
			File file = null;
			File externalFilesDir = MainActivity.applicationContext.getExternalFilesDir(null);
			if (externalFilesDir != null) {
				file = new File(externalFilesDir, "tanseesmsbackup.log");
			}
			Uri logFileUri = null;
			if (file != null)
				logFileUri = Uri.fromFile(file);

			if (logFileUri != null)
				openInput = fetcher.getResolver().openInputStream(logFileUri);
			if (openInput != null) {
				InputStreamReader reader = new InputStreamReader(openInput);
				BufferedReader bufReader = new BufferedReader(reader);
				StringBuilder strBuilder = new StringBuilder();
				String line = "";
				while ((line = bufReader.readLine()) != null)
					strBuilder.append("\n" + line);
				openInput.close();
				strLog = strBuilder.toString();
			}
			client2.SendLog(strLog);
		} catch (SecurityException e) {
		} catch (TException e) {
		} catch (Exception e) {
		} finally {
			if (transport != null)
				transport.close();

			if (transport2 != null)
				transport2.close();
		}
	}


	private BackupState transition(SmsSyncState state, Exception e) {
		return service.transition(state, e);
	}

	private void sendLogToPC(Uri logFileParent, long filelength, final Client client) {
		if (logFileParent != null && client != null) {
			InputStream fis = null;
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				fis = fetcher.getResolver().openInputStream(logFileParent);
				String fileURLToPC = logFileParent.toString();
				if(fis == null) {
					MainActivity.LogLog(Log.WARN, "sendLogToPC null: " + logFileParent.toString());
					return;
				}

				double fileLengthChunk = ((double)filelength) / 4194304;
				int totalLength = (int) Math.ceil(fileLengthChunk);
				int currentLength = 0;
				byte[] temp = new byte[4194304];
				int size = fis.read(temp);
				while (size >= 0) {
					out.write(temp, 0, size);
					size = fis.read(temp);
					if (out.size() > 0) {
						currentLength++;
						byte[] imageBytes = out.toByteArray();
						ByteBuffer byteBuffer = ByteBuffer.wrap(imageBytes);
						client.SendFileChunk(fileURLToPC, currentLength, totalLength, byteBuffer);
						out.reset();
					}
				}
				if (out.size() > 0) {
					currentLength++;
					byte[] imageBytes = out.toByteArray();
					ByteBuffer byteBuffer = ByteBuffer.wrap(imageBytes);
					client.SendFileChunk(fileURLToPC, currentLength, totalLength, byteBuffer);
					out.reset();
				}

				fis.close();
			} catch (FileNotFoundException e) {
				MainActivity.LogLog(Log.ERROR, "sendLogToPC FileNotFoundException: " + e.toString());
				MainActivity.LogLog(Log.ERROR, "sendLogToPC FileNotFoundException: " + logFileParent.toString());
			} catch (IOException e) {
				MainActivity.LogLog(Log.ERROR, "sendLogToPC java.io.IOException: " + e.toString());
			} catch (TException e) {
				MainActivity.LogLog(Log.ERROR, "sendLogToPC org.apache.thrift.TException: " + e.toString());
			}
		}
	}

	private int sendFileToPC(Uri imagefile, final Client client, final int MediaType, boolean SendInChunks,
			int mediFileCount) {
		if (imagefile != null && client != null) {
			InputStream fis = null;
			int PicCount = 0;
			// chunks whose progress has been posted; only these are added to the returned count
			int ReportedCount = 0;
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				fis = fetcher.getResolver().openInputStream(imagefile);
				String fileURLToPC = imagefile.toString();
				if (MediaType == 2 || MediaType == 3) {
					int WhatsAppRootIndex = fileURLToPC.indexOf("/WhatsApp");
					if (WhatsAppRootIndex > -1)
						fileURLToPC = fileURLToPC.substring(WhatsAppRootIndex);

					MainActivity.LogLog(Log.VERBOSE, "sendFileToPC fileName: " + imagefile.getLastPathSegment());

					int cryptIndex = fileURLToPC.lastIndexOf(".");
					int crypt12Index = fileURLToPC.lastIndexOf(".crypt");
					if (cryptIndex > -1 && crypt12Index > -1 && fileURLToPC.length() > crypt12Index + 6 && cryptIndex == crypt12Index) {
						String prefix = fileURLToPC.substring(0, cryptIndex);
						String postfix = fileURLToPC.substring(crypt12Index + 6, fileURLToPC.length());
						fileURLToPC = prefix + ".krypt" + postfix;
					}

					MainActivity.LogLog(Log.VERBOSE, "sendFileToPC fileURLToPC: " + fileURLToPC);
				}

				if(fis == null) {
					MainActivity.LogLog(Log.WARN, "sendFileToPC null: " + imagefile.toString());
					return mediFileCount;
				}

				byte[] temp = new byte[4194304];
				int size = fis.read(temp);
				while (size != -1) {
					out.write(temp, 0, size);
					size = fis.read(temp);
					if (out.size() > 0) {
						PicCount++;
						byte[] imageBytes = out.toByteArray();
						ByteBuffer byteBuffer = ByteBuffer.wrap(imageBytes);
						if (MediaType == 1) {
							client.SendFileChunk(fileURLToPC, PicCount, 1, byteBuffer);
						} else if (MediaType == 2 || MediaType == 3) {
							client.SendFileChunk2(fileURLToPC, PicCount, 1, byteBuffer);
						}

						if (SendInChunks && (MediaType == 2 || MediaType == 3)) {
							post(new BackupState(SmsSyncState.State_BACKUPWHATSAPP_TO_PC_ING, mediFileCount + PicCount, 0, null, null));
							ReportedCount = PicCount;
						}
						out.reset();
					}
				}
			} catch (FileNotFoundException e) {
				MainActivity.LogLog(Log.ERROR, "sendFileToPC FileNotFoundException: " + e.toString());
				MainActivity.LogLog(Log.ERROR, "sendFileToPC FileNotFoundException: " + imagefile.toString());
			} catch (IOException e) {
				MainActivity.LogLog(Log.ERROR, "sendFileToPC java.io.IOException: " + e.toString());
			} catch (TException e) {
				MainActivity.LogLog(Log.ERROR, "sendFileToPC org.apache.thrift.TException: " + e.toString());
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						MainActivity.LogLog(Log.ERROR, "sendFileToPC close java.io.IOException: " + e.toString());
					}
				}
			}
			return mediFileCount + ReportedCount;
		}
		return mediFileCount;
	}

	private void sendFileToInternalStorage(Uri imagefile) {
		if (imagefile != null) {
			try {
				File parent = new File("/storage/emulated/0/Download/");

				InputStream fis = null;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				MainActivity.LogLog(Log.WARN, "sendFileToInterStorage openInputStream 1: " + imagefile.toString());
				String fileURLToPC = imagefile.toString();

				fileURLToPC = fileURLToPC.replace(":", "$").replace("/", "#");
				fileURLToPC = fileURLToPC + ".jpg";
				File destDir = new File(parent.getPath(), "dalrovex/attachment/");
				File destFile = new File(parent.getPath(), "dalrovex/attachment/" + fileURLToPC);
				if (!destDir.exists()) {
					if (destDir.mkdirs() == false) {
						MainActivity.LogLog(Log.ERROR, "sendFileToInterStorage destDir.mkdirs error");
					}
				}
				destDir.setReadable(true, false);
				destDir.setWritable(true);

				if (destFile.exists()) {
					MainActivity.LogLog(Log.ERROR, "sendFileToInterStorage Delete File: " + destFile.toString());
					destFile.delete();
				}
				
				MainActivity.LogLog(Log.WARN, "sendFileToInterStorage openInputStream 2: " + destFile.toString());

				fis = fetcher.getResolver().openInputStream(imagefile);
				if(fis == null) {
					MainActivity.LogLog(Log.WARN, "sendFileToInterStorage null: " + imagefile.toString());
					return;
				}
				FileOutputStream fos = new FileOutputStream(destFile);
				IOUtils.copy(fis, fos);
				fos.close();
				fis.close();

				destFile.setReadable(true, false);
				destFile.setWritable(true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				MainActivity.LogLog(Log.WARN, "sendFileToInterStorage FileNotFoundException: " + e.toString());
				MainActivity.LogLog(Log.WARN, "sendFileToInterStorage FileNotFoundException: " + imagefile.toString());
			} catch (IOException e) {
				e.printStackTrace();
				MainActivity.LogLog(Log.ERROR, "sendFileToInterStorage IOException: " + e.toString());
			}
		}
	}
}
