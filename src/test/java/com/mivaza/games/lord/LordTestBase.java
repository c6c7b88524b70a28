package com.mivaza.games.lord;

import static org.junit.Assert.fail;

import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.swing.JPanel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.DisplayableUI;

/**
 * Runs the stand-in server of stubs/ on a free local port and LordMain in MicroEmulator's Headless,
 * as the host starts it. LordParameter keeps its state in static fields, so each test class has a
 * JVM of its own (see the pom) and one client; the other players are plain socket clients.
 */
public abstract class LordTestBase {
	static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, STAR = 42;
	static Process server;
	static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		port = freePort();
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LordServer.java",
				"" + port).inheritIO().start();
		until("the stand-in listens", () -> {
			try {
				new Socket("127.0.0.1", port).close();
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Starts LordMain as the host does, with the repo's JAD pointed at the given port. */
	static void startMidlet(int toPort) throws IOException {
		File jad = File.createTempFile("lord", ".jad");
		jad.deleteOnExit();
		String text = new String(Files.readAllBytes(Paths.get("lord.jad")), "UTF-8");
		Files.write(jad.toPath(), text.replace("Port: 7070", "Port: " + toPort).getBytes("UTF-8"));
		String[] args = { "--appclassloader", "system", "--propertiesjad", jad.getPath(), LordMain.class.getName() };
		new Thread(() -> Headless.main(args)).start();
	}

	/** Starts the MIDlet and logs in through the title's 登陆 and the form's 确定. */
	static hallScreen login(String user) throws IOException {
		startMidlet(port);
		return signIn(user);
	}

	static hallScreen signIn(String user) {
		await(LordCanvas.class);
		command("登陆");
		fill(await(loginScreen.class), user, "123");
		command("确定");
		return await(hallScreen.class);
	}

	/** Types into the form's text fields as a user would, item by item. */
	static void fill(Form form, String... texts) {
		for (int i = 0; i < texts.length; i++) {
			((TextField) form.get(i)).setString(texts[i]);
			if (form instanceof loginScreen) {
				((loginScreen) form).itemStateChanged(form.get(i));
			}
		}
	}

	/** Types on the host's keyboard: each key goes, as in the window, through the device's input method. */
	static void type(String text) {
		J2SEInputMethod keys = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		for (char ch : text.toCharArray()) {
			J2SEButton button = keys.getButton(new KeyEvent(new JPanel(), KeyEvent.KEY_PRESSED, 0, 0, 0, ch));
			keys.buttonPressed(button, ch);
			keys.buttonReleased(button, ch);
		}
	}

	static Displayable current() {
		return LordMain.display == null ? null : LordMain.display.getCurrent();
	}

	static <T> T await(Class<T> type) {
		until(type.getSimpleName() + " shows", () -> type.isInstance(current()));
		return type.cast(current());
	}

	static void until(String what, BooleanSupplier ok) {
		long end = System.currentTimeMillis() + 20000;
		while (!ok.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting until " + what);
			}
			sleep(100);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void key(int... codes) {
		for (int code : codes) {
			display().keyPressed(code);
			display().keyReleased(code);
		}
	}

	/** Waits for the current screen to offer the command, then fires it as the host does. */
	static void command(String label) {
		// the hall's paint takes its commands off and on again: keep the one that was offered
		Command[] c = new Command[1];
		until("command " + label + " is offered", () -> (c[0] = find(label)) != null);
		Displayable d = current();
		LordMain.display.callSerially(() -> display().commandAction(c[0], d));
	}

	static Command find(String label) {
		DisplayableUI ui = display().getCurrentUI();
		for (int i = 0; ui != null && i < ui.getCommandsUI().size(); i++) {
			Command c = ((CommandUI) ui.getCommandsUI().elementAt(i)).getCommand();
			if (c.getLabel().equals(label)) {
				return c;
			}
		}
		return null;
	}

	/** Moves down the open menu to the item and acts on it. */
	static void pick(int item) {
		await(menuScreen.class);
		for (int i = 0; i < item; i++) {
			key(DOWN);
		}
		key(FIRE);
	}

	/** Alice (the MIDlet) logs in, bob and carol too, and all three sit at table 1: see sitThree. */
	static Peer[] seatThree() throws IOException {
		login("alice");
		return sitThree(new Peer("bob"), new Peer("carol"));
	}

	/** Alice, bob and carol sit at table 1 and raise hands: the game screen shows. */
	static Peer[] sitThree(Peer bob, Peer carol) throws IOException {
		command("坐下");
		bob.sit(0, 1);
		carol.sit(0, 2);
		command("举手");
		bob.send("CAGREEPLAY", "");
		carol.send("CAGREEPLAY", "");
		await(gameScreen.class);
		return new Peer[] { bob, carol };
	}

	/** Once alice has started, the peers start (on auto-play if so set); alice calls 3 and leads. */
	static void dealAndCall(Peer... peers) throws IOException {
		for (Peer p : peers) {
			p.await("id=SSTARTPLAY", "<SID>" + LordParameter.SID + "<");
			p.send("CSTARTPLAY", "");
			if (p.auto) {
				p.send("CGAMEEXIT", "<CMD>0</CMD>");
			}
		}
		until("alice's turn to call", () -> LordParameter.CurrentUser == LordParameter.SID
				&& LordParameter.POSITION == 5 && gameScreen.start > 0);
		key(RIGHT, FIRE);
		until("alice leads", () -> LordParameter.vCard.size() == 20 && find("出牌") != null);
	}

	/** Alice starts and leads as landlord; bob, the seat after her, plays by hand: his cards. */
	static String aliceLeadsBobByHand(Peer[] peers) throws IOException {
		peers[0].auto = false;
		key(FIRE);
		dealAndCall(peers);
		return item(peers[0].await("id=SUSERCARD"), "CARDLIST");
	}

	/** Hall menu 房间信息: the other room highlighted, 换房间, then the hall of that room. */
	static void changeRoom() {
		otherRoom();
		command("换房间");
		until("the new room's hall shows", () -> current() instanceof hallScreen && LordParameter.CURR_ROOM == 1);
	}

	/** Hall menu 房间信息, with the other of the two rooms highlighted. */
	static void otherRoom() {
		command("菜单");
		pick(2);
		await(roomScreen.class);
		until("the other room is highlighted", () -> {
			settle();
			if (find("换房间") == null) {
				key(roomScreen.iSelect == 0 ? DOWN : UP);
			}
			return find("换房间") != null;
		});
	}

	/** Waits until the screens have taken every event queued so far. */
	static void settle() {
		boolean[] done = new boolean[1];
		LordMain.display.callSerially(() -> done[0] = true);
		until("the screen takes its events", () -> done[0]);
	}

	/** Moves the card cursor with the right key and selects each card with the up key. */
	static void select(int... positions) {
		for (int p : positions) {
			settle();
			int n = LordParameter.vCard.size();
			for (int i = (p - LordParameter.CARD_CURSOR + n) % n; i > 0; i--) {
				key(RIGHT);
			}
			key(UP);
		}
		settle();
	}

	static int num(String m, String item) {
		return LordParameter.parseInt(item(m, item));
	}

	static String item(String m, String item) {
		// LordParameter's commands need the emulator's device: read items only once the MIDlet runs
		return new LordParameter(false).getCmdItem(m, item);
	}

	/** Another player: a plain socket client speaking the protocol, logged in to room 0. */
	static class Peer {
		final Socket socket;
		final OutputStream out;
		final Vector got = new Vector();
		final int sid;
		int call = 0; // what it calls when its turn to call comes
		boolean auto = true; // whether dealAndCall puts it on auto-play

		Peer(String user) throws IOException {
			socket = new Socket("127.0.0.1", port);
			out = socket.getOutputStream();
			new Thread(this::read).start();
			send("<BODY id=CLOGIN><USRCODE>" + user + "</USRCODE><USRPWD>123</USRPWD><GTYPE>0</GTYPE><RID></RID></BODY>");
			sid = num(await("id=SLOGIN", "<SCOUNT>"), "SID");
		}

		void read() {
			try {
				InputStream in = socket.getInputStream();
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				for (int c; (c = in.read()) != -1;) {
					if (c != 0xFF) {
						b.write(c);
						continue;
					}
					String m = new String(BASE64Encoder.decode(b.toByteArray()), "UTF-8");
					b.reset();
					got.addElement(m);
					if (m.contains("id=SSTARTCALL") && num(m, "SID") == sid || m.contains("id=SCALLSCORE") && num(m, "NSID") == sid) {
						send("<BODY id=CCALLSCORE><SID>" + sid + "</SID><SCORE>" + call + "</SCORE></BODY>");
					}
				}
			} catch (IOException e) {
			}
		}

		synchronized void send(String m) throws IOException {
			out.write(BASE64Encoder.encode(m.getBytes("UTF-8")));
			out.flush();
		}

		void sit(int tid, int dir) throws IOException {
			send("CDown", "<TID>" + tid + "</TID><DIR>" + dir + "</DIR><TPWD></TPWD><STIR>-1</STIR><SDIR>-1</SDIR>");
		}

		void send(String id, String items) throws IOException {
			send("<BODY id=" + id + "><SID>" + sid + "</SID>" + items + "</BODY>");
		}

		/** Waits for a message that holds every part, takes it from the list and returns it. */
		String await(String... parts) {
			String[] found = new String[1];
			until("a message with " + String.join(" ", parts), () -> {
				for (int i = 0; i < got.size(); i++) {
					String m = (String) got.elementAt(i);
					boolean all = true;
					for (String p : parts) {
						all &= m.contains(p);
					}
					if (all) {
						got.removeElementAt(i);
						found[0] = m;
						return true;
					}
				}
				return false;
			});
			return found[0];
		}
	}
}
