// Stand-in for the company's web services that the app calls by address: the activation gateways
// (sales-portal SendMessage.aspx, isa-gateway SendMessageCdit.aspx), the attendance and ESS portals
// (SendAttendance.aspx, SendAttendanceNew.aspx), the document host and the HR service's
// DownloadFile.asmx/GetFilePath, and the stock portal (istar/getstock.aspx). A small server on
// 127.0.0.1, over HTTP and over HTTPS (the HR service's client takes https only), that computes
// each reply from the request and its data in one folder (stubs/data/portal).
package portalstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves, on 127.0.0.1 (both origins):
 * <pre>
 * GET /isa/SendMessage.aspx?MobileNo=..&amp;Message=IPA CODE,IMEI,OUTLET     the IMEI activation
 * GET /ISA/SendMessageCdit.aspx?MobileNo=..&amp;Message=IPA CODE,SERIAL,OUTLET  the serial activation
 *     -> "Sales Accepted for N(PRODUCT)" the first time, "Already Reported N(PRODUCT)" after, a refusal
 *        for a number not in products.tsv (its column "reported" marks numbers reported before the start)
 * GET /isa/SendAttendance.aspx?uin=U, /isa/SendAttendanceNew.aspx?uin=U[&amp;date=YYYY-MM-DD HH:MM]
 *     -> "Attendance Posted Successfully", or "Data Already Exists" for U already posted that day
 * GET /Services/Portal/DownloadFile.asmx/GetFilePath?Type=T&amp;UserId=A   -> {"Response":"ORIGIN/FILE"}
 *     for A's document of type T in documents.tsv; an empty body when there is none
 * GET /istar/getstock.aspx?Distcode=D    -> D's rows of stock.tsv as an HTML table
 * GET /PATH                              -> the file PATH of the folder (the documents), as PDF
 * </pre>
 */
public final class PortalServer {

	private static final String PASSWORD = "portalstub";

	private final File dir;
	private final HttpServer http;
	private final HttpsServer https;
	private final Map<String, String> products = new HashMap<>();
	private final List<String[]> documents;
	private final List<String[]> stock;
	private final Set<String> reported = ConcurrentHashMap.newKeySet();
	private final Set<String> posted = ConcurrentHashMap.newKeySet();

