/*
 * Connects TCPMessagingTask to a ServerSocket held by the test, so the test can write frames in
 * chosen pieces, and reads back what the task broadcasts on the app. Each frame is a type byte, a
 * 4-byte length and a body, built with TypeConverter.header. The first test checks that frames
 * split across writes, or two frames sent in one write, come out as five whole broadcasts in
 * order. The second test checks that the reading thread ends on either kind of close.
 */
package com.sydatro.consignee.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.sydatro.callback.BaseActivity;
import com.sydatro.consignee.AppHost;
import com.sydatro.consignee.struct.receive.JsonStruct;
import com.sydatro.consignee.struct.receive.ServerResultBak;
import com.sydatro.consignee.struct.receive.UserServiceBak;
import com.sydatro.utils.TypeConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TCPMessagingTaskTest {

	@Test
	public void repliesSplitAcrossReadsOrSharingOneComeOutWholeAndInOrder() throws Exception {
		AppHost host = new AppHost(false);
		// Port 0 lets the system pick a free port, which is read back with getLocalPort.
		ServerSocket server = new ServerSocket(0);
		new TCPMessagingTask(host.app, new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()));
		OutputStream out = server.accept().getOutputStream();
		// header(type, n) gives a buffer of 5 + n bytes, so login is 8 bytes; it is written as 3
		// bytes then 5, which splits the length field across two writes.
		byte[] login = TypeConverter.header(16, 3).put((byte) 1).array();
		byte[] text = "{\"a\":\"长文本\"}".getBytes(TypeConverter.CHARSET);
		// json is 5 + text.length bytes long and is split after byte 10, which falls inside the
		// body.
		byte[] json = TypeConverter.header(-65, text.length).put(text).array();
		// result is 12 bytes and goes out in a single write together with the 8-byte -40 frame.
		byte[] result = TypeConverter.header(-13, 7).putInt(1).array();
		// json's second part reads as a negative length if taken for a header; type 99 is one no case handles
		byte[][] reads = { Arrays.copyOf(login, 3), Arrays.copyOfRange(login, 3, 8), Arrays.copyOf(json, 10),
				Arrays.copyOfRange(json, 10, json.length), concat(result, TypeConverter.header(-40, 3).put((byte) 1).array()),
				TypeConverter.header(99, 1).put((byte) 7).array(), Arrays.copyOf(json, 3), Arrays.copyOfRange(json, 3, json.length) };
		for (byte[] read : reads) {
			out.write(read);
			out.flush();
			// The pause makes it likely that each array arrives as its own read, so the reader
			// meets the splits as laid out.
			Thread.sleep(200);
		}
		List<Object> received = new ArrayList<Object>();
		// On each pass, rebuilds the list from every broadcast so far, keeping the ACTION
		// broadcasts and taking the value under each one's first extra key.
		host.run(3000, () -> {
			received.clear();
			for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
				if (BaseActivity.ACTION.equals(intent.getAction())) {
					Bundle b = intent.getExtras();
					received.add(b.get(b.keySet().iterator().next()));
				}
			}
			// Five broadcasts: login, json, result, the -40 reply and the second json; the type 99
			// frame adds none.
			return received.size() == 5;
		});
		assertEquals(5, received.size());
		assertEquals(16, ((UserServiceBak) received.get(0)).getMsgType());
		assertEquals(1, ((UserServiceBak) received.get(0)).getResult());
		assertEquals("{\"a\":\"长文本\"}", ((JsonStruct) received.get(1)).getJson());
		assertEquals(1, ((ServerResultBak) received.get(2)).getResult());
		assertEquals(-40, ((UserServiceBak) received.get(3)).getMsgType());
		assertEquals("{\"a\":\"长文本\"}", ((JsonStruct) received.get(4)).getJson());
		server.close();
		host.close();
	}

	@Test
	public void receiverEndsWhenThePeerClosesOrTheSocketIsClosedHere() throws Exception {
		AppHost host = new AppHost(false);
		ServerSocket server = new ServerSocket(0);
		// Its peer is closed at once, so this task's reading meets end of stream.
		TCPMessagingTask closedByPeer = new TCPMessagingTask(host.app, new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()));
		server.accept().close();
		// This task is closed from this side by closeSocket, while its peer stays open until the
		// end of the test.
		TCPMessagingTask closedHere = new TCPMessagingTask(host.app, new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()));
		Socket peer = server.accept();
		closedHere.closeSocket();
		// Each join waits up to 3000 ms, and isAlive then shows whether the thread has ended.
		closedByPeer.join(3000);
		closedHere.join(3000);
		assertFalse(closedByPeer.isAlive());
		assertFalse(closedHere.isAlive());
		peer.close();
		server.close();
		host.close();
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] both = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, both, a.length, b.length);
		return both;
	}
}
