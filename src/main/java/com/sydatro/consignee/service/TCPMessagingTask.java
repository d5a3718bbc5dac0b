/*
 * Keeps one TCP connection on its own thread. The constructor registers the instance in a static
 * slot and starts reading, and the static senders write byte messages through that slot, reporting
 * failure with code 402 or a toast. The reader takes each message's first byte as its type and
 * cuts fixed-size or length-headed records out of the stream, holding partial records across
 * reads. Each complete record is passed to its class's constructor and broadcast as a serializable
 * extra. Parsing state lives in instance fields shared by run and the two decoders, so only the
 * reader thread should touch it.
 */
package com.sydatro.consignee.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.sydatro.consignee.struct.receive.ConsigneeRegisteredData;
import com.sydatro.consignee.struct.receive.GoodsListDetail;
import com.sydatro.consignee.struct.receive.JsonStruct;
import com.sydatro.consignee.struct.receive.OrderDetaiInfo;
import com.sydatro.consignee.struct.receive.OrderListQueryBak;
import com.sydatro.consignee.struct.receive.OrderNodeTrackBak;
import com.sydatro.consignee.struct.receive.OrderTrackBak;
import com.sydatro.consignee.struct.receive.ServerResultBak;
import com.sydatro.consignee.struct.receive.UserServiceBak;
import com.sydatro.utils.TypeConverter;
import com.sydatro.utils.ViewHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.Socket;
import java.util.Arrays;

public class TCPMessagingTask extends Thread {
	/**
	 * Set by the constructor once both streams are obtained; the static senders write through it
	 * and treat null as no connection.
	 */
	private static TCPMessagingTask task;
	private Socket socket;
	/**
	 * Ends the read loop when true; set when the streams cannot be opened, when the peer closes
	 * the stream, or when a read throws IOException.
	 */
	public volatile boolean stop = false;
	private OutputStream outputStream;
	private InputStream inputStream;
	private Context context;
	/**
	 * Snapshot of the builder's link flag taken before each decode; the decoders branch on this
	 * snapshot while they update the builder's own flag for the next step.
	 */
	private boolean isLink;// 是否粘合
	/**
	 * Unconsumed bytes at the start of buffer; decoders lower it by what they consume and set it
	 * to 0 after storing a partial record, which ends the inner loop in run.
	 */
	private int len = 0;
	/**
	 * After a complete record is cut out this is replaced by a copy of the leftover bytes, so the
	 * next record always starts at index 0.
	 */
	private byte[] buffer = null;
	private ByteBuilder mByteBuilder = null;
	private byte[] residualBytes = null;
	/**
	 * Number of bytes of the pending record already held in classBytes.
	 */
	private int startPosition = 0;// 粘合起始位置
	/**
	 * Total length (5-byte header plus body) of the pending variable record, returned by
	 * byteToLength once the header is fully stored.
	 */
	private int structLength = 0;// 可变结构体长度
	/**
	 * Holds the pending record; fixed records allocate it at full size, variable ones grow it with
	 * each fragment.
	 */
	private byte[] classBytes = null;// 粘合数据

	public static TCPMessagingTask getInstance() {
		return task;
	}

	/**
	 * The thread is started even if the streams fail; stop is then already true, so run returns at
	 * once and task keeps its previous value.
	 */
	public TCPMessagingTask(Context context, Socket socket) {
		try {
			this.context = context;
			this.socket = socket;
			outputStream = this.socket.getOutputStream();
			inputStream = this.socket.getInputStream();
			task = this;
		} catch (IOException e) {
			e.printStackTrace();
			stop = true;
		}
		start();
	}

	/**
	 * 发送字节消息
	 */
	public static void sendMessage(byte[] buffer, final Context context, Handler mHandler) {
		// With no connection both the broadcast and the handler get code 402, whether or not
		// buffer is null.
		if (null == task) {
			Intent intent = new Intent();
			intent.setAction("com.sydatro.consignee.service.TCPConnectService.TCPConnectReceiver.Action");
			intent.putExtra("MESSAGE_KEY", 402);
			context.sendBroadcast(intent);
			mHandler.sendEmptyMessage(402);
		} else {
			// With a live connection a null buffer sends nothing and reports nothing.
			if (buffer != null) {
				try {
					task.write(buffer);
				} catch (IOException e) {
					e.printStackTrace();
					Intent intent = new Intent();
					intent.setAction("com.sydatro.consignee.service.TCPConnectService.TCPConnectReceiver.Action");
					intent.putExtra("MESSAGE_KEY", 402);
					context.sendBroadcast(intent);
					mHandler.sendEmptyMessage(402);
				}
			}
		}
	}

