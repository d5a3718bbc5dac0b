/*
 * Sticky service that owns the TCP connection. Each start command spawns a thread that calls the
 * synchronized connect, so overlapping requests run one at a time. connect opens a new socket and
 * a new TCPMessagingTask when there is none or when the intent carries MESSAGE_KEY 402, stopping
 * the old task first, and then writes the login if one is supplied. An IOException is reported to
 * BaseActivity pages as NOT_NETWORK. The nested receiver forwards login and 402 broadcasts to this
 * service.
 */
package com.sydatro.consignee.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sydatro.callback.BaseActivity;
import com.sydatro.consignee.R;
import com.sydatro.consignee.struct.send.LongInfo;

import java.io.IOException;
import java.net.Socket;

/**
 * 维持与服务器的 TCP 连接：登录时按需连接并发送登录，收到 402 时重新连接。网络操作在后台线程执行。
 */
public class TCPConnectService extends Service {
	public static final String ACTION = "com.sydatro.consignee.service.TCPConnectService.TCPConnectReceiver.Action";
	public static final String LOGIN = "com.sydatro.consignee.service.TCPConnectService.TCPConnectReceiver.Login";

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// Under START_STICKY the system may restart the service with a null intent, which carries
		// nothing to act on.
		if (intent != null) {
			new Thread() {
				@Override
				public void run() {
					connect(intent);
				}
			}.start();
		}
		return START_STICKY;
	}

	/**
	 * synchronized on the service instance, so two threads cannot build connections at the same
	 * time.
	 */
	private synchronized void connect(Intent intent) {
		LongInfo longInfo = (LongInfo) intent.getSerializableExtra(LOGIN);
		TCPMessagingTask task = TCPMessagingTask.getInstance();
		try {
			// An existing task is reused unless a 402 forces a reconnect, and in that case only
			// the login, if present, is written.
			if (task == null || intent.getIntExtra("MESSAGE_KEY", 0) == 402) {
				if (task != null) {
					// stop is set before the socket is closed.
					task.stop = true;
					task.closeSocket();
				}
				// The host and port come from app resources.
				Socket socket = new Socket(getString(R.string.server_host), getResources().getInteger(R.integer.server_port));
				task = new TCPMessagingTask(getApplicationContext(), socket);
			}
			// An intent without the LOGIN extra only reconnects and sends nothing.
			if (longInfo != null) {
				task.write(longInfo.writeObject());
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Sent on BaseActivity.ACTION, so pages that are currently paused ignore it.
			sendBroadcast(new Intent(BaseActivity.ACTION).putExtra(BaseActivity.NOT_NETWORK, true));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 登录（带 LongInfo）与重连（MESSAGE_KEY 402）交给服务处理
	 */
	public static class TCPConnectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra(LOGIN) || intent.getIntExtra("MESSAGE_KEY", 0) == 402) {
				// Copies every extra, including LOGIN and MESSAGE_KEY, onto the service intent.
				context.startService(new Intent(context, TCPConnectService.class).putExtras(intent));
			}
		}
	}
}
