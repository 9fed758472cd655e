// Update stand-in (version check, APK, question bank): the reply is computed from stubs/data/version.tsv on each
// call; the APK is a small zip generated from the version name, the bank a copy of the bundled one.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class VersionCalls {

	/** The question bank served as every newer bank version. */
	static final Path BANK = Path.of("src", "main", "assets", "android_sxlxwx_source.db");

	private VersionCalls() {
	}

	static void register() {
		StubServer.on("version", VersionCalls::version);
		StubServer.on("version/", VersionCalls::download);
	}

	/** The row of version.tsv: version, state, bank version, notes. */
	static String[] latest() throws IOException {
		return StubServer.readTsv("version.tsv").get(0);
	}

	/** version?sign → [latest version, APK URL, "", notes, bank version, bank URL, state]. */
	private static void version(StubServer.Req req) throws IOException {
		String[] v = latest();
		String base = StubServer.baseUrl() + "version/";
		StubServer.reply(req, StubServer.list(v[0], base + "sxlxwx-" + v[0] + ".apk", "", v[3], v[2],
				base + "android_sxlxwx_source-" + v[2] + ".db", v[1]));
	}

	/** version/sxlxwx-<version>.apk and version/android_sxlxwx_source-<bank version>.db of the current row. */
	private static void download(StubServer.Req req) throws IOException {
		String[] v = latest();
		String name = req.path.substring("version/".length());
		if (name.equals("android_sxlxwx_source-" + v[2] + ".db")) {
			StubServer.serveFile(req, BANK, "application/octet-stream");
		} else if (name.equals("sxlxwx-" + v[0] + ".apk")) {
			ByteArrayOutputStream apk = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(apk)) {
				zip.setLevel(0); // stored, so the download takes several steps
				zip.putNextEntry(new ZipEntry("assets/version.txt"));
				zip.write(("versionName=" + v[0] + "\n").repeat(2000).getBytes(StandardCharsets.UTF_8));
			}
			StubServer.send(req, 200, "application/vnd.android.package-archive", apk.toByteArray());
		} else {
			StubServer.send(req, 404, "text/plain; charset=UTF-8", ("no file " + name).getBytes(StandardCharsets.UTF_8));
		}
	}
}
