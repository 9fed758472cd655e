// Messages and feedback of the stand-in server: the course update messages are the rows of
// stubs/data/messages.tsv; feedback is appended to feedback.txt in the state folder.
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

public final class MessageCalls {

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private MessageCalls() {
	}

	static void register() {
		StubServer.on("messages", MessageCalls::messages);
		StubServer.on("feedback", MessageCalls::feedback);
	}

	/** messages?sign → rows [messageId, title, content, send time in epoch ms], newest first. */
	private static void messages(StubServer.Req req) throws IOException {
		long now = System.currentTimeMillis();
		List<Object> rows = new ArrayList<>();
		for (String[] r : StubServer.readTsv("messages.tsv")) {
			rows.add(StubServer.list(r[0], r[2], r[3], now - Long.parseLong(r[1]) * DAY_MILLIS));
		}
		StubServer.reply(req, rows);
	}

	/** POST userId, content → [1]; kept as one line "userId TAB content" (line breaks as \n). */
	private static void feedback(StubServer.Req req) throws IOException {
		String userId = req.form("userId"), content = req.form("content");
		if (userId == null || content == null || content.isBlank()) {
			StubServer.send(req, 400, "text/plain; charset=UTF-8", "no feedback".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String line = userId + "\t" + content.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "") + "\n";
		synchronized (MessageCalls.class) {
			Files.writeString(StubServer.stateDir().resolve("feedback.txt"), line, StandardCharsets.UTF_8,
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		StubServer.reply(req, StubServer.list("1"));
	}
}
