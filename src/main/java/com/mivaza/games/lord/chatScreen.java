package com.mivaza.games.lord;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

class chatScreen extends Form implements CommandListener,Runnable {
	
	private LordMain lord;
	private hallScreen hallscreen;
	private menuScreen menuscreen;
	
	public static int iLoc = 0;

	public static int iSelect = 0;
	
	public static int iSID = 0;
	
	boolean isRun = true;
	
	/**
	 * Set from outside this class. The poll thread rebuilds the list within 500 ms (the editor
	 * stays as it is) and clears the flag.
	 */
	public static boolean isRepaint = false;
	
	/**
	 * Static, so a new chatScreen reopens in whichever mode, list or editor, was last shown.
	 */
	private static boolean isEdit = false;
	
	TextField textField;
	
	Command CMD_CHAT;

	public chatScreen(LordMain lord,hallScreen hallscreen) {
		super(null);
		this.lord = lord;
		this.hallscreen = hallscreen;
		CMD_CHAT = new Command("聊天",Command.ITEM,1);
		if (!isEdit){
			chatList();
		}else{
			chatEdit();
		}
		Start();
	}
	
	/**
	 * Opened from the menu, the list shows vChat_Play. Opened from the hall, it shows vChat.
	 */
	public chatScreen(LordMain lord,menuScreen menuscreen) {
		super(null);
		this.lord = lord;
		this.menuscreen = menuscreen;
		CMD_CHAT = new Command("聊天",Command.ITEM,1);
		if (!isEdit){
			chatList();
		}else{
			chatEdit();
		}
		Start();
	}

	private void chatList() {
		isEdit = false;
		// Deleting from the last index down keeps the remaining indices valid.
		for (int i = this.size() - 1; i >= 0; i--) {
			this.delete(i);
		}
		if (hallscreen != null){
			for(int i = 0; i < LordParameter.vChat.size(); i++) {
				this.append((String)LordParameter.vChat.elementAt(i));
			}
		}else if (menuscreen != null){
			for(int i = 0; i < LordParameter.vChat_Play.size(); i++) {
				this.append((String)LordParameter.vChat_Play.elementAt(i));
			}
		}
		this.addCommand(LordParameter.CMD_BACK);
		this.addCommand(CMD_CHAT);
		// The list offers BACK and CHAT, while the editor swaps CHAT for PRESS. BACK stays in
		// both.
		this.removeCommand(LordParameter.CMD_PRESS);
		this.setCommandListener(this);
	}
	
	private void chatEdit() {
		isEdit = true;
		// The editor holds no chat lines: a new line leaves it, and what is being typed, as it is.
		if (textField != null) {
			return;
		}
		for (int i = this.size() - 1; i >= 0; i--) {
			this.delete(i);
		}
		textField = new TextField("聊天内容：","",50, TextField.ANY);
		this.append(textField);
		this.addCommand(LordParameter.CMD_BACK);
		this.addCommand(LordParameter.CMD_PRESS);
		this.removeCommand(CMD_CHAT);
		this.setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable d) {
		if (c == LordParameter.CMD_BACK){
			// From the list BACK stops the refresh thread and leaves to a new hall or the stored
			// menu; from the editor it returns to the list, whose thread goes on.
			if (!isEdit){
				stop();
				if (hallscreen != null){
					lord.getHallScreen();
				}
				if (menuscreen != null){
					lord.getScreen(menuscreen);
				}
			}else{
				chatList();
			}
		}else if (c == CMD_CHAT){
			// A new form, opened in editor mode, shows with its text field holding the focus.
			stop();
			isEdit = true;
			if (hallscreen != null){
				lord.getChatScreen(hallscreen);
			}else{
				lord.getChatScreen(menuscreen);
			}
		}else if (c == LordParameter.CMD_PRESS){
			// Typed text is escaped so it cannot break the tag structure. The list is shown again
			// whether or not the send worked; a failed send shows the network alert.
			sendCommand(new StringBuffer("<Body id=CSTALK><SID>")
			.append(LordParameter.SID).append("</SID><TALK>")
			.append(escapeText(textField.getString())).append("</TALK></Body>").toString());
			chatList();
		}
	}
	
	/**
	 * Null gives an empty string. Only &, < and > are replaced, each once, so a typed "&lt;"
	 * becomes "&amp;lt;".
	 */
	private static String escapeText(String text) {
		if (text == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '&') {
				sb.append("&amp;");
			} else if (ch == '<') {
				sb.append("&lt;");
			} else if (ch == '>') {
				sb.append("&gt;");
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	private void Start(){
		new Thread(this).start();
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Runs until stop or an interrupt, rebuilding the form from this thread rather than the UI
		// thread.
		while(isRun){
			if (isRepaint){
				if (!isEdit){
					chatList();
				}else{
					chatEdit();
				}
				isRepaint = false;
			}
			try {
				Thread.sleep(500);
			} catch (java.lang.InterruptedException ie) {
				this.stop();
			}
		}
	}
		
	private void stop(){
		isRun = false;
	}
	
	private boolean sendCommand(String command){
		try{
			lord.lordThread.sendSocketCommand(command);
			return true;
		}catch (IOException ie){
			lord.getAlert("网络连接错误", "网络连接已经断开，无法连接到服务器，请检查网络！", 0);
		}
		return false;
	}
}
