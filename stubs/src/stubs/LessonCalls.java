// Lecture calls of the stub server: each user's course groups (stubs/data/lessons.tsv, and the courses its paid
// products grant, stubs/data/products.tsv), the lesson-config zip
// built from the same rows (one <courseId>.xml per course at its root), the video URL of a courseware the user
// may watch, the video files (stubs/data/videos/, stored with their first 0x400 bytes XORed with 0xFF, the form
// StringUtils.jiemi reads) with byte ranges. The course-log upload is RecordCalls'.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LessonCalls {

	private static String version;
	/** course rows: userId or "*", group title, courseId, course name, end date ("" = unlimited). */
	private static final List<String[]> COURSES = new ArrayList<>();
	/** The config of each course: [[chapterId, title, [[coursewareId, title, videoId, file, seconds, paperId, catalogId], ...]], ...]. */
	private static final Map<String, List<Object>> CONFIGS = new LinkedHashMap<>();
	/** courseId of every videoId's coursewares. */
	private static final Map<String, List<String>> VIDEO_COURSES = new HashMap<>();
	private static byte[] zip;

	private LessonCalls() {
	}

	static synchronized void register() throws IOException {
		if (zip == null) {
			load();
		}
		StubServer.on("courseList", LessonCalls::courseList);
		StubServer.on("lessonConfig.zip", LessonCalls::lessonZip);
		StubServer.on("videoUrl", LessonCalls::videoUrl);
		StubServer.on("videos/", LessonCalls::video);
	}

	@SuppressWarnings("unchecked")
	private static void load() throws IOException {
		Map<String, List<Object>> chapters = new HashMap<>();
		Map<String, String> chapterCourse = new HashMap<>();
		for (String[] r : StubServer.readTsv("lessons.tsv")) {
			for (int i = 0; i < r.length; i++) {
				r[i] = "-".equals(r[i]) ? "" : r[i];
			}
			if ("version".equals(r[0])) {
				version = r[1];
			} else if ("course".equals(r[0])) {
				COURSES.add(new String[] {r[1], r[2], r[3], r[4], r[5]});
				CONFIGS.putIfAbsent(r[3], new ArrayList<>());
			} else if ("chapter".equals(r[0])) {
				List<Object> chapter = StubServer.list(r[2], r[3], new ArrayList<>());
				CONFIGS.get(r[1]).add(chapter);
				chapters.put(r[2], chapter);
				chapterCourse.put(r[2], r[1]);
			} else if ("courseware".equals(r[0])) {
				((List<Object>) chapters.get(r[1]).get(2)).add(StubServer.list(r[2], r[3], r[4], r[5], r[6], r[7], r[8]));
				VIDEO_COURSES.computeIfAbsent(r[4], k -> new ArrayList<>()).add(chapterCourse.get(r[1]));
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, List<Object>> config : CONFIGS.entrySet()) {
				out.putNextEntry(new ZipEntry(config.getKey() + ".xml"));
				out.write(StubServer.xml(config.getValue(), false).getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		zip = bytes.toByteArray();
	}

	/**
	 * The course rows of a user: those of "*" or the user, and, with no end date, those of the courses its paid
	 * products grant; each course once.
	 */
	private static List<String[]> userCourses(String userId) {
		Set<String> bought = MoneyCalls.paidGrants(userId, MoneyCalls.COURSES);
		Map<String, String[]> courses = new LinkedHashMap<>();
		for (String[] c : COURSES) {
			if (bought.contains(c[2])) {
				courses.putIfAbsent(c[2], new String[] {userId, c[1], c[2], c[3], ""});
			} else if (c[0].equals("*") || c[0].equals(userId)) {
				courses.putIfAbsent(c[2], c);
			}
		}
		return new ArrayList<>(courses.values());
	}

	/** courseList?userId&sign&isLogin → [[[group title, [[course name, courseId, end date], ...]], ...], version, zip URL]. */
	@SuppressWarnings("unchecked")
	private static void courseList(StubServer.Req req) throws IOException {
		Map<String, List<Object>> groups = new LinkedHashMap<>();
		for (String[] c : userCourses(req.query("userId"))) {
			groups.computeIfAbsent(c[1], title -> StubServer.list(title, new ArrayList<>()));
			((List<Object>) groups.get(c[1]).get(1)).add(StubServer.list(c[3], c[2], c[4]));
		}
		StubServer.reply(req, StubServer.list(new ArrayList<>(groups.values()), version,
				StubServer.baseUrl() + "lessonConfig.zip"));
	}

	private static void lessonZip(StubServer.Req req) throws IOException {
		StubServer.send(req, 200, "application/zip", zip);
	}

	/**
	 * videoUrl?userId&videoId&sign&isLogin → [absolute URL of the video file] when one of the user's courses
	 * shows it and has not ended; else 403.
	 */
	private static void videoUrl(StubServer.Req req) throws IOException {
		String videoId = req.query("videoId");
		List<String> courseIds = VIDEO_COURSES.getOrDefault(videoId, List.of());
		for (String[] c : userCourses(req.query("userId"))) {
			if (courseIds.contains(c[2])
					&& (c[4].isEmpty() || !LocalDate.parse(c[4]).isBefore(LocalDate.now()))) {
				StubServer.reply(req, StubServer.list(StubServer.baseUrl() + "videos/" + videoId + ".mp4"));
				return;
			}
		}
		StubServer.send(req, 403, "text/plain; charset=UTF-8", "no such course".getBytes(StandardCharsets.UTF_8));
	}

	/** videos/<videoId>.mp4, with byte ranges. */
	private static void video(StubServer.Req req) throws IOException {
		Path file = StubServer.dataDir().resolve("videos").resolve(Path.of(req.path).getFileName().toString());
		StubServer.serveFile(req, file, "video/mp4");
	}
}
