// Practice calls of the server stand-in: question ids of a section or a strengthening paper (only for users with
// access, after stubs/data/practice_access.tsv or a paid product of stubs/data/products.tsv), the strengthening
// papers of a subject (stubs/data/questions.tsv), and one question's detail read from the bundled bank's script
// (src/main/sql/android_sxlxwx_source.sql), also as the reply to an answer sent with the next question's request.
// The answer sheets (practice-answer upload, answers sent question by question) are RecordCalls'.
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PracticeCalls {

	/** questions.tsv rows of kind section and strengthen. */
	private static final List<String[]> PAPERS = new ArrayList<>();
	/** practice_access.tsv: who ("free" or a userId) → catalog ids. */
	private static final Map<String, Set<String>> ACCESS = new HashMap<>();
	/** Rows of the bank's tables by table name, each row its values in column order. */
	private static final Map<String, List<String[]>> BANK = new HashMap<>();

	private static final Pattern ROW = Pattern.compile("\\(((?:'[^']*'|[^'()])*)\\)");
	private static final Pattern VALUE = Pattern.compile("'([^']*)'|([^,]+)");

	private PracticeCalls() {
	}

	static synchronized void register() throws IOException {
		if (PAPERS.isEmpty()) {
			for (String[] r : StubServer.readTsv("questions.tsv")) {
				if (!"exam".equals(r[0])) {
					PAPERS.add(r);
				}
			}
			for (String[] r : StubServer.readTsv("practice_access.tsv")) {
				ACCESS.put(r[0], new HashSet<>(Arrays.asList(r[1].split(","))));
			}
			readBank(Path.of("src", "main", "sql", "android_sxlxwx_source.sql"));
		}
		StubServer.on("catalogQuestions", PracticeCalls::catalogQuestions);
		StubServer.on("paperQuestions", PracticeCalls::paperQuestions);
		StubServer.on("strengtheningPapers", PracticeCalls::strengtheningPapers);
		StubServer.on("question", PracticeCalls::question);
		StubServer.on("nextQuestion", PracticeCalls::nextQuestion);
		StubServer.on("addPaperUserAnswer", PracticeCalls::nextQuestion);
		StubServer.on("nextWrongQuestion", PracticeCalls::question);
	}

	/** The value rows of each INSERT of the script (one INSERT per table, rows in parentheses). */
	private static void readBank(Path script) throws IOException {
		List<String[]> rows = null;
		for (String line : Files.readAllLines(script, StandardCharsets.UTF_8)) {
			Matcher insert = Pattern.compile("^INSERT INTO (\\w+)").matcher(line);
			if (insert.find()) {
				rows = BANK.computeIfAbsent(insert.group(1), k -> new ArrayList<>());
				line = line.substring(line.indexOf("VALUES") + 6);
			} else if (!line.startsWith("(")) {
				rows = null;
			}
			for (Matcher row = ROW.matcher(line); rows != null && row.find();) {
				List<String> values = new ArrayList<>();
				for (Matcher v = VALUE.matcher(row.group(1)); v.find();) {
					values.add(v.group(1) != null ? v.group(1) : v.group(2));
				}
				rows.add(values.toArray(new String[0]));
			}
		}
	}

	private static String[] bankRow(String table, int column, String value) {
		for (String[] r : BANK.getOrDefault(table, List.of())) {
			if (r[column].equals(value)) {
				return r;
			}
		}
		return null;
	}

	/** The TypeId of a question of the bank, or "" for none. */
	static String typeId(String questionId) {
		String[] info = bankRow("Question_Info", 0, questionId);
		return info == null ? "" : info[1];
	}

	private static boolean allowed(String userId, String... catalogIds) {
		Set<String> bought = MoneyCalls.paidGrants(userId, MoneyCalls.SUBJECTS);
		for (String who : new String[] {"free", userId}) {
			for (String id : catalogIds) {
				if (ACCESS.getOrDefault(who, Set.of()).contains(id) || bought.contains(id)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The ids of a section or paper row the user may practise, or null. */
	private static List<Object> questionIds(String[] paper, String userId) {
		if (paper == null || !allowed(userId, paper[1], paper[2])) {
			return null;
		}
		return new ArrayList<>(Arrays.asList((Object[]) paper[8].split(",")));
	}

	private static String[] paper(int column, String id) {
		for (String[] r : PAPERS) {
			if (r[column].equals(id)) {
				return r;
			}
		}
		return null;
	}

	/** catalogQuestions?catalogId&userId → [qid…, paperId], or empty for no access. */
	private static void catalogQuestions(StubServer.Req req) throws IOException {
		String[] section = paper(2, req.query("catalogId"));
		List<Object> ids = questionIds(section, req.query("userId"));
		if (ids != null) {
			ids.add(section[3]);
		}
		StubServer.reply(req, ids);
	}

	/** paperQuestions?paperId&userId → [qid…], or empty for no access. */
	private static void paperQuestions(StubServer.Req req) throws IOException {
		StubServer.reply(req, questionIds(paper(3, req.query("paperId")), req.query("userId")));
	}

	/** strengtheningPapers?rootCatalogId → [[subjectId, paperId, paperName]…] (the list; opening one checks access). */
	private static void strengtheningPapers(StubServer.Req req) throws IOException {
		List<Object> papers = new ArrayList<>();
		for (String[] r : PAPERS) {
			if ("strengthen".equals(r[0]) && r[1].equals(req.query("rootCatalogId"))) {
				papers.add(StubServer.list(r[1], r[3], r[4]));
			}
		}
		StubServer.reply(req, papers);
	}

	/**
	 * nextQuestion (addPaperUserAnswer: the same without questionId) ?questionId&lastQuestionId&userId&userAnswer&errordo
	 * &paperId… → puts the previous answer on the user's sheet of the paper (errordo 0 right) and replies as question
	 * does for questionId, or for lastQuestionId when there is no next one.
	 */
	private static void nextQuestion(StubServer.Req req) throws IOException {
		String last = req.query("lastQuestionId"), next = req.query("questionId");
		RecordCalls.addAnswer(req.query("userId"), req.query("paperId"), last, req.query("userAnswer"),
				"0".equals(req.query("errordo")) ? "1" : "0");
		StubServer.reply(req, questionReply(next == null ? last : next));
	}

	/**
	 * question?questionId, and nextWrongQuestion?questionId&lastQuestionId&errordo… alike: whether the wrong question
	 * was revised is kept in the app's own records, nothing here reads it.
	 */
	private static void question(StubServer.Req req) throws IOException {
		StubServer.reply(req, questionReply(req.query("questionId")));
	}

	/**
	 * The question's reply [TypeId, TypeName, content, RightAnswer, ComboId, Analysis, options…], bound as the app
	 * binds a question of its own bank: 计算分析题 show the combo's stem and give [Content, position in the combo] as
	 * options, 不定项选择题 and 案例分析题 put the stem before their content.
	 */
	private static List<Object> questionReply(String id) {
		String[] info = bankRow("Question_Info", 0, id);
		if (info == null) {
			return null;
		}
		String typeName = bankRow("Question_Type", 0, info[1])[1];
		String[] map = bankRow("Question_ComboMap", 1, id);
		String stem = map == null ? "" : bankRow("Question_Combo", 0, map[0])[1];
		boolean calculation = "计算分析题".equals(typeName);
		String content = calculation ? stem
				: "不定项选择题".equals(typeName) || "案例分析题".equals(typeName) ? stem + info[2] : info[2];
		List<Object> reply = StubServer.list(info[1], typeName, content, info[3], map == null ? "" : map[0], info[4]);
		if (calculation) {
			reply.add(info[2]);
			reply.add(map[2]);
		} else {
			for (String[] option : BANK.get("Question_Options")) {
				if (option[0].equals(id)) {
					reply.add(option[2]);
				}
			}
		}
		return reply;
	}
}
