/*
 * A plain stand-in for the game server, not the real one. It answers the MIDlet's socket protocol
 * (as LordParameter.cmdDeal and LordThread read and write it) from what the clients send, so that
 * every job of the client can run on this machine: accounts (stubs/accounts.txt plus those CREG
 * adds while it runs), sessions, two rooms of tables, one server entry (itself), seats,
 * invitations, watchers and per table one game.
 * Which hand beats which stays in the client; this only checks that played cards are in the hand
 * and that the leader does not pass.
 *
 * Start from the project root: java stubs/LordServer.java [port]   (default 7070, 127.0.0.1 only)
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.LinkedBlockingQueue;

public class LordServer {
	static final int TABLES = 10, MAX_USERS = 100;
	static final String[] ROOMS = { "一号房间", "二号房间" };
	static final Map<String, String[]> accounts = new HashMap<>(); // user, password, nickname, sex
	static final List<Session> sessions = new ArrayList<>();
	static final Table[][] tables = new Table[ROOMS.length][TABLES];
	static int nextSid = 1, port;

	static class Session {
		int sid, room, tid = -1, dir = -1, state;
		String[] account;
		boolean started, auto;
		Session watched; // the player this session watches
		final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<>();
	}

	static class Table {
		final Session[] seats = new Session[3];
		final List<Session> watchers = new ArrayList<>();
		boolean inPlay;
		List<Integer>[] hands;
		List<Integer> bottom;
		int caller, calls, high, highDir, landlord = -1, turn, leader;
	}

	public static void main(String[] args) throws IOException {
		port = args.length > 0 ? Integer.parseInt(args[0]) : 7070;
		for (String line : Files.readAllLines(Paths.get("stubs/accounts.txt"), StandardCharsets.UTF_8)) {
			String[] a = line.trim().split("\\s+");
			if (a.length == 4) {
				accounts.put(a[0], a);
			}
		}
		for (Table[] room : tables) {
			for (int i = 0; i < room.length; i++) {
				room[i] = new Table();
			}
		}
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("stand-in game server on 127.0.0.1:" + port);
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	/** Reads 4-character Base64 groups and dispatches once the decoded text ends with </body>. */
	static void serve(Socket socket) {
		Session s = new Session();
		Thread writer = new Thread(() -> write(socket, s));
		writer.setDaemon(true);
		writer.start();
		try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] group = new byte[4];
			while (true) {
				in.readFully(group);
				text.write(Base64.getDecoder().decode(group));
				String m = new String(text.toByteArray(), StandardCharsets.UTF_8);
				if (m.toLowerCase().endsWith("</body>")) {
					text.reset();
					dispatch(s, m);
				}
			}
		} catch (IOException e) {
		} finally {
			exit(s);
			s.out.add("");
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Each message goes out as Base64 and one 0xFF byte, half a second after the one before. */
	static void write(Socket socket, Session s) {
		try {
			OutputStream os = socket.getOutputStream();
			for (String m = s.out.take(); m.length() > 0; m = s.out.take()) {
				os.write(Base64.getEncoder().encode(m.getBytes(StandardCharsets.UTF_8)));
				os.write(0xFF);
				os.flush();
				Thread.sleep(500);
			}
		} catch (IOException | InterruptedException e) {
		}
	}

	static synchronized void dispatch(Session s, String m) {
		String id = m.substring(m.indexOf("id=") + 3, m.indexOf('>')).trim().toUpperCase();
		if (s.account == null && !id.equals("CLOGIN") && !id.equals("CREG")) {
			send(s, body("SSHOWERROR", "errId", 2, "cmd", id, "Reason", "没有登陆"));
			return;
		}
		Table t = s.tid > -1 ? tables[s.room][s.tid] : null;
		switch (id) {
		case "CLOGIN":
			login(s, m);
			break;
		case "CREG":
			String user = item(m, "USRCODE");
			if (user.length() > 0 && !accounts.containsKey(user)) {
				accounts.put(user, new String[] { user, item(m, "USRPWD"), item(m, "USRNAME"), item(m, "SEX") });
			}
			break;
		case "CCHANGEROOM":
			changeRoom(s, m);
			break;
		case "CDOWN":
			int tid = num(m, "TID"), dir = num(m, "DIR");
			if (tid < 0 || tid >= TABLES || dir < 0 || dir > 2 || tables[s.room][tid].seats[dir] != null
					|| tables[s.room][tid].inPlay || s.watched != null) {
				send(s, body("SDOWN", "Result", "这个座位不能坐"));
			} else {
				sit(s, tid, dir, "SDOWN");
			}
			break;
		case "CUP":
			if (t != null && !t.inPlay) {
				t.seats[s.dir] = null;
				toRoom(s.room, body("SUP", "SID", s.sid, "TID", s.tid, "DIR", s.dir), null);
				s.tid = s.dir = -1;
				s.state = 0;
			}
			break;
		case "CAGREEPLAY":
			if (t != null && !t.inPlay) {
				s.state = 2;
				toRoom(s.room, body("SAGREEPLAY", "SID", s.sid), null);
				for (Session p : t.seats) {
					if (p == null || p.state != 2) {
						return;
					}
				}
				t.inPlay = true;
				for (Session p : t.seats) {
					p.state = 3;
					p.started = false;
				}
				toRoom(s.room, body("SPLAY", "TID", s.tid, "GAMLIST", ""), null);
			}
			break;
		case "CSTALK":
			toRoom(s.room, body("SSTALK", "TALK", s.account[2] + "：" + item(m, "TALK")), null);
			break;
		case "CINVITE":
			Session invitee = find(num(m, "USRID"));
			if (invitee != null) {
				send(invitee, body("SINVITE", "USRID", s.sid, "TID", s.tid));
			}
			break;
		case "CAGREEINVITE":
			agreeInvite(s, m);
			break;
		case "CDOWNBY":
			Session p = find(num(m, "USRID"));
			if (p == null || p.tid < 0 || !tables[p.room][p.tid].inPlay || s.tid > -1 || s.watched != null) {
				send(s, body("SDOWNBY", "SID", s.sid, "Result", "这个座位没有在进行的游戏"));
				break;
			}
			s.watched = p;
			s.state = 4;
			tables[p.room][p.tid].watchers.add(s);
			send(s, body("SDOWNBY", "SID", s.sid, "GAMLIST", hand(p)));
			toRoom(s.room, body("SDOWNBY", "SID", s.sid, "USRID", p.sid), s);
			break;
		case "CSTARTPLAY":
			if (t != null && t.inPlay && t.landlord < 0 && t.hands == null) {
				s.started = true;
				s.auto = false;
				s.state = 4;
				toTable(t, body("SSTARTPLAY", "SID", s.sid), null);
				for (Session q : t.seats) {
					if (!q.started) {
						return;
					}
				}
				deal(t);
			}
			break;
		case "CCALLSCORE":
			if (t != null && t.hands != null && t.landlord < 0 && t.caller == s.dir) {
				call(t, num(m, "SCORE"));
			}
			break;
		case "CPOPCARD":
			popCard(s, t, m);
			break;
		case "CGAMEEXIT":
			int cmd = num(m, "CMD");
			if (s.watched != null && cmd == 1) {
				unwatch(s);
			} else if (t != null && t.inPlay && cmd == 1) {
				endGame(t, s);
			} else if (t != null && t.inPlay && (cmd == 0 || cmd == 2)) {
				s.auto = cmd == 0;
				s.state = s.auto ? 8 : 6;
				toTable(t, body("SGAMEEXIT", "SID", s.sid, "CMD", cmd), null);
				autoPlay(t);
			}
			break;
		case "CEXIT":
			exit(s);
			break;
		default:
			send(s, body("SSHOWERROR", "errId", 1, "cmd", id, "Reason", "未知命令"));
		}
	}

	static void login(Session s, String m) {
		String[] a = accounts.get(item(m, "USRCODE"));
		String reason = a == null ? "用户不存在" : !a[1].equals(item(m, "USRPWD")) ? "密码错误"
				: s.account != null || online(a[0]) ? "该用户已经在线" : null;
		if (reason != null) {
			send(s, body("SLOGIN", "SID", -1, "Result", "FAIL", "Reason", reason));
			return;
		}
		int rid = num(m, "RID");
		s.sid = nextSid++;
		s.account = a;
		s.room = rid > -1 && rid < ROOMS.length ? rid : 0;
		sessions.add(s);
		toRoom(s.room, body("SLOGIN", "UList", user(s)), s);
		send(s, loginAnswer(s));
	}

	static String loginAnswer(Session s) {
		StringJoiner rooms = new StringJoiner(";");
		for (int i = 0; i < ROOMS.length; i++) {
			rooms.add("rid=" + i + "&name=" + ROOMS[i] + "&max=" + MAX_USERS + "&count=" + inRoom(i).size());
		}
		return body("SLOGIN", "SID", s.sid, "SCOUNT", 1, "RCOUNT", ROOMS.length, "MUCOUNT", MAX_USERS, "TCOUNT",
				TABLES, "RID", s.room, "UList", users(s.room), "RList", rooms, "SList",
				"sid=0&name=本机&addr=127.0.0.1:" + port + "&count=" + sessions.size());
	}

	static void changeRoom(Session s, String m) {
		int rid = num(m, "RID"), old = s.room;
		if (item(m, "RID").equals(item(m, "SRID"))) {
			send(s, loginAnswer(s));
		} else if (rid < 0 || rid >= ROOMS.length || s.tid > -1 || s.watched != null) {
			send(s, body("SCHANGEROOM", "Result", "不能进入这个房间"));
		} else {
			s.room = rid;
			send(s, body("SCHANGEROOM", "RID", rid, "UCount", inRoom(rid).size(), "TCount", TABLES, "UList", users(rid)));
			String note = body("SCHANGEROOM", "SID", s.sid, "RID", rid, "SRID", old, "UList", user(s));
			toRoom(old, note, s);
			toRoom(rid, note, s);
		}
	}

	/** Seats s and tells the room, with the seat it left (or -1). */
	static void sit(Session s, int tid, int dir, String answer) {
		int stid = s.tid, sdir = s.dir;
		if (stid > -1) {
			tables[s.room][stid].seats[sdir] = null;
		}
		tables[s.room][tid].seats[dir] = s;
		s.tid = tid;
		s.dir = dir;
		s.state = 1;
		toRoom(s.room, body(answer, "SID", s.sid, "TID", tid, "DIR", dir, "STID", stid, "SDIR", sdir), null);
	}

	static void agreeInvite(Session s, String m) {
		Session inviter = find(num(m, "USRID"));
		if (inviter == null) {
			return;
		}
		if (!item(m, "RESULT").trim().equalsIgnoreCase("YES")) {
			send(inviter, body("SAGREEINVITE", "USRID", s.sid, "Result", "NO"));
			return;
		}
		Table t = inviter.tid > -1 ? tables[inviter.room][inviter.tid] : null;
		int dir = num(m, "SDIR");
		for (int i = 0; t != null && i < 3 && (dir < 0 || dir > 2 || t.seats[dir] != null); i++) {
			dir = i;
		}
		if (t == null || t.inPlay || t.seats[dir] != null || inviter.room != s.room || s.watched != null) {
			send(s, body("SAGREEINVITE", "USRID", inviter.sid, "Result", "FULL"));
		} else {
			sit(s, inviter.tid, dir, "SAGREEINVITE");
		}
	}

	/** A shuffled deck: 17 cards to each seat, 3 at the bottom; then calling starts. */
	@SuppressWarnings("unchecked")
	static void deal(Table t) {
		List<Integer> deck = new ArrayList<>();
		for (int i = 0; i < 54; i++) {
			deck.add(i);
		}
		Collections.shuffle(deck);
		t.hands = new List[3];
		for (int i = 0; i < 3; i++) {
			t.hands[i] = new ArrayList<>(deck.subList(i * 17, i * 17 + 17));
			send(t.seats[i], body("SUSERCARD", "SID", t.seats[i].sid, "CARDLIST", cards(t.hands[i])));
			handChanged(t, i);
		}
		t.bottom = new ArrayList<>(deck.subList(51, 54));
		t.calls = t.high = 0;
		t.highDir = -1;
		t.caller = (int) (Math.random() * 3);
		t.seats[t.caller].state = 5;
		toTable(t, body("SSTARTCALL", "SID", t.seats[t.caller].sid), null);
	}

	static void call(Table t, int score) {
		Session caller = t.seats[t.caller];
		if (score > t.high && score <= 3) {
			t.high = score;
			t.highDir = t.caller;
		}
		if (t.high < 3 && ++t.calls < 3) {
			t.caller = (t.caller + 1) % 3;
			t.seats[t.caller].state = 5;
			toTable(t, body("SCALLSCORE", "SID", caller.sid, "SIDSCORE", score, "SCORE", t.high, "NSID",
					t.seats[t.caller].sid), null);
		} else if (t.high == 0) {
			deal(t);
		} else {
			t.landlord = t.turn = t.leader = t.highDir;
			t.hands[t.landlord].addAll(t.bottom);
			for (Session p : t.seats) {
				p.state = p.auto ? 8 : 6;
			}
			toTable(t, body("SENDCALL", "SID", t.seats[t.landlord].sid, "BOTTCARDLIST", cards(t.bottom)), null);
			handChanged(t, t.landlord);
			autoPlay(t);
		}
	}

	static void popCard(Session s, Table t, String m) {
		List<Integer> cards = new ArrayList<>();
		String list = item(m, "CARDLIST");
		for (int i = 0; i + 1 < list.length(); i += 2) {
			cards.add(Integer.parseInt(list.substring(i, i + 2)));
		}
		if (num(m, "CMD") != 1) {
			cards.clear();
		}
		String err = t == null || t.landlord < 0 || t.turn != s.dir ? "还没有轮到您出牌"
				: cards.isEmpty() && t.leader == s.dir ? "您必须出牌"
				: new HashSet<>(cards).size() != cards.size() || !t.hands[s.dir].containsAll(cards) ? "您没有这些牌" : null;
		if (err != null) {
			send(s, body("SPOPCARD", "NSID", -1, "ERR", err));
		} else {
			pop(t, cards);
			autoPlay(t);
		}
	}

	/** Plays cards (or passes) for the seat on turn; a hand played out ends the game with scores. */
	static void pop(Table t, List<Integer> cards) {
		int dir = t.turn;
		if (!cards.isEmpty()) {
			t.hands[dir].removeAll(cards);
			t.leader = dir;
			handChanged(t, dir);
		}
		t.turn = (dir + 1) % 3;
		toTable(t, body("SPOPCARD", "SID", t.seats[dir].sid, "CARDLIST", cards(cards), "NSID", t.seats[t.turn].sid), null);
		if (t.hands[dir].isEmpty()) {
			StringJoiner sids = new StringJoiner(";"), scores = new StringJoiner(";"), rest = new StringJoiner(";");
			int landlordWins = dir == t.landlord ? 1 : -1;
			for (int i = 0; i < 3; i++) {
				sids.add("" + t.seats[i].sid);
				scores.add("" + (i == t.landlord ? 2 * t.high * landlordWins : -t.high * landlordWins));
				rest.add(cards(t.hands[i]));
				t.seats[i].started = false;
				t.seats[i].state = 3;
			}
			t.hands = null;
			t.landlord = -1;
			toTable(t, body("SENDPLAY", "SID", sids, "SCORE", scores, "CARDLIST", rest), null);
		}
	}

	/** While the seat on turn is on auto-play: a pass, or its lowest card when it leads. */
	static void autoPlay(Table t) {
		while (t.landlord > -1 && t.seats[t.turn].auto) {
			List<Integer> cards = new ArrayList<>();
			if (t.leader == t.turn) {
				cards.add(Collections.min(t.hands[t.turn]));
			}
			pop(t, cards);
		}
	}

	/** A player leaves a game: the table's players stand and the room sees the table free. */
	static void endGame(Table t, Session s) {
		int tid = s.tid;
		toTable(t, body("SGAMEEXIT", "SID", s.sid, "CMD", 1), s); // the leaver's own screen leaves on SENDPLAY
		toRoom(s.room, body("SENDPLAY", "EXIT", 1, "TID", tid), null);
		for (Session p : t.seats) {
			p.tid = p.dir = -1;
			p.state = 0;
		}
		for (Session w : t.watchers) {
			w.watched = null;
			w.state = 0;
		}
		tables[s.room][tid] = new Table();
	}

	static void unwatch(Session s) {
		toRoom(s.room, body("SBYUSEREXIT", "SID", s.sid), null);
		tables[s.watched.room][s.watched.tid].watchers.remove(s);
		s.watched = null;
		s.state = 0;
	}

	static synchronized void exit(Session s) {
		if (!sessions.remove(s)) {
			return;
		}
		if (s.watched != null) {
			unwatch(s);
		} else if (s.tid > -1 && tables[s.room][s.tid].inPlay) {
			endGame(tables[s.room][s.tid], s);
		} else if (s.tid > -1) {
			tables[s.room][s.tid].seats[s.dir] = null;
		}
		toRoom(s.room, body("SEXIT", "SID", s.sid), s);
	}

	/** Watchers of a seat see its hand whenever it changes. */
	static void handChanged(Table t, int dir) {
		for (Session w : t.watchers) {
			if (w.watched == t.seats[dir]) {
				send(w, body("SBYUSERCARD", "SID", t.seats[dir].sid, "BYSID", w.sid, "CARDLIST", cards(t.hands[dir])));
			}
		}
	}

	static String hand(Session p) {
		Table t = tables[p.room][p.tid];
		return t.hands == null ? "" : cards(t.hands[p.dir]);
	}

	static String cards(List<Integer> cards) {
		StringBuilder sb = new StringBuilder();
		for (int c : cards) {
			sb.append(c < 10 ? "0" : "").append(c);
		}
		return sb.toString();
	}

	/** A player at a table in play is listed in state 3, which is how the client marks the table in play. */
	static String user(Session u) {
		Session seat = u.watched != null ? u.watched : u;
		int state = u.watched == null && u.tid > -1 && tables[u.room][u.tid].inPlay ? 3 : u.state;
		return "uid=" + u.sid + "&usr=" + u.account[0] + "&name=" + u.account[2] + "&tid=" + seat.tid + "&dir="
				+ seat.dir + "&sex=" + u.account[3] + "&state=" + state;
	}

	static String users(int room) {
		StringJoiner list = new StringJoiner(";");
		for (Session u : inRoom(room)) {
			list.add(user(u));
		}
		return list.toString();
	}

	static List<Session> inRoom(int room) {
		List<Session> list = new ArrayList<>();
		for (Session u : sessions) {
			if (u.room == room) {
				list.add(u);
			}
		}
		return list;
	}

	static boolean online(String user) {
		for (Session u : sessions) {
			if (u.account[0].equals(user)) {
				return true;
			}
		}
		return false;
	}

	static Session find(int sid) {
		for (Session u : sessions) {
			if (u.sid == sid) {
				return u;
			}
		}
		return null;
	}

	static void send(Session to, String m) {
		to.out.add(m);
	}

	static void toRoom(int room, String m, Session except) {
		for (Session u : inRoom(room)) {
			if (u != except) {
				send(u, m);
			}
		}
	}

	static void toTable(Table t, String m, Session except) {
		for (Session p : t.seats) {
			if (p != except) {
				send(p, m);
			}
		}
		for (Session w : t.watchers) {
			send(w, m);
		}
	}

	static String body(String id, Object... items) {
		StringBuilder sb = new StringBuilder("<BODY id=").append(id).append('>');
		for (int i = 0; i < items.length; i += 2) {
			sb.append('<').append(items[i]).append('>').append(items[i + 1]).append("</").append(items[i]).append('>');
		}
		return sb.append("</BODY>").toString();
	}

	static String item(String m, String name) {
		String lower = m.toLowerCase();
		int start = lower.indexOf("<" + name.toLowerCase() + ">"), end = lower.indexOf("</" + name.toLowerCase() + ">");
		return start < 0 || end < start ? "" : m.substring(start + name.length() + 2, end);
	}

	static int num(String m, String name) {
		try {
			return Integer.parseInt(item(m, name).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
