package com.sydatro.consignee.struct.receive;

import java.io.Serializable;

/**
 * 用户服务应答（登录 0x10、修改资料 -40），共 8 字节：消息头 5 字节，结果 1 字节，保留 2 字节
 */
public class UserServiceBak implements Serializable {
	private static final long serialVersionUID = 1L;
	private byte msgType;
	private int result;

	public UserServiceBak(byte[] b) {
		msgType = b[0];
		result = b[5];
	}

	public byte getMsgType() {
		return msgType;
	}

	/** 1 成功；登录时 0 账号或密码不正确，2 失败，3 手机号或密码为空 */
	public int getResult() {
		return result;
	}
}
