/*
 * Wraps HTTP access for an Android app behind one lazily built singleton that shares a static
 * session cookie across requests. Text and stream requests use Apache DefaultHttpClient instances
 * from createHttpClient. Multipart uploads write their bodies by hand over HttpURLConnection from
 * openConnection. Both paths route through the system proxy only when no Wi-Fi network is
 * connected. The HttpClient-based methods send sessionCookie and replace it with the response's
 * Set-Cookie headers, so a call that obtains a session must finish before calls that rely on it.
 * The fetch* methods and the static uploadMultipart skip both the proxy choice and the cookie.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpHelper {
	/**
	 * Created on the first getInstance call; every later call returns this same object.
	 */
	private static HttpHelper instance = null;
	/**
	 * Read by isWifiConnected, so methods that pick a proxy need getInstance to have stored it
	 * first.
	 */
	private Context context;
	/**
	 * Used only by getText to decode the response; getTextWithCharset and the fetch methods take
	 * their own charset.
	 */
	private String charset = "utf8";
	/**
	 * In milliseconds. It is applied as the HttpClient connection timeout on each request and as
	 * the socket timeout in createHttpClient; the HttpURLConnection paths do not use it.
	 */
	private int connectTimeout = 5000;
	/**
	 * Sent only by uploadFormWithFile, which uses it in place of sessionCookie.
	 */
	private static String defaultCookie;
	// 系统将保存的Cookie
	private static String sessionCookie;

	/**
	 * 如果尚未初始化，则初始化对象
	 * 
	 * @param context
	 * @return
	 */
	public static HttpHelper getInstance(Context context) {
		// The first caller's context is kept, and later arguments are ignored. Storing the
		// application context rather than the passed one keeps the singleton from holding a
		// shorter-lived context.
		if (instance == null) {
			instance = new HttpHelper();
			instance.context = context.getApplicationContext();
		}

		return instance;
	}

	/**
	 * Sends the parameters as a form (POST) or as the query string (GET) and returns the body.
	 */
	public static String execute(Context context, String url, String method, Params params) throws Exception {
		// One pass builds both forms of the parameters. For example, pairs a=1 and b="x y" give
		// the query "?a=1&b=x+y", because URLEncoder turns a space into "+". A repeated key
		// appears twice in the query but only once, with its last value, in the Hashtable.
		// Hashtable throws NullPointerException on a null key or value.
		Hashtable<String, String> form = new Hashtable<String, String>();
		StringBuffer query = new StringBuffer();
		for (int i = 0; i < params.size(); i++) {
			form.put(params.getKey(i), params.getValue(i));
			query.append(i == 0 ? "?" : "&").append(params.getKey(i)).append("=")
					.append(java.net.URLEncoder.encode(params.getValue(i), "UTF-8"));
		}
		// Only the exact string "GET" takes the query path; any other method, null included, posts
		// the form. With no params the query is empty and the URL is used unchanged.
		if ("GET".equals(method)) {
			return getInstance(context).getText(url + query);
		}
		return getInstance(context).postForm(url, form);
	}

	/**
	 * Post的方法，获取表单数据，只支持key-value键值对的方式数据
	 * 
	 * @param url
	 *            请求URL
	 * @param params
	 *            表单数据，只支持key-value的方式
	 * @return String，表单内容
	 */
	public String postForm(String url, Hashtable<String, String> params)
			throws Exception {
		try {
			DefaultHttpClient httpClient = this.createHttpClient();
			HttpPost httpPost = new HttpPost(url);
			// An empty or null cookie sends no Cookie header at all.
			if (sessionCookie != null && !sessionCookie.equals("")) {
				httpPost.setHeader("Cookie", sessionCookie);
			}
			// This sets the connect timeout per request; the read timeout comes from
			// createHttpClient.
			httpPost.getParams().setParameter("http.connection.timeout",
					connectTimeout);

			// 设置Post参数
			List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
			String key = null;
			// Hashtable enumeration order is not insertion order, so fields may reach the body in
			// a different order than they were put in.
			for (Enumeration<String> l = params.keys(); l.hasMoreElements();) {
				key = (String) l.nextElement();
				postParams.add(new BasicNameValuePair(key, params.get(key)));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));

			HttpResponse response = httpClient.execute(httpPost);

			// Every Set-Cookie value is joined with a trailing ";". For example, "A=1; Path=/" and
			// "B=2" become "A=1; Path=/;B=2;", and attributes such as Path are sent back as they
			// are. A response without Set-Cookie keeps the previous session cookie.
			Header[] h = response.getHeaders("Set-Cookie");
			StringBuffer sb = new StringBuffer();
			for (Header header : h) {
				sb.append(header.getValue() + ";");
			}
			if (!sb.toString().equals("")) {
				sessionCookie = sb.toString();
			}
			final InputStream responseStream = response.getEntity().getContent();
			// No charset is given, so the body is decoded with the platform default, unlike
			// getText.
			BufferedReader br = new BufferedReader(new InputStreamReader(
					responseStream));
			StringBuffer sbuffer = new StringBuffer();
			String s = null;
			// readLine drops line terminators, so the lines are joined with nothing between them.
			while ((s = br.readLine()) != null) {
				sbuffer.append(s);
			}
			responseStream.close();
			return sbuffer.toString();
		} catch (Exception e) {
			// The original exception stays attached as the cause, and its toString becomes the
			// message.
			throw new Exception(e.toString(), e);
		}
	}

	/**
	 * Post的方法，获取表单数据，只支持key-value键值对的方式数据,返回流方式结果，用于图片，附件
	 * 
	 * @param url
	 *            请求URL
	 * @param params
	 *            表单数据，只支持key-value的方式
	 * @return InputStream，表单内容
	 */
	public InputStream postFormStream(String url, Hashtable<String, String> params)
			throws Exception {
		try {
			// Same request and cookie handling as postForm, but the body is returned unread. The
			// caller must close the stream.
			DefaultHttpClient httpClient = this.createHttpClient();
			HttpPost httpPost = new HttpPost(url);
			if (sessionCookie != null && !sessionCookie.equals("")) {
				httpPost.setHeader("Cookie", sessionCookie);
			}
			httpPost.getParams().setParameter("http.connection.timeout",
					connectTimeout);

			// 设置Post参数
			List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
			String key = null;
			for (Enumeration<String> l = params.keys(); l.hasMoreElements();) {
				key = (String) l.nextElement();
				postParams.add(new BasicNameValuePair(key, params.get(key)));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));

			HttpResponse response = httpClient.execute(httpPost);

			Header[] h = response.getHeaders("Set-Cookie");
			StringBuffer sb = new StringBuffer();
			for (Header header : h) {
				sb.append(header.getValue() + ";");
			}
			if (!sb.toString().equals("")) {
				sessionCookie = sb.toString();
			}
			return response.getEntity().getContent();
		} catch (Exception e) {
			throw new Exception(e.toString(), e);
		}
	}
	/**
	 * Sends the file as multipart POST data, with the params carried in the URL instead of the
	 * body. Returns the unread response stream and does not update sessionCookie.
	 */
	public InputStream uploadFileStream(String url,Hashtable<String, String> params,File file)throws Exception{
		StringBuffer sb = new StringBuffer();
		String key = null;
		// Pairs go into the query string with their values URL-encoded as UTF-8, joined by "&". An
		// empty table leaves the URL ending in "?".
		for (Enumeration<String> l = params.keys(); l.hasMoreElements();) {
			key = (String) l.nextElement();
			sb.append(key + "=" + java.net.URLEncoder.encode(params.get(key), "UTF-8"));
			if (l.hasMoreElements())
				sb.append("&");
		}
		// openConnection applies the same Wi-Fi or proxy choice as createHttpClient.
		HttpURLConnection conn = openConnection(url + "?" + sb.toString());
		conn.setDoOutput(true);
		conn.setDoInput(true);
		// setFollowRedirects is a static HttpURLConnection setting, so calling it here changes the
		// default for every connection in the process.
		conn.setFollowRedirects(true);
		conn.setUseCaches(false);
		if (sessionCookie != null && !sessionCookie.equals("")) {
			conn.setRequestProperty("Cookie", sessionCookie);
		}
		conn.setRequestMethod("POST");
		conn.setRequestProperty("connection", "Keep-Alive");
		conn.setRequestProperty("Charsert", "UTF-8");
		// The Content-Type header and the closing line below are built from this value. The
		// opening part line is written as a separate literal.
		String boundary = "---------7d4a6d158c9";// 边界标识
		// This replaces the form-urlencoded Content-Type set in openConnection.
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="
				+ boundary);
		// getOutputStream starts the request, so every request property must be set before this
		// line.
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		String endData = "--" + boundary + "--";
		// Part header for a field named "file" that declares image/jpeg regardless of the file's
		// actual content. The file name is turned into bytes with the platform default charset.
		String strUploadData = "-----------7d4a6d158c9" + "\r\n"
				+ "Content-Disposition: form-data;name=\"file\";filename=\""+ file.getName()+ "\"" + "\r\n" 
				+ "Content-Type: image/jpeg" + "\r\n\r\n";
        out.write(strUploadData.getBytes()); 
		// The file is copied in chunks of at most 1024 bytes, so memory use stays constant
		// whatever the file size.
		DataInputStream dis = new DataInputStream(new FileInputStream(file));
		byte[] readData = new byte[1024]; // 存放每次读取到的二进制数据
        int index = 0;
		while ((index = dis.read(readData)) != -1) {
			out.write(readData, 0, index);
		}
		out.write("\r\n".getBytes());
		out.write(("--" + boundary + "\r\n").getBytes());
		// An empty "bid" field follows the file part.
		out.write(("Content-Disposition: form-data;name=\"bid\"" + "\r\n" + "\r\n").getBytes());
		out.write("\r\n".getBytes());
		// The terminating delimiter ends the multipart body with no trailing CRLF.
		out.write(endData.getBytes());
		out.flush();
		out.close();
		
        // Reading the response waits until the body above has been sent. The caller owns and must
        // close the returned stream.
        InputStream input = conn.getInputStream();
        
       return input;
		
	}
	
	/**
	 * Same upload as uploadFileStream, except the file part is declared application/octet-stream
	 * and no Keep-Alive header is set. The response is read fully into a String.
	 */
	public String uploadFileText(String url,Hashtable<String, String> params,File file)throws Exception{
		StringBuffer sb = new StringBuffer();
		String key = null;
		for (Enumeration<String> l = params.keys(); l.hasMoreElements();) {
			key = (String) l.nextElement();
			sb.append(key + "=" + java.net.URLEncoder.encode(params.get(key), "UTF-8"));
			if (l.hasMoreElements())
				sb.append("&");
		}
		// The params again travel only in the query string. An empty table leaves the URL ending
		// in "?".
		HttpURLConnection conn = openConnection(url + "?" + sb.toString());
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setFollowRedirects(true);
		conn.setUseCaches(false);
		if (sessionCookie != null && !sessionCookie.equals("")) {
			conn.setRequestProperty("Cookie", sessionCookie);
		}
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charsert", "UTF-8");
		String boundary = "---------7d4a6d158c9";// 边界标识
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="
				+ boundary);
		// Everything after this line belongs to the body; headers can no longer change.
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		String endData = "--" + boundary + "--";
		String strUploadData = "-----------7d4a6d158c9" + "\r\n"
		+ "Content-Disposition: form-data;name=\"file\";filename=\""+ file.getName()+ "\"" + "\r\n" 
		+ "Content-Type:application/octet-stream" + "\r\n\r\n";
        out.write(strUploadData.getBytes()); 
		DataInputStream dis = new DataInputStream(new FileInputStream(file));
		byte[] readData = new byte[1024]; // 存放每次读取到的二进制数据
        int index = 0;
		while ((index = dis.read(readData)) != -1) {
			out.write(readData, 0, index);
		}
		out.write("\r\n".getBytes());
		out.write(("--" + boundary + "\r\n").getBytes());
		out.write(("Content-Disposition: form-data;name=\"bid\"" + "\r\n" + "\r\n").getBytes());
		out.write("\r\n".getBytes());
		out.write(endData.getBytes());
		out.flush();
		out.close();
		
        // Decoded with the platform default charset, with lines joined without separators.
        BufferedReader inu = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        StringBuffer sbuffer = new StringBuffer();
		String s = null;
		// The connection is not disconnected after reading.
		while ((s = inu.readLine()) != null) {
			sbuffer.append(s);
		}
		
       return sbuffer.toString();
		
	}

	/**
	 * Get的方法，获取文本内容
	 * 
	 * @param url
	 *            请求URL
	 * @return String，表单内容
	 */
	public String getText(String url) throws Exception {
		try {
			DefaultHttpClient httpClient = this.createHttpClient();
			// The URL is used as given, so any query must already be encoded, as execute does.
			HttpGet httpGet = new HttpGet(url);
			if (sessionCookie != null && !sessionCookie.equals("")) {
				httpGet.setHeader("Cookie", sessionCookie);
			}
			httpGet.getParams().setParameter("http.connection.timeout",
					connectTimeout);

			HttpResponse response = httpClient.execute(httpGet);

			Header[] h = response.getHeaders("Set-Cookie");
			StringBuffer sb = new StringBuffer();
			for (Header header : h) {
				sb.append(header.getValue() + ";");
			}
			if (!sb.toString().equals("")) {
				sessionCookie = sb.toString();
			}
			// Decoded with the charset field. By default that is "utf8", which Java accepts as an
			// alias of UTF-8.
			final InputStream responseStream = response.getEntity().getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					responseStream, charset));
			StringBuffer sbuffer = new StringBuffer();
			String s = null;
			while ((s = br.readLine()) != null) {
				sbuffer.append(s);
			}
			responseStream.close();
			return sbuffer.toString();
		} catch (Exception e) {
			throw new Exception(e.toString(), e);
		}
	}
	/**
	 * Get的方法，获取文本内容,返回String,可以配置编码方式
	 * 
	 * @param url
	 *            请求URL
	 * @param charset
	 *            编码方式
	 * @return String，表单内容
	 */
	public String getTextWithCharset(String url, String charset) throws Exception {
		try {
			DefaultHttpClient httpClient = this.createHttpClient();
			HttpGet httpGet = new HttpGet(url);
			if (sessionCookie != null && !sessionCookie.equals("")) {
				httpGet.setHeader("Cookie", sessionCookie);
			}
			httpGet.getParams().setParameter("http.connection.timeout",
					connectTimeout);

			HttpResponse response = httpClient.execute(httpGet);

			Header[] h = response.getHeaders("Set-Cookie");
			StringBuffer sb = new StringBuffer();
			for (Header header : h) {
				sb.append(header.getValue() + ";");
			}
			if (!sb.toString().equals("")) {
				sessionCookie = sb.toString();
			}
			final InputStream responseStream = response.getEntity().getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					responseStream, charset));
			StringBuffer sbuffer = new StringBuffer();
			String s = null;
			while ((s = br.readLine()) != null) {
				// Each line, including the last one, gets "\r\n" appended. For example, a body
				// "a\nb" returns "a\r\nb\r\n", which preserves line breaks that getText drops.
				sbuffer.append(s+"\r\n");
			}
			responseStream.close();
			return sbuffer.toString();
		} catch (Exception e) {
			throw new Exception(e.toString(), e);
		}
	}

	/**
	 * Get的方法，对于下载等后续不在读取表单数据的地址有效，返回为流
	 * 
	 * @param url
	 *            请求URL
	 * @return InputStream，响应内容
	 */
	public InputStream getStream(String url) throws Exception {
		try {
			DefaultHttpClient httpClient = this.createHttpClient();
			HttpGet httpGet = new HttpGet(url);
			if (sessionCookie != null && !sessionCookie.equals("")) {
				httpGet.setHeader("Cookie", sessionCookie);
			}
			httpGet.getParams().setParameter("http.connection.timeout",
					connectTimeout);

			// Set-Cookie is captured before the stream is handed back, so the session updates even
			// if the caller never reads the body.
			HttpResponse response = httpClient.execute(httpGet);
			Header[] h = response.getHeaders("Set-Cookie");
			StringBuffer sb = new StringBuffer();
			for (Header header : h) {
				sb.append(header.getValue() + ";");
			}
			if (!sb.toString().equals("")) {
				sessionCookie = sb.toString();
			}
			final InputStream responseStream = response.getEntity().getContent();

			// The caller must consume and close this stream; nothing here releases the client
			// connection.
			return responseStream;
		} catch (Exception e) {
			throw new Exception(e.toString(), e);
		}
	}
	/**
	 * 带文件的post方法文件 参数，文件
	 * @param url
	 * @param params
	 * @param file
	 * @return
	 */
	public String uploadFormWithFile(String url, Hashtable<String, String> params,File file) throws Exception {
		try{
		// The encoded pairs go into both the URL query and, below, the value of a "token" part.
		StringBuffer data = new StringBuffer();
		String key = null;
		for (Enumeration<String> l = params.keys(); l.hasMoreElements();) {
			key = (String) l.nextElement();
			data.append(key + "=" + java.net.URLEncoder.encode(params.get(key), "UTF-8"));
			if (l.hasMoreElements())
				data.append("&");
		}
		HttpURLConnection conn = openConnection(url + "?" + data);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setFollowRedirects(true);
		conn.setUseCaches(false);
		// Only a non-null defaultCookie is sent; sessionCookie is neither sent nor updated by this
		// method.
		if (defaultCookie != null)
			conn.setRequestProperty("Cookie", defaultCookie);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("connection", "Keep-Alive");
		// The desktop browser user-agent is set only on this upload path.
		conn.setRequestProperty("user-agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		conn.setRequestProperty("Charsert", "UTF-8");
		String boundary = "---------7d4a6d158c9";// 边界标识
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="
				+ boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		String endData = "--" + boundary + "--";
		String strUploadData = "-----------7d4a6d158c9" + "\r\n"
		+ "Content-Disposition: form-data;name=\"file\";filename=\""+ file.getName()+ "\"" + "\r\n" 
		+ "Content-Type:application/octet-stream" + "\r\n\r\n";
        out.write(strUploadData.getBytes()); 
		DataInputStream dis = new DataInputStream(new FileInputStream(file));
		byte[] readData = new byte[1024]; // 存放每次读取到的二进制数据
        int index = 0;
		while ((index = dis.read(readData)) != -1) {
			out.write(readData, 0, index);
		}
		out.write("\r\n".getBytes());
		out.write(("--" + boundary + "\r\n").getBytes());
		// For params {t=abc}, the "token" part's value is "t=abc", the same string that was
		// appended to the URL.
		out.write(("Content-Disposition: form-data;name=\"token\"" + "\r\n" + "\r\n"+ data).getBytes());
		out.write("\r\n".getBytes());
		out.write(endData.getBytes());
		out.flush();
		out.close();
		
        BufferedReader inu = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        StringBuffer sbuffer = new StringBuffer();
		String s = null;
		while ((s = inu.readLine()) != null) {
			sbuffer.append(s);
		}
		return sbuffer.toString();
		}catch(Exception e){
			e.printStackTrace();
			// Every failure, I/O errors included, is printed and then rethrown under the fixed
			// message "Net Exception", with the original as the cause.
			throw new Exception("Net Exception",e);
		}
	}

	/**
	 * 生成DefaultHTTPClient
	 * 
	 * @return
	 */
	public DefaultHttpClient createHttpClient() {
		// A new client is built for each request, so no connections are pooled across calls.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// The proxy is applied only off Wi-Fi and only when the system reports a default proxy
		// host.
		if (!isWifiConnected() && Proxy.getDefaultHost() != null) {
			HttpHost proxy = new HttpHost(Proxy.getDefaultHost(),
					Proxy.getDefaultPort());
			httpClient.getParams().setParameter(
					"http.route.default-proxy",
					proxy);
		}
		// This read timeout shares connectTimeout's value.
		httpClient.getParams().setParameter("http.socket.timeout",
				connectTimeout);
		return httpClient;
	}


	public HttpURLConnection openConnection(String url) throws Exception {
		HttpURLConnection conn;
		// Wi-Fi always connects directly. Off Wi-Fi, the system proxy is used when one is set,
		// otherwise a direct connection.
		if (isWifiConnected()) {
			// 使用WiFi方式联网
			conn = (HttpURLConnection) new URL(url).openConnection();
		} else {
			if (android.net.Proxy.getDefaultHost() != null) {
				// 使用wap
				java.net.Proxy proxy = new java.net.Proxy(
						java.net.Proxy.Type.HTTP, new InetSocketAddress(
								Proxy.getDefaultHost(), Proxy.getDefaultPort()));
				conn = (HttpURLConnection) new URL(url).openConnection(proxy);
			} else {
				// 直接联网方式
				conn = (HttpURLConnection) new URL(url).openConnection();
			}
		}
		// 设置URLConnection的请求属性
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		// The form-urlencoded Content-Type set above is a default; the multipart callers overwrite
		// it.
		return conn;
	}

	/**
	 * 以get方式，获取URL的文本内容
	 * 
	 * @param urlStr
	 * @return
	 */
	public String fetchGbkText(String urlStr) {

		InputStream responseStream = null;
		String result = null;
		BufferedReader br = null;
		try {
			// Opens the URL directly with no proxy choice, cookie or timeout, and decodes the body
			// as GBK.
			URL url = new URL(urlStr);
			/**
			 * 获得连接 如果是直接联网
			 */
			responseStream = url.openStream();

			br = new BufferedReader(new InputStreamReader(responseStream, "GBK"));
			StringBuffer sb = new StringBuffer();
			String s = null;
			while ((s = br.readLine()) != null) {
				sb.append(s);
			}
			responseStream.close();
			result = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			// Any IOException, including a malformed URL, is printed and turned into a null return
			// rather than thrown.
			result = null;
		}
		return result;
	}

	/**
	 * 以get方式，获取URL的文本内容,返回string，可以配置编码格式
	 * 
	 * @param urlStr
	 * @return
	 */
	public String fetchTextWithCharset(String urlStr,String charset) {

		InputStream responseStream = null;
		String result = null;
		BufferedReader br = null;
		try {
			URL url = new URL(urlStr);
			/**
			 * 获得连接 如果是直接联网
			 */
			responseStream = url.openStream();

			// An unknown charset name throws UnsupportedEncodingException, an IOException, so it
			// also ends in a null return.
			br = new BufferedReader(new InputStreamReader(responseStream, charset));
			StringBuffer sb = new StringBuffer();
			String s = null;
			while ((s = br.readLine()) != null) {
				sb.append(s);
			}
			responseStream.close();
			result = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			// A null return means failure; an empty body returns "".
			result = null;
		}
		return result;
	}

	/**
	 * 判断是否通过wifi联网
	 * 
	 * @return
	 */
	private boolean isWifiConnected() {
		// Returns true as soon as any network whose type name is exactly "WIFI" is connected;
		// every other network type is ignored.
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo[] infoArray = manager.getAllNetworkInfo();
			if (infoArray != null) {
				for (int i = 0; i < infoArray.length; i++) {
					if (infoArray[i].getTypeName().equals("WIFI")) {
						if (infoArray[i].isConnected()) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	// 判断是否有网络连接
	public static boolean isNetworkConnected(Context context) {
		// Static and taking its own context, so it works without getInstance. Any network in the
		// CONNECTED state counts, whatever its type.
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] networkInfos = connectivityManager
					.getAllNetworkInfo();
			if (networkInfos != null) {
				for (int i = 0; i < networkInfos.length; i++) {
					if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 多媒体上传 * @param url:远程地址 * @param mFile 文件

	 * @param textParams 文字参数 *@return

	 * @throws IOException
	 */
	public static String uploadMultipart(String url, Map<String, String> textParams, File mFile)
	throws IOException {
		String result = null;
		// A random UUID boundary is used for each call, so the text values are unlikely to contain
		// it.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--";
		String LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data";
		// 内容类型
		String CHARSET = "UTF-8";
		// Connects directly with no proxy or cookie handling. Only a 5-second read timeout is set.
		URL url2 = new URL(url);
		// 打开一个HttpURLConnection连接
		HttpURLConnection conn = null;
		conn = (HttpURLConnection) url2.openConnection();
		// 设置读取超时时间
		conn.setReadTimeout(5 * 1000);
		conn.setDoInput(true); // 允许输入
		conn.setDoOutput(true); // 允许输出
		conn.setUseCaches(false); // 不允许使用缓存

		conn.setRequestMethod("POST"); // 请求方式
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("Content-Type", CONTENT_TYPE
				+ ";boundary=" + BOUNDARY);

		// 构造文本类型参数的实体数据
		StringBuilder textEntity = new StringBuilder();
		// Each text field becomes its own part with plain-text UTF-8 headers. The map's iteration
		// order decides the order of the parts.
		for (Map.Entry<String, String> entry : textParams.entrySet()) {
			textEntity.append(PREFIX);
			textEntity.append(BOUNDARY);
			textEntity.append(LINE_END);
			textEntity.append("Content-Disposition: form-data; name=\""
					+ entry.getKey() + "\"" + LINE_END);
			textEntity.append("Content-Type: text/plain; charset=" + CHARSET
					+ LINE_END);
			textEntity.append("Content-Transfer-Encoding: 8bit"
					+ LINE_END);
			textEntity.append(LINE_END);
			// Values are appended raw, and the whole text block is later turned into bytes with
			// the platform default charset.
			textEntity.append(entry.getValue());
			textEntity.append(LINE_END);
		}

		// 构造文件类型参数的实体数据
		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		dos.write(textEntity.toString().getBytes());
		// A null file sends only the text parts followed by the closing delimiter.
		if(mFile!=null){
			// The full path from getPath is sent as the file name, not just the last name segment.
			String fileEntity = "Content-Disposition: form-data; name=\"file\"; filename=\""+mFile.getPath()+"\""+LINE_END;
			dos.write((PREFIX + BOUNDARY + LINE_END + fileEntity
					+ "Content-Type: application/octet-stream; charset="
					+ CHARSET + LINE_END + LINE_END).getBytes());

			InputStream is = new FileInputStream(mFile);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				dos.write(buffer, 0, len);
			}
			is.close();
			dos.write(LINE_END.getBytes());
		}
		// The closing delimiter, "--" + boundary + "--", ends with a CRLF.
		byte[] end_data = ((PREFIX + BOUNDARY + PREFIX)+LINE_END).getBytes();// 数据结束标志
		dos.write(end_data);
		dos.flush();

		/**
		 * 获取响应码 200=成功 当响应成功，获取响应的流
		 */
		int res_code = conn.getResponseCode();
		StringBuilder metaData = new StringBuilder();

		// getResponseCode above sends the request. Only status 200 reads the body; any other
		// status returns an empty string.
		if (res_code == 200) {			
			InputStreamReader is = new InputStreamReader(conn.getInputStream(), CHARSET);
			int ch;
			// The body is decoded as UTF-8 and read one char at a time.
			while ((ch = is.read()) != -1) {
				metaData.append((char) ch);
			}
		}
		if (metaData == null) {
			result = null;
		} else {
			// The body is decoded as UTF-8 one char at a time and returned as is.
			result = metaData.toString();
		}
		return result;

		
	}
    
}
