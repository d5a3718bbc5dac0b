// Stand-in for the logistics server, which can't be had here: a small working replacement that
// answers the app's requests from the plain data file beside it (data.txt) and writes changes back.
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages both ways are [type byte][4-byte big-endian body length][body]; text is UTF-8, fixed
 * width and padded with zeros. Start: java -cp target/classes server.StubServer host port data-file
 */
public class StubServer {
	/** a stage kind, then the reply's JSON keys for its time, contact, place and remark in the data file */
	private static final String[][] STAGES = { { "consignee", "consigneeTime", "goodsName", null, "remark" },
			{ "receipt", "receiptTime", "receiptName", "receiptAddr", "receiptRemark" },
			{ "arriver", "arriverTime", "arriverName", "arriverAddr", "arriverRemark" },
			{ "arrIn", "arrInTime", "arrInName", "arrInAddr", "arrInRemark" },
			{ "deliver", "deliverTime", "deliverNmae", "deliverAddr", "deliverRemark" },
			{ "dn", "dnRemarkTime", "dnName", "dnAddress", "dnRemark" },
			{ "create", "createAcctTime", "acctName", null, "ordRemark" } };

	private final Path file;
	private final List<String[]> lines = new ArrayList<String[]>();
	private ServerSocket serverSocket;
	private final List<Socket> clients = new ArrayList<Socket>();

