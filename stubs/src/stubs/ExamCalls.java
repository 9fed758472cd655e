// Online exams part of the server replacement: the exams of a subject with their minutes and papers, a paper's question ids with
// their scores (the "exam" rows of stubs/data/questions.tsv), and the exam answer sheets the app uploads,
// kept per user in target/stub-state/exam-answers/<userId>.tsv (one line a sheet: examId, paperId, questionIds,
// userAnswers, isRights, userScores).
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ExamCalls {

	/** questions.tsv rows of kind "exam": kind, subjectId, -, paperId, paperName, examId, examTitle, minutes, qid:score,... */
	private static final List<String[]> PAPERS = new ArrayList<>();

	private ExamCalls() {
	}

	static synchronized void register() throws IOException {
		if (PAPERS.isEmpty()) {
			for (String[] r : StubServer.readTsv("questions.tsv")) {
				if ("exam".equals(r[0])) {
					PAPERS.add(r);
				}
			}
		}
		StubServer.on("exams", ExamCalls::exams);
		StubServer.on("examQuestions", ExamCalls::examQuestions);
		StubServer.on("uploadExamAnswer", ExamCalls::uploadExamAnswer);
	}

	private static String[] paper(String examId, String paperId) {
		for (String[] r : PAPERS) {
			if (r[5].equals(examId) && r[3].equals(paperId)) {
				return r;
			}
		}
		return null;
	}

	/** exams?userId&rootCatalogId&sign&isLogin → [[examId, title, minutes, [[subjectId, paperId, paperName], ...]], ...]. */
	@SuppressWarnings("unchecked")
	private static void exams(StubServer.Req req) throws IOException {
		Map<String, List<Object>> exams = new LinkedHashMap<>();
		for (String[] r : PAPERS) {
			if (r[1].equals(req.query("rootCatalogId"))) {
				List<Object> exam = exams.computeIfAbsent(r[5], id -> StubServer.list(id, r[6], r[7], StubServer.list()));
				((List<Object>) exam.get(3)).add(StubServer.list(r[1], r[3], r[4]));
			}
		}
		StubServer.reply(req, new ArrayList<>(exams.values()));
	}

	/** examQuestions?paperId&userId&sign&examId&isLogin → [[questionId, score], ...]; 404 for a paper not in that exam. */
	private static void examQuestions(StubServer.Req req) throws IOException {
		String[] paper = paper(req.query("examId"), req.query("paperId"));
		if (paper == null) {
			StubServer.send(req, 404, "text/plain; charset=UTF-8", "no such paper".getBytes(StandardCharsets.UTF_8));
			return;
		}
		List<Object> rows = new ArrayList<>();
		for (String q : paper[8].split(",")) {
			String[] idScore = q.split(":");
			rows.add(StubServer.list(idScore[0], idScore[1]));
		}
		StubServer.reply(req, rows);
	}

	/**
	 * POST uploadExamAnswer {userId, paperId, examId, questionIds, userAnswers, isRights, userScores (";"-joined),
	 * sign} → [1]. 404 for an unknown user or a paper not in that exam; 400 when the lists differ in length or
	 * name a question not on the paper.
	 */
	private static void uploadExamAnswer(StubServer.Req req) throws IOException {
		String userId = req.form("userId");
		String[] paper = paper(req.form("examId"), req.form("paperId"));
		if (AccountCalls.user(userId) == null || paper == null) {
			StubServer.send(req, 404, "text/plain; charset=UTF-8", "no such user or paper".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String[] sheet = {req.form("examId"), req.form("paperId"), req.form("questionIds"), req.form("userAnswers"),
				req.form("isRights"), req.form("userScores")};
		List<String> ids = Arrays.asList(String.valueOf(sheet[2]).split(";", -1));
		boolean valid = true;
		for (int i = 3; i < sheet.length; i++) {
			valid &= sheet[i] != null && sheet[i].split(";", -1).length == ids.size();
		}
		for (String id : ids) {
			valid &= ("," + paper[8]).contains("," + id + ":");
		}
		if (!valid) {
			StubServer.send(req, 400, "text/plain; charset=UTF-8", "bad answer sheet".getBytes(StandardCharsets.UTF_8));
			return;
		}
		synchronized (ExamCalls.class) {
			Files.write(Files.createDirectories(StubServer.stateDir().resolve("exam-answers")).resolve(userId + ".tsv"),
					(String.join("\t", sheet) + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		StubServer.reply(req, StubServer.list("1"));
	}
}
