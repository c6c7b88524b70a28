/*
 * Holds the client-side state of a networked three-player card game, updates it from server
 * messages, and paints the game screens from it on a small MIDP canvas. cmdDeal is the entry point
 * for each message: getCmd picks the command, getCmdItem pulls tagged fields, and the branch
 * rewrites the static user, table, room and server tables, the hands, the seat rotation in
 * gameScreen.playUser and the phase in POSITION, then sets isRepaint on whichever screens show
 * that data. The public draw methods read the same static state, so nothing is passed between the
 * two halves except through these fields. A construction with true must come first to allocate the
 * collections, and the own login reply must be handled before seat messages, because it builds the
 * table rows they write into.
 */
package com.mivaza.games.lord;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class LordParameter {
	/**
	 * Screen size in pixels used by every layout formula below; card rows centre against SCREEN_W
	 * and the bottom strips sit at fixed distances above SCREEN_H.
	 */
	public static int SCREEN_W = 128;
	public static int SCREEN_H = 128;
	public static Command CMD_EXIT = new Command("退出", Command.EXIT, 1);
	public static Command CMD_PRESS = new Command("确定", Command.EXIT, 1);
	public static Command CMD_BACK = new Command("返回", Command.EXIT, 1);
	public static Command CMD_VOICE = new Command("声音开", Command.ITEM, 1);
	public static Command CMD_LOGIN = new Command("进入", Command.ITEM, 1);
	public static Command CMD_REG = new Command("注册", Command.ITEM, 1);
	public static Command CMD_ABOUT = new Command("关于", Command.ITEM, 1);
	public static Command CMD_NEW = new Command("确定", Command.SCREEN, 1);
	public static Command CMD_HELP = new Command("帮助", Command.SCREEN, 1);
	public static Command CMD_SERV = new Command("服务器列表", Command.ITEM, 1);
	public static Command CMD_ROOM = new Command("房间列表", Command.ITEM, 1);
	public static Command CMD_USER = new Command("用户列表", Command.ITEM, 1);
	public static String SOCKET_URL = "203.0.113.10";
	public static String SOCKET_PORT = "7070";

	/**
	 * Client phase set by cmdDeal: -1 before login and after the own SEXIT, 0 after login or a
	 * room change, 1 after SDOWN or an accepted invitation, 2 after SAGREEPLAY, 3 when SPLAY deals
	 * the hand, 4 after SSTARTPLAY, 5 on the local call turn, 6 for the lord after SENDCALL and on
	 * the local play turn, 7 while watching; SGAMEEXIT can also set 8. POSITION / 3 == 0 is used
	 * as "still below 3".
	 */
	public static int POSITION = -1;
	/**
	 * Own session id from the SLOGIN reply; broadcasts compare their SID with it to decide whether
	 * they concern the local player.
	 */
	public static int SID = -1;
	public static int CURR_ROOM = 0;
	public static int CURR_SERVER = 0;

	public static int SERVER_COUNT = 0;
	public static int ROOM_COUNT = 0;
	public static int USER_COUNT = 0;
	/**
	 * Number of tables in the current room; setHallImage builds one hTable row for each key 0 to
	 * TABLE_COUNT-1.
	 */
	public static int TABLE_COUNT = 50;

	/**
	 * Own seat: [0] table id, [1] direction 0 to 2, [2] and [3] the STID and SDIR of the seat left
	 * behind; -1 means none.
	 */
	public static int[] User_Pos = { -1, -1, -1, -1 };
	/**
	 * Dialog text for the screens: [0] title, [1] message; SINVITE instead stores the inviter id,
	 * table id and message in [0] to [2].
	 */
	public static String[] sysError = { "", "", "" };

	/**
	 * Values returned by getCmd and used as cmdDeal's switch labels; an unknown or malformed
	 * message yields -1 and matches none.
	 */
	public final static int CMD_SLOGIN = 0;
	public final static int CMD_SDOWN = 1;
	public final static int CMD_SUP = 2;
	public final static int CMD_SSTALK = 3;
	public final static int CMD_SCHANGEROOM = 4;
	public final static int CMD_SSHOWERROR = 5;
	public final static int CMD_SAGREEPLAY = 6;
	public final static int CMD_SPLAY = 7;
	public final static int CMD_SINVITE = 8;
	public final static int CMD_SAGREEINVITE = 9;
	public final static int CMD_SDOWNBY = 10;
	public final static int CMD_SEXIT = 11;
	public final static int CMD_SSTARTPLAY = 12;
	public final static int CMD_SUSERCARD = 13;
	public final static int CMD_SBYUSERCARD = 14;
	public final static int CMD_SSTARTCALL = 15;
	public final static int CMD_SCALLSCORE = 16;
	public final static int CMD_SENDCALL = 17;
	public final static int CMD_SPOPCARD = 18;
	public final static int CMD_SENDPLAY = 19;
	public final static int CMD_SGAMEEXIT = 20;
	public final static int CMD_SUPDATE = 21;
	public final static int CMD_SBYUSEREXIT = 22;


	/**
	 * Last command dispatched by cmdDeal; drawCallCard reads it to show the call text only right
	 * after SCALLSCORE.
	 */
	public static int CMD_TYPE = -1;

	public final static String IMAGE_CARD = "/card.png";
	public final static int BGCOLOR = 0x00C5E340;
	/**
	 * One cell of the card sheet is 18 by 22 pixels; cards in a row overlap, each starting
	 * CARD_OFFSET pixels after the previous one.
	 */
	public final static int CARD_UNIT_W = 18;
	public final static int CARD_UNIT_H = 22;
	public final static int CARD_OFFSET = 6;
	/**
	 * Top of the own hand row, latched by the first drawCard call and then reused by the
	 * selection, score strip and trick drawing.
	 */
	public static int CARD_MARGIN_TOP = -1;

	public final static String IMAGE_FACE = "/picture.png";
	public final static int IMAGE_FACE_W = 31;
	public final static int IMAGE_FACE_H = 27;
	public final static String IMAGE_LORD = "/zj.png";
	public final static String IMAGE_WAIT = "/owait.png";
	/**
	 * Index into vCard of the card under the cursor; drawCallCard also uses it as the selected
	 * score cell.
	 */
	public static int CARD_CURSOR = -1;
	public final static String IMAGE_SCORE = "/Score.png";

	/**
	 * Static so every instance and screen sees one copy: hUser holds user records keyed by id
	 * string, hTable table rows keyed by Integer, hRoom and hServer records keyed by Integer id,
	 * the vectors chat lines and card codes.
	 */
	public static Vector vChat;
	public static Vector vCard;
	public static Vector vCard_lord;
	public static Vector vChat_Play;
	public static Hashtable hUser;
	public static Hashtable hRoom;
	public static Hashtable hServer;
	public static Hashtable hTable;
	/**
	 * Last call as stored by SCALLSCORE: [0] next caller (NSID), [1] caller (SID), [2] SCORE, [3]
	 * SIDSCORE.
	 */
	private static int[] CallScore = new int[4];
	public static int MaxCallScore = 0;
	/**
	 * Id of the player whose turn it is; drawPop compares it with SID and with
	 * gameScreen.playUser[5].
	 */
	public static int CurrentUser = 0;
	int iTemp = 0;
	static int OLDPOSITION = -1;
	/**
	 * Last play per seat index of gameScreen.playUser (0 is the local player); an empty string is
	 * a pass and null means nothing to show.
	 */
	static String[] sPlayRecord = new String[3];
	/**
	 * Final score text per seat index, filled by the result form of SENDPLAY and printed by
	 * drawShow.
	 */
	static String[] sScore = new String[3];

	/**
	 * Passing true allocates the chat, hand and lookup tables and so replaces any existing shared
	 * state; false leaves the statics untouched. vChat_Play and vCard_lord are not allocated here.
	 */
	public LordParameter(boolean isInit) {
		if (isInit) {
			vChat = new Vector(0, 1);
			vCard = new Vector(0, 1);
			hUser = new Hashtable();
			hRoom = new Hashtable();
			hServer = new Hashtable();
			hTable = new Hashtable();
		}
	}

	// Table row: id, seat images (dir 1, 2), state, seat image (dir 0),
	// player ids (dir 1, 2, 0), spectator list
	private boolean setHallImage() {
		// Replaces all rows with empty ones: seat images 8, table state 0, player ids -1, no
		// spectators. It has to run before user lists are parsed, since setUser and updateTable
		// fetch these rows by table id and write into them.
		hTable = new Hashtable(TABLE_COUNT);
		for (int i = 0; i < TABLE_COUNT; i++) {
			String[] str = { i + "", "8", "8", "0", "8", "-1", "-1", "-1", "",
					"", "" };
			hTable.put(new Integer(i), str);
		}
		return true;
	}

	/**
	 * Handles one server message. Numeric fields go through parseInt, so an absent or non-numeric
	 * field reads as -1 and several branches use that to tell a broadcast about another user from
	 * a reply to the local player.
	 */
	public void cmdDeal(String res) {
		String strItem = null;
		CMD_TYPE = getCmd(res);
		switch (CMD_TYPE) {
		case CMD_SLOGIN:
			// SID -1 means either a failed login, signalled by a non-empty Result, or another user
			// joining, whose single record arrives in UList.
			strItem = getCmdItem(res, "SID");
			int iLoginSid = 0;
			if ((iLoginSid = parseInt(strItem)) == -1) {
				strItem = getCmdItem(res, "Result");
				if (strItem.length() > 0) {
					sysError[0] = "登陆失败";
					sysError[1] = getCmdItem(res, "Reason");
					loginScreen.isRepaint = true;
				} else {
					// setUser copies the parsed fields into str, so the chat line can use fields 2
					// and 1 without a lookup.
					String[] str = new String[7];
					setUser(getCmdItem(res, "UList"), hUser, str);
					if (str != null) {
						setChat(str[2] + "[" + str[1] + "]来了", vChat);
						userScreen.isRepaint = true;
						roomScreen.isRepaint = true;
					}
					hallScreen.isRepaint = true;
				}
				break;
			}

			SID = iLoginSid;
			POSITION = 0;
			// Own login succeeded. The counts are read first because setHallImage sizes the rows
			// from TABLE_COUNT, and those rows must exist before setUser places seated users in
			// them.
			SERVER_COUNT = parseInt(getCmdItem(res, "SCOUNT"));
			ROOM_COUNT = parseInt(getCmdItem(res, "RCOUNT"));
			USER_COUNT = parseInt(getCmdItem(res, "MUCOUNT"));
			TABLE_COUNT = parseInt(getCmdItem(res, "TCOUNT"));
			setHallImage();
			CURR_ROOM = parseInt(getCmdItem(res, "RID"));
			try {
				// Keeps the room id as text in record 1 of the lord_room record store, overwriting
				// it when a record exists; any storage exception is swallowed so login still
				// completes.
				byte[] sData = (CURR_ROOM + "").getBytes();
				RecordStore recordStore = RecordStore.openRecordStore(
						"lord_room", true);
				if (recordStore.getNumRecords() > 0) {
					recordStore.setRecord(1, sData, 0, sData.length);
				} else {
					recordStore.addRecord(sData, 0, sData.length);
				}
				recordStore.closeRecordStore();
				recordStore = null;
			} catch (Exception e) {
			}
			// UList, RList and SList carry the room's users, the room list and the server list.
			setUser(getCmdItem(res, "UList"), hUser);
			setRoom(getCmdItem(res, "RList"), hRoom);
			setServer(getCmdItem(res, "SList"), hServer);
			loginScreen.isRepaint = true;
			break;
		case CMD_SDOWN:
			// A non-empty Result is an error reply; the branch returns before any seat is changed.
			strItem = getCmdItem(res, "Result");
			if(strItem.length()>0){
				sysError[0] = "命令执行失败";
				sysError[1] = strItem;
				hallScreen.isRepaint = true;
				strItem = null;
				return;
			}
			String[] strDown;
			int iSid = parseInt(getCmdItem(res, "SID"));
			CurrentUser = iSid;
			int iTid = parseInt(getCmdItem(res, "TID"));
			int iDir = parseInt(getCmdItem(res, "DIR"));
			// STID and SDIR name the seat the user left; it gets image 8, the value of an empty
			// row, while the new seat is filled from the user record by updateTable.
			int iSTid = parseInt(getCmdItem(res, "STID"));
			int iSDir = parseInt(getCmdItem(res, "SDIR"));
			if (SID == iSid) {
				User_Pos[0] = iTid;
				User_Pos[1] = iDir;
				User_Pos[2] = iSTid;
				User_Pos[3] = iSDir;
				POSITION = 1;
			}
			strDown = getUserInfo(iSid, hUser);

			// User record fields: [0] id, [1] and [2] the texts shown as name[other], [3] table,
			// [4] direction, [5] sex code (m or 男 picks the male face), [6] state; SDOWN sets
			// state 1, SUP sets 0.
			strDown[3] = iTid + "";
			strDown[4] = iDir + "";
			strDown[6] = "1";

			updateUser(strDown, iSid, hUser);
			updateTable(strDown);
			if (iSTid > -1) {
				updateTable("8", iSDir, iSTid, hTable);
			}

			// The hall shows four tables from hallScreen.iTable, so it repaints only if the new or
			// old table is among them and POSITION is below 3. Example: iTable 4 covers tables 4
			// to 7.
			if (((iTid >= hallScreen.iTable && iTid < hallScreen.iTable + 4) || (iSTid >= hallScreen.iTable && iSTid < hallScreen.iTable + 4))
					&& POSITION / 3 == 0) {
				hallScreen.isRepaint = true;
			}

			strDown = null;
			break;
		case CMD_SUP:
			iSid = parseInt(getCmdItem(res, "SID"));
			CurrentUser = iSid;
			iTid = parseInt(getCmdItem(res, "TID"));
			iDir = parseInt(getCmdItem(res, "DIR"));
			if (SID == iSid) {
				User_Pos[0] = -1;
				User_Pos[1] = -1;
				POSITION = 0;
			}

			strDown = getUserInfo(iSid, hUser);
			strDown[3] = "-1";
			strDown[4] = "-1";
			strDown[6] = "0";
			updateUser(strDown, iSid, hUser);
			if (iTid >= hallScreen.iTable && iTid < hallScreen.iTable + 4
					&& POSITION / 3 == 0) {
				hallScreen.isRepaint = true;
			}
			// A user standing without a table reports -1 ids, so the row is touched only when both
			// are valid.
			if (iTid > -1 && iDir > -1) {
				updateTable("8", iDir, iTid, hTable);
			}

			strDown = null;
			break;
		case CMD_SSTALK:
			// Chat lines go to the hall list before the hand is dealt (POSITION below 3) and to
			// the in-game list afterwards.
			if (POSITION < 3) {
				setChat(getCmdItem(res, "TALK"), vChat);
			} else {
				setChat(getCmdItem(res, "TALK"), vChat_Play);
			}

			chatScreen.isRepaint = true;
			break;
		case CMD_SCHANGEROOM:
			strItem = getCmdItem(res, "SID");

			// A SID here marks a broadcast about a user moving from room SRID to room RID; without
			// it the message is the reply to the own room change.
			int iRid = 0, iSid_rid = parseInt(strItem);
			String[] strUser;
			if (iSid_rid > -1) {
				iRid = parseInt(getCmdItem(res, "RID"));
				int iSrid = parseInt(getCmdItem(res, "SRID"));

				// Only the local room matters: a user entering it is added with an arrival line,
				// one leaving it gets a departure line and is removed. RID equal to SRID changes
				// nothing.
				if (CURR_ROOM == iRid && iRid != iSrid) {
					setUser(getCmdItem(res, "UList"), hUser, null);

					strUser = getUserInfo(iSid_rid, hUser);
					if (strUser != null) {
						setChat(strUser[2] + "[" + strUser[1] + "]来了", vChat);
					}
				}

				if (CURR_ROOM == iSrid && iRid != iSrid) {
					strUser = getUserInfo(iSid_rid, hUser);
					if (strUser != null) {
						setChat(strUser[2] + "[" + strUser[1] + "]走了", vChat);
						removeUser(iSid_rid, hUser);
					}
				}

				chatScreen.isRepaint = true;
				userScreen.isRepaint = true;
				break;
			}

			strItem = getCmdItem(res, "Result");
			if (strItem.length() > 0) {
				sysError[0] = "登陆失败";
				sysError[1] = strItem;
			} else {
				// Own room change: rows are rebuilt and hUser emptied before the new UList is
				// parsed, so no user or seat from the old room remains; the room id is then saved
				// as at login.
				CURR_ROOM = parseInt(getCmdItem(res, "RID"));
				USER_COUNT = parseInt(getCmdItem(res, "UCount"));
				TABLE_COUNT = parseInt(getCmdItem(res, "TCount"));
				setHallImage();
				hUser.clear();
				User_Pos[0] = -1;
				User_Pos[1] = -1;

				setUser(getCmdItem(res, "UList"), hUser);
				POSITION = 0;
				try {
					byte[] sData = (CURR_ROOM + "").getBytes();
					RecordStore recordStore = RecordStore.openRecordStore(
							"lord_room", true);
					if (recordStore.getNumRecords() > 0) {
						recordStore.setRecord(1, sData, 0, sData.length);
					} else {
						recordStore.addRecord(sData, 0, sData.length);
					}
					recordStore.closeRecordStore();
					recordStore = null;
				} catch (Exception e) {
				}
			}
			roomScreen.isRepaint = true;
			break;
		case CMD_SSHOWERROR:
			sysError[0] = "服务器错误";
			// Three-line error text from errId, cmd and Reason, separated by CR LF.
			sysError[1] = "您所在的服务器发生异常！\r\n错误号：" + getCmdItem(res, "errId")
					+ "\r\n命  令：" + getCmdItem(res, "cmd") + "\r\n错误原因："
					+ getCmdItem(res, "Reason");

			hallScreen.isRepaint = true;

			break;
		case CMD_SAGREEPLAY:
			iSid = parseInt(getCmdItem(res, "SID"));
			strUser = getUserInfo(iSid, hUser);
			strUser[6] = "2";
			updateUser(strUser, iSid, hUser);

			if (iSid == SID) {
				POSITION = 2;
			}
			// strUser[3] is the user's table id; the hall repaints when it is among the four
			// visible tables.
			if (parseInt(strUser[3]) >= hallScreen.iTable
					&& parseInt(strUser[3]) < hallScreen.iTable + 4) {
				hallScreen.isRepaint = true;
			}

			break;
		case CMD_SPLAY:
			iTid = parseInt(getCmdItem(res, "TID"));
			// Row slots 5, 6 and 7 hold the ids at directions 1, 2 and 0. playUser is filled so
			// that [0] is the local player and [1], [2] follow in the order 1, 2, 0; example:
			// local at direction 2 gives the ids at 2, 0, 1.
			String[] str = (String[]) hTable.get(new Integer(iTid));
			if (parseInt(str[5]) == SID) {
				gameScreen.playUser[0] = parseInt(str[5]);
				gameScreen.playUser[1] = parseInt(str[6]);
				gameScreen.playUser[2] = parseInt(str[7]);
			} else if (parseInt(str[6]) == SID) {
				gameScreen.playUser[0] = parseInt(str[6]);
				gameScreen.playUser[1] = parseInt(str[7]);
				gameScreen.playUser[2] = parseInt(str[5]);
			} else if (parseInt(str[7]) == SID) {
				gameScreen.playUser[0] = parseInt(str[7]);
				gameScreen.playUser[1] = parseInt(str[5]);
				gameScreen.playUser[2] = parseInt(str[6]);
			}
			// i runs 3, 2, 1, reaching slots 7, 6 and 5, so all three seated users get state 3.
			for (int i = 3; i > 0; i--) {
				updateUser("3", parseInt(str[i + 4]), hUser);
			}
			// Only the local player's table receives the dealt hand from GAMLIST.
			if (iTid == User_Pos[0]) {
				POSITION = 3;
				vCard = getCard(getCmdItem(res, "GAMLIST"));
			}
			if (iTid >= hallScreen.iTable && iTid < hallScreen.iTable + 4) {
				hallScreen.isRepaint = true;
			}

			// Row slot 3 is the table state; 1 marks a game in progress.
			updateTable("1", 3, iTid, hTable);
			strUser = null;
			break;
		case CMD_SINVITE:
			iSid = parseInt(getCmdItem(res, "USRID"));
			iTid = parseInt(getCmdItem(res, "TID"));
			strUser = getUserInfo(iSid, hUser);

			if (strUser != null) {
				// The accept handler reads the inviter and table ids from [0] and [1]; the message
				// shows the table 1-based, so table id 4 appears as 5.
				sysError[0] = iSid + "";
				sysError[1] = iTid + "";
				sysError[2] = strUser[2] + "[" + strUser[1] + "]邀请你去" + (iTid + 1)
						+ "号桌";

				hallScreen.isRepaint = true;
			}
			strUser = null;
			break;
		case CMD_SAGREEINVITE:
			// A USRID answers an invitation the local player sent: Result NO is a refusal, any
			// other non-empty Result means the seat is taken.
			iSid = parseInt(getCmdItem(res, "USRID"));
			if (iSid > -1) {

				strUser = getUserInfo(iSid, hUser);

				strItem = getCmdItem(res, "Result").trim();
				if (strItem.length() > 0) {
					sysError[0] = "邀请";
					if (strItem.equals("NO")) {
						sysError[1] = strUser[1] + "[" + strUser[2] + "]拒绝了您的邀请！";
					} else {
						sysError[1] = "对不起，桌子上已经坐人了！";
					}
					hallScreen.isRepaint = true;
				}
				break;
			}
			// Otherwise SID sits at TID and DIR exactly as in SDOWN.
			iSid = parseInt(getCmdItem(res, "SID"));
			strUser = getUserInfo(iSid, hUser);
			iTid = parseInt(getCmdItem(res, "TID"));
			iDir = parseInt(getCmdItem(res, "DIR"));
			iSTid = parseInt(getCmdItem(res, "STID"));
			iSDir = parseInt(getCmdItem(res, "SDIR"));

			if (iSid == SID) {
				User_Pos[0] = iTid;
				User_Pos[1] = iDir;
				// Scrolls the hall to the new table. Tables are shown in pairs of three seats:
				// loc[0] is the pair, loc[1] the seat 0 to 5 across it, iTable the pair's first
				// table. Example: TID 5, DIR 2 gives loc 2 and 5 and iTable 4.
				hallScreen.loc[0] = iTid / 2;
				hallScreen.loc[1] = iTid % 2 * 3 + iDir;
				hallScreen.iTable = hallScreen.loc[0] * 2;
				if (iSTid > -1) {
					User_Pos[2] = iSTid;
					User_Pos[3] = iSDir;
				}
				POSITION = 1;
			}
			strUser[3] = iTid + "";
			strUser[4] = iDir + "";
			strUser[6] = "1";
			updateUser(strUser, iSid, hUser);
			updateTable(strUser);
			if (iSTid > -1) {
				updateTable("8", iSDir, iSTid, hTable);
			}

			if ((iTid >= hallScreen.iTable && iTid < hallScreen.iTable + 4)
					|| (iSTid >= hallScreen.iTable && iSTid < hallScreen.iTable
							+ 4)) {
				hallScreen.isRepaint = true;
			}
			strUser = null;
			break;
		case CMD_SDOWNBY:
			iSid = parseInt(getCmdItem(res, "SID"));
			// Another user (SID) starts watching the table of user USRID: the watcher takes that
			// user's table and direction, gets state 4 and joins the row's spectator list.
			if (iSid > -1 && iSid != SID) {

				strUser = getUserInfo(parseInt(getCmdItem(res, "USRID")), hUser);
				strDown = getUserInfo(iSid, hUser);
				strDown[3] = strUser[3];
				strDown[4] = strUser[4];
				strDown[6] = "4";
				updateUser(strDown, iSid, hUser);

				str = (String[]) hTable.get(Integer.valueOf(strUser[3]));

				// append the spectator to the table's comma separated list
				if (str[8].length() > 0) {
					// The comma goes only between entries: an empty list becomes 12, and 12
					// becomes 12,15 when 15 joins.
					str[8] += ",";
				}
				str[8] += iSid;

				updateTable(str, parseInt(strUser[3]), hTable);
				updateUser(strDown, iSid, hUser);

				if (parseInt(strUser[3]) >= hallScreen.iTable
						&& parseInt(strUser[3]) < hallScreen.iTable + 4
						&& POSITION / 3 == 0) {
					hallScreen.isRepaint = true;
				}
				str = null;
				strUser = null;
				strDown = null;

				break;
			}
			// Reply to the local player's own watch request; a non-empty Result refuses it and
			// resets the own seat.
			strItem = getCmdItem(res, "Result").trim();
			if (strItem.length() > 0) {
				sysError[0] = "旁观警告";
				sysError[1] = getCmdItem(res, "Result");
				User_Pos[0] = -1;
				User_Pos[1] = -1;
				POSITION = 0;
				hallScreen.isRepaint = true;

				break;
			}
			// Accepted: GAMLIST is the watched hand, playUser uses the same rotation as SPLAY with
			// User_Pos[1] as the direction, and POSITION 7 makes drawStartGame show vCard.
			vCard = getCard(getCmdItem(res, "GAMLIST"));

			strUser = getUserInfo(iSid, hUser);
			strUser[3] = User_Pos[0] + "";
			strUser[4] = User_Pos[1] + "";
			strUser[6] = "4";
			str = (String[]) hTable.get(new Integer(User_Pos[0]));
			if (User_Pos[1] == 1) {
				gameScreen.playUser[0] = parseInt(str[5]);
				gameScreen.playUser[1] = parseInt(str[6]);
				gameScreen.playUser[2] = parseInt(str[7]);
			} else if (User_Pos[1] == 2) {
				gameScreen.playUser[0] = parseInt(str[6]);
				gameScreen.playUser[1] = parseInt(str[7]);
				gameScreen.playUser[2] = parseInt(str[5]);
			} else if (User_Pos[1] == 0) {
				gameScreen.playUser[0] = parseInt(str[7]);
				gameScreen.playUser[1] = parseInt(str[5]);
				gameScreen.playUser[2] = parseInt(str[6]);
			}
			updateUser(strUser, iSid, hUser);
			hallScreen.isRepaint = true;
			POSITION = 7;
			break;
		case CMD_SEXIT:
			iSid = parseInt(getCmdItem(res, "SID"));
			// Own exit drops the shared collections and sets POSITION -1; the draw entry points
			// then return early on their hUser null checks.
			if (iSid == SID) {
				vChat = null;
				hUser = null;
				hRoom = null;
				hServer = null;
				hTable = null;
				POSITION = -1;
				break;
			}
			strUser = getUserInfo(iSid, hUser);
			// only a seated user frees a seat; a standing one has table -1
			if (strUser != null && parseInt(strUser[3]) > -1) {
				str = (String[]) hTable.get(Integer.valueOf(strUser[3]));
				// Direction 0 uses image slot 4 and id slot 7, direction 1 slots 1 and 5,
				// direction 2 slots 2 and 6; the freed seat gets image 8 and id -1, and the table
				// state returns to 0.
				if (strUser[4].equals("0")) {
					str[4] = "8";
					str[7] = "-1";
				}
				if (strUser[4].equals("1")) {
					str[1] = "8";
					str[5] = "-1";
				}
				if (strUser[4].equals("2")) {
					str[2] = "8";
					str[6] = "-1";
				}

				str[3] = "0";
				hTable.put(Integer.valueOf(str[0]), str);
			}

			str = null;
			if (strUser != null) {
				setChat(strUser[2] + "[" + strUser[1] + "]走了", vChat);
				removeUser(iSid, hUser);
				chatScreen.isRepaint = true;
				userScreen.isRepaint = true;
			}
			hallScreen.isRepaint = true;
			break;
		case CMD_SSTARTPLAY:
			// The user named by SID becomes CurrentUser with state 4; POSITION changes only when
			// that user is the local player.
			iSid = parseInt(getCmdItem(res, "SID"));
			CurrentUser = iSid;
			if (iSid == SID) {
				POSITION = 4;
			}
			updateUser("4", iSid, hUser);
			gameScreen.isRepaint = true;
			break;
		case CMD_SUSERCARD:
			// Both card messages replace the whole own hand with CARDLIST.
			CurrentUser = parseInt(getCmdItem(res, "SID"));
			vCard = getCard(getCmdItem(res, "CARDLIST"));
			gameScreen.isRepaint = true;
			break;
		case CMD_SBYUSERCARD:
			CurrentUser = parseInt(getCmdItem(res, "SID"));
			vCard = getCard(getCmdItem(res, "CARDLIST"));
			gameScreen.isRepaint = true;

			break;
		case CMD_SSTARTCALL:
			iSid = parseInt(getCmdItem(res, "SID"));
			CurrentUser = iSid;
			if (iSid == SID) {
				POSITION = 5;
			}
			updateUser("5", iSid, hUser);
			gameScreen.isRepaint = true;
			break;
		case CMD_SCALLSCORE:
			// Keeps the call for drawCallScore; NSID is the next caller, gets state 5, and puts
			// the local player in POSITION 5 when it is their turn.
			int iScore = parseInt(getCmdItem(res, "SCORE"));
			int iSidScore = parseInt(getCmdItem(res, "SIDSCORE"));
			int iNSID = parseInt(getCmdItem(res, "NSID"));
			CurrentUser = iNSID;
			int iSidTemp = parseInt(getCmdItem(res, "SID"));

			CallScore[0] = iNSID;
			CallScore[1] = iSidTemp;
			CallScore[2] = iScore;
			CallScore[3] = iSidScore;
			if (iNSID == SID) {
				POSITION = 5;
			}
			updateUser("5", iNSID, hUser);
			gameScreen.isRepaint = true;
			break;
		case CMD_SENDCALL:
			// SID is the lord, recorded in playUser[3] for the lord marker in drawPics and in
			// playUser[5]. The bottom cards from BOTTCARDLIST join the hand only when the lord is
			// the local player, after which the hand is passed through lordCard.CardOrder again.
			iSid = parseInt(getCmdItem(res, "SID"));
			CurrentUser = iSid;
			gameScreen.playUser[3] = iSid;
			gameScreen.playUser[5] = iSid;
			vCard_lord = getCard(getCmdItem(res, "BOTTCARDLIST"));
			if (CurrentUser == SID) {
				for (int i = 0; i < vCard_lord.size(); i++) {
					vCard.addElement(vCard_lord.elementAt(i));
				}
				lordCard lc = new lordCard();
				lc.CardOrder(vCard);
				lc = null;
			}
			if (iSid == SID) {
				POSITION = 6;
			}
			updateUser("6", iSid, hUser);
			gameScreen.playUser[4] = iSid;
			gameScreen.isRepaint = true;
			break;
		case CMD_SPOPCARD:
			// NSID -1 marks a rejected play, whose ERR text is shown instead.
			iNSID = parseInt(getCmdItem(res, "NSID"));
			if (iNSID != -1) {
				String sPlay;
				CurrentUser = iNSID;
				gameScreen.playUser[4] = iNSID;
				sPlay = getCmdItem(res, "CARDLIST");
				// SID is the player who just played; CARDLIST is filed under that player's seat
				// index, and an empty list is kept so drawPop can print PASS.
				iTemp = parseInt(getCmdItem(res, "SID"));
				for (int i = 0; i < sPlayRecord.length; i++) {
					if (gameScreen.playUser[i] == iTemp) {
						sPlayRecord[i] = sPlay;
						break;
					}
				}
				// A real play becomes gameScreen.vPlay and playUser[5]; the cards leave the own
				// hand, and that seat's shown card count drops by the number played, e.g. 13 less
				// 3 gives 10.
				if (sPlay.length() > 0) {
					gameScreen.vPlay = getCard(sPlay);
					gameScreen.playUser[5] = iTemp;
					if (iTemp == SID) {
						for (int i = 0; i < gameScreen.vPlay.size(); i++) {
							vCard.removeElement(gameScreen.vPlay.elementAt(i));
						}
						lordCard lc = new lordCard();
						lc.CardOrder(vCard);
						lc = null;
						gameScreen.iCardsNum[0] -= gameScreen.vPlay.size();
					} else if (gameScreen.playUser[1] == iTemp) {
						gameScreen.iCardsNum[1] -= gameScreen.vPlay.size();
					} else if (gameScreen.playUser[2] == iTemp) {
						gameScreen.iCardsNum[2] -= gameScreen.vPlay.size();
					}
					sPlay = null;
				}
				// Gives the turn to the local player unless POSITION is already 8 or 6.
				if (iNSID == SID && (POSITION != 8 && POSITION != 6)) {
					POSITION = 6;
					updateUser("6", iNSID, hUser);
				}
			} else {
				sysError[0] = "出牌错误";
				sysError[1] = getCmdItem(res, "ERR");
			}
			gameScreen.isRepaint = true;
			break;
		case CMD_SENDPLAY:
			strItem = getCmdItem(res, "SID");
			// With a SID list this is the game result: SID, SCORE and CARDLIST are parallel
			// ;-separated lists, each entry filed under the seat whose playUser id matches.
			// Example: SID 7;3;9 with SCORE 2;-1;-1 puts 2 at the seat holding id 7.
			if (strItem.length() > 0) {
				String[] sSID = split(strItem, ";");
				String[] sScores = split(getCmdItem(res, "SCORE"), ";");

				String[] sCardList = split(getCmdItem(res, "CARDLIST"), ";");

				for (int i = 0; i < sSID.length; i++) {
					if (parseInt(sSID[i]) == gameScreen.playUser[0]) {
						sScore[0] = sScores[i];
						sPlayRecord[0] = sCardList[i];
					} else if (parseInt(sSID[i]) == gameScreen.playUser[1]) {
						sScore[1] = sScores[i];
						sPlayRecord[1] = sCardList[i];
					} else if (parseInt(sSID[i]) == gameScreen.playUser[2]) {
						sScore[2] = sScores[i];
						sPlayRecord[2] = sCardList[i];
					}
				}
				sSID = null;
				sScores = null;
				sCardList = null;


				gameScreen.isRepaint = true;
			} else {
				// Without a SID the table closes: the three seated users return to state 0 and the
				// row is replaced by an empty one whose id slot is -1.
				CurrentUser = -1;
				getCmdItem(res, "EXIT");
				iTid = parseInt(getCmdItem(res, "TID"));
				str = (String[]) hTable.get(new Integer(iTid));
				for (int i = 3; i > 0; i--) {
					updateUser("0", parseInt(str[i + 4]), hUser);
				}
				updateTable(new String[] { "-1", "8", "8", "0", "8", "-1", "-1",
						"-1", "", "", "" }, iTid, hTable);
				str = null;
				strUser = null;
				if (POSITION < 3) {
					hallScreen.isRepaint = true;
				} else {
					gameScreen.isRepaint = true;
				}
				POSITION = 0;
			}
			break;
		case CMD_SGAMEEXIT:
			iSid = parseInt(getCmdItem(res, "SID"));
			// CMD selects the phase: 0 gives 8, 1 gives 0, 2 gives 6, and any other value is used
			// unchanged for both POSITION and the user's state.
			iTemp = parseInt(getCmdItem(res, "CMD"));
			strUser = getUserInfo(iSid, hUser);
			if (iTemp == 0) {
				iTemp = 8;
			} else if (iTemp == 1) {
				iTemp = 0;
			} else if (iTemp == 2) {
				iTemp = 6;
			}
			if (iSid == SID) {
				POSITION = iTemp;
			}
			if (strUser != null) {
				updateUser(iTemp + "", iSid, hUser);
			}
			gameScreen.isRepaint = true;
			break;
		case CMD_SUPDATE:
			gameScreen.isRepaint = true;
			break;
		case CMD_SBYUSEREXIT:
			iSid = parseInt(getCmdItem(res, "SID"));
			// An absent or invalid SID is ignored.
			if (iSid <= -1) {
				return;
			}
			strUser = getUserInfo(iSid, hUser);
			// A user stops watching: for the local player the hand and seat rotation are reset;
			// for anyone else the hall repaints when their table is visible.
			if (iSid == SID) {
				vCard.removeAllElements();

				User_Pos[0] = -1;
				User_Pos[1] = -1;
				POSITION = 0;
				gameScreen.playUser[0] = -1;
				gameScreen.playUser[1] = -1;
				gameScreen.playUser[2] = -1;
				gameScreen.isRepaint = true;
			} else if (parseInt(strUser[3]) >= hallScreen.iTable
					&& parseInt(strUser[3]) < hallScreen.iTable + 4
					&& POSITION / 3 == 0) {
				hallScreen.isRepaint = true;
			}

			str = (String[]) hTable.get(Integer.valueOf(strUser[3]));

			// drop the spectator from the table's comma separated list
			if (str[8].length() > 0) {
				int iPos = -1;
				// Wrapping both strings in commas matches whole ids only. Example: removing 15
				// from 12,15,7 finds ,15, at index 3 of ,12,15,7,; cutting 12,15,7, there gives
				// 12, plus 7, and the trailing comma is trimmed to 12,7.
				if ((iPos = ("," + str[8] + ",").indexOf("," + iSid + ",")) > -1) {
					str[8] = (str[8] + ",").substring(0, iPos) + (str[8] + ",").substring(iPos + (iSid + ",").length());
					if (str[8].length() > 0) {
						str[8] = str[8].substring(0, str[8].length() - 1);
					}
				}
			}
			updateTable(str, parseInt(strUser[3]), hTable);
			// The watcher leaves the table: no table, no direction, state 0.
			strUser[3] = "-1";
			strUser[4] = "-1";
			strUser[6] = "0";
			updateUser(strUser, iSid, hUser);
			str = null;
			strUser = null;
			break;
		}
		res = null;
		strItem = null;
	}

	// Maps the command name after "id=" to its CMD_ constant
	private int getCmd(String command) {
		// Takes the text between id= and the first >, case-insensitively. Example: <msg id=SDown>
		// gives sdown, i.e. CMD_SDOWN. Without id= the start becomes 2 (-1 + 3) and -1 is
		// returned; a > at index 2 or earlier also returns -1.
		command = command.toLowerCase();
		int start;
		if ((start = command.indexOf("id=") + 3) == 2) {
			return -1;
		}
		int end;
		if ((end = command.indexOf(">")) <= 2) {
			return -1;
		}
		command = command.substring(start, end);
		if (command.equals("slogin")) {
			return CMD_SLOGIN;
		} else if (command.equals("sdown")) {
			return CMD_SDOWN;
		} else if (command.equals("sup")) {
			return CMD_SUP;
		} else if (command.equals("sstalk")) {
			return CMD_SSTALK;
		} else if (command.equals("schangeroom")) {
			return CMD_SCHANGEROOM;
		} else if (command.equals("sshowerror")) {
			return CMD_SSHOWERROR;
		} else if (command.equals("sagreeplay")) {
			return CMD_SAGREEPLAY;
		} else if (command.equals("splay")) {
			return CMD_SPLAY;
		} else if (command.equals("sinvite")) {
			return CMD_SINVITE;
		} else if (command.equals("sagreeinvite")) {
			return CMD_SAGREEINVITE;
		} else if (command.equals("sdownby")) {
			return CMD_SDOWNBY;
		} else if (command.equals("sexit")) {
			return CMD_SEXIT;
		} else if (command.equals("sstartplay")) {
			return CMD_SSTARTPLAY;
		} else if (command.equals("susercard")) {
			return CMD_SUSERCARD;
		} else if (command.equals("sbyusercard")) {
			return CMD_SBYUSERCARD;
		} else if (command.equals("sstartcall")) {
			return CMD_SSTARTCALL;
		} else if (command.equals("scallscore")) {
			return CMD_SCALLSCORE;
		} else if (command.equals("sendcall")) {
			return CMD_SENDCALL;
		} else if (command.equals("spopcard")) {
			return CMD_SPOPCARD;
		} else if (command.equals("sendplay")) {
			return CMD_SENDPLAY;
		} else if (command.equals("sgameexit")) {
			return CMD_SGAMEEXIT;
		} else if (command.equals("supdate")) {
			return CMD_SUPDATE;
		} else if (command.equals("sbyuserexit")) {
			return CMD_SBYUSEREXIT;
		}

		return -1;
	}

	public String getCmdItem(String res, String sItem) {
		// Returns the text between <sItem> and </sItem>, matching tag names case-insensitively but
		// keeping the value's case; start + 2 + sItem.length() skips the opening tag. Example:
		// ...<SID>12</SID> with sid gives 12. An absent tag, or one at index 0, yields an empty
		// string, which parseInt turns into -1.
		int start;
		if ((start = res.toLowerCase().indexOf(
				"<" + sItem.toLowerCase() + ">")) > 0) {
			int end = res.toLowerCase().indexOf(
					"</" + sItem.toLowerCase() + ">");
			return res.substring(start + 2 + sItem.length(), end);
		} else
			return "";
	}

	/**
	 * Parses a ;-separated user list; each user is seven &-separated key=value pairs taken in
	 * order, keeping the text after the first =. Each record goes into tb under its id; a seated
	 * user whose state is not 4 is also written into the table row: seat image, id slot, and table
	 * state 1 for state 3 or 0 for states comparing below 3 as strings. The rows must already
	 * exist.
	 */
	public void setUser(String res, Hashtable tb) {
		String[] strRet = split(res, ";");
		String[] str;
		for (int i = 0; i < strRet.length; i++) {
			String[] temp = split(strRet[i], "&");

			str = new String[7];
			String[] strTable = new String[] { "-1", "8", "8", "0", "8", "-1",
					"-1", "-1", "", "", "" };
			for (int j = 0; j < str.length; j++) {
				str[j] = temp[j].substring(temp[j].indexOf("=") + 1);
			}
			tb.put(str[0], str);

			if (parseInt(str[3]) > -1 && str[6].compareTo("4") != 0) {
				// strTable starts as an empty row with id -1, which never equals a non-negative
				// table id, so the real row is fetched from hTable here.
				if (!strTable[0].equals(str[3])) {
					strTable = (String[]) hTable.get(Integer.valueOf(str[3]));
				}

				// Seat image per direction: the male code uses 4, 5, 6 for directions 0, 1, 2, any
				// other code 0, 1, 2; the id goes to slot 7, 5 or 6 respectively.
				if (str[5].equals("m") || str[5].equals("男")) {
					if (str[4].equals("0")) {
						strTable[4] = "4";
						strTable[7] = str[0];
					}
					if (str[4].equals("1")) {
						strTable[1] = "5";
						strTable[5] = str[0];
					}
					if (str[4].equals("2")) {
						strTable[2] = "6";
						strTable[6] = str[0];
					}
				} else {
					if (str[4].equals("0")) {
						strTable[4] = "0";
						strTable[7] = str[0];
					}
					if (str[4].equals("1")) {
						strTable[1] = "1";
						strTable[5] = str[0];
					}
					if (str[4].equals("2")) {
						strTable[2] = "2";
						strTable[6] = str[0];
					}

				}
				if (str[6].compareTo("3") < 0) {
					strTable[3] = "0";
				}
				if (str[6].compareTo("3") == 0) {
					strTable[3] = "1";
				}
				hTable.put(Integer.valueOf(strTable[0]), strTable);
			}
			strTable = null;
			temp = null;
		}
		strRet = null;
		str = null;
	}

	/**
	 * Parses one user record without a ; list, stores it in tb and, when str is given, copies up
	 * to str.length fields back to the caller. Unlike the list form it never writes table rows.
	 */
	public void setUser(String res, Hashtable tb, String[] str) {
		String[] user = new String[7];
		String[] temp = split(res, "&");
		for (int j = 0; j < user.length; j++) {
			user[j] = temp[j].substring(temp[j].indexOf("=") + 1);
		}
		if (user[0] != null) {
			tb.put(user[0], user);
			// hand the parsed fields back to the caller
			if (str != null) {
				for (int j = 0; j < user.length && j < str.length; j++) {
					str[j] = user[j];
				}
			}
		}
		temp = null;
		user = null;
	}

	/**
	 * Records are keyed by the id as a decimal string, so 5 looks up "5"; an unknown id gives
	 * null.
	 */
	public String[] getUserInfo(int iUid, Hashtable tb) {
		return (String[]) tb.get(iUid + "");
	}

	public void removeUser(int iUid, Hashtable tb) {
		tb.remove(iUid + "");
	}

	/**
	 * Changes only the state field [6]; the user must already be in tb.
	 */
	public void updateUser(String newData, int iUid, Hashtable tb) {
		String[] str = (String[]) tb.get(iUid + "");
		str[6] = newData;
		tb.remove(iUid + "");
		tb.put(iUid + "", str);
		str = null;
	}

	public void updateUser(String[] str, int iUid, Hashtable tb) {
		tb.remove(iUid + "");
		tb.put(iUid + "", str);
	}

	/**
	 * Parses a ;-separated list of four-field &-separated key=value records, storing each under
	 * its first field as an Integer. setServer does the same but does nothing for an empty source.
	 */
	public void setRoom(String source, Hashtable table) {
		String[] res = split(source, ";");
		for (int i = 0; i < res.length; i++) {
			String[] temp = new String[4];
			String[] sTemp = split(res[i], "&");
			for (int j = 0; j < temp.length; j++) {
				temp[j] = sTemp[j].substring(sTemp[j].indexOf("=") + 1);
			}
			table.put(Integer.valueOf(temp[0]), temp);
			temp = null;
			sTemp = null;
		}
		res = null;
	}

	public void setServer(String source, Hashtable table) {
		if (source.length() > 0) {
			String[] res = split(source, ";");
			for (int i = 0; i < res.length; i++) {
				String[] temp = new String[4];
				String[] sTemp = split(res[i], "&");
				for (int j = 0; j < temp.length; j++) {
					temp[j] = sTemp[j].substring(sTemp[j].indexOf("=") + 1);
				}
				table.put(Integer.valueOf(temp[0]), temp);
				temp = null;
				sTemp = null;
			}
			res = null;
		}
	}

	/**
	 * Keeps at most 25 lines by dropping the oldest before appending.
	 */
	public void setChat(String text, Vector tb) {
		if (tb.size() >= 25)
			tb.removeElementAt(0);
		tb.addElement(text);
	}

	public void clearChat(Vector tb) {
		tb.removeAllElements();
	}

	public void updateTable(String[] strRet, int iTid, Hashtable table) {
		table.put(new Integer(iTid), strRet);
	}

	/**
	 * Writes one seat image: direction 0 maps to slot 4, directions 1 and 2 to slots 1 and 2; the
	 * row must exist.
	 */
	public void updateTable(String sData, int iDir, int iTId, Hashtable table) {
		String str[] = (String[]) table.get(new Integer(iTId));
		if (iDir == 0) {
			iDir = 4;
		}
		str[iDir] = sData;
		table.put(new Integer(iTId), str);
		str = null;
	}

	/**
	 * Places one user record into its row as setUser does, except that any state from 3 up marks
	 * the table as playing; a user without a table or with state 4 leaves the rows unchanged.
	 */
	public void updateTable(String[] str) {
		String strTemp[];
		if (parseInt(str[3]) > -1 && str[6].compareTo("4") != 0) {
			strTemp = (String[]) hTable.get(Integer.valueOf(str[3]));

			if (str[5].equals("m") || str[5].equals("男")) {
				if (str[4].equals("0")) {
					strTemp[4] = "4";
					strTemp[7] = str[0];
				}
				if (str[4].equals("1")) {
					strTemp[1] = "5";
					strTemp[5] = str[0];
				}
				if (str[4].equals("2")) {
					strTemp[2] = "6";
					strTemp[6] = str[0];
				}
			} else {
				if (str[4].equals("0")) {
					strTemp[4] = "0";
					strTemp[7] = str[0];
				}
				if (str[4].equals("1")) {
					strTemp[1] = "1";
					strTemp[5] = str[0];
				}
				if (str[4].equals("2")) {
					strTemp[2] = "2";
					strTemp[6] = str[0];
				}

			}

			if (str[6].compareTo("3") < 0) {
				strTemp[3] = "0";
			} else {
				strTemp[3] = "1";
			}
			hTable.put(Integer.valueOf(strTemp[0]), strTemp);
		}
	}

	/**
	 * Seat direction to id slot: 0 gives 7, 1 gives 5, 2 gives 6; the id is then looked up in
	 * hUser. getUIDFromTable returns the raw id string, which is -1 for a seat left empty by
	 * setHallImage.
	 */
	public String[] getUserFromTable(int iTableID, int iPos, Hashtable table) {
		String str[] = (String[]) table.get(new Integer(iTableID));
		if (iPos == 0) {
			iPos = 7;
		} else {
			iPos += 4;
		}
		String[] strUser = (String[]) hUser.get(str[iPos]);
		str = null;
		return strUser;
	}

	public String getUIDFromTable(int iTableID, int iPos, Hashtable table) {
		String str[] = (String[]) table.get(new Integer(iTableID));
		if (iPos == 0) {
			iPos = 7;
		} else {
			iPos += 4;
		}
		String strUser = str[iPos];
		str = null;
		return strUser;
	}

	/**
	 * Every two characters form one card code read by Convert, e.g. 0752 gives 7 and 52; the list
	 * is passed through lordCard.CardOrder before it is returned.
	 */
	public Vector getCard(String strCardList) {
		Vector vT = new Vector();
		for (int i = 0; i < strCardList.length(); i += 2) {
			vT.addElement(Convert(strCardList.substring(i, i + 2)));
		}
		lordCard lc = new lordCard();
		lc.CardOrder(vT);
		lc = null;
		return vT;
	}

	/**
	 * Splits on a delimiter without regular expressions. With the one-character delimiters used
	 * here each piece is the text before the next delimiter, and the tail after the last one is
	 * always added, even when empty: a;b; gives a, b and an empty string. Text without the
	 * delimiter comes back as a one-element array.
	 */
	public static String[] split(String original, String regex) {
		String[] array;
		if (original.indexOf(regex) == -1) {
			array = new String[1];
			array[0] = original;
		} else {
			Vector v = new Vector(0, 1);
			int index;
			while ((index = original.indexOf(regex)) != -1) {
				v.addElement(original.substring(0, index + regex.length()	- 1));
				original = original.substring(index + regex.length());

			}
			v.addElement(original);
			array = new String[v.size()];
			v.copyInto(array);
			v = null;

		}
		return array;
	}

	/**
	 * Draws a row of overlapping cards at height iY. offset 0 centres the row when it fits the
	 * screen; a positive offset starts the cards at that x instead. Only the first call sets
	 * CARD_MARGIN_TOP.
	 */
	private void drawCard(Graphics g, Vector v, int iY, int offset, Image img) {
		if (CARD_MARGIN_TOP == -1) {
			CARD_MARGIN_TOP = iY;
		}
		if (v == null || img == null) {
			return;
		}
		if (v.size() <= 0) {
			return;
		}
		// Background width cleared: the full screen for a centred row, or a width derived from the
		// card count for an offset row.
		int iLen = SCREEN_W;
		if (offset > 0) {
			iLen = (v.size() - 1) * CARD_OFFSET - CARD_UNIT_W;
		}

		g.setClip(offset, iY, iLen, CARD_UNIT_H);
		g.setColor(BGCOLOR);
		g.fillRect(offset, iY, iLen, CARD_UNIT_H);
		g.setClip(offset, iY, iLen, CARD_UNIT_H);

		int iCard, x, clipX, clipY;
		for (byte b = 0; b < v.size(); b++) {
			iCard = ((Integer) v.elementAt(b)).intValue();
			// The row spans (n-1)*6+18 pixels. Example: 17 cards leave 128-96-18 = 14, so the
			// first card starts at x 7; from 20 cards on the span exceeds 128 and cards start at x
			// 0.
			if ((SCREEN_W - (v.size() - 1) * CARD_OFFSET - CARD_UNIT_W) > 0
					&& offset == 0) {
				x = b * CARD_OFFSET
						+ (SCREEN_W - (v.size() - 1) * CARD_OFFSET - CARD_UNIT_W)
						/ 2;
			} else {
				x = b * CARD_OFFSET;
			}
			if (offset > 0) {
				x += offset;
			}

			// the card image holds 13 columns of 4 suits, jokers in the fifth row
			if (iCard < 52) {
				// Card c below 52 sits at column c/4, row c%4; 52 and 53 at column c%2 of row 4.
				// Example: card 13 is column 3, row 1, so the sheet is drawn at x-54 and iY-22 and
				// the clip exposes only that cell.
				clipX = x - (iCard / 4) * CARD_UNIT_W;
				clipY = (iCard % 4) * CARD_UNIT_H;
			} else {
				clipX = x - (iCard % 2) * CARD_UNIT_W;
				clipY = 4 * CARD_UNIT_H;
			}
			g.setClip(x, iY, CARD_UNIT_W, CARD_UNIT_H);
			g.drawImage(img, clipX, iY - clipY, Graphics.LEFT | Graphics.TOP);
			g.setClip(x, iY, CARD_UNIT_W, CARD_UNIT_H);
		}
	}

	/**
	 * Draws the bottom cards across the top at y 2 with a 2-pixel gap, centred: 3 cards start at
	 * (128-54-4)/2 = 35, then 55 and 75.
	 */
	private void drawLordCard(Graphics g, Vector v, Image img) {
		if (v == null || img == null) {
			return;
		}
		if (v.size() <= 0) {
			return;
		}
		int iCard, x, clipX, clipY;
		for (byte b = 0; b < v.size(); b++) {
			iCard = ((Integer) v.elementAt(b)).intValue();
			x = b * (CARD_UNIT_W + 2)
					+ (SCREEN_W - v.size() * CARD_UNIT_W - 4) / 2;
			if (iCard < 52) {
				clipX = x - (iCard / 4) * CARD_UNIT_W;
				clipY = (iCard % 4) * CARD_UNIT_H;
			} else {
				clipX = x - (iCard % 2) * CARD_UNIT_W;
				clipY = 4 * CARD_UNIT_H;
			}
			g.setClip(x, 2, CARD_UNIT_W, CARD_UNIT_H);
			g.drawImage(img, clipX, 2 - clipY, Graphics.LEFT | Graphics.TOP);
			g.setClip(x, 2, CARD_UNIT_W, CARD_UNIT_H);
		}
	}

	/**
	 * Clears a 10-pixel strip at SCREEN_H-25 and, when inFlag is set, puts a caret under card
	 * CARD_CURSOR using drawCard's centring. Example: 17 cards and cursor 2 give 2*6+7 = 19, caret
	 * at x 20.
	 */
	public void drawCardCursor(Graphics g, boolean inFlag) {
		int iY = SCREEN_H - 25;
		g.setClip(0, iY, SCREEN_H, 10);
		g.setColor(BGCOLOR);
		g.fillRect(0, iY, SCREEN_H, 10);
		if (inFlag && vCard != null) {
			int iOffset = 0;
			if ((SCREEN_W - (vCard.size() - 1) * CARD_OFFSET - CARD_UNIT_W) > 0) {
				iOffset = (SCREEN_W - (vCard.size() - 1) * CARD_OFFSET - CARD_UNIT_W) / 2;
			}
			int x = CARD_CURSOR * CARD_OFFSET + iOffset;
			g.setColor(255, 0, 0);
			g.drawString("^", x + 3 - 2, iY, Graphics.LEFT | Graphics.TOP);
		}

		g.setClip(0, iY, SCREEN_H, 10);

	}

	/**
	 * Redraws the eight cards from CARD_CURSOR-4 to CARD_CURSOR+3 over a 48 by 33 background patch
	 * that starts half a card above the hand; indexes outside the hand are skipped.
	 */
	public void drawSelectCard(Graphics g, boolean inFlag, Image img) {
		if (vCard == null || img == null) {
			return;
		}

		int iY = CARD_MARGIN_TOP - CARD_UNIT_H / 2;
		int y = CARD_CURSOR - 4;
		int x = (CARD_CURSOR - 4) * CARD_OFFSET;
		if ((SCREEN_W - (vCard.size() - 1) * CARD_OFFSET - CARD_UNIT_W) > 0) {
			x += (SCREEN_W - (vCard.size() - 1) * CARD_OFFSET - CARD_UNIT_W) / 2;
		}
		g.setClip(x, iY, CARD_OFFSET * 4 * 2, CARD_UNIT_H * 3 / 2);
		g.setColor(BGCOLOR);
		g.fillRect(x, iY, CARD_OFFSET * 4 * 2, CARD_UNIT_H * 3 / 2);
		g.setClip(x, iY, CARD_OFFSET * 4 * 2, CARD_UNIT_H * 3 / 2);
		int iCard, clipX, clipY, clipW, iLift;

		for (byte b = (byte) y; b < CARD_CURSOR + 4; b++) {
			if (b >= vCard.size() || b < 0) {
				continue;
			}
			iLift = 0;
			iCard = ((Integer) vCard.elementAt(b)).intValue();

			// selected cards are drawn raised
			if ((gameScreen.vPlayPos.indexOf(new Integer(b))) > -1) {
				iLift = CARD_UNIT_H / 2;
			}
			x = b * CARD_OFFSET;
			if ((SCREEN_W - (vCard.size() - 1) * CARD_OFFSET - CARD_UNIT_W) > 0) {
				x += (SCREEN_W - (vCard.size() - 1) * CARD_OFFSET - CARD_UNIT_W) / 2;
			}

			if (iCard < 52) {
				clipX = x - (iCard / 4) * CARD_UNIT_W;
				clipY = (iCard % 4) * CARD_UNIT_H;
			} else {
				clipX = x - (iCard % 2) * CARD_UNIT_W;
				clipY = 4 * CARD_UNIT_H;
			}
			clipW = CARD_UNIT_W;
			// Cards right of the cursor are clipped narrower: cursor+1 keeps 18 pixels, cursor+2
			// 12, cursor+3 6.
			if (b >= CARD_CURSOR + 1) {
				clipW = (CARD_UNIT_W - ((b - (CARD_CURSOR + 1)) * CARD_OFFSET));
			}

			g.setClip(x, CARD_MARGIN_TOP - iLift, clipW, CARD_UNIT_H);
			g.drawImage(img, clipX, CARD_MARGIN_TOP - clipY - iLift, Graphics.LEFT | Graphics.TOP);
			g.setClip(x, CARD_MARGIN_TOP - iLift, clipW, CARD_UNIT_H);
		}
		// Each draw entry point ends by requesting garbage collection.
		Runtime.getRuntime().gc();
	}

	public void drawScore(Graphics g, int iScore, Image[] img) {
		if (img == null) {
			return;
		}
		drawPics(g, img);
		getScore(g, iScore, img[3]);
	}

	/**
	 * Draws the four-cell score selector (cells 23 by 13) above the hand and outlines cell iScore
	 * in red; the strip starts at (128-92)/2 = 18, so cell 2 is outlined at x 64. A negative
	 * iScore clears the strip instead.
	 */
	private void getScore(Graphics g, int iScore, Image img) {
		if (iScore > -1 && img != null) {
			g.setClip((SCREEN_W - 4 * 23) / 2, CARD_MARGIN_TOP - 14, 4 * 23, 13);
			g.drawImage(img, (SCREEN_W - 4 * 24) / 2, CARD_MARGIN_TOP - 14, Graphics.LEFT | Graphics.TOP);
			g.setClip((SCREEN_W - 4 * 23) / 2, CARD_MARGIN_TOP - 14, 23 * 4, 13);
			g.setClip((SCREEN_W - 4 * 23) / 2 + iScore * 23, CARD_MARGIN_TOP - 14, 23, 13);
			g.setColor(255, 0, 0);
			g.drawRect((SCREEN_W - 4 * 23) / 2 + iScore * 23, CARD_MARGIN_TOP - 14, 23 - 1, 13 - 1);
			g.setClip((SCREEN_W - 4 * 23) / 2 + iScore * 23, CARD_MARGIN_TOP - 14, 23, 13);
		} else {
			g.setColor(BGCOLOR);
			g.fillRect((SCREEN_W - 4 * 23) / 2, CARD_MARGIN_TOP - 14, 4 * 23, 13);
		}

	}

	/**
	 * Shows the last call while its SCORE is below 3; a positive SCORE sets MaxCallScore to 4
	 * minus it, e.g. 1 gives 3. The text is the pass label for SIDSCORE 0 or the called score,
	 * placed by whether the next caller is seat 0 or seat 2; when that caller is the local player
	 * the selector resets to cell 0.
	 */
	private void drawCallScore(Graphics g, Image img) {
		if (CallScore[2] < 3) {
			if (CallScore[2] > 0) {
				MaxCallScore = 4 - CallScore[2];
			}
	
			if (CallScore[0] == gameScreen.playUser[0]) {
				g.setClip(IMAGE_FACE_W, 38, IMAGE_FACE_H+16, 15);
				g.setColor(0, 0, 0);
				g.drawString(CallScore[3] == 0 ? "不叫分": "叫"+ CallScore[3] + "分", IMAGE_FACE_W+1, 38, Graphics.LEFT | Graphics.TOP);
				g.setClip(IMAGE_FACE_W, 38, IMAGE_FACE_H+16, 15);
				if(CallScore[0] == SID){
					getScore(g,0,img);
				}
			} else if (CallScore[0] == gameScreen.playUser[2]) {
				g.setClip(SCREEN_W - 72, 38, IMAGE_FACE_W+12,	15);
				g.setColor(0, 0, 0);
				g.drawString(CallScore[3] == 0 ? "不叫分": "叫" + CallScore[3] + "分", SCREEN_W - 32, 38, Graphics.RIGHT | Graphics.TOP);
				g.setClip(SCREEN_W - 72, 38, IMAGE_FACE_W+12, 15);
			}
		}
								
	}

	/**
	 * Faces, a 12-pixel slice of img[1] above the hand at POSITION 3, and the watched hand at
	 * POSITION 7.
	 */
	public void drawStartGame(Graphics g, Image[] img) {
		if (hUser == null || img == null) {
			return;
		}
		drawPics(g, img);
		int x = (SCREEN_W - 12) / 2;
		g.setClip(x, SCREEN_H - 28, 12, 13);
		if (POSITION == 3) {
			g.drawImage(img[1], x - 12, SCREEN_H - 28, Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(x, SCREEN_H - 28, 12, 13);
		if (vCard.size() > 0 && POSITION == 7) {
			drawCard(g, vCard, SCREEN_H - 25 - CARD_UNIT_H, 0, img[2]);
		}
		Runtime.getRuntime().gc();
	}

	/**
	 * Paints the three players: playUser[1] top right, playUser[2] top left, playUser[0] along the
	 * bottom. Each gets a face cell chosen by sex from img[0], a marker for states 7 and 8, the
	 * lord marker for playUser[3], a turn marker for playUser[4] (cleared otherwise) and, once a
	 * lord exists, the card count. dz and xt are loaded on each call and skipped if loading fails.
	 */
	private void drawPics(Graphics g, Image[] img) {
		String[] str;
		int x;
		int iUid = gameScreen.playUser[1];
		str = getUserInfo(iUid, hUser);
		x = 0;
		Image imgDz=null;
		Image imgXt=null;
		try {
			imgDz=Image.createImage("/dz.png");
			imgXt=Image.createImage("/xt.png");
			
		}catch (Exception e) {
		}
		if (str != null) {
			// The clip keeps the rightmost 31 pixels, so drawing at SCREEN_W-31 shows the sheet's
			// first face and SCREEN_W-62 its second; the male code gets the first.
			x = SCREEN_W
					- (((str[5].equals("m")) || (str[5].equals("男"))) ? 1 : 2) * IMAGE_FACE_W;
			g.setClip(SCREEN_W - IMAGE_FACE_W, 25, IMAGE_FACE_W, IMAGE_FACE_H
					* 2 + 6);
			g.drawImage(img[0], x, 25, Graphics.LEFT | Graphics.TOP);
			// States 7 and 8 expose one 12-pixel slice of img[1] by shifting the image 12 or 24
			// pixels left of the clip.
			if (str[6].equals("7")) {
				g.drawImage(img[1], SCREEN_W - IMAGE_FACE_W - 12, 25, Graphics.LEFT | Graphics.TOP);
			}
			if (str[6].equals("8")) {
				g.drawImage(img[1], SCREEN_W - IMAGE_FACE_W - 24, 25, Graphics.LEFT | Graphics.TOP);
			}
			if(gameScreen.playUser[3]>-1){
				if(gameScreen.playUser[3]==iUid){
					if(imgDz!=null){
						g.drawImage(imgDz,SCREEN_W-12-1,IMAGE_FACE_H*2+6,Graphics.LEFT | Graphics.TOP);
					}
				}
				if(gameScreen.playUser[4]==iUid){
					if(imgXt!=null){
						g.drawImage(imgXt,SCREEN_W-15-8,IMAGE_FACE_H*2+6,Graphics.LEFT | Graphics.TOP);
					}
				}else{
					g.setColor(BGCOLOR);
			        g.fillRect(SCREEN_W-15-8, IMAGE_FACE_H*2+6,8+2, 10);
				}
				g.setColor(0x0,0,0);
				g.drawString(gameScreen.iCardsNum[1]+"张", SCREEN_W - 25,IMAGE_FACE_H*2+16,Graphics.LEFT | Graphics.TOP);			
			}
			g.setClip(SCREEN_W - IMAGE_FACE_W, 25, IMAGE_FACE_W, IMAGE_FACE_H
					* 2 + 6);
			// The name clip assumes 7 pixels per character.
			g.setClip(SCREEN_W - 2 - str[1].length()*7, 0, str[1].length()*7, 25);
			g.setColor(0, 0, 0);
			g.drawString(str[1], SCREEN_W - 2, 25, Graphics.RIGHT | Graphics.BOTTOM);
			g.setClip(SCREEN_W - 2 - str[1].length()*7, 0, str[1].length()*7, 25);
		}
		str = null;

		iUid = gameScreen.playUser[2];
		str = getUserInfo(iUid, hUser);
		if (str != null) {
			// Left seat: x 0 shows the first face, -31 the second, against a clip starting at 0.
			x = (((str[5].equals("m")) || (str[5].equals("男"))) ? 0 : -1)
					* IMAGE_FACE_W;
			g.setClip(0, 25, IMAGE_FACE_W, IMAGE_FACE_H * 2 + 6);
			g.drawImage(img[0], x, 25, Graphics.LEFT | Graphics.TOP);
			if (str[6].equals("7")) {
				g.drawImage(img[1], -12, 25, Graphics.LEFT | Graphics.TOP);
			}
			if (str[6].equals("8")) {
				g.drawImage(img[1], -24, 25, Graphics.LEFT | Graphics.TOP);
			}
			if(gameScreen.playUser[3]>-1){
				if(gameScreen.playUser[3]==iUid){
					if(imgDz!=null){
						g.drawImage(imgDz,0,IMAGE_FACE_H*2+6,Graphics.LEFT | Graphics.TOP);
					}
				}
				if(gameScreen.playUser[4]==iUid){
					if(imgXt!=null){
						g.drawImage(imgXt,13,IMAGE_FACE_H*2+6,Graphics.LEFT | Graphics.TOP);
					}
				}else{
					g.setColor(BGCOLOR);
			        g.fillRect(13, IMAGE_FACE_H*2+6,8+2, 10);
				}
				g.setColor(0x0,0,0);
				g.drawString(gameScreen.iCardsNum[2]+"张", 4,IMAGE_FACE_H*2+16,Graphics.LEFT | Graphics.TOP);			
			}
			g.setClip(0, 25, IMAGE_FACE_W, IMAGE_FACE_H * 2 + 6);
			g.setClip(2, 0, str[1].length()*7, 25);
			g.setColor(0, 0, 0);
			g.drawString(str[1], 2, 25, Graphics.LEFT | Graphics.BOTTOM);
			g.setClip(2, 0, str[1].length()*7, 25);
		}
		str = null;

		iUid = gameScreen.playUser[0];
		str = getUserInfo(iUid, hUser);

		if (str != null) {
			x = 0;
			g.setClip(2, SCREEN_H - 15, SCREEN_W, 15);
			g.setColor(BGCOLOR);
			g.fillRect(2, SCREEN_H - 15, SCREEN_W, 15);
			// State 8 shows its marker before the name and moves the name 12 pixels right.
			if (str[6].equals("8")) {
				g.drawImage(img[1], -24, SCREEN_H - 12, Graphics.LEFT | Graphics.TOP);
				x = 12;
			}
			
			g.setColor(0, 0, 0);
			g.drawString(str[1], 2 + x , SCREEN_H - 15, Graphics.LEFT | Graphics.TOP);
			// After the name (7 pixels per character) come the lord marker, 15 pixels wide, and
			// the own card count in brackets.
			x=str[1].length()*7+1;
			if(gameScreen.playUser[3]>-1){
				if(gameScreen.playUser[3]==iUid){
					if(imgDz!=null){
						g.drawImage(imgDz,x,SCREEN_H-11,Graphics.LEFT | Graphics.TOP);
					}
					x+=15;
				}
				g.setColor(0x0,0,0);
				g.drawString("["+gameScreen.iCardsNum[0]+"]",x, SCREEN_H - 15,Graphics.LEFT | Graphics.TOP);			
			}
			
			g.setClip(2, SCREEN_H - 15, str[1].length()*7, 15);
		}
		str = null;
	}

	/**
	 * Paints the trick area. The record of the player now on turn is cleared, and all three are
	 * cleared once the turn returns to playUser[5], the last player who put down cards, so the
	 * round starts empty. Remaining records show as cards or as PASS when empty: own at
	 * SCREEN_H-25-44, right opponent at y 25, left at y 50. Then the own hand and, on the local
	 * turn, the cursor at card 0.
	 */
	private void drawPop(Graphics g, Image img) {
		if (hUser == null || img == null || sPlayRecord == null) {
			return;
		}

		int iY = SCREEN_H - 25 - CARD_UNIT_H * 2;

		for (int i = 0; i < sPlayRecord.length; i++) {
			if (gameScreen.playUser[i] == CurrentUser || CurrentUser==gameScreen.playUser[5]) {
				sPlayRecord[i] = null;
			}
		}
		if(gameScreen.playUser[5]!=CurrentUser){
			if (sPlayRecord[0] != null) {
				if (sPlayRecord[0].length() > 0) {
					drawCard(g, getCard(sPlayRecord[0]), iY, 0, img);
				} else {
					g.setClip((SCREEN_W - 28) / 2, iY, 28, 15);
					g.setColor(0, 0, 0);
					g.drawString("PASS", (SCREEN_W - 28) / 2, iY, Graphics.LEFT | Graphics.TOP);
					g.setClip((SCREEN_W - 28) / 2, iY, 28, 15);
				}
			}
			if (sPlayRecord[1] != null) {
				iY = 25;
				int x = SCREEN_W - 50;
				if (sPlayRecord[1].length() > 0) {
					Vector vTemp = getCard(sPlayRecord[1]);
					// The right opponent's row ends 31 pixels from the right edge: 3 cards give
					// 128-12-18-31 = 67; rows too wide for that start at x 1.
					if ((SCREEN_W - (vTemp.size() - 1) * CARD_OFFSET - CARD_UNIT_W) > 31) {
						x = (SCREEN_W - (vTemp.size() - 1) * CARD_OFFSET - CARD_UNIT_W) - 31;
					} else {
						x = 1;
					}
					drawCard(g, vTemp, iY, x, img);
					vTemp = null;
				} else {
					x = SCREEN_W - 50;
					g.setClip(x, iY, 28, 15);
					g.setColor(0, 0, 0);
					g.drawString("PASS", x, iY, Graphics.LEFT | Graphics.TOP);
					g.setClip(x, iY, 28, 15);
				}
			}
			if (sPlayRecord[2] != null) {
				iY = 50;
				int x = 30;
				if (sPlayRecord[2].length() > 0) {
					Vector vTemp = getCard(sPlayRecord[2]);
					// The left opponent's row starts at x 31 unless it is too long, then further
					// left: 18 cards give 128-102-18 = 8.
					if ((SCREEN_W - (vTemp.size() - 1) * CARD_OFFSET - CARD_UNIT_W) < 31) {
						x = (SCREEN_W - (vTemp.size() - 1) * CARD_OFFSET - CARD_UNIT_W);
					} else {
						x = 31;
					}
					drawCard(g, vTemp, iY, x, img);
					vTemp = null;
				} else {
					x = 30;
					g.setClip(x, iY, 28, 15);
					g.setColor(0, 0, 0);
					g.drawString("PASS", x, iY, Graphics.LEFT | Graphics.TOP);
					g.setClip(x, iY, 28, 15);
				}
			}

		}
		drawCard(g, vCard, CARD_MARGIN_TOP, 0, img);
		if (CurrentUser == SID) {
			g.setClip(0, CARD_MARGIN_TOP + CARD_UNIT_H + 2, SCREEN_W, 10);
			g.setColor(BGCOLOR);
			g.fillRect(0, CARD_MARGIN_TOP + CARD_UNIT_H + 2, SCREEN_W, 10);
			g.setClip(0, CARD_MARGIN_TOP + CARD_UNIT_H + 2, SCREEN_W, 10);
			CARD_CURSOR = 0;
			drawCardCursor(g, true);
		} else {
			drawCardCursor(g, false);
		}

	}
	/**
	 * End view: the last plays of all seats without PASS labels, the own play from x 1 via
	 * drawCard's offset path, then right-aligned score lines at y 70, 85 and 100, stopping at the
	 * first absent score or user. The play records are cleared afterwards.
	 */
	private void drawShow(Graphics g,Image img){
		if (hUser == null || img == null || sPlayRecord == null) {
			return;
		}		
		int iY = SCREEN_H - 25 - CARD_UNIT_H * 2;
		int x;
				
			if (sPlayRecord[0] != null) {
				if (sPlayRecord[0].length() > 0) {
					drawCard(g, getCard(sPlayRecord[0]), iY, 1, img);
				} 
			}
			if (sPlayRecord[1] != null) {
				iY = 25;
				x = SCREEN_W - 50;
				if (sPlayRecord[1].length() > 0) {
					Vector vTemp = getCard(sPlayRecord[1]);
					if ((SCREEN_W - (vTemp.size() - 1) * CARD_OFFSET - CARD_UNIT_W) > 31) {
						x = (SCREEN_W - (vTemp.size() - 1) * CARD_OFFSET - CARD_UNIT_W) - 31;
					} else {
						x = 1;
					}
					drawCard(g, vTemp, iY, x, img);
					vTemp = null;
				}
			}
			if (sPlayRecord[2] != null) {
				iY = 50;
				x = 30;
				if (sPlayRecord[2].length() > 0) {
					Vector vTemp = getCard(sPlayRecord[2]);
					if ((SCREEN_W - (vTemp.size() - 1) * CARD_OFFSET - CARD_UNIT_W) < 31) {
						x = (SCREEN_W - (vTemp.size() - 1) * CARD_OFFSET - CARD_UNIT_W);
					} else {
						x = 31;
					}
					drawCard(g, vTemp, iY, x, img);
					vTemp = null;
				} 
			}
			drawCardCursor(g, false);
		
			g.setClip(0, 70, SCREEN_W, 15*3);
			String[] str;
			for(int i=0;i<sScore.length&&(sScore[i]!=null);i++){
				str=getUserInfo(gameScreen.playUser[i],hUser);
				if(str==null)break;
				String strTemp=str[1]+"："+sScore[i]+"分";
				g.setColor(0);
				g.drawString(strTemp,SCREEN_W,70+i*15,Graphics.RIGHT | Graphics.TOP);
				strTemp=null;
			}
			
			g.setClip(0, 70, SCREEN_W, 15*3);
			sPlayRecord[0] = null;
			sPlayRecord[1] = null;
			sPlayRecord[2] = null;
		    
		}
	/**
	 * Clears the canvas, draws the faces and the own hand above the cursor strip at SCREEN_H-25-22
	 * = 81.
	 */
	public void drawDealCard(Graphics g, Image[] img) {
		if (hUser == null || img == null || vCard == null) {
			return;
		}

		g.setColor(BGCOLOR);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		drawPics(g, img);
		drawCard(g, vCard, SCREEN_H - 25 - CARD_UNIT_H, 0, img[2]);
		Runtime.getRuntime().gc();
	}
	/**
	 * As drawDealCard, plus the last call text right after SCALLSCORE and, on the local turn, the
	 * score selector at CARD_CURSOR.
	 */
	public void drawCallCard(Graphics g, Image[] img) {
		if (hUser == null || img == null || vCard == null) {
			return;
		}

		g.setColor(BGCOLOR);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		drawPics(g, img);
		drawCard(g, vCard, SCREEN_H - 25 - CARD_UNIT_H, 0, img[2]);
		if (CMD_TYPE == CMD_SCALLSCORE) {
			drawCallScore(g, img[3]);
		}
		if (CurrentUser == SID) {
			getScore(g, CARD_CURSOR, img[3]);
		}
		Runtime.getRuntime().gc();
	}
	/**
	 * Needs the bottom cards from SENDCALL; draws faces, the trick area with the own hand, then
	 * the bottom cards across the top.
	 */
	public void drawPopCard(Graphics g, Image[] img) {
		if (hUser == null || img == null || vCard_lord == null) {
			return;
		}
		g.setColor(BGCOLOR);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		drawPics(g, img);

		drawPop(g, img[2]);

		drawLordCard(g, vCard_lord, img[2]);
		Runtime.getRuntime().gc();
	}
	/**
	 * Faces, the bottom cards, then drawShow's last plays and scores.
	 */
	public void drawShowCard(Graphics g, Image[] img) {
		if (hUser == null || img == null) {
			return;
		}
		g.setColor(BGCOLOR);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		drawPics(g, img);
		drawLordCard(g,vCard_lord,img[2]);
		drawShow(g,img[2]);
		Runtime.getRuntime().gc();
	}
	/**
	 * Any non-numeric text, including an empty field from getCmdItem, becomes -1, so -1 doubles as
	 * "absent" throughout cmdDeal.
	 */
	public static int parseInt(String str) {
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException ex) {
			return -1;
		}
	}

	/**
	 * Card codes are two digits with an optional leading zero: 07 gives 7, 52 gives 52; an
	 * unparsable code gives -1.
	 */
	private Integer Convert(String str) {
		try {
			if (str.substring(0, 1).equals("0")) {
				str = str.substring(1);
			}
			return Integer.valueOf(str);
		} catch (NumberFormatException ex) {
			return new Integer(-1);
		}
	}
	
}
