/*
 * Shows a scrollable list of text entries fetched over HTTP and lets the user act on the selected
 * one. Selecting an entry runs the action named by its two-character link prefix: reload, open a
 * text box whose submission adds "&txt=" to a request, restore the previous page, or ask the game
 * screen to run a command. Any other link is encoded, appended to baseUrl and loaded by run and
 * fetch on a new thread. fetch backs up the current page, downloads the new one and hands it to
 * applyResult, which parses it into pageLines and pageLinks and sets loadState to 1. The fetching
 * thread writes fields that paint and the key handlers read on the UI thread.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class ForumPageView extends Thread implements CommandListener {
    public TextBox inputBox;

    /**
     * Parallel to pageLines: entry i's link, including its two-character action prefix, or null
     * for plain text.
     */
    public String pageLinks[];
    public String requestUrl;
    public String baseUrl;

    public byte pageData[];
    public byte savedData[];
	private int dataLength;
    /**
     * One array of wrapped display lines per entry; selectedLine indexes entries, while topLine
     * counts display lines.
     */
    public String pageLines[][];
    public String deviceName;

    public static Font font;
    public int areaY;
    public int areaX;
    public int areaWidth;
    public int areaHeight;
    public int lineHeight;
    public int visibleLines;
    private int selectedLine;
    private int topLine;
    public int threadId;
    public int forumId;
    /**
     * Set to 0 when a load starts, 2 while fetch downloads (paint then shows a banner), 1 after
     * applyResult, and 4 by the "9#" action.
     */
    public int loadState;
    /**
     * Never reset, so only the first failure of this object's life gets the automatic retry in
     * applyResult.
     */
    public int failCount;

    public int bgColor;
    public int hiliteColor;
    public int borderColor;
    public int normalColor;
    public int textColor;
    public int linkColor;
    public int cursorColor;
    public int selectBgColor;
    public int focusBorderColor;
    public int plainColor;
    public int selectedColor;

    /**
     * Backup of the previous page, taken by fetch before each download and used once by
     * restoreBackup.
     */
    private int savedSelectedLine;
    private int savedTopLine;
    private int savedDataLength;
    public boolean hasSavedPage;

    public ForumPageView(Font font, int x, int y, int width, int height, String device, int tid) {
        loadState    = 0;
        failCount    = 0;
        bgColor      = 0x8018b8;
        hiliteColor  = 0x000000;
        borderColor  = 0x000000;
        normalColor  = 0x000000;
        textColor    = 0x845a19;
        linkColor    = 0xffff00;
        cursorColor  = 0x000000;
        selectBgColor= 0xfe47ee;
        focusBorderColor = 0x010785;
        plainColor   = 0xffffff;
        selectedColor= 0xffff00;
        forumId      = 23;
        baseUrl      = "http://10.0.0.172/bbs/lite/";
        // The literal above is immediately replaced by the configured forum URL.
        baseUrl      = GameConfig.forumUrl;
        deviceName   = "N7610";
        selectedLine = 0;
        threadId     = 0;

        ForumPageView.font = font;
        areaX         = x;
        areaY         = y;
        areaWidth     = width;
        areaHeight    = height;
        deviceName    = device;
        threadId      = tid;
        // Rows are font height plus 4 px; visibleLines rounds down, e.g. height 200 with a 16 px
        // font gives 20 px rows and 10 lines.
        lineHeight    = font.getHeight() + 4;
        visibleLines  = areaHeight / lineHeight;
        selectedLine  = 0;
    }

    public int pageOfLine(int line) {
        int total = 0;
        for (int i = 0; i < pageLines.length; i++) {
            total += pageLines[i].length;
            if (total >= line) {
                return i;
            }
        }
        return total;
    }

    /**
     * Dispatches on the first two characters of the selected link; a link shorter than that makes
     * substring throw.
     */
    public void handleSelection() {
        if (pageLinks == null || pageLinks[selectedLine] == null) {
            return;
        }
        String action = pageLinks[selectedLine].substring(0, 2);

        // Reruns the last requestUrl unchanged.
        if (action.equals("0#")) {
            startLoad();
        } else if (action.equals("1#")) {
            String name = AppMain.gameScreen.roleName;
            // Prefills the box with the role name and a colon, limited to 48 characters;
            // submission is handled by commandAction.
            inputBox = new TextBox("请输入内容", name + ":", 48, TextField.ANY);
            Command submitCmd = new Command("提交", Command.OK, 1);
            Command backCmd   = new Command("返回", Command.BACK, 1);
            inputBox.addCommand(submitCmd);
            inputBox.addCommand(backCmd);
            inputBox.setCommandListener(this);
            AppMain.display.setCurrent(inputBox);
        } else if (action.equals("9#")) {
            // Only sets loadState to 4; nothing is loaded or shown here.
            loadState = 4;
        } else if (action.equals("8#")) {
            restoreBackup();
            return;
        } else if (action.equals("7#")) {
            String url = pageLinks[selectedLine].substring(2, pageLinks[selectedLine].length());
            AppMain.app.openUrl(url);
        } else if (action.equals("6#")) {
            String cmd = pageLinks[selectedLine].substring(2, pageLinks[selectedLine].length());
            AppMain.gameScreen.executeCommand(cmd);
            // Clearing the link makes the command run once; the entry then paints as plain text
            // and ignores further selection.
            pageLinks[selectedLine] = null;
        } else {
            // The whole link, prefix included, is encoded and loaded.
            loadUrl(pageLinks[selectedLine], true);
        }
    }

    public void commandAction(Command cmd, Displayable disp) {
        String cmdLabel = cmd.getLabel();
        if (cmdLabel.equals("提交")) {
            // selectedLine still points at the "1#" entry, because the text box covers the list
            // while it is open. The raw text is appended and then encoded by loadUrl, so spaces
            // and non-ASCII characters become percent escapes, but "&" and "=" pass through.
            String url = pageLinks[selectedLine].substring(2, pageLinks[selectedLine].length());
            String text = inputBox.getString();
            loadUrl(url + "&txt=" + text, true);
        }
        AppMain.display.setCurrent(AppMain.gameScreen);
    }

    public void moveDown() {
        if (pageLines == null) {
            return;
        }
        if (selectedLine < pageLines.length - 1) {
            selectedLine++;
            // Scrolls down by the new entry's full wrapped height once its index reaches the entry
            // that holds display line topLine + visibleLines.
            int gap = selectedLine - pageOfLine(topLine + visibleLines);
            if (gap >= 0) {
                topLine += pageLines[selectedLine].length;
            }
        }
    }

    public void moveUp() {
        if (pageLines == null || selectedLine <= 0) {
            return;
        }
        selectedLine--;
        // Scrolls back by the new entry's height when it sits at or above the entry after the one
        // at topLine, clamping at 0.
        int page = pageOfLine(topLine) + 1;
        if (selectedLine > page)
            return;
        topLine -= pageLines[selectedLine].length;
        if (topLine < 0)
            topLine = 0;
    }

    public void paint(Graphics g) {
        g.setColor(bgColor);
        // The frame extends 3 px outside the text area, so the drawing below is clipped back to
        // the area itself.
        g.fillRect(areaX - 3, areaY - 3, areaWidth + 5, areaHeight + 5);
        g.setColor(borderColor);
        g.drawRect(areaX - 3, areaY - 3, areaWidth + 5, areaHeight + 5);
        g.setColor(0xffffff);
        g.drawRect(areaX - 2, areaY - 2, areaWidth + 3, areaHeight + 3);

        int lineCount = 0;
        int masterLine = 0;
        int selectStartLine = -1;
        int selectEndLine = -1;
        
        g.setClip(areaX, areaY, areaWidth, areaHeight);
        if (pageLines != null) {
            for (int row = 0; row < pageLines.length; row++) {
                for (int col = 0; col < pageLines[row].length; col++) {
                    // lineCount skips the first topLine display lines; masterLine is the screen
                    // row being drawn.
                    if (lineCount < topLine) {
                        lineCount++;
                    } else {
                        if (row == selectedLine) {
                            // Records the screen rows of the selected entry's first and last lines
                            // for the cursor box drawn after the loop.
                            if (col == 0) selectStartLine = masterLine;
                            if (col == pageLines[row].length - 1) selectEndLine = masterLine;
                            if (pageLinks[row] != null) {
                                g.setColor(selectBgColor);
                                g.fillRect(0 + areaX, 2 + areaY + lineHeight * masterLine - 1, areaWidth, lineHeight);
                            }
                            g.setColor(selectedColor);
                        } else if (pageLinks[row] != null) {
                            g.setColor(linkColor);
                        } else {
                            g.setColor(plainColor);
                        }
                        if (pageLines[row][col] != null) {
                            g.drawString(pageLines[row][col], 5 + areaX, 3 + areaY + masterLine * lineHeight, 0);
                        }
                        masterLine++;
                        // Stop as soon as the visible area is full
                        if (masterLine >= visibleLines) {
                            break;
                        }
                        // Draws a separator under each entry's last line; the row that triggers
                        // the break above gets none.
                        if (col == pageLines[row].length - 1) {
                            g.setColor(0xcccccc);
                            g.drawLine(areaX + 2, 2 + areaY + (masterLine) * lineHeight - 1, areaX + areaWidth - 4, 2 + areaY + (masterLine) * lineHeight - 1);
                        }
                        lineCount++;
                    }
                }
                if (masterLine >= visibleLines) {
                    break;
                }
            }
            if (selectStartLine >= 0) {
                if (pageLinks[selectedLine] == null) {
                	g.setColor(cursorColor);
                    // Plain entries get a single cursorColor box; linked entries get a double
                    // border.
                    g.drawRect(areaX + 1, 2 + areaY + selectStartLine * lineHeight, areaWidth - 3, (selectEndLine - selectStartLine + 1) * lineHeight);
                } else {
                    g.setColor(focusBorderColor);
                    // If the break cut off the selected entry, selectEndLine is still -1, so its
                    // end is estimated from the entry's line count.
                    if (selectEndLine < selectStartLine) {
                    	selectEndLine = selectStartLine + pageLines[selectedLine].length;
                    }
                    g.drawRect(areaX, 2 + areaY + selectStartLine * lineHeight - 2, areaWidth - 1, (selectEndLine - selectStartLine + 1) * lineHeight + 2);
                    g.setColor(0xffffff);
                    g.drawRect(areaX + 1, 2 + areaY + selectStartLine * lineHeight - 1, areaWidth - 3, (selectEndLine - selectStartLine + 1) * lineHeight);
                }
            }
        }
        
		if (loadState == 2) {
			g.setColor(0x000000);
			g.fillRect(areaX, areaY, areaWidth, lineHeight + 4);
			g.setColor(0xffff00);
			g.drawString("加载中...", areaX + 20, areaY + 2, 0);
		}
    }


    public void loadUrl(String relativeUrl, boolean replace) {
        // Only the relative part is encoded; baseUrl is used as is.
        requestUrl = baseUrl + urlEncode(relativeUrl);
        startLoad();
    }

    public void startLoad() {
        loadState = 0;
        // Each load runs this object's run on a new thread.
        Thread t  = new Thread(this);
        t.start();
    }

    // Percent-encodes spaces, control characters and non-ASCII characters (as UTF-8); other ASCII is left untouched
    public static String urlEncode(String url) {
        char chars[] = new char[url.length()];
        url.getChars(0, url.length(), chars, 0);

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < chars.length && chars[i] != 0; i++) {
            char c = chars[i];
            if (c <= ' ' || c == 0x7f) {
                sb.append("%").append(Integer.toHexString(0x100 | c).substring(1));
            } else if (c < 0x80) {
                sb.append(chars[i]);
            } else if (c < 0x800) {
                sb.append("%").append(Integer.toHexString(0xc0 | 0x1f & c >> 6));
                sb.append("%").append(Integer.toHexString(0x80 | c & 0x3f));
            } else if (c < 0x10000) {
                sb.append("%").append(Integer.toHexString(0xe0 | 0xf & c >> 12));
                sb.append("%").append(Integer.toHexString(0x80 | c >> 6 & 0x3f));
                sb.append("%").append(Integer.toHexString(0x80 | c & 0x3f));
            } else if (c < 0x200000) {
                sb.append("%").append(Integer.toHexString(0xf8 | 7 & c >> 18));
                sb.append("%").append(Integer.toHexString(0x80 | 0x3f & c >> 12));
                sb.append("%").append(Integer.toHexString(0x80 | 0x3f & c >> 6));
                sb.append("%").append(Integer.toHexString(0x80 | c & 0x3f));
            }
        }

        return sb.toString();
    }

    public void run() {
        try {
            // fetch catches its own errors, so an IOException here can only come from the closes
            // in its finally block, and it is dropped.
            fetch(requestUrl);
        } catch (IOException e) {
        }
    }

    private void resetSelection() {
        selectedLine = 0;
        topLine = 0;
    }

    public void restoreBackup() {
        // Clearing hasSavedPage allows one step back; a second "8#" returns here until another
        // fetch saves a page.
        if (!hasSavedPage || savedData == null) return;
        try {
            pageData = new byte[savedData.length];
            System.arraycopy(savedData, 0, pageData, 0, pageData.length);
            selectedLine = savedSelectedLine;
            topLine = savedTopLine;
            dataLength = savedDataLength;
            // Re-parses the restored bytes while keeping the restored scroll position; if parsing
            // throws, the failure page is shown instead.
            applyResult(true, false);
            hasSavedPage = false;
        } catch (Exception e) {
            applyResult(false, true);
        }
    }

    private void applyResult(boolean success, boolean resetScroll) {
        if (success) {
            if (resetScroll) resetSelection();
            // Page format: "<count>#" followed by entries, each ended by BEL and optionally carrying a "<link=...>" suffix
            String raw = PakArchive.decodeString(pageData, 0, dataLength);
            System.out.println(raw);
            int hashPos = raw.indexOf("#");
            int lineCount = Integer.parseInt(raw.substring(0, hashPos));
            // The one-element inner arrays are replaced by wrapText results.
            pageLines = new String[lineCount][1];
            pageLinks = new String[lineCount];
            for (int i = 0; i < lineCount; i++) {
                raw = raw.substring(hashPos + 1, raw.length());
                hashPos = raw.indexOf("\007");
                String line = raw.substring(0, hashPos);
                pageLines[i] = GameScreen.wrapText(line, areaWidth - 20);
                int linkPos = line.indexOf("<link=");
                if (linkPos > 0) {
                    pageLinks[i] = line.substring(linkPos + 6, line.length() - 1);
                    // Link text is rewrapped without the link, at a width 5 px wider than plain
                    // text.
                    pageLines[i] = GameScreen.wrapText(line.substring(0, linkPos), areaWidth - 15);
                }
            }
        } else {
            failCount++;
            // The first failure shows a placeholder and immediately re-requests requestUrl. Later
            // failures show reload ("0#") and back ("9#") entries, with reload selected.
            if (failCount == 1) {
                pageLines = new String[2][1];
                pageLinks = new String[2];
                pageLines[0][0] = "正在加载...";
                pageLines[1][0] = "[返回游戏]";
                pageLinks[1] = "9#";
                selectedLine = 0;
                topLine = 0;
                startLoad();
            } else {
                pageLines = new String[3][1];
                pageLinks = new String[3];
                pageLines[0][0] = "加载失败！";
                pageLines[1][0] = "[重新加载]";
                pageLines[2][0] = "[返回游戏]";
                pageLinks[1] = "0#";
                pageLinks[2] = "9#";
                selectedLine = 1;
                topLine = 0;
            }
        }
        loadState = 1;
    }

    private void fetch(String url) throws IOException {
        // The page being replaced is saved, so "8#" returns to what was shown before this request.
        if (pageData != null) {
            savedSelectedLine = selectedLine;
            savedTopLine      = topLine;
            savedDataLength   = dataLength;
            savedData         = new byte[pageData.length];
            System.arraycopy(pageData, 0, savedData, 0, savedData.length);
            hasSavedPage      = true;
        }
        loadState  = 2;
        // Adds forum, thread and user ids with "&" if the URL already has a "?" after its first
        // character, otherwise with "?".
        url        = url.indexOf("?") > 0 ?
                     url + "&fid=" + forumId + "&spid=" + threadId + "&uid=" + PlayerData.userId :
                     url + "?fid=" + forumId + "&spid=" + threadId + "&uid=" + PlayerData.userId;

        InputStream     is = null;
        HttpConnection  hc = null;
        System.out.println(url);
        try {
            XConnection smsConnection = new XConnection();
            Connection conn;
            // "sms" addresses go through the custom connection instead of the Connector
            if (url.startsWith("sms")) {
                conn = smsConnection;
            } else {
                conn = Connector.open(url, Connector.READ);
            }
            // The chosen connection must be an HttpConnection; otherwise the ClassCastException is
            // caught below and the failure page is shown.
            hc = (HttpConnection) conn;
            hc.setRequestProperty("Connection",     "Close");
            hc.setRequestProperty("X-Online-Host",  "bbs.example:88");
            is = hc.openInputStream();

            // getLength is -1 when the server sends no length.
            int totalBytes = (int) hc.getLength();
            // with no length given the buffer starts at 1024 bytes and doubles as the page comes in
            boolean unknownLength = totalBytes == -1;
            if (unknownLength) totalBytes = 1024;
            pageData = new byte[totalBytes];

            int i = 0;
            dataLength   = 0;

            int byteRead = 0;
            while ((byteRead = is.read()) != -1) {
                // Checks the response code on every byte; a non-OK status discards the data and
                // shows the failure page.
                if (hc.getResponseCode() != HttpConnection.HTTP_OK) {
                    is.close();
                    hc.close();
                    pageData = null;
                    System.gc();
                    applyResult(false, true);
                    return;
                }
                dataLength++;
                pageData[i] = (byte) byteRead;
                i++;
                if (i >= totalBytes) {
                    // With a known length, reading stops when the buffer fills and any extra bytes
                    // are ignored.
                    if (!unknownLength) break;
                    // Doubles the buffer, e.g. 1024 to 2048 after 1024 bytes, copying the i bytes
                    // already read.
                    byte[] grown = new byte[totalBytes *= 2];
                    System.arraycopy(pageData, 0, grown, 0, i);
                    pageData = grown;
                }
            }
            // Parse errors from applyResult, such as a missing "#" or BEL, are caught below and
            // turn into the failure page.
            applyResult(true, true);
            return;
        } catch (Exception e) {
            applyResult(false, true);
            e.printStackTrace();
            return;
        } finally {
            if (is != null) is.close();
            if (hc != null) hc.close();
            System.gc();
        }
    }
}
