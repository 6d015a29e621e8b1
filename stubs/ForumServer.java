import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the game's forum server, which cannot be had here. A small local HTTP server that
 * answers the paths the in-game browser (ForumPageView) asks for, in the page format it parses:
 * "<count>#" then entries each ended by \007, a link as a "<link=...>" suffix. It serves a forum
 * (index.php?action=forum, topics, replies kept in memory) and the three quiz sets
 * (netqs/answer_game.php?...&set_game=1..3). Start: java -cp target/classes ForumServer [port]
 */
public class ForumServer {
	static final String[] TOPICS = { "今晚哪家酒吧最热闹?", "调酒师工作心得", "飞镖高手请进" };
	static final List<List<String>> posts = new ArrayList<>();
	/** Per set: question, three answers, index of the right one. */
	static final String[][][] QUIZ = {
		{ { "啤酒的主要原料是?", "大麦", "大米", "玉米", "0" }, { "香槟产自哪个国家?", "意大利", "法国", "西班牙", "1" },
			{ "威士忌通常用什么桶陈酿?", "橡木桶", "铁桶", "陶罐", "0" } },
		{ { "飞镖靶的中心叫?", "红心", "边线", "外环", "0" }, { "骰子有几个面?", "四", "八", "六", "2" },
			{ "一副扑克(不含王)有几张?", "五十二", "五十四", "四十八", "0" } },
		{ { "\"Beat it\"是谁的歌?", "迈克尔·杰克逊", "猫王", "披头士", "0" }, { "探戈起源于哪里?", "巴西", "阿根廷", "古巴", "1" },
			{ "京剧的脸谱红色代表?", "奸诈", "忠勇", "神怪", "1" } } };
	HttpServer server;

	public ForumServer(int port) throws IOException {
		synchronized (posts) {
			if (posts.isEmpty()) {
				for (int i = 0; i < TOPICS.length; i++) {
					List<String> p = new ArrayList<>();
					p.add("楼主:" + TOPICS[i]);
					posts.add(p);
				}
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/bbs/lite/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String path = ex.getRequestURI().getPath();
		List<String> page;
		if (path.endsWith("netqs/answer_game.php")) {
			page = quiz(q);
		} else if ("topic".equals(q.get("action"))) {
			page = topic(q);
		} else {
			page = forum();
		}
		StringBuilder sb = new StringBuilder().append(page.size()).append('#');
		for (String line : page) {
			sb.append(line).append('\007');
		}
		byte[] body = sb.toString().getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	List<String> forum() {
		List<String> page = new ArrayList<>();
		page.add("吧街论坛");
		for (int i = 0; i < TOPICS.length; i++) {
			page.add("[" + posts.get(i).size() + "]" + TOPICS[i] + "<link=index.php?action=topic&id=" + i + ">");
		}
		page.add("[返回游戏]<link=9#>");
		return page;
	}

	List<String> topic(Map<String, String> q) {
		int id = Math.max(0, Math.min(TOPICS.length - 1, parse(q.get("id"))));
		List<String> p = posts.get(id);
		synchronized (posts) {
			String txt = q.get("txt");
			if (txt != null && txt.length() > 0) {
				p.add(txt);
			}
		}
		List<String> page = new ArrayList<>(p);
		page.add("[回复]<link=1#index.php?action=topic&id=" + id + ">");
		page.add("[返回]<link=8#>");
		page.add("[返回游戏]<link=9#>");
		return page;
	}

	/** One question per page; the answers link to the next page with the right or wrong count raised. */
	List<String> quiz(Map<String, String> q) {
		int set = Math.max(1, Math.min(QUIZ.length, parse(q.get("set_game"))));
		int ok = parse(q.get("isok")), no = parse(q.get("isno")), n = parse(q.get("play_num"));
		String[][] qs = QUIZ[set - 1];
		List<String> page = new ArrayList<>();
		if (n >= qs.length) {
			page.add("答对" + ok + "题，答错" + no + "题");
			page.add("[领取积分]<link=6#score " + ok * 100 + ">");
			page.add("[领取" + ok * 100 + "游戏币]<link=6#money " + ok * 100 + ">");
			page.add("[返回游戏]<link=9#>");
			return page;
		}
		String[] item = qs[n];
		page.add("第" + (n + 1) + "题:" + item[0]);
		for (int i = 1; i <= 3; i++) {
			boolean right = i - 1 == parse(item[4]);
			page.add(i + "." + item[i] + "<link=netqs/answer_game.php?isok=" + (right ? ok + 1 : ok) + "&isno="
					+ (right ? no : no + 1) + "&play_num=" + (n + 1) + "&set_game=" + set + ">");
		}
		page.add("[返回游戏]<link=9#>");
		return page;
	}

	static int parse(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> m = new HashMap<>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
		}
		return m;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		new ForumServer(port);
		System.out.println("forum stand-in on http://127.0.0.1:" + port + "/bbs/lite/");
	}
}
