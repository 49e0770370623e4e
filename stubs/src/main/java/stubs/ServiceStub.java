/*
 * Stand-in for the remote service of the SWT program (002_jiagu), which can't be reached here:
 * account login, upgrade check, source upload, status query, download of the result, diff upload,
 * feedback, usage report and crash report, on the paths of the program's addresses.
 * It does no protection work of its own (that service can't be rebuilt): after an upload the
 * status query reports processing for a short while, then done, and the download hands back the
 * stored file.
 *
 * Accounts: the first login of a user name registers it with that password, later logins must give
 * the same one; an empty user name or password is refused. Data in DATA_DIR: users.properties
 * (password hash, qid, key), source/ (uploads by MD5), diff/, feedback.log, report.log, crash/.
 * Update: the upgrade check offers no newer client, unless a file is placed in DATA_DIR/update/ (for
 * example jiagubao.jar): then it offers that file, with its MD5, for download from /pc/update/NAME.
 *
 * Start:  java stubs/src/main/java/stubs/ServiceStub.java PORT [DATA_DIR]
 * and run the program with -Djiagu.server=http://127.0.0.1:PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceStub {
	/** How long a status query reports processing after the upload. */
	static final long PROCESSING_MILLIS = 2000;

	private final File dataDir;
	private final File usersFile;
	private final Properties users = new Properties();
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	private ServiceStub(File dataDir) throws IOException {
		this.dataDir = dataDir;
		this.usersFile = new File(dataDir, "users.properties");
		dataDir.mkdirs();
		if (usersFile.exists()) {
			try (InputStream in = new FileInputStream(usersFile)) {
				users.load(in);
			}
		}
	}

	public static HttpServer start(int port, File dataDir) throws IOException {
		ServiceStub stub = new ServiceStub(dataDir);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", stub::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		File dir = new File(args.length > 1 ? args[1] : "stub-data");
		start(Integer.parseInt(args[0]), dir);
		System.out.println("service stand-in on http://127.0.0.1:" + args[0] + ", data in " + dir.getAbsolutePath());
	}

	private static class Upload {
		final String filename;
		final byte[] content;

		Upload(String filename, byte[] content) {
			this.filename = filename;
			this.content = content;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> params = new HashMap<String, String>();
			Map<String, Upload> files = new HashMap<String, Upload>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			readBody(ex, params, files);
			switch (ex.getRequestURI().getPath()) {
			case "/":
				send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
				break;
			case "/api/login/account":
				login(ex, params);
				break;
			case "/pc/upgrade":
				File update = updateFile();
				if (update == null) {
					// no newer client: an empty list of updates
					json(ex, 0, "", "[]");
				} else {
					json(ex, 0, "", "{\"file\":" + str("http://" + ex.getRequestHeaders().getFirst("Host") + "/pc/update/"
							+ update.getName()) + ",\"md5\":" + str(md5(Files.readAllBytes(update.toPath())))
							+ ",\"remark\":\"\",\"token\":\"\",\"t\":0}");
				}
				break;
			case "/api/upload/source":
				uploadSource(ex, params, files);
				break;
			case "/api/statquery/appfields":
				query(ex, params);
				break;
			case "/api/download":
				download(ex, params);
				break;
			case "/api/upload/diff":
				uploadDiff(ex, params, files);
				break;
			case "/f.html":
				append("feedback.log", System.currentTimeMillis() + "\t" + decode(params.get("contact")) + "\t"
						+ decode(params.get("content")));
				json(ex, 0, "", null);
				break;
			case "/l.html":
				append("report.log", System.currentTimeMillis() + "\t" + ex.getRequestURI().getRawQuery());
				send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
				break;
			case "/pc/cr.html":
				File crash = new File(dataDir, "crash/" + System.currentTimeMillis() + "_" + params.get("t") + ".json");
				crash.getParentFile().mkdirs();
				Files.writeString(crash.toPath(), String.valueOf(params.get("content")));
				json(ex, 0, "", null);
				break;
			default:
				File offered = updateFile();
				if (offered != null && ex.getRequestURI().getPath().equals("/pc/update/" + offered.getName())) {
					sendFile(ex, offered);
				} else {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void login(HttpExchange ex, Map<String, String> params) throws IOException {
		String account = params.get("account");
		String password = params.get("password");
		if (account == null || account.trim().isEmpty() || password == null || password.isEmpty()) {
			json(ex, 1001, "用户名或者密码不能为空", null);
			return;
		}
		String[] record;
		synchronized (users) {
			String value = users.getProperty(account);
			if (value == null) {
				value = sha256(password) + "," + (100000001 + users.size()) + "," + randomHex(16);
				users.setProperty(account, value);
				try (OutputStream out = new FileOutputStream(usersFile)) {
					users.store(out, "accounts of the service stand-in: password hash, qid, key");
				}
			}
			record = value.split(",");
		}
		if (!record[0].equals(sha256(password))) {
			json(ex, 1002, "用户名或者密码错误", null);
			return;
		}
		String token = randomHex(32);
		tokens.put(token, account);
		json(ex, 0, "", "{\"userInfo\":{\"qid\":" + str(record[1]) + ",\"userName\":" + str(account) + "},"
				+ "\"auth\":{\"qid\":" + str(record[1]) + ",\"token\":" + str(token) + "},"
				+ "\"key\":" + str(record[2]) + ",\"access_token\":" + str(token) + "}");
	}

	/** The signed-in user of the request's access token, or null. */
	private String user(HttpExchange ex, Map<String, String> params) {
		String token = ex.getRequestHeaders().getFirst("access_token");
		if (token == null) {
			token = params.get("access_token");
		}
		return token == null ? null : tokens.get(token);
	}

	private void uploadSource(HttpExchange ex, Map<String, String> params, Map<String, Upload> files)
			throws IOException {
		if (user(ex, params) == null) {
			json(ex, 401, "登录已失效，请重新登录", null);
			return;
		}
		Upload upload = files.get("file");
		if (upload == null) {
			json(ex, 1003, "没有上传文件", null);
			return;
		}
		String md5 = md5(upload.content);
		String k = params.get("k");
		if (k != null && !k.isEmpty() && !k.equalsIgnoreCase(md5)) {
			json(ex, 1005, "文件校验失败", null);
			return;
		}
		File stored = sourceFile(md5);
		stored.getParentFile().mkdirs();
		Files.write(stored.toPath(), upload.content);
		json(ex, 0, "", "{\"originMd5\":" + str(md5) + "}");
	}

	private void query(HttpExchange ex, Map<String, String> params) throws IOException {
		if (user(ex, params) == null) {
			json(ex, 401, "登录已失效，请重新登录", null);
			return;
		}
		File stored = sourceFile(params.get("k"));
		if (!stored.isFile()) {
			json(ex, 1004, "任务不存在", null);
			return;
		}
		boolean done = System.currentTimeMillis() - stored.lastModified() >= PROCESSING_MILLIS;
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("apk.encryptStatus", done ? "1" : "0");
		fields.put("apk.processing", done ? "0" : "1");
		fields.put("apk.errorMsg", "");
		String asked = params.get("fields");
		StringBuilder data = new StringBuilder("{");
		for (String name : asked == null ? fields.keySet().toArray(new String[0]) : asked.split(",")) {
			if (fields.containsKey(name)) {
				data.append(data.length() > 1 ? "," : "").append(str(name)).append(':').append(str(fields.get(name)));
			}
		}
		json(ex, 0, "", data.append('}').toString());
	}

	private void download(HttpExchange ex, Map<String, String> params) throws IOException {
		if (user(ex, params) == null) {
			send(ex, 401, "text/plain", "login required".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String k = params.get("k");
		File stored = sourceFile(k);
		if (!stored.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		sendFile(ex, stored);
	}

	/** The file's bytes, from the start of a "Range: bytes=N-" request if one is given. */
	private static void sendFile(HttpExchange ex, File stored) throws IOException {
		long length = stored.length();
		long from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(range == null ? "" : range);
		boolean partial = m.find();
		if (partial) {
			from = Long.parseLong(m.group(1));
			if (from >= length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
		}
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + stored.getName() + "\"");
		ex.sendResponseHeaders(partial ? 206 : 200, length - from);
		try (InputStream in = new FileInputStream(stored); OutputStream out = ex.getResponseBody()) {
			in.skipNBytes(from);
			in.transferTo(out);
		}
	}

	private void uploadDiff(HttpExchange ex, Map<String, String> params, Map<String, Upload> files)
			throws IOException {
		if (user(ex, params) == null) {
			json(ex, 401, "登录已失效，请重新登录", null);
			return;
		}
		Upload upload = files.get("file");
		if (upload == null) {
			json(ex, 1003, "没有上传文件", null);
			return;
		}
		String md5 = md5(upload.content);
		File dir = new File(dataDir, "diff/" + new File(String.valueOf(params.get("k"))).getName());
		dir.mkdirs();
		String name = upload.filename == null || upload.filename.isEmpty() ? md5 : new File(upload.filename).getName();
		Files.write(new File(dir, name).toPath(), upload.content);
		Properties info = new Properties();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (!e.getKey().equals("access_token")) {
				info.setProperty(e.getKey(), e.getValue());
			}
		}
		try (OutputStream out = new FileOutputStream(new File(dir, name + ".properties"))) {
			info.store(out, "parameters of the diff upload");
		}
		json(ex, 0, "", "{\"originMd5\":" + str(md5) + "}");
	}

	/** The file offered as a newer client: the first one in DATA_DIR/update/, or null. */
	private File updateFile() {
		File[] offered = new File(dataDir, "update").listFiles(File::isFile);
		if (offered == null || offered.length == 0) {
			return null;
		}
		Arrays.sort(offered);
		return offered[0];
	}

	private File sourceFile(String md5) {
		return new File(dataDir, "source/" + new File(String.valueOf(md5)).getName() + ".apk");
	}

	private synchronized void append(String log, String line) throws IOException {
		try (Writer w = new FileWriter(new File(dataDir, log), StandardCharsets.UTF_8, true)) {
			w.write(line + "\n");
		}
	}

	private static void readBody(HttpExchange ex, Map<String, String> params, Map<String, Upload> files)
			throws IOException {
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || body.length == 0) {
			return;
		}
		if (type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
		} else if (type.startsWith("multipart/form-data")) {
			String boundary = type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
			parseMultipart(body, boundary, params, files);
		}
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(name), decode(value));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
			Map<String, Upload> files) {
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		// the first delimiter has no line break before it
		int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
		while (pos >= -2) {
			int start = pos + delimiter.length;
			if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headersStart = start + 2;
			int contentStart = indexOf(body, headerEnd, headersStart) + headerEnd.length;
			int next = indexOf(body, delimiter, contentStart);
			if (contentStart < headerEnd.length || next < 0) {
				break;
			}
			String headers = new String(body, headersStart, contentStart - headersStart, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			byte[] content = Arrays.copyOfRange(body, contentStart, next);
			if (name.find()) {
				if (filename.find()) {
					files.put(name.group(1), new Upload(filename.group(1), content));
				} else {
					params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String decode(String s) {
		return s == null ? "" : URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static void json(HttpExchange ex, int errcode, String errmsg, String data) throws IOException {
		String body = "{\"errcode\":" + errcode + ",\"errmsg\":" + str(errmsg) + (data == null ? "" : ",\"data\":" + data)
				+ "}";
		send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String str(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b);
	}

	private static String md5(byte[] data) {
		return hex(digest("MD5").digest(data));
	}

	private static String sha256(String text) {
		return hex(digest("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static MessageDigest digest(String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
