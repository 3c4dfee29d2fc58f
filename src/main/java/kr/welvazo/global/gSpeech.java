/*
 * Alternates speech recognition and text-to-speech from a timer: gTimer posts to the handler ev,
 * and each message runs MyHandler. speech_R and speech_W hold the state of each side, and the
 * recognizer callbacks, the TTS-completed broadcast and the speakOut methods change them between
 * ticks. On each tick queued text comes first: an ongoing recognition is stopped, otherwise the
 * text is spoken. With nothing queued and no speech playing, listening is started again while
 * input is enabled. Recognized phrases and status colors go to the caller through mEv.onMessage.
 */
package kr.welvazo.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

public class gSpeech {
	
// 스피치
// ------------------------------------------	
	public boolean speech_W_ON = true; //true:음성출력 활성화   false:음성출력 비활성화
	public boolean speech_R_ON = true; //true:음성입력 활성화   false:음성입력 비활성화
	//-----
	private int speech_R = 0;// 0:음성대기활성화 * 1:음성인식 * 2:음성종료
	/**
	 * Only the value 1 blocks listening. speakOut sets 0 and the completion broadcast sets 9.
	 */
	private int speech_W = 0;// 0:음성대기활성화 * 1:음성대기   * 9:음성종료 
	/**
	 * Filled by speakOut and speakOut_ADD and emptied by the handler once the text is handed to
	 * the TTS engine.
	 */
	ArrayList<String> textSpeechData = new ArrayList<String>();   // 음성출력 보내기 
	//-----
	private SpeechRecognizer speech = null;	
	private Intent recognizerIntent;
	private gTimer gt = null;
	private Context mContext = null;// 현재 컨텍스트
	//-----
	private onEvent mEv;
	private BroadcastReceiver m_br = null;
	//-----
    private TextToSpeech myTTS;
	/**
	 * Handler(Callback) binds to the Looper of the constructing thread, so gSpeech must be created
	 * on a thread with a Looper.
	 */
	private Handler ev = new Handler(new gSpeech.MyHandler());

	// 타이머 주기마다 음성출력 대기열과 음성인식 상태를 처리
	private class MyHandler implements Handler.Callback{

		public boolean handleMessage (Message msg) {
			
			Log.i("speechTask===", "speech_R:" + speech_R + ", speech_W:" + speech_W);

			if (textSpeechData.size()>0){
				// With output disabled, queued text is dropped, not kept for later.
				if (!speech_W_ON) {
					textSpeechData.clear();
				}else if (speech_R==1){
					// The text stays queued and is spoken on a later tick, once a recognizer
					// callback moves speech_R off 1.
					speech.stopListening();

				}else{
					for(String str : textSpeechData) {
						// Example: speakOut("a") then speakOut_ADD("b") before a tick speaks "a"
						// with QUEUE_FLUSH, which cuts off any playing speech, then "b" with
						// QUEUE_ADD because speech_W is now 1.
						if (speech_W==0){
							speech_W = 1;
							mEv.onMessage(Global.MessageType.COLOR_SET, "speech_w,on");
				            myTTS.speak(str, TextToSpeech.QUEUE_FLUSH, null);
						}else{
							speech_W = 1;
							mEv.onMessage(Global.MessageType.COLOR_SET, "speech_w,on");
				            myTTS.speak(str, TextToSpeech.QUEUE_ADD, null);
						}
					}
					textSpeechData.clear();


				}			
			}else if (speech_W!=1) {
				if (speech_R_ON) {

					if (speech_R==0){
						speech_R = 1;						
						mEv.onMessage(Global.MessageType.COLOR_SET, "speech_r,on");
						speech.startListening(recognizerIntent);
						
					}else if (speech_R==2){
						// Listening restarts on the next tick, so each result leaves one idle
						// tick.
						speech_R = 0;
						
					}			
				} else {
					if (speech_R==1){
						speech.stopListening();						
					}
					
				}
			}
			
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	}
	
//------------------------------------------
	
	// 생성자
	@SuppressWarnings({ "deprecation", "unused" })
    public gSpeech(Context context, onEvent event) {

		mContext = context;		
		mEv = event;

		speech =  SpeechRecognizer.createSpeechRecognizer(mContext);
		speech.setRecognitionListener(recognitionListener);		
		recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Locale.getDefault());
		recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);		
		// Asks the recognizer for a single best match.
		recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
		
