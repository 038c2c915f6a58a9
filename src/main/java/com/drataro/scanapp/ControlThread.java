/*
 * Runs a background thread with its own Looper, whose static controlHandler executes printer
 * commands posted by sendMsg or sendMsgDelayed. Network searches and status reads therefore run
 * off the UI thread. Results go back to whichever activity handlers are registered in the public
 * fields; sendMsgToActivity skips the null ones. The thread must be started, and run must have
 * created the handler, before any sendMsg call.
 */
package com.drataro.scanapp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.nio.charset.StandardCharsets;

public class ControlThread extends Thread {

	/**
	 * Stays null until run executes; calling sendMsg or sendMsgDelayed before then throws a
	 * NullPointerException.
	 */
	public static Handler			controlHandler;

	public final static String[]	searchNetIDs	= {"NETC"};
	/**
	 * Each screen's handler is registered here, and while a field is null, messages for that
	 * screen are dropped.
	 */
	public		Handler			MainActivityHandle		= null;
	public		Handler			scanActivityHandle		= null;
	public		Handler			printerListActivityHandle= null;
	public		Handler			scanSettingActivityHandle= null;
	public		Handler			inputQRinfoActivityHandle= null;

	@Override
	public void run() {
		Looper.prepare();
		controlHandler = new Handler() {
			public void handleMessage(Message msg) {
				Boolean ret = false;
				switch (msg.what) {

				case MainActivity.SHOW_PRINTERNAME : // update data
					sendMsgToActivity(MainActivityHandle ,   MainActivity.SHOW_PRINTERNAME, 0);
					sendMsgToActivity(scanSettingActivityHandle   ,   MainActivity.SHOW_PRINTERNAME, 0);
					sendMsgToActivity(scanActivityHandle   ,   MainActivity.SHOW_PRINTERNAME, 0);
					break;
					
				case MainActivity.OPN_SEARCHPRINTER : // search printers

					// The shared list is emptied first, so each search rebuilds it from the
					// printers found.
					MainActivity.arrPrinter.clear();

					
					Network.searchPrintersAsyn(searchNetIDs,new Network.SearchPrinterCallback() {
						@Override
						public void onFindPrinter(Printer printer) {
							// Locks the callback object, so calls to onFindPrinter on this
							// callback update the list one at a time.
							synchronized (this) {
								for (int i = 0; i < MainActivity.arrPrinter.size(); i++) {
									Printer pr = MainActivity.arrPrinter.get(i);
									// Printers are keyed by IP: a repeat replaces its entry, and
									// the list screen refreshes only if the model string changed.
									if (printer.IP.equals(pr.IP)) {
										MainActivity.arrPrinter.set(i, printer);
										if( !pr.MODEL.equals( printer.MODEL ) ) {
											sendMsgToActivity(printerListActivityHandle ,   MainActivity.SHOW_PRINTERLIST, 0);
										}
										return;
									}
								}
								
								MainActivity.arrPrinter.add(printer);
								sendMsgToActivity(printerListActivityHandle ,   MainActivity.SHOW_PRINTERLIST, 0);
							}
						}
					});

					// Notifies the list screen once searchPrintersAsyn returns, which shows the
					// just-cleared list.
					sendMsgToActivity(printerListActivityHandle ,   MainActivity.SHOW_PRINTERLIST, 0);
					break;

					
				case MainActivity.OPN_GETSTATUS : // printer info

					MainActivity.getStatusCnt = 0;
					// The retry counter is reset, and a failed read resets the shared status tag
					// before both screens are told to redraw.
					if (Network.getStatus(MainActivity.currentPrinter.IP,
							commandID.PrinterNormalUse, ReverseData.tagREVERSENORMAL ) == false) {
						ReverseData.reset_tagREVERSENORMAL();
					}
					sendMsgToActivity(MainActivityHandle ,   MainActivity.SHOW_PRINTERNAME, 0);
					sendMsgToActivity(scanActivityHandle   ,   MainActivity.SHOW_PRINTERNAME, 0);
					break;
																
				case MainActivity.UPDATE_SCAN_SETTING: // error popup close
					sendMsgToActivity(scanActivityHandle ,MainActivity.UPDATE_SCAN_SETTING, 0);
					break;

				case MainActivity.OPN_GETDIRECT_SSID: { // read SSID for QR info
					// With no QR info screen registered, the network reads are skipped entirely.
					if (inputQRinfoActivityHandle == null) {
						break;
					}
					byte[] status1 = new byte[64];
					ret = Network.getStatus(MainActivity.currentPrinter.IP, commandID.PrinterNet40, status1);
					// The SSID is read only when the first call succeeds and byte 11 of its reply
					// equals 2.
					if( ret && status1[11] == 2 ) {
						printHexString("data1", status1);
						// SSID をデバイスから直接読み取り
						byte[] status2 = new byte[64];
						if( Network.getStatus(MainActivity.currentPrinter.IP,
								commandID.PrinterNet44, status2) )
						{
							printHexString("data2", status2);
							byte[] status3 = new byte[32];
							for( int i = 0; i < 32; ++i ) {
								// The SSID is the 32 bytes at offsets 13 to 44 of the second
								// reply, zero-padded; the padding is trimmed, and it is decoded
								// as UTF-8.
								status3[i] = status2[13+i];
							}
							printHexString("data ssid", status3);
							String ssid = new String(status3, StandardCharsets.UTF_8).trim();
							Log.d("SSID", "get ssid = " + ssid);
							// Unlike sendMsgToActivity, this message carries the SSID string
							// itself as obj.
							Message msg2 = inputQRinfoActivityHandle.obtainMessage();
							msg2.obj = ssid;
							msg2.what = MainActivity.SHOW_DIRECT_SSID;
							inputQRinfoActivityHandle.sendMessage(msg2);
						}
					}
					break;
				}
					}
			}
		};

		Looper.loop();
	}

	/**
	 * Prints each byte to stdout as two uppercase hex digits plus a space; for example, -1 gives
	 * 0xFF and prints "FF", and 10 gives "a", which is padded to "0A".
	 */
	public static void printHexString(String tag ,byte[] b) {
		System.out.print(tag);
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = "0" + hex;
			}
			System.out.print(hex.toUpperCase() + " ");
		}
		System.out.println("");
	}

	public static void sendMsg(int cmdid, String... args) {
		Message msg = controlHandler.obtainMessage();
		// The argument array becomes obj, though none of the cases in handleMessage read it.
		msg.obj = args;
		msg.what = cmdid;
		controlHandler.sendMessage(msg);
	}

	public static void sendMsgDelayed(int cmdid, String... args) {
		Message msg = controlHandler.obtainMessage();
		msg.obj = args;
		msg.what = cmdid;
		controlHandler.sendMessageDelayed(msg, 2000);// 2000ミリ秒後にhandlerを呼び出す
	}

	/**
	 * Wraps val in a new Status object as obj and does nothing when the handler is null.
	 */
	public static void sendMsgToActivity(Handler handle, int cmd, int val) {
		if (handle != null) {
			Message msg = handle.obtainMessage();
			Status status = new Status();
			status.status = val;
			msg.obj = status;
			msg.what = cmd;
			handle.sendMessage(msg);
		}
	}
	
}
