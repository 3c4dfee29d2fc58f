/*
 * Runs one TCP client connection on its own thread: run connects to mAddr:mPort, takes the socket
 * streams, then blocks in a read loop until end of stream, an IOException or close(). While the
 * shared Global.SOC_FILE flag is set, incoming bytes are collected raw and written to
 * Global.SOC_FILE_PATH; otherwise they are reassembled into STX/ETX text frames. sendString needs
 * outputStream, which run sets after connecting, so calls made before that send nothing.
 * sendString writes through a single-thread executor, while sendSocImage and recvSocImage use the
 * socket directly on the caller's thread.
 */
package kr.welvazo.global;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.welvazo.global.Global.MessageTypeClass;

/**
 * Connects in run(), then reads STX/ETX-framed EUC-KR text. It posts to the handler: COLOR_SET for
 * status strings, SOCK_CONNECTED, SOCK_DATA payload, SOCK_DISCONNECTED, SOCK_CLOSED connect failure.
 */
public class gSocket extends Thread {

	/**
	 * Created in connect and null until run has called it.
	 */
	private Socket mSocket = null;
	private String mAddr = "localhost";// 아이피	
	private int mPort = 8080; // 포트
	private boolean mConnected = false;// 접속 상태	
	private InputStream inputStream = null;// 인풋	
	private OutputStream outputStream = null;// 아웃풋
	private Handler mHandler = null;// 중개기
	private boolean mClose = false;// 접속해제	
	FileOutputStream fos;
	File recv_file;
	/**
	 * Collects the bytes of the current chunk in text mode, or of the whole file in file mode.
	 */
	private ByteArrayOutputStream byteArrayOutputStream;
	private String response;
	/**
	 * Keeps a frame that began with STX across reads until a chunk ending in ETX completes it.
	 */
	private String tmp_response;
	private byte[] result;
	/**
	 * A single worker thread keeps writes in the order sendString was called.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor();

	// 생성자 (핸들러)
	public gSocket(Handler handler) {
		this.mHandler = handler;
	}

	// 생성자 (핸들러,아이피,포트)
	public gSocket(Handler handler, String ip, int port) {
		this.mHandler = handler;
		this.mAddr = ip;
		this.mPort = port;
	}
	
	// 클로즈
	public void close() {
		// mClose is set before the streams are closed. The blocked read then fails and the loop
		// exits.
		mClose = true;
		// shutdown stops new sends from being accepted, while already queued writes still run.
		sender.shutdown();
		makeMessage(MessageTypeClass.COLOR_SET, "socket,closed");
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
			Log.i("gSocket::close", "error:inputStream.close()");
		}
		try {
			if (outputStream != null) {
				outputStream.close();
			}
		} catch (IOException e) {
			Log.i("gSocket::close", "error:outputStream.close()");
		}		
	}
	
	
	// 핸들러 메세지
	private void makeMessage(int what, Object obj) {

		Message msg = Message.obtain();

		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	// 접속시도
	public boolean connect(String ip, int port) {
		InetSocketAddress mRemoteAddress = null;
		
		try {
			makeMessage(MessageTypeClass.COLOR_SET, "socket,connect");
			
			// A name that cannot be resolved throws UnknownHostException, an IOException, so it is
			// reported like a refused connection.
			mRemoteAddress = new InetSocketAddress(InetAddress.getByName(ip),
					port);
			
			// 0.5초 타임아웃으로 접속 시도
			mSocket = new Socket();
			mSocket.connect(mRemoteAddress, 500);
			return true;			
		} catch (IOException e) {
			makeMessage(MessageTypeClass.SOCK_CLOSED, "closed");
			makeMessage(MessageTypeClass.COLOR_SET, "socket,closed");
			return false;
		}
	}

	// 소켓스타트
	@Override
	public void run() {

		// 접속시도
		if (!connect(mAddr, mPort)) {
			// A failed connect ends the thread here. Only SOCK_CLOSED is posted, not
			// SOCK_DISCONNECTED.
			return;
		}

		// 접속이 되었는지 확인...
		if (mSocket == null) {
			return;
		}

		// 인풋스팀 얻기
		try {
			// sendString starts writing only after outputStream is set here.
			inputStream = mSocket.getInputStream();
			outputStream = mSocket.getOutputStream();
		} catch (IOException e) {
			Log.i("socketrun::inputStream", "error");
		}

		mConnected = true;// 접속되었음을 알림
		makeMessage(MessageTypeClass.SOCK_CONNECTED, "connect");// 핸들러 메세지 보냄 (접속성공)
		makeMessage(MessageTypeClass.COLOR_SET, "socket,connect_on");		

		// End of stream, mClose or an IOException (a closed or reset connection) ends the loop and
		// the thread.
		while (!Thread.interrupted()) {
			if (mClose) {
				Log.i("gSocket.run", "-----------" + " mClose=" + mClose);
				break;
			}
			try {				
                byteArrayOutputStream = new ByteArrayOutputStream();
				// 서버로부터 메세지 수신
                int byteRead;
                // A single read returns at most 10240 bytes, so a frame or file can span several
                // reads.
                byte[] buffer = new byte[10240];
                while ((byteRead = inputStream.read(buffer)) != -1){
    				if (mClose) {
    					Log.i("gSocket.run", "-----" + " inputStream" + " mClose=" + mClose);
    					break;
    				}
                    makeMessage(MessageTypeClass.COLOR_SET, "socket,connect_read");
                    byteArrayOutputStream.write(buffer, 0, byteRead);
                    
                    // File mode: bytes are kept undecoded until their total equals
                    // Global.SOC_FILE_SIZE. Example: size "25000" with full reads gives totals
                    // 10240, 20480, 25000, and the file is written on the third read.
                    if (Global.SOC_FILE) {
                    	Log.e("SOC_FILE::", String.valueOf(byteRead));
                    	result = byteArrayOutputStream.toByteArray();
                    	Log.e("byteArrayOutputStream::", String.valueOf(result.length));
                        if (result.length == Integer.parseInt(Global.SOC_FILE_SIZE)) {
                        	Log.e("SOC_FILE_SIZE::", String.valueOf(result.length) + "/" + Global.SOC_FILE_SIZE);
                            File f = new File(Global.SOC_FILE_PATH);
                            Log.e("Global.SOC_FILE_PATH::", Global.SOC_FILE_PATH);
                            // false means any existing file is replaced, not appended to.
                            FileOutputStream stream = new FileOutputStream(f, false);
                            byteArrayOutputStream.writeTo(stream);
                            stream.close();
                            // Clearing the three globals switches the next read back to text
                            // framing.
                            Global.SOC_FILE = false;
                            Global.SOC_FILE_PATH = "";
                            Global.SOC_FILE_SIZE = "";
                            byteArrayOutputStream.reset();
                        }
                    }else{
                    	response = byteArrayOutputStream.toString("EUC-KR");
                        // Example: a frame split into "STX abc", "def" and "ghi ETX" is stored,
                        // then appended twice, and "abcdefghi" is posted once with both markers
                        // stripped.
                        if (response.substring(0, 1).equals(Global.STX) && response.substring(response.length() - 1).equals(Global.ETX)) {
                        	response = response.substring(1,response.length()-1);
                        	
                    		Log.e("gSocket", "response.length:" + response.length());
                            makeMessage(MessageTypeClass.SOCK_DATA, response);
                            tmp_response = "";
                        } else if (response.substring(0, 1).equals(Global.STX)) {
                        	tmp_response = response;
                        } else if (response.substring(response.length() - 1).equals(Global.ETX)) {
                        	tmp_response += response;
                        	response = tmp_response.substring(1,tmp_response.length()-1);
                    		Log.e("gSocket99", "response.length:" + response.length());
                            makeMessage(MessageTypeClass.SOCK_DATA, response);
                            tmp_response = "";
                        } else {
                        	tmp_response += response;
                        }
                    	
                    	// Only the current chunk is cleared here. Partial frame text stays in
                    	// tmp_response.
                    	byteArrayOutputStream.reset();                    	
                    }   
                    // connect_read is posted before each chunk and connect_on after it.
                    makeMessage(MessageTypeClass.COLOR_SET, "socket,connect_on");
                }
				// The inner loop ends at end of stream or on mClose, so the outer loop body runs
				// at most once.
				break;
			} catch (IOException e) {
				break;
			}
		}
		
		// Reached after close(), end of stream or a read error. Global.SOC_STATE is cleared for
		// all three.
		makeMessage(MessageTypeClass.SOCK_DISCONNECTED, "disconnect");
		makeMessage(MessageTypeClass.COLOR_SET, "socket,closed");
		mConnected = false;
		Global.SOC_STATE = false;
	}

	// 접속상태 확인
	public synchronized boolean isConnected() {
		return mConnected;
	}
	

	// 서버와 접속을 종료한다.
	public void s_close() {
		try {			
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
			Log.e("socket::close::", "error");
		}
	}

	// 스트링보내기
	public void sendString(String data) {
		try {
			if (outputStream != null) {
				makeMessage(MessageTypeClass.COLOR_SET, "socket,send");
				
				// Each message is framed STX+data+ETX and encoded as EUC-KR. The writes run in call
				// order on one sender thread so the caller never blocks on the socket.
				byte[] buffer = (Global.STX+data+Global.ETX).getBytes("EUC-KR");
				Send sendThread = new Send(outputStream, buffer);
				sender.execute(sendThread);
			}
		} catch (IOException e) {
			Log.e("socket::sendString::", "error");
		}
	}
	
    public void recvSocImage(String FullPath, String FileSize){                
        try {
			// Discards one line, read byte by byte so no file bytes are taken with it, then writes
			// everything read into FullPath, replacing any existing file, until read returns 0 or -1.
			int c;
			while ((c = mSocket.getInputStream().read()) != -1 && c != '\n');

            // Incoming File Save.
            File file = new File(FullPath);
            FileOutputStream fileOut = new FileOutputStream(file);
            

            byte[] buffer = new byte[10240];
            int byteRead;
            // A blocking socket read returns -1 only when the peer closes its output, so the copy
            // lasts until then.
            while((byteRead = mSocket.getInputStream().read(buffer))>0){
            	fileOut.write(buffer, 0, byteRead);
            	fileOut.flush();
            }
            fileOut.close();

        } catch (IOException e) {
			e.printStackTrace();
        }
	}

    /**
     * Copies the raw file bytes to the socket on the calling thread, with no STX/ETX framing,
     * length prefix or executor.
     */
    public void sendSocImage(String FullPath){
    	Log.e("sendSocImage", FullPath);
		try {
            byte[] buffer = new byte[10240];
            DataInputStream fileIn = new DataInputStream(
            		new FileInputStream(new File(FullPath)));
            DataOutputStream socketOut = new DataOutputStream(mSocket.getOutputStream());

            int byteRead;
            while (true) {
                byteRead = fileIn.read(buffer);
                if (byteRead == -1)
                    break;
                
                Log.e("image:send:byteRead::", String.valueOf(byteRead));
                socketOut.write(buffer, 0, byteRead);
                socketOut.flush();
            }
            fileIn.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}  
    
    
	// 데이터 전송 (소켓, 데이타)
	public class Send extends Thread {
		private OutputStream outputStream = null;
		private byte[] data = null;

		public Send(OutputStream outputStream, byte[] data) {
			this.outputStream = outputStream;
			this.data = data;
		}

		public void run() {
			try {
				outputStream.write(data);				
				outputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Posted even when the write failed.
			makeMessage(MessageTypeClass.COLOR_SET, "socket,send_end");
		}
	}
}
