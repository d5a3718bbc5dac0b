/*
 * Persists one object under a fixed key in a private SharedPreferences file, as Java-serialized
 * bytes encoded in Base64, and reads it back the same way. Each save replaces the previous object,
 * and the object's class must be Serializable and still loadable when it is read.
 */
package com.sydatro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 以序列化形式把对象（登录账号）存入 SharedPreferences
 */
public class DataShared {
	private static final String NAME = "consignee";
	private static final String KEY = "account";

	/** 保存的对象，未保存时为 null */
	public static Object getSharedPreferences(Context context) throws IOException, ClassNotFoundException {
		String data = preferences(context).getString(KEY, null);
		if (data == null) {
			return null;
		}
		// Data that cannot be decoded or whose class has changed surfaces to the caller as
		// IOException or ClassNotFoundException.
		return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT))).readObject();
	}

	public static void setSharedPreferences(Context context, Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closing flushes the object stream, so the byte array is complete before it is encoded.
		out.close();
		// commit writes synchronously, so a read right after this call sees the new object.
		preferences(context).edit().putString(KEY, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
