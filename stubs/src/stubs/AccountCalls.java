// Sign-in stand-in (login, registration, avatar upload and download): accounts are the rows of
// stubs/data/users.tsv plus those registered while the server runs; the name and password are the whole check.
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AccountCalls {

	/** The app's R.string.defaultPicturePath: the login reply's avatar when a user has none. */
	public static final String DEFAULT_PICTURE_PATH = "images/default.png";

	/** One account; balance is a whole number of yuan. */
	public static final class User {
		public final String userId, userName, password, realName, mobile;
		public int balance;
		/** Avatar path relative to the base URL, or "" for none. */
		public String avatar;

		User(String userId, String userName, String password, String realName, String mobile, int balance,
				String avatar) {
			this.userId = userId;
			this.userName = userName;
			this.password = password;
			this.realName = realName;
			this.mobile = mobile;
			this.balance = balance;
			this.avatar = avatar;
		}
	}

	/** Accounts by userId; guarded by the class lock. */
	private static final Map<String, User> USERS = new LinkedHashMap<>();
	private static int avatarUploads;

	private AccountCalls() {
	}

	static synchronized void register() throws IOException {
		if (USERS.isEmpty()) {
			for (String[] r : StubServer.readTsv("users.tsv")) {
				USERS.put(r[0], new User(r[0], r[1], r[2], r[3], r[4], Integer.parseInt(r[5]), r[6]));
			}
		}
		StubServer.on("login", AccountCalls::login);
		StubServer.on("reg", AccountCalls::reg);
		StubServer.on("uploadPhoto", AccountCalls::uploadPhoto);
		StubServer.on("avatars/", AccountCalls::avatar);
	}

	/** The account with this id, or null (the guest id has none). Lock on AccountCalls.class to change it. */
	public static synchronized User user(String userId) {
		return USERS.get(userId);
	}

	private static synchronized User byName(String userName) {
		for (User u : USERS.values()) {
			if (u.userName.equals(userName)) {
				return u;
			}
		}
		return null;
	}

	/** login?userName&password&digitalNumber&sign → [5, avatar, userId, realName, balance], else [0]. */
	private static void login(StubServer.Req req) throws IOException {
		List<Object> reply;
		synchronized (AccountCalls.class) {
			User u = byName(req.query("userName"));
			if (u == null || !u.password.equals(req.query("password"))) {
				reply = StubServer.list("0");
			} else {
				reply = StubServer.list("5", u.avatar.isEmpty() ? DEFAULT_PICTURE_PATH : u.avatar, u.userId,
						u.realName, u.balance);
			}
		}
		StubServer.reply(req, reply);
	}

	/** reg?userName&password&mobile&realName&sign → [new userId], or [-1] when the name is taken. */
	private static void reg(StubServer.Req req) throws IOException {
		String userName = req.query("userName");
		String userId;
		synchronized (AccountCalls.class) {
			if (byName(userName) != null) {
				userId = "-1";
			} else {
				int max = 0;
				for (String id : USERS.keySet()) {
					max = Math.max(max, Integer.parseInt(id));
				}
				userId = String.valueOf(max + 1);
				USERS.put(userId, new User(userId, userName, req.query("password"), req.query("realName"),
						req.query("mobile"), 0, ""));
			}
		}
		StubServer.reply(req, StubServer.list(userId));
	}

	/** uploadPhoto?userId&sign, image bytes as the body → [avatar path]; kept under the state folder. */
	private static void uploadPhoto(StubServer.Req req) throws IOException {
		byte[] image = req.body();
		User u = user(req.query("userId"));
		if (u == null) {
			StubServer.send(req, 404, "text/plain; charset=UTF-8", "no such user".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String ext = image.length > 3 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G' ? ".png" : ".jpg";
		String path;
		synchronized (AccountCalls.class) {
			path = "avatars/" + u.userId + "-" + (++avatarUploads) + ext;
			Files.write(Files.createDirectories(StubServer.stateDir().resolve("avatars")).resolve(path.substring(8)),
					image);
			u.avatar = path;
		}
		StubServer.reply(req, StubServer.list(path));
	}

	/** avatars/<file>: an uploaded avatar from the state folder, else one from stubs/data/avatars/. */
	private static void avatar(StubServer.Req req) throws IOException {
		String name = Path.of(req.path).getFileName().toString();
		Path file = StubServer.stateDir().resolve("avatars").resolve(name);
		if (!Files.isRegularFile(file)) {
			file = StubServer.dataDir().resolve("avatars").resolve(name);
		}
		StubServer.serveFile(req, file, name.endsWith(".png") ? "image/png" : "image/jpeg");
	}
}