        myTTS = new TextToSpeech(mContext, textoninitListener);
		
		// ---when the sound has been finished --- TTS_QUEUE_PROCESSING_COMPLETED
		m_br = TTS_QUEUE_COMPLETED();
	    mContext.registerReceiver(m_br, new IntentFilter("android.speech.tts.TTS_QUEUE_PROCESSING_COMPLETED"));
		
		gt = new gTimer(ev);
		// The timer starts last, after speech and myTTS exist, because each tick uses both.
		gt.onTime(1000L, 500L);
	}	
	
	// 클로즈
	public void close() {		
		// The timer is closed before speech and myTTS are released and nulled, because each tick
		// dereferences both.
		if (gt != null) {
			gt.close();
			gt = null;
		}	
		if (speech != null) {			
			speech.destroy();
			speech = null;
		}
		if (m_br != null) {			
			mContext.unregisterReceiver(m_br);
			m_br = null;
		}
		if (myTTS != null) {			
			myTTS.shutdown();
			myTTS = null;
		}
	}
    
    private TextToSpeech.OnInitListener textoninitListener = new TextToSpeech.OnInitListener() {		
		public void onInit(int status) {			
		}
	};            

	// 음성입력
	private RecognitionListener recognitionListener  = new RecognitionListener() {
		public void onReadyForSpeech(Bundle params) {
		}
		public void onRmsChanged(float rmsdB) {
		}
		public void onBufferReceived(byte[] buffer) {
		}
		public void onBeginningOfSpeech() {
		}
		public void onEndOfSpeech() {			
		}
		public void onError(int error) {
			Log.i("onError", "음성err " + error + " : " + Global.getErrorText(error));

			// An error ends the attempt like a result does, so listening is retried on later
			// ticks.
			speech_R = 2;
			mEv.onMessage(Global.MessageType.COLOR_SET, "speech_r,off");			
		}
		public void onResults(Bundle results) {						
			ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			speechSend(matches);
			
			speech_R = 2;
			mEv.onMessage(Global.MessageType.COLOR_SET, "speech_r,off");
		}
		public void onPartialResults(Bundle partialResults) {
		}
		public void onEvent(int eventType, Bundle params) {
		}        
	};

	// 음성출력
    public void speakOut(String text) {
    	// Resetting speech_W and the queue makes the next tick flush whatever is playing and say
    	// only this text.
    	speech_W = 0;
        textSpeechData.clear();
        textSpeechData.add(text);
    }    

	// 음성추가 
    public void speakOut_ADD(String text) {
        // Keeps the queue and speech_W, so while speech_W is 1 the text is queued after the
        // current speech.
        textSpeechData.add(text);
    }
    
	// 음성출력 활성화
    public void speakOut_ON() {    	
    	speech_W_ON = true;
    }
    
	// 음성출력 비활성화 및 출력 중지
    public void speakOut_OFF() {
		speech_W_ON = false;
		// Playback stops at once. The queue is cleared on the next tick because speech_W_ON is
		// false.
		myTTS.stop();
    }
    
	// MESSAGE 전송 STR_MESSAGE
	private void mTextMessage(String msg) {
		mEv.onMessage(Global.MessageType.STR_MESSAGE, msg);
	}
	
	// MESSAGE 전송 STR_LIST
	@SuppressWarnings("unused")
	private void addListMessage(String msg) {
		mEv.onMessage(Global.MessageType.STR_LIST, msg);
	}

	// Message CAPTURED전송 ARR_SPEECH
	private void speechSend(ArrayList<String> msg) {
		mEv.onMessage(Global.MessageType.ARR_SPEECH, msg);
	}

	// sound completed
	private BroadcastReceiver TTS_QUEUE_COMPLETED() {
		 return new BroadcastReceiver() {	
			@Override
			public void onReceive(Context context, Intent intent) {			
				if(intent.getAction().equals("android.speech.tts.TTS_QUEUE_PROCESSING_COMPLETED")) {
					// 9 lets listening restart on the next tick.
					speech_W = 9;
					mEv.onMessage(Global.MessageType.COLOR_SET, "speech_w,off");			
				}
			}
		 };
	}
}
