/*
 * Every getter returns a fixed value and both setters ignore their arguments; both output-stream
 * methods throw IOException, while reading gives the 7 bytes of "refused", the length getLength
 * reports.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * STAND-IN for the forum browser's "sms" transport, which is operator billing and cannot be had
 * here. It refuses every request: the answer is never 200, so the browser shows its failure page.
 */
public class XConnection implements HttpConnection {
	public String getURL() { return "sms:"; }
	public String getProtocol() { return "sms"; }
	public String getHost() { return ""; }
	public String getFile() { return ""; }
	public String getRef() { return null; }
	public String getQuery() { return null; }
	public int getPort() { return 0; }
	public String getRequestMethod() { return GET; }
	public void setRequestMethod(String method) {}
	public String getRequestProperty(String key) { return null; }
	public void setRequestProperty(String key, String value) {}
	public int getResponseCode() { return HTTP_FORBIDDEN; }
	public String getResponseMessage() { return "Forbidden"; }
	public long getExpiration() { return 0; }
	public long getDate() { return 0; }
	public long getLastModified() { return 0; }
	public String getHeaderField(String name) { return null; }
	public int getHeaderFieldInt(String name, int def) { return def; }
	public long getHeaderFieldDate(String name, long def) { return def; }
	public String getHeaderField(int n) { return null; }
	public String getHeaderFieldKey(int n) { return null; }
	public String getType() { return "text/plain"; }
	public String getEncoding() { return null; }
	public long getLength() { return 7; }
	public InputStream openInputStream() { return new ByteArrayInputStream("refused".getBytes()); }
	public DataInputStream openDataInputStream() { return new DataInputStream(openInputStream()); }
	public OutputStream openOutputStream() throws IOException { throw new IOException("refused"); }
	public DataOutputStream openDataOutputStream() throws IOException { throw new IOException("refused"); }
	public void close() {}
}