	/**
	 * 发送失败再次发送
	 */
	public static void anewSend(final byte[] buffer, final Context context, Handler mHandler) {
		// 延迟一秒
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs on the handler's thread one second after posting; on failure it only shows
				// a toast and closes the dialog, without sending code 402.
				if (null == task) {
					ViewHelper.showToast(context, "网络异常，请检查网络");
					ViewHelper.dismissDialog();
				} else {
					if (buffer != null) {
						try {
							task.write(buffer);
						} catch (IOException e) {
							ViewHelper.showToast(context, "网络异常，请检查网络");
							ViewHelper.dismissDialog();
						}
					}
				}

			}
		}, 1000);
	}

	/**
	 * Flushes after each write so the bytes go out at once; errors propagate to the caller, which
	 * decides how to report them.
	 */
	public void write(byte[] data) throws IOException {
		outputStream.write(data);
		outputStream.flush();
	}

	/**
	 * Only closes the socket and leaves stop and task as they are; the read blocked in run then
	 * fails with an IOException, which ends the loop.
	 */
	public void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void run() {
		super.run();
		// 判断是否停止接受,为真则结束接收
		while (!stop) {
			// 初始化缓存
			buffer = new byte[4096];
			// A fresh array each pass, because a previous pass may have left buffer pointing at a
			// smaller residual copy.
			try {
				// 读取网络数据
				len = inputStream.read(buffer);
				// 对方关闭连接，结束接收
				if (len < 0) {
					stop = true;
				}
				// Each decode either consumes one complete record and leaves the rest in buffer,
				// or stores a partial record and sets len to 0, so one read can yield several
				// records.
				while (len > 0) {
					// 初始化消息类型
					if (null == mByteBuilder || !mByteBuilder.isLink()) {
						// While a record is being linked the existing builder is kept, so
						// continuation bytes are routed by the type from the first fragment rather
						// than by buffer[0].
						mByteBuilder = new ByteBuilder(buffer[0]);
					}
					// 是否粘合
					isLink = mByteBuilder.isLink();
					Intent intent;
					Bundle bundle;
					Object obj = null;
					// 判断读取消息类型
					switch (mByteBuilder.getMsgType()) {
					case -73:
						obj = byteToVariableObject(OrderDetaiInfo.class, byteToLength(buffer));
						if (null != obj) {
							bundle = new Bundle();
							bundle.putSerializable("OrderDetaiInfo", (OrderDetaiInfo) obj);
							intent = new Intent();
							intent.setAction("com.sydatro.consignee.config.BaseActivity.BaseBroadcastReceiver.ACTION");
							intent.putExtras(bundle);
							context.sendBroadcast(intent);
						}
						break;
					case -65:
						JsonStruct mJsonStruct = (JsonStruct) byteToVariableObject(JsonStruct.class, byteToLength(buffer));
						if (null != mJsonStruct) {
							bundle = new Bundle();
							bundle.putSerializable("JsonStruct", mJsonStruct);
							intent = new Intent();
							intent.setAction("com.sydatro.consignee.config.BaseActivity.BaseBroadcastReceiver.ACTION");
							intent.putExtras(bundle);
							context.sendBroadcast(intent);
						}
						break;
					case -61:
						obj = byteToVariableObject(OrderDetaiInfo.class, byteToLength(buffer));
						if (null != obj) {
							bundle = new Bundle();
							bundle.putSerializable("OrderDetaiInfo", (OrderDetaiInfo) obj);
							intent = new Intent();
							intent.setAction("com.sydatro.consignee.config.BaseActivity.BaseBroadcastReceiver.ACTION");
							intent.putExtras(bundle);
							context.sendBroadcast(intent);
						}
						break;
					case -58:
						obj = byteToObject(ConsigneeRegisteredData.class, 357);
						if (null != obj) {
							bundle = new Bundle();
							bundle.putSerializable("ConsigneeRegisteredData", (ConsigneeRegisteredData) obj);
							intent = new Intent();
							intent.setAction("com.sydatro.consignee.config.BaseActivity.BaseBroadcastReceiver.ACTION");
							intent.putExtras(bundle);
							context.sendBroadcast(intent);
						}
						break;
					case -55:
						// This type goes through the variable decoder with a fixed total of 168,
						// so partial data is grown fragment by fragment rather than held in a
						// preallocated array.
						obj = byteToVariableObject(GoodsListDetail.class, 168);
						if (null != obj) {
							bundle = new Bundle();
							bundle.putSerializable("GoodsListDetail", (GoodsListDetail) obj);
							intent = new Intent();
							intent.setAction("com.sydatro.consignee.config.BaseActivity.BaseBroadcastReceiver.ACTION");
							intent.putExtras(bundle);
							context.sendBroadcast(intent);
						}
						break;
					case -53:
						JsonStruct mWorkOrderJsonStruct = (JsonStruct) byteToVariableObject(JsonStruct.class, byteToLength(buffer));
						if (null != mWorkOrderJsonStruct) {
							bundle = new Bundle();
							bundle.putSerializable("JsonStruct", mWorkOrderJsonStruct);
							intent = new Intent();
							intent.setAction("com.sydatro.consignee.config.BaseActivity.BaseBroadcastReceiver.ACTION");
							intent.putExtras(bundle);
							context.sendBroadcast(intent);
						}
						break;
					case -47:
						obj = byteToObject(OrderTrackBak.class, 48);
						if (null != obj) {
							bundle = new Bundle();
							bundle.putSerializable("OrderTrackBak", (OrderTrackBak) obj);
							intent = new Intent();
							intent.setAction("com.sydatro.consignee.config.BaseActivity.BaseBroadcastReceiver.ACTION");
							intent.putExtras(bundle);
							context.sendBroadcast(intent);
						}
						break;
					case -40:
						obj = byteToObject(UserServiceBak.class, 8);
						if (null != obj) {
							bundle = new Bundle();
							bundle.putSerializable("UserServiceBak", (UserServiceBak) obj);
							intent = new Intent();
							intent.setAction("com.sydatro.consignee.config.BaseActivity.BaseBroadcastReceiver.ACTION");
							intent.putExtras(bundle);
							context.sendBroadcast(intent);
						}
						break;
					case -27:
						obj = byteToVariableObject(OrderDetaiInfo.class, byteToLength(buffer));
						if (null != obj) {
							bundle = new Bundle();
							bundle.putSerializable("OrderDetaiInfo", (OrderDetaiInfo) obj);
							intent = new Intent();
							intent.setAction("com.sydatro.consignee.config.BaseActivity.BaseBroadcastReceiver.ACTION");
							intent.putExtras(bundle);
							context.sendBroadcast(intent);
						}
						break;
					case -26:
						obj = byteToVariableObject(OrderNodeTrackBak.class, byteToLength(buffer));
						if (null != obj) {
							bundle = new Bundle();
							bundle.putSerializable("OrderNodeTrackBak", (OrderNodeTrackBak) obj);
							intent = new Intent();
							intent.setAction("com.sydatro.consignee.config.BaseActivity.BaseBroadcastReceiver.ACTION");
							intent.putExtras(bundle);
							context.sendBroadcast(intent);
						}
						break;
					case -25:
						obj = byteToObject(OrderListQueryBak.class, 336);
						if (null != obj) {
							bundle = new Bundle();
							bundle.putSerializable("OrderListQueryBak", (OrderListQueryBak) obj);
							intent = new Intent();
							intent.setAction("com.sydatro.consignee.config.BaseActivity.BaseBroadcastReceiver.ACTION");
							intent.putExtras(bundle);
							context.sendBroadcast(intent);
						}
						break;
					case -13:
						obj = byteToObject(ServerResultBak.class, 12);
						if (null != obj) {
							bundle = new Bundle();
							bundle.putSerializable("ServerResultBak", (ServerResultBak) obj);
							intent = new Intent();
							intent.setAction("com.sydatro.consignee.config.BaseActivity.BaseBroadcastReceiver.ACTION");
							intent.putExtras(bundle);
							context.sendBroadcast(intent);
						}
						break;
					case -10:
						obj = byteToVariableObject(OrderDetaiInfo.class, byteToLength(buffer));
						if (null != obj) {
							bundle = new Bundle();
							bundle.putSerializable("OrderDetaiInfo", (OrderDetaiInfo) obj);
							intent = new Intent();
							intent.setAction("com.sydatro.consignee.config.BaseActivity.BaseBroadcastReceiver.ACTION");
							intent.putExtras(bundle);
							context.sendBroadcast(intent);
						}
						break;
					case -7:
						obj = byteToVariableObject(JsonStruct.class, byteToLength(buffer));
						if (null != obj) {
							bundle = new Bundle();
							bundle.putSerializable("JsonStruct", (JsonStruct) obj);
							intent = new Intent();
							intent.setAction("com.sydatro.consignee.config.BaseActivity.BaseBroadcastReceiver.ACTION");
							intent.putExtras(bundle);
							context.sendBroadcast(intent);
						}
						break;
					case 16:
						obj = byteToObject(UserServiceBak.class, 8);
						if (null != obj) {
							bundle = new Bundle();
							bundle.putSerializable("UserServiceBak", (UserServiceBak) obj);
							intent = new Intent();
							intent.setAction("com.sydatro.consignee.config.BaseActivity.BaseBroadcastReceiver.ACTION");
							intent.putExtras(bundle);
							context.sendBroadcast(intent);
						}
						break;
					// Setting len to 0 ends the inner loop, so any bytes after the unknown type
					// byte in this read are dropped.
					default:
						// 未知类型，长度不明，丢弃本次数据
						len = 0;
						break;
					}
				}

			} catch (IOException e) {
				// 连接已断开或已关闭，结束接收
				e.printStackTrace();
				stop = true;
			} catch (Exception e) {
				// Other exceptions, such as the length check in byteToLength, are only logged; the
				// loop goes on with the next read and the builder keeps its link state.
				e.printStackTrace();
			}

		}
	}

	/**
	 * 读取消息头中的长度（第1~4字节）并加上5字节头长度；粘合时消息头在已存数据中，
	 * 头未读全时返回大于已有数据的长度，使其先存下等后续数据
	 */
	private int byteToLength(byte[] buffer) {
		// Starts from the bytes in this read; when linking, the bytes already stored are added so
		// the header can span two reads.
		int length = len;
		if (isLink) {
			// Once 5 or more bytes are stored, the header was parsed earlier and structLength
			// already holds the total.
			if (startPosition >= 5) {
				return structLength;
			}
			// Rebuilds the header from the stored bytes (padded with zeros by copyOf) plus the
			// first new bytes; e.g. startPosition 2 and len 4 copy 3 new bytes into head[2..4].
			byte[] head = Arrays.copyOf(classBytes, 5);
			System.arraycopy(buffer, 0, head, startPosition, Math.min(len, 5 - startPosition));
			// Reassigns only the parameter; the buffer field is untouched, so the decoder still
			// reads the new data from offset 0.
			buffer = head;
			length = startPosition + len;
		}
		if (length >= 5) {
			byte[] bytesLen = new byte[4];
			for (int j = 0; j < bytesLen.length; j++) {
				bytesLen[j] = 0;
			}
			System.arraycopy(buffer, 1, bytesLen, 0, bytesLen.length);
			// Bytes 1 to 4 hold the body length; byte 0 is the type.
			int bodyLength = TypeConverter.hexByteToInt(bytesLen);
			if (bodyLength < 0 || bodyLength > Integer.MAX_VALUE - 5) {
				throw new IllegalArgumentException("invalid message length: " + bodyLength);
			}
			// The returned total counts the header, e.g. a body of 20 gives 25.
			return bodyLength + 5;
		}
		// With fewer than 5 bytes the result exceeds what is available, e.g. 3 bytes give 4, so
		// the decoder stores them and waits.
		return length + 1;
	}

	/**
	 * 处理粘合（定长结构体）
	 */
	private Object byteToObject(Class<?> cls, int classLength) {
		// The first constructor returned by reflection is invoked with the record bytes as its
		// only argument.
		Constructor<?>[] cons = cls.getConstructors();
		Object mObject = null;

		if (!isLink) {
			// Allocated at full size only when not linking, so a partial record keeps its array
			// across reads.
			classBytes = new byte[classLength];
			if (len >= classLength) {
				mByteBuilder.setLink(false);
				for (int i = 0; i < classBytes.length; i++) {
					classBytes[i] = 0;
				}
				System.arraycopy(buffer, 0, classBytes, 0, classLength);
				// len now counts the bytes after this record, e.g. len 60 and size 48 leave 12.
				len = len - classLength;

				if (len > 0) {
					residualBytes = new byte[len];
					for (int i = 0; i < residualBytes.length; i++) {
						residualBytes[i] = 0;
					}
					System.arraycopy(buffer, classLength, residualBytes, 0, residualBytes.length);
					buffer = residualBytes;
				} else {
					residualBytes = null;
				}

				try {
					mObject = cons[0].newInstance(new Object[] { classBytes });
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mByteBuilder.setLink(true);
				// All available bytes are stored and len becomes 0, which ends the inner loop
				// until the next read.
				startPosition = len;
				for (int i = 0; i < classBytes.length; i++) {
					classBytes[i] = 0;
				}
				System.arraycopy(buffer, 0, classBytes, 0, startPosition);
				len = 0;
			}
		} else {
			// Complete once stored plus new bytes reach the size, e.g. 30 stored, 40 new and size
			// 48 complete it.
			if (len + startPosition >= classLength) {
				mByteBuilder.setLink(false);
				// Copies only the missing bytes; in the example 18, leaving len 22 and residual
				// starting at offset 18.
				System.arraycopy(buffer, 0, classBytes, startPosition, classBytes.length - startPosition);
				len = len + startPosition - classLength;

				if (len > 0) {
					residualBytes = new byte[len];
					for (int i = 0; i < residualBytes.length; i++) {
						residualBytes[i] = 0;
					}
					System.arraycopy(buffer, classLength - startPosition, residualBytes, 0, residualBytes.length);
					buffer = residualBytes;
				} else {
					residualBytes = null;
				}

				try {
					mObject = cons[0].newInstance(new Object[] { classBytes });
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Still short, so the whole read is appended and startPosition advances by len.
				mByteBuilder.setLink(true);
				System.arraycopy(buffer, 0, classBytes, startPosition, len);
				startPosition += len;
				len = 0;
			}
		}
		return mObject;
	}

	/**
	 * 处理粘合（结构体长度不确定的）
	 */
	private Object byteToVariableObject(Class<?> cls, int classLength) {
		Constructor<?>[] cons = cls.getConstructors();
		Object mObject = null;

		if (!isLink) {
			// The total from the header is remembered so the next read can skip parsing it.
			structLength = classLength;
			if (len >= classLength) {
				classBytes = new byte[classLength];
				mByteBuilder.setLink(false);
				for (int i = 0; i < classBytes.length; i++) {
					classBytes[i] = 0;
				}
				System.arraycopy(buffer, 0, classBytes, 0, classLength);
				len = len - classLength;

				if (len > 0) {
					residualBytes = new byte[len];
					for (int i = 0; i < residualBytes.length; i++) {
						residualBytes[i] = 0;
					}
					System.arraycopy(buffer, classLength, residualBytes, 0, residualBytes.length);
					buffer = residualBytes;
				} else {
					residualBytes = null;
				}

				try {
					mObject = cons[0].newInstance(new Object[] { classBytes });
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mByteBuilder.setLink(true);
				startPosition = len;
				// Sized exactly to the stored bytes, because the total may not be known while the
				// header is still incomplete.
				classBytes = new byte[startPosition];
				for (int i = 0; i < classBytes.length; i++) {
					classBytes[i] = 0;
				}
				System.arraycopy(buffer, 0, classBytes, 0, startPosition);
				len = 0;
			}
		} else {
			// Recomputed each continuation, so a header completed by this read updates the total.
			structLength = classLength;
			if (len + startPosition >= structLength) {
				mByteBuilder.setLink(false);
				// Grows the stored bytes to the full size, e.g. 10 stored and total 25; with 30
				// new bytes 15 are copied and len becomes 15.
				classBytes = Arrays.copyOf(classBytes, structLength);
				System.arraycopy(buffer, 0, classBytes, startPosition, classBytes.length - startPosition);
				len = len + startPosition - structLength;

				if (len > 0) {
					residualBytes = new byte[len];
					for (int i = 0; i < residualBytes.length; i++) {
						residualBytes[i] = 0;
					}
					System.arraycopy(buffer, structLength - startPosition, residualBytes, 0, residualBytes.length);
					buffer = residualBytes;
				} else {
					residualBytes = null;
				}

				try {
					mObject = cons[0].newInstance(new Object[] { classBytes });
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mByteBuilder.setLink(true);
				// Grows the array by exactly the new bytes before appending them.
				classBytes = Arrays.copyOf(classBytes, startPosition + len);
				System.arraycopy(buffer, 0, classBytes, startPosition, len);
				startPosition += len;
				len = 0;
			}
		}
		return mObject;
	}

	/**
	 * 消息构造（是否拼接，消息类型）
	 * 
	 */
	class ByteBuilder {
		/**
		 * True while a record of this builder's type is only partly received; run reuses the
		 * builder until a decoder clears the flag.
		 */
		private boolean isLink;// 是否粘合
		/**
		 * Taken from the first byte of the message and matched against the cases in run.
		 */
		private byte msgType;// 消息类型

		public ByteBuilder(byte msgType) {
			this.msgType = msgType;
			isLink = false;
		}

		public byte getMsgType() {
			return msgType;
		}

		public void setMsgType(byte msgType) {
			this.msgType = msgType;
		}

		public boolean isLink() {
			return isLink;
		}

		public void setLink(boolean isLink) {
			this.isLink = isLink;
		}
	}
}
