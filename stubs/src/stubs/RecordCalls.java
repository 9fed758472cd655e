// Record sync of the stand-in server: keeps each user's practice answer sheets (as uploaded, or answer by answer as
// sent with the next question's request) and watched courseware as uploaded (in memory) and hands them back for the
// home screen's "download records". Papers are the rows of stubs/data/questions.tsv; question types come from the
// bundled bank as PracticeCalls reads it.
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RecordCalls {

	/** The latest answer sheet a user uploaded for a paper; the arrays run in parallel. */
	private static final class Sheet {
		final String key, paperId;
		final String[] questionIds, answers, isRights;
		final long time;

		Sheet(String key, String paperId, String[] questionIds, String[] answers, String[] isRights) {
			this.key = key;
			this.paperId = paperId;
			this.questionIds = questionIds;
			this.answers = answers;
			this.isRights = isRights;
			this.time = System.currentTimeMillis();
		}
	}

	/** paperId → [catalogId, kind (6 section, 7 strengthening, 8 exam paper), paper name]. */
	private static final Map<String, String[]> PAPERS = new HashMap<>();
	/** userId → (paperId → sheet); guarded by the class lock. */
	private static final Map<String, Map<String, Sheet>> SHEETS = new HashMap<>();
	/** userId → watched coursewareIds; guarded by the class lock. */
	private static final Map<String, Set<String>> COURSE_LOGS = new HashMap<>();
	private static int sheetKeys;

	private RecordCalls() {
	}

	static synchronized void register() throws IOException {
		if (PAPERS.isEmpty()) {
			for (String[] r : StubServer.readTsv("questions.tsv")) {
				String kind = r[0].equals("section") ? "6" : r[0].equals("strengthen") ? "7" : "8";
				PAPERS.put(r[3], new String[] {"-".equals(r[2]) ? r[1] : r[2], kind, r[4]});
			}
		}
		StubServer.on("uploadPaperAnswer", RecordCalls::uploadPaperAnswer);
		StubServer.on("uploadCourseLog", RecordCalls::uploadCourseLog);
		StubServer.on("paperAnswers", RecordCalls::paperAnswers);
		StubServer.on("paperAnswerDetail", RecordCalls::paperAnswerDetail);
		StubServer.on("courseLogs", RecordCalls::courseLogs);
	}

	/** POST userId, paperId, questionIds, userAnswers, isRights (';'-joined; 1 right, 0 wrong) → [1]; replaces the last sheet. */
	private static void uploadPaperAnswer(StubServer.Req req) throws IOException {
		String userId = req.form("userId"), paperId = req.form("paperId"), questionIds = req.form("questionIds");
		String[] ids = questionIds == null ? new String[0] : questionIds.split(";", -1);
		String[] answers = (req.form("userAnswers") == null ? "" : req.form("userAnswers")).split(";", -1);
		String[] isRights = (req.form("isRights") == null ? "" : req.form("isRights")).split(";", -1);
		if (userId == null || paperId == null || questionIds == null || answers.length != ids.length
				|| isRights.length != ids.length) {
			StubServer.send(req, 400, "text/plain; charset=UTF-8", "bad answer sheet".getBytes(StandardCharsets.UTF_8));
			return;
		}
		synchronized (RecordCalls.class) {
			SHEETS.computeIfAbsent(userId, u -> new LinkedHashMap<>())
					.put(paperId, new Sheet(String.valueOf(++sheetKeys), paperId, ids, answers, isRights));
		}
		StubServer.reply(req, StubServer.list("1"));
	}

	/**
	 * Puts one answer (isRight 1 right, 0 wrong) on the user's sheet of a paper, in place of that question's earlier
	 * one (PracticeCalls' nextQuestion); nothing without a user, paper, question or answer.
	 */
	static synchronized void addAnswer(String userId, String paperId, String questionId, String answer, String isRight) {
		if (userId == null || paperId == null || questionId == null || answer == null) {
			return;
		}
		Sheet old = SHEETS.computeIfAbsent(userId, u -> new LinkedHashMap<>()).get(paperId);
		List<String> ids = new ArrayList<>(old == null ? List.of() : List.of(old.questionIds));
		List<String> answers = new ArrayList<>(old == null ? List.of() : List.of(old.answers));
		List<String> isRights = new ArrayList<>(old == null ? List.of() : List.of(old.isRights));
		int i = ids.indexOf(questionId);
		if (i < 0) {
			ids.add(questionId);
			answers.add(answer);
			isRights.add(isRight);
		} else {
			answers.set(i, answer);
			isRights.set(i, isRight);
		}
		SHEETS.get(userId).put(paperId, new Sheet(String.valueOf(++sheetKeys), paperId, ids.toArray(new String[0]),
				answers.toArray(new String[0]), isRights.toArray(new String[0])));
	}

	/** POST userId, coursewareId (one id or ','-joined, maybe empty), progress, ip → [1]. */
	private static void uploadCourseLog(StubServer.Req req) throws IOException {
		String userId = req.form("userId"), coursewareIds = req.form("coursewareId");
		if (userId == null || coursewareIds == null) {
			StubServer.send(req, 400, "text/plain; charset=UTF-8", "no courseware".getBytes(StandardCharsets.UTF_8));
			return;
		}
		synchronized (RecordCalls.class) {
			for (String id : coursewareIds.split(",")) {
				if (!id.isBlank()) {
					COURSE_LOGS.computeIfAbsent(userId, u -> new LinkedHashSet<>()).add(id.trim());
				}
			}
		}
		StubServer.reply(req, StubServer.list("1"));
	}

	/** paperAnswers?userId → rows [sheet key, catalogId, paperId, kind, sheet key, paper name, upload time, answers]. */
	private static synchronized void paperAnswers(StubServer.Req req) throws IOException {
		List<Object> rows = new ArrayList<>();
		for (Sheet s : SHEETS.getOrDefault(req.query("userId"), Map.of()).values()) {
			String[] paper = PAPERS.getOrDefault(s.paperId, new String[] {"", "0", ""});
			rows.add(StubServer.list(s.key, paper[0], s.paperId, paper[1], s.key, paper[2], s.time, s.questionIds.length));
		}
		StubServer.reply(req, rows);
	}

	/** paperAnswerDetail?paperId&answerKey → rows [questionId, paperId, TypeId, result (1 right, 0 wrong, -1 none), answer]. */
	private static synchronized void paperAnswerDetail(StubServer.Req req) throws IOException {
		List<Object> rows = new ArrayList<>();
		for (Map<String, Sheet> sheets : SHEETS.values()) {
			Sheet s = sheets.get(req.query("paperId"));
			if (s != null && s.key.equals(req.query("answerKey"))) {
				for (int i = 0; i < s.questionIds.length; i++) {
					rows.add(StubServer.list(s.questionIds[i], s.paperId, PracticeCalls.typeId(s.questionIds[i]),
							s.isRights[i], s.answers[i]));
				}
			}
		}
		StubServer.reply(req, rows);
	}

	/** courseLogs?userId → the watched coursewareIds, flat. */
	private static synchronized void courseLogs(StubServer.Req req) throws IOException {
		StubServer.reply(req, new ArrayList<>(COURSE_LOGS.getOrDefault(req.query("userId"), Set.of())));
	}
}
