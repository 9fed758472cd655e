/*
 * Shared helpers: a per-install GUID, {n} template filling, HTTP requests through Apache
 * HttpClient, resumable downloads and zip extraction, courseware decoding, file and image copying,
 * and date, string and form checks. All network calls pass through toURI, then execute. execute
 * builds a fresh HTTP-only client for each request, with a 15 s connect and 30 s read timeout, and
 * turns any non-2xx reply into ClientProtocolException. Long operations report through listeners
 * instead of return values: downloadFile through DownloadStatusListener, jiemi through
 * ProcessStatusListener.
 */
package com.norrotra.sxlxwx.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norrotra.sxlxwx.xml.sax.SaxXMLReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;

/**
 * 字符串、网络请求、文件操作工具类
 */
public class StringUtils {
	/**
	 * 应用标识，支付时交给支付接口
	 */
	public static final String APP_ID = "sxlxwx";
	/**
	 * 请求签名，固定值，随每个请求发送
	 */
	private static final String SIGNATURE = "sxlxwx_android";
	/**
	 * 一天的毫秒数
	 */
	private static final long DAY_MILLISECONDS = 24L * 60 * 60 * 1000;

	/**
	 * 获取请求签名
	 */
	public static String getSignature() {
		return SIGNATURE;
	}

	/**
	 * 获取设备标识：第一次生成一个UUID存入配置，以后都用它
	 */
	public static synchronized String getGUID(Context context) {
		// Mode 0 is MODE_PRIVATE. The method is synchronized so two threads can't both find no
		// guid and store different ones.
		SharedPreferences sharedPreferences = context.getSharedPreferences("sxlxwxdata", 0);
		String guid = sharedPreferences.getString("guid", null);
		if (guid == null) {
			guid = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("guid", guid);
			// commit writes synchronously, so the new id is saved before it is returned.
			editor.commit();
		}
		return guid;
	}

	/**
	 * 把{0}、{1}…依次替换成对应的值（直接修改sb，null替换成空字符串）
	 */
	public static void indexSetStrValue(StringBuffer sb, String... values) {
		// Example: "a{0}b{1}{x}" with values "P", "Q" becomes "aPbQ{x}". After "{0}" is replaced,
		// the search resumes at index 2 and finds "{1}". After "{1}" is replaced, it resumes at
		// index 4 and skips "{x}", which is not a number.
		int start = sb.indexOf("{");
		while (start != -1) {
			int end = sb.indexOf("}", start);
			// An unclosed "{" ends the scan and leaves the rest unchanged.
			if (end == -1) {
				break;
			}
			String index = sb.substring(start + 1, end);
			// Fewer than 10 characters keeps the digits within int range for parseInt. An index
			// with no matching value, such as {5} with two values, is left as written.
			if (TypeUtils.isNumeric(index) && index.length() < 10 && Integer.parseInt(index) < values.length) {
				String value = values[Integer.parseInt(index)];
				value = value == null ? "" : value;
				sb.replace(start, end + 1, value);
				// 从替换进去的值后面继续找，值里的{n}不再替换
				start = sb.indexOf("{", start + value.length());
			} else {
				start = sb.indexOf("{", start + 1);
			}
		}
	}