	public StubServer(Path file) throws IOException {
		this.file = file;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			lines.add(line.split("\\|", -1));
		}
	}

	public static void main(String[] args) throws Exception {
		new StubServer(Paths.get(args[2])).start(args[0], Integer.parseInt(args[1])).join();
	}

	public Thread start(String host, int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
		Thread accept = new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket socket = serverSocket.accept();
						synchronized (clients) {
							clients.add(socket);
						}
						new Thread() {
							@Override
							public void run() {
								serve(socket);
							}
						}.start();
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		};
		accept.start();
		return accept;
	}

	public void stop() throws IOException {
		serverSocket.close();
		synchronized (clients) {
			for (Socket socket : clients) {
				socket.close();
			}
		}
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true) {
				byte type = in.readByte();
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				for (byte[] reply : answer(type, ByteBuffer.wrap(body))) {
					out.write(reply);
				}
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	synchronized List<byte[]> answer(byte type, ByteBuffer body) throws IOException {
		List<byte[]> replies = new ArrayList<byte[]>();
		String phone = text(body, type == 4 ? 40 : 0, 12);
		String[] account = find("account", 1, phone);
		switch (type) {
		case 1: // login
			String password = text(body, 12, 20);
			int login = phone.isEmpty() || password.isEmpty() ? 3 : account != null && account[2].equals(password) ? 1 : 0;
			replies.add(fixed(16, 8).put(5, (byte) login).array());
			break;
		case 2: // order list
			int page = body.getInt(12), rows = body.getInt(16), operateType = body.get(52);
			String ordCode = text(body, 20, 32);
			List<String[]> orders = new ArrayList<String[]>();
			for (String[] order : records("order", 3, phone)) {
				boolean abnormal = !order[9].equals("0");
				if (order[4].contains(ordCode) && (operateType == 0 || operateType == 2 && abnormal
						|| operateType == 1 && !abnormal && Integer.parseInt(order[8]) < 3)) {
					orders.add(order);
				}
			}
			for (String[] order : page(orders, page, rows)) {
				ByteBuffer b = fixed(-25, 336).putLong(5, Long.parseLong(order[1])).putLong(13, Long.parseLong(order[2]));
				put(b, 21, order[4], 32);
				put(b, 53, order[6], 64);
				put(b, 117, order[5], 128);
				b.put(245, Byte.parseByte(order[9])).put(246, Byte.parseByte(order[8])).put(247, Byte.parseByte(order[10]));
				b.putInt(248, Integer.parseInt(order[11])).putFloat(252, Float.parseFloat(order[12])).putFloat(256, Float.parseFloat(order[13]));
				put(b, 260, order[14], 20);
				put(b, 280, order[15], 20);
				replies.add(b.array());
			}
			replies.add(put(fixed(-25, 336), 53, "\r\n", 64).array());
			break;
		case 3: // profile
			ByteBuffer profile = put(fixed(-58, 357), 5, phone, 12);
			if (account != null) {
				put(put(profile, 17, account[3], 40), 57, account[4], 300);
			}
			replies.add(profile.array());
			break;
		case 4: // profile saved
			if (account != null) {
				account[3] = text(body, 0, 40);
				account[4] = text(body, 52, 300);
				save();
			}
			replies.add(fixed(-40, 8).put(5, (byte) (account != null ? 1 : 0)).array());
			break;
		case 5: // work orders
			String code = text(body, 12, 32);
			List<String[]> sheets = new ArrayList<String[]>();
			for (String[] sheet : records("work", 1, phone)) {
				if (sheet[4].contains(code)) {
					sheets.add(sheet);
				}
			}
			replies.add(variable(-53, "{\"exceptionArray\":" + array(page(sheets, body.getInt(44), body.getInt(48)), "realNum", "workSheetSeq",
					"workSheetCode", "driverPhone", "driverName", "plateNo", "totalOrderNumb", "totalWeight", "totalVolume", "workSheetSatus") + "}"));
			break;
		case 6: // stage history
			String[] tracked = order(phone, body.getLong(12));
			Map<String, String> node = new LinkedHashMap<String, String>();
			for (String[] stage : STAGES) {
				for (int i = 1; i < stage.length; i++) {
					if (stage[i] != null) {
						node.put(stage[i], "");
					}
				}
			}
			if (tracked != null) {
				node.put("startStation", tracked[6]);
				node.put("endStation", tracked[7]);
				for (String[] stage : STAGES) {
					String[] line = find("stage", 1, tracked[1], stage[0]);
					for (int i = 1; line != null && i < stage.length; i++) {
						if (stage[i] != null) {
							node.put(stage[i], line[i + 2]);
						}
					}
				}
			}
			replies.add(variable(-26, json(node)));
			break;
		case 7: // GPS track
			String[] located = order(text(body, 1, 12), body.getLong(13));
			List<String[]> points = located == null ? new ArrayList<String[]>() : records("gps", 1, located[1]);
			for (int i = 0; i < points.size(); i++) {
				ByteBuffer b = fixed(-47, 48).putDouble(5, Double.parseDouble(points.get(i)[2])).putDouble(13, Double.parseDouble(points.get(i)[3]));
				replies.add(b.put(21, Byte.parseByte(points.get(i)[4])).put(22, (byte) (i == points.size() - 1 ? 1 : 0)).array());
			}
			break;
		case 8: // register
			if (account == null) {
				lines.add(new String[] { "account", phone, text(body, 12, 20), "", "" });
				save();
			}
			replies.add(result(account == null));
			break;
		case 9: // new password
			if (account != null) {
				account[2] = text(body, 12, 20);
				save();
			}
			replies.add(result(account != null));
			break;
		case 10: // order detail and its goods
			String[] detail = order(phone, body.getLong(12));
			if (detail != null) {
				Map<String, String> info = new LinkedHashMap<String, String>();
				String[] detailKeys = { "ordCode", "sendCompany", "startStation", "endStation", "ordStatus" };
				for (int i = 0; i < detailKeys.length; i++) {
					info.put(detailKeys[i], detail[i + 4]);
				}
				info.put("totalPiece", detail[11]);
				info.put("weight", detail[12]);
				info.put("volume", detail[13]);
				replies.add(variable(-73, json(info)));
				for (String[] goods : records("goods", 1, detail[1])) {
					replies.add(put(put(fixed(-55, 168), 5, goods[2], 64), 69, goods[3], 32).putInt(101, Integer.parseInt(goods[4])).array());
				}
			}
			break;
		case 11: // sign for the goods
			String[] signed = order(phone, body.getLong(12));
			boolean sign = signed != null && !signed[10].equals("9") && !signed[10].equals("11");
			if (sign) {
				signed[10] = "9";
				StringBuilder names = new StringBuilder();
				for (String[] goods : records("goods", 1, signed[1])) {
					names.append(names.length() == 0 ? "" : "、").append(goods[2]);
				}
				String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				lines.add(new String[] { "stage", signed[1], "consignee", now, names.toString(), "", text(body, 28, 300) });
				save();
			}
			replies.add(result(sign));
			break;
		case 12: // damaged and lost goods
			String[] anomaly = order(phone, body.getLong(12));
			List<String[]> goods = anomaly == null ? new ArrayList<String[]>() : records("goods", 1, anomaly[1]);
			replies.add(variable(-65, "{\"goodsArray\":" + array(goods, "goodsName", "goodsCode", "totalPiece", "damagedCount", "loseCount") + "}"));
			break;
		}
		return replies;
	}

	/** the lines of a kind whose field at index equals value */
	private List<String[]> records(String kind, int index, String value) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] line : lines) {
			if (line[0].equals(kind) && line.length > index && line[index].equals(value)) {
				found.add(line);
			}
		}
		return found;
	}

	/** the first line of a kind whose fields from index on start with values */
	private String[] find(String kind, int index, String... values) {
		for (String[] line : lines) {
			if (line[0].equals(kind) && line.length >= index + values.length
					&& Arrays.equals(Arrays.copyOfRange(line, index, index + values.length), values)) {
				return line;
			}
		}
		return null;
	}

	/** the order with this id sent to this phone */
	private String[] order(String phone, long ordIdSeq) {
		String[] order = find("order", 1, String.valueOf(ordIdSeq));
		return order != null && order[3].equals(phone) ? order : null;
	}

	private static <T> List<T> page(List<T> list, int page, int rows) {
		int from = Math.max(0, Math.min(list.size(), (page - 1) * rows));
		return list.subList(from, Math.min(list.size(), from + Math.max(0, rows)));
	}

	private void save() throws IOException {
		List<String> text = new ArrayList<String>();
		for (String[] line : lines) {
			text.add(String.join("|", line));
		}
		Files.write(file, text, StandardCharsets.UTF_8);
	}

	private static String text(ByteBuffer body, int offset, int width) {
		int end = offset;
		while (end < offset + width && body.get(end) != 0) {
			end++;
		}
		return new String(body.array(), offset, end - offset, StandardCharsets.UTF_8);
	}

	private static ByteBuffer fixed(int type, int total) {
		return ByteBuffer.allocate(total).put((byte) type).putInt(total - 5);
	}

	private static ByteBuffer put(ByteBuffer b, int offset, String text, int width) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(bytes, 0, b.array(), offset, Math.min(bytes.length, width));
		return b;
	}

	private static byte[] variable(int type, String json) {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		return fixed(type, bytes.length + 5).put(bytes).array();
	}

	private static byte[] result(boolean success) {
		return fixed(-13, 12).putInt(5, success ? 1 : 0).array();
	}

	/** a JSON array with an object for each line, its keys naming the line's fields from index 2 on */
	private static String array(List<String[]> lines, String... keys) {
		StringBuilder array = new StringBuilder();
		for (String[] line : lines) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			for (int i = 0; i < keys.length; i++) {
				item.put(keys[i], line[i + 2]);
			}
			array.append(array.length() == 0 ? "" : ",").append(json(item));
		}
		return "[" + array + "]";
	}

	private static String json(Map<String, String> map) {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			s.append(s.length() == 0 ? "{" : ",").append('"').append(entry.getKey()).append("\":\"")
					.append(entry.getValue().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")).append('"');
		}
		return s.append(s.length() == 0 ? "{}" : "}").toString();
	}
}
