/*
 * Owns the socket to the game server. Outgoing text is turned into UTF-8 bytes and passed through
 * BASE64Encoder.encode before it is written. A reader thread polls every 200 ms, reads until the
 * stream ends, decodes the bytes and passes the string to LordParameter.cmdDeal. The connection
 * fields are opened lazily, either by Start or by the first send. stop closes them and ends the
 * loop.
 */
package com.mivaza.games.lord;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class LordThread implements Runnable {

	private DataOutputStream os; // 输出流

	private DataInputStream is; // 输入流

	/**
	 * Holds the bytes of one read pass and is reset after they are decoded.
	 */
	private ByteArrayOutputStream bos = new ByteArrayOutputStream();

	private StreamConnection c;

	/**
	 * run sets this to true and stop sets it to false. The loop checks it once per pass.
	 */
	public boolean isRun; // 线程是否继续运行

	LordParameter lordParameter;

	LordMain lord;

	Thread thread;

	public LordThread(LordMain lord) {
		this.lord = lord;
		lordParameter = new LordParameter(true);
	}

	/*
	 * Send information to the socket server =============================
	 * Socket发送数据给Server端
	 */
	public void sendSocketCommand(String cmd) throws IOException {
		// If Start could not connect, the first send tries again, because os is still null.
		if (os == null) {
			SocketConnection();
		}
		// The encoded bytes are written without any length or delimiter. flush pushes them out at
		// once.
		os.write(BASE64Encoder.encode(cmd.getBytes("utf-8")));
		os.flush();
	}

	/*
	 * Socket Retrieve data from the server ======================= 从Socket
	 * Server端抓取数据
	 */
	private void getSocketCommand() throws java.io.IOException { 
		byte b;
		// Reading blocks until bytes arrive and stops only when the byte cast from read() equals
		// -1. Everything read up to then is handled as one message.
		while((b = (byte)is.read()) != -1) {
			bos.write(b);
		}

		// 有数据读入时，解码后交给命令处理
		if(bos.size() > 0){
			String info = new String(BASE64Encoder.decode(bos.toByteArray()), "utf-8");
			// The buffer is reset before cmdDeal, so the next pass starts empty even if handling
			// throws.
			bos.reset();
			lordParameter.cmdDeal(info);
		}
	}

	public boolean isConnection(){
		try{
			// The probe connection is closed straight away. Only whether open succeeds matters.
			StreamConnection sc = (StreamConnection) Connector.open("socket://" + LordParameter.SOCKET_URL + ":" + LordParameter.SOCKET_PORT);
			if (sc != null){
				sc.close();
				sc = null;
			}
		}catch (IOException ie){
			return false;
		}
		return true;
	}

	/** start to connect the Socket server,and initialize it(打开一个线程去连接Socket) */
	public void Start() {
		// The reader starts before the connection opens. Early passes fail while is is null, the
		// exception is caught in run, and the pass is retried 200 ms later.
		thread = new Thread(this);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
		try{
			// A failed connect here is swallowed, and os stays null for sendSocketCommand to
			// retry.
			if (os == null){
				SocketConnection();
			}
		}catch (IOException ie){
		}
	}

	/** The main thread : detect income data, （从socket中读取数据的主要线程） */
	public void run() {
		isRun = true;
		while (isRun) { // 通向socket的通道稳定的话，如果工程自动退出可以把它转为false
			synchronized (this) {
				try {
					getSocketCommand();
					this.notifyAll(); // 继续等待下个数据
				} catch (Exception err) {
				}
			}
			try {
				Thread.sleep(200); // 每隔0.2秒检查一次socket里有没有数据
			} catch (InterruptedException eie) {
				// An interrupt calls stop, which closes the streams and ends the loop.
				stop(); // 工程暂停时停止线程
			}
		}
	}

	// connect to a socket server（连接到Socket服务器上去）
	private void SocketConnection() throws IOException {
		c = (StreamConnection) Connector.open("socket://" + LordParameter.SOCKET_URL + ":" + LordParameter.SOCKET_PORT);
		os = c.openDataOutputStream();
		is = c.openDataInputStream();
	}

	public void stop() {
		try {
			if (os != null){
				os.close();
			}
			if (is != null)
				is.close();
			if (c != null)
				c.close();
		} catch (java.io.IOException ie) {
		}
		if (this.thread != null && this.thread.isAlive()) {
			Thread.yield();
		}
		// isRun is cleared after the streams are closed, so a read still blocked fails and the
		// loop then exits.
		isRun = false;
	}
}