	/**
	 * 把地址转成合法的URI，空格、中文等不合法的字符按UTF-8编码成%xx
	 */
	private static URI toURI(String url) throws IOException {
		try {
			// The string is tried as a URI first; toASCIIString percent-encodes non-ASCII
			// characters as UTF-8.
			return new URI(new URI(url).toASCIIString());
		} catch (URISyntaxException e) {
			URL u = new URL(url);
			try {
				return new URI(new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef()).toASCIIString());
			} catch (URISyntaxException ex) {
				// Rethrown as MalformedURLException so callers only deal with IOException.
				throw new MalformedURLException(ex.getMessage());
			}
		}
	}

	/**
	 * 执行请求，状态码不是2xx时抛出ClientProtocolException，说明就是状态码
	 * 每个请求用自己的连接，用完即关：调用方不一定读完返回内容
	 * 只注册http（httpclient的https部分和Android自带的旧org.apache.http类冲突）
	 */
	private static CloseableHttpResponse execute(HttpUriRequest request) throws IOException {
		// A new client and single-connection manager per request, with reuse off, so each response
		// owns its connection outright.
		CloseableHttpResponse response = HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE)
				.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(15000).setSocketTimeout(30000).build())
				.build().execute(request);
		int statusCode = response.getStatusLine().getStatusCode();
		// A non-2xx response is closed here before throwing, so callers only ever receive
		// successful ones. The message is the bare code, e.g. "404".
		if (statusCode < 200 || statusCode >= 300) {
			response.close();
			throw new ClientProtocolException(String.valueOf(statusCode));
		}
		return response;
	}

	/**
	 * GET请求，返回未读的响应内容（由调用方读取）
	 */
	public static HttpEntity executionRequest(String url) throws IOException {
		// The response is not closed here. Its connection is freed only when the caller reads the
		// entity's stream to the end or closes it.
		return execute(new HttpGet(toURI(url))).getEntity();
	}

	/**
	 * POST提交表单（UTF-8），不关心返回内容
	 */
	public static void executionRequestPost(String url, Map<String, ?> data) throws IOException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		for (Map.Entry<String, ?> entry : data.entrySet()) {
			// Null values are sent as empty strings and other values as their toString.
			parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue() == null ? "" : entry.getValue() + ""));
		}
		HttpPost httpPost = new HttpPost(toURI(url));
		httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
		// Closed at once, which discards any reply body.
		execute(httpPost).close();
	}

	/**
	 * 上传文件（请求体就是文件内容），返回服务器的XML解析结果
	 */
	@SuppressWarnings("rawtypes")
	public static List executionRequestGetuploadFile(String url, File file) throws Exception {
		HttpPost httpPost = new HttpPost(toURI(url));
		httpPost.setEntity(new FileEntity(file, ContentType.APPLICATION_OCTET_STREAM));
		// The reply entity is handed to SaxXMLReader, and its result is cast to List.
		return (List) SaxXMLReader.getObject(execute(httpPost).getEntity());
	}

	/**
	 * 下载文件，文件已存在时从已下载的长度继续下载
	 * 结果只通过downloadStatusListener.endDownload报告，异常不再抛出（避免调用方重复处理）
	 */
	public static void downloadFile(DownloadStatusListener downloadStatusListener, String url, File file) throws IOException {
		// beginDownload always runs first, and endDownload runs exactly once at the end, success
		// or not.
		downloadStatusListener.beginDownload(file.getPath());
		Object returnData = file;
		boolean runSuccess = true;
		CloseableHttpResponse response = null;
		OutputStream out = null;
		try {
			HttpGet httpGet = new HttpGet(toURI(url));
			long currLength = file.exists() ? file.length() : 0;
			if (currLength > 0) {
				// Example: a 300000-byte partial file sends "Range: bytes=300000-".
				httpGet.setHeader("Range", "bytes=" + currLength + "-");
			}
			response = execute(httpGet);
			// A plain 200 means the server sent the whole file. Counting restarts at 0, and the
			// file is overwritten instead of appended to.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
				// 服务器没有按断点返回，从头下载
				currLength = 0;
			}
			HttpEntity entity = response.getEntity();
			// When the length is unknown, the server reports -1, totalLength stays -1 and progress
			// switches to 256 KB steps.
			long totalLength = entity.getContentLength() < 0 ? -1 : currLength + entity.getContentLength();
			InputStream in = entity.getContent();
			// Appends only when resuming a partial reply.
			out = new FileOutputStream(file, currLength > 0);
			byte[] buffer = new byte[8192];
			int lastStep = -1;
			while (true) {
				// 进度每变化1%（长度未知时每256K）通知一次，返回false就停止
				int step = totalLength > 0 ? (int) Math.ceil(100.0 * currLength / totalLength) : (int) (currLength >> 18);
				// Only a change of step notifies, so a known length gives at most about 101 calls.
				// The first pass always notifies because lastStep starts at -1. Example: with
				// totalLength 1000000 and 8192 bytes read, the step is ceil(0.8192) = 1 and the
				// listener gets 0.008192.
				if (step != lastStep) {
					lastStep = step;
					// With an unknown length the fraction passed is always 0.
					if (!downloadStatusListener.downloadStatusChange(totalLength > 0 ? (double) currLength / totalLength : 0)) {
						// The partly written file is kept, so a later call resumes from its
						// length.
						returnData = new InterruptedIOException("下载已停止");
						runSuccess = false;
						break;
					}
				}
				int count = in.read(buffer);
				if (count == -1) {
					break;
				}
				out.write(buffer, 0, count);
				currLength += count;
			}
		} catch (Exception e) {
			// Any failure, including the status exception from execute, becomes the value passed
			// to endDownload. The caller sees only what the listener itself throws.
			e.printStackTrace();
			returnData = e;
			runSuccess = false;
		} finally {
			closeStream(out);
			// 关闭连接，停止时不再读剩下的内容
			closeStream(response);
		}
		downloadStatusListener.endDownload(returnData, runSuccess);
	}

	/**
	 * 下载网络上的zip文件并解压到directory
	 */
	public static void jieyaNetworkFile(String url, File directory) throws Exception {
		// The download streams straight into the zip reader, and each entry is written under
		// directory as it arrives.
		ZipInputStream zipInputStream = new ZipInputStream(executionRequest(url).getContent());
		try {
			byte[] buffer = new byte[8192];
			ZipEntry zipEntry;
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				File file = new File(directory, zipEntry.getName());
				// A directory entry only creates its folder.
				if (zipEntry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are created because a file entry may come before its directory
				// entry, or without one.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int count;
					while ((count = zipInputStream.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			// Closing the zip stream also closes the HTTP content beneath it.
			zipInputStream.close();
		}
	}

	/**
	 * 解密课件：文件前n个字节和0xFF异或，其余不变
	 * 通过processStatusListener报告：成功endRun(目标文件,true)，失败endRun(异常,false)
	 * isContinueRun()为false时停止，同样endRun(目标文件,true)，由监听者按其状态删除文件
	 */
	public static void jiemi(File sourceFile, File targetFile, int n, ProcessStatusListener processStatusListener) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(sourceFile);
			out = new FileOutputStream(targetFile);
			byte[] buffer = new byte[8192];
			long position = 0;
			int count;
			// isContinueRun is checked before every read, so a stop can leave a partial target for
			// the listener to remove.
			while (processStatusListener.isContinueRun() && (count = in.read(buffer)) != -1) {
				// Only file positions below n are inverted. Example: with n = 10000 and two full
				// 8192-byte reads, the first buffer is fully inverted and the second only its
				// first 1808 bytes. Inverting twice restores a byte, so the same method encodes
				// and decodes.
				for (int i = 0; i < count && position + i < n; i++) {
					buffer[i] = (byte) (buffer[i] ^ 0xFF);
				}
				out.write(buffer, 0, count);
				position += count;
			}
			// The close sits inside try, so a failing close reaches the catch and deletes the
			// target. Nulling the variable skips a second close.
			out.close();
			out = null;
		} catch (Exception e) {
			e.printStackTrace();
			closeStream(out);
			// On failure the partial target is removed before the failure is reported.
			targetFile.delete();
			processStatusListener.endRun(e, false);
			return;
		} finally {
			// The source is closed on every path, including the early return.
			closeStream(in);
		}
		processStatusListener.endRun(targetFile, true);
	}

	/**
	 * Null-tolerant close that logs instead of throwing, so it can sit in finally blocks without
	 * hiding an earlier exception.
	 */
	private static void closeStream(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 复制流到文件（会创建上级目录，两个流都会关闭）
	 */
	public static void copyFile(InputStream in, File file) throws IOException {
		OutputStream out = null;
		try {
			// A bare file name has no parent directory to create.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			// The caller's input stream is closed even when the copy fails.
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * 复制图片，长边大于size时等比缩小到size（源文件不存在时什么都不做）
	 */
	public static void copyImage(File sourceFile, File targetFile, int size) {
		if (!sourceFile.exists()) {
			return;
		}
		OutputStream out = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// The first decode reads only the bounds. They give a power-of-two sample size, so the
			// real decode loads a reduced bitmap.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(sourceFile.getPath(), opt);
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = calculateInSampleSize(opt, size, size);
			Bitmap bitmap = BitmapFactory.decodeFile(sourceFile.getPath(), opt);
			// An undecodable file leaves targetFile untouched.
			if (bitmap == null) {
				return;
			}
			int maxLength = Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (maxLength > size) {
				// Example: a 3200x2400 source with size 150 decodes at sample 16 as 200x150. It is
				// then scaled to 150x112, since 150*150/200 truncates to 112. Math.max keeps a
				// very thin image from getting a zero side.
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * size / maxLength),
						Math.max(1, bitmap.getHeight() * size / maxLength), true);
			}
			out = new FileOutputStream(targetFile);
			// Always saved as JPEG at quality 90, whatever the source format.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(out);
		}
	}

	/**
	 * 计算图片的缩小比例（2的幂），缩小后宽高都不小于要求的宽高
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int halfHeight = options.outHeight / 2;
		int halfWidth = options.outWidth / 2;
		// Testing the halves keeps each side at or above the request after sampling. Example:
		// 3200x2400 for 150x150 doubles while 1200/s >= 150 and 1600/s >= 150, stopping at 16,
		// which gives 200x150.
		while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 删除目录下所有文件和目录本身
	 */
	public static void deleteDirectoryAllFiles(File directory) {
		if (directory == null || !directory.exists()) {
			return;
		}
		// A plain file gives null and is deleted directly. A directory is emptied depth-first
		// first, because delete fails on a non-empty directory.
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteDirectoryAllFiles(file);
			}
		}
		directory.delete();
	}

	/**
	 * 删除目录下扩展名为extension的文件
	 */
	public static void deleteDirectoryFiles(String directoryPath, String extension) {
		File[] files = new File(directoryPath).listFiles();
		// A missing path or a non-directory gives null, and nothing is deleted.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Only files at the top level are deleted, and subdirectories are not entered. The
			// extension is matched literally against the end of the name, e.g. ".tmp".
			if (file.isFile() && file.getName().endsWith(extension)) {
				file.delete();
			}
		}
	}

	/**
	 * 是否是数字（能转成BigDecimal）
	 */
	public static boolean isBigDecimal(String str) {
		if (str == null) {
			return false;
		}
		try {
			// Accepts any BigDecimal form, including signs and exponents such as "-1.5E3".
			new BigDecimal(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 是否是整数（能转成int）
	 */
	public static boolean isNumber(String str) {
		if (str == null) {
			return false;
		}
		try {
			// Values outside int range, e.g. "3000000000", give false.
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 按分隔符拆分字符串（分隔符不是正则表达式）
	 */
	public static String[] strSplie(String str, String separator) {
		if (str == null) {
			return new String[0];
		}
		List<String> strs = new ArrayList<String>();
		int start = 0;
		int index;
		// Example: "a,,b," split on "," gives "a", "", "b", "". Unlike String.split, empty pieces
		// are kept, trailing ones included.
		while ((index = str.indexOf(separator, start)) != -1) {
			strs.add(str.substring(start, index));
			start = index + separator.length();
		}
		strs.add(str.substring(start));
		return strs.toArray(new String[strs.size()]);
	}

	/**
	 * 字符c在str中出现的次数
	 */
	public static int getCharacterAppearCount(String str, char c) {
		return characterOccurrence(str, String.valueOf(c));
	}

	/**
	 * 字符串subStr在str中出现的次数
	 */
	public static int characterOccurrence(String str, String subStr) {
		int count = 0;
		if (str != null && subStr != null && subStr.length() > 0) {
			int index = str.indexOf(subStr);
			while (index != -1) {
				count++;
				// Matches don't overlap: "aaaa" contains "aa" twice.
				index = str.indexOf(subStr, index + subStr.length());
			}
		}
		return count;
	}

	/**
	 * 某天零点的毫秒数
	 */
	private static long getDawnmilliseconds(long time) {
		// Uses the device's default time zone, so midnight is local.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * 从time那天到今天过了几天（按日历日算，今天为0）
	 */
	public static long getCurrTimeAfterDayCount(long time) {
		// Rounding absorbs 23- or 25-hour days around daylight-saving changes: 23/24 = 0.958 still
		// counts as 1 day. A future time gives a negative count.
		return Math.round((getDawnmilliseconds(System.currentTimeMillis()) - getDawnmilliseconds(time)) / (double) DAY_MILLISECONDS);
	}

	/**
	 * 从time到现在过了多少分钟（带小数）
	 */
	public static double getCurrTimeAfterMinuteCount(long time) {
		// Negative for a time in the future.
		return (System.currentTimeMillis() - time) / 60000.0;
	}

	/**
	 * 现在之后的下一个零点的毫秒数
	 */
	public static long getCurrBeforeDawnmilliseconds() {
		return getCurrBeforeDawnmilliseconds(System.currentTimeMillis());
	}

	/**
	 * time之后的下一个零点的毫秒数
	 */
	public static long getCurrBeforeDawnmilliseconds(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getDawnmilliseconds(time));
		// Adding a calendar day rather than 24 hours keeps the result on local midnight. A time
		// exactly at midnight gives the following midnight.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTimeInMillis();
	}

	/**
	 * 替换WebView.loadData不能直接显示的字符
	 */
	public static String replaceAndroidChar(String str) {
		if (str == null) {
			return "";
		}
		// "%" must be replaced first. Otherwise the "%23" and others produced here would become
		// "%2523".
		return str.replace("%", "%25").replace("#", "%23").replace("\\", "%5C").replace("?", "%3F");
	}

	/**
	 * UTF-8 URL编码，null返回null
	 */
	public static String utf_8Encode(String str) {
		if (str == null) {
			return null;
		}
		try {
			// URLEncoder writes a space as "+", not "%20".
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not reached.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * UTF-8 URL解码，null返回null
	 */
	public static String utf_8URLDecoder(String str) {
		if (str == null) {
			return null;
		}
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 真实姓名是否为两个以上的汉字
	 */
	public static boolean checkNameChese(String str) {
		// Every character must lie in U+4E00 to U+9FA5, so "wangwu" or a name containing a middle
		// dot is refused.
		return str != null && str.matches("[\\u4e00-\\u9fa5]{2,}");
	}

	/**
	 * 是否是手机号码（1开头的11位数字）
	 */
	public static boolean strVerificationPhoneNumber(String str) {
		// matches tests the whole string: "13900000003" passes, while "1390000" and
		// "+8613900000003" fail.
		return str != null && str.matches("1\\d{10}");
	}

	/**
	 * 长度是否不少于6位
	 */
	public static boolean strVerificationGreaterThan6(String str) {
		return str != null && str.length() >= 6;
	}
}