	private PortalServer(File pDir) throws Exception {
		dir = pDir;
		for (String[] lRow : rows("products.tsv")) {
			products.put(lRow[0], lRow[1]);
			if (lRow.length > 2 && lRow[2].equals("yes"))
				reported.add(lRow[0]);
		}
		documents = rows("documents.tsv");
		stock = rows("stock.tsv");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		SSLContext lContext = SSLContext.getInstance("TLS");
		KeyManagerFactory lKeys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		KeyStore lStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream lIn = new FileInputStream(keyStore())) {
			lStore.load(lIn, PASSWORD.toCharArray());
		}
		lKeys.init(lStore, PASSWORD.toCharArray());
		lContext.init(lKeys.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(lContext));
		for (HttpServer lServer : new HttpServer[] { http, https }) {
			lServer.createContext("/", this::handle);
			lServer.start();
		}
	}

	public static PortalServer start(File pDir) throws Exception {
		return new PortalServer(pDir);
	}

	/** A key store (PKCS12, password "portalstub") with the HTTPS side's key and its certificate for 127.0.0.1 (and localhost, the name the HR client checks), made once a JVM with the JDK's keytool (each Robolectric sandbox loads its own copy of this class, and a client that has cached its trust must meet the same certificate); a client trusts the server by taking it as its trust store. */
	public static synchronized File keyStore() throws Exception {
		String lMade = System.getProperty("portalstub.keystore");
		if (lMade == null) {
			File lFile = new File(Files.createTempDirectory("portalstub").toFile(), "portal.p12");
			Process lKeytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "portal", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
					"-validity", "30", "-storetype", "PKCS12", "-keystore", lFile.getPath(), "-storepass", PASSWORD)
					.redirectErrorStream(true).start();
			lKeytool.getInputStream().readAllBytes();
			if (lKeytool.waitFor() != 0)
				throw new IOException("keytool failed");
			lMade = lFile.getPath();
			System.setProperty("portalstub.keystore", lMade);
		}
		return new File(lMade);
	}

	/** E.g. "http://127.0.0.1:41235". */
	public String origin() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** E.g. "https://127.0.0.1:41236". */
	public String secureOrigin() {
		return "https://127.0.0.1:" + https.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	/** The rows of a TAB-separated file of the folder, without its header row. */
	private List<String[]> rows(String pName) throws IOException {
		List<String[]> lRows = new ArrayList<>();
		List<String> lLines = Files.readAllLines(new File(dir, pName).toPath(), StandardCharsets.UTF_8);
		for (String lLine : lLines.subList(1, lLines.size()))
			if (!lLine.isBlank())
				lRows.add(lLine.split("\t"));
		return lRows;
	}

	private static Map<String, String> query(HttpExchange pExchange) {
		Map<String, String> lQuery = new HashMap<>();
		String lRaw = pExchange.getRequestURI().getRawQuery();
		if (lRaw != null)
			for (String lPair : lRaw.split("&")) {
				int lEquals = lPair.indexOf('=');
				if (lEquals > 0)
					lQuery.put(lPair.substring(0, lEquals).toLowerCase(), URLDecoder.decode(lPair.substring(lEquals + 1), StandardCharsets.UTF_8));
			}
		return lQuery;
	}

	private void handle(HttpExchange pExchange) throws IOException {
		Map<String, String> lQuery = query(pExchange);
		String lPath = pExchange.getRequestURI().getPath();
		switch (lPath.toLowerCase()) {
		case "/isa/sendmessage.aspx":
			reply(pExchange, 200, "text/plain", activate(lQuery.getOrDefault("message", ""), "IMEI"));
			break;
		case "/isa/sendmessagecdit.aspx":
			reply(pExchange, 200, "text/plain", activate(lQuery.getOrDefault("message", ""), "Serial No"));
			break;
		case "/isa/sendattendance.aspx":
		case "/isa/sendattendancenew.aspx": {
			String lDate = lQuery.getOrDefault("date", "");
			String lDay = lDate.length() >= 10 ? lDate.substring(0, 10) : new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			boolean lNew = posted.add(lQuery.getOrDefault("uin", "") + "|" + lDay);
			reply(pExchange, 200, "text/plain", lNew ? "Attendance Posted Successfully" : "Data Already Exists");
			break;
		}
		case "/services/portal/downloadfile.asmx/getfilepath": {
			String lBody = "";
			for (String[] lRow : documents)
				if (lRow[0].equals(lQuery.get("userid")) && lRow[1].equals(lQuery.get("type")))
					lBody = "{\"Response\":\"" + origin() + "/" + lRow[2] + "\"}";
			reply(pExchange, 200, "application/json", lBody);
			break;
		}
		case "/istar/getstock.aspx": {
			String lCode = lQuery.getOrDefault("distcode", "");
			StringBuilder lPage = new StringBuilder("<html><body><h3>Stock of " + lCode + "</h3><table border=\"1\"><tr><th>Model</th><th>Quantity</th></tr>");
			for (String[] lRow : stock)
				if (lRow[0].equals(lCode))
					lPage.append("<tr><td>").append(lRow[1]).append("</td><td>").append(lRow[2]).append("</td></tr>");
			reply(pExchange, 200, "text/html", lPage.append("</table></body></html>").toString());
			break;
		}
		default: {
			File lFile = new File(dir, lPath);
			if (lFile.isFile())
				reply(pExchange, 200, "application/pdf", Files.readAllBytes(lFile.toPath()));
			else
				reply(pExchange, 404, "text/plain", "Not Found");
		}
		}
	}

	/** The gateway's answer to "IPA CODE,NUMBER,OUTLET": accepted once for a known number, then already reported. */
	private String activate(String pMessage, String pKind) {
		String[] lParts = pMessage.split(",");
		String lNumber = lParts.length > 1 ? lParts[1].trim() : "";
		String lProduct = products.get(lNumber);
		if (lProduct == null)
			return "Invalid " + pKind + " " + lNumber + ". Not a known device.";
		return (reported.add(lNumber) ? "Sales Accepted for " : "Already Reported ") + lNumber + "(" + lProduct + ")";
	}

	private static void reply(HttpExchange pExchange, int pCode, String pType, String pBody) throws IOException {
		reply(pExchange, pCode, pType + "; charset=UTF-8", pBody.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange pExchange, int pCode, String pType, byte[] pBytes) throws IOException {
		pExchange.getResponseHeaders().set("Content-Type", pType);
		pExchange.sendResponseHeaders(pCode, pBytes.length == 0 ? -1 : pBytes.length);
		try (OutputStream lOut = pExchange.getResponseBody()) {
			lOut.write(pBytes);
		}
	}
}
