/*
 * Connects the Baidu voice recognition client to native game code through nativeRecognitionState.
 * init creates the shared client and config, the SampleRate and Language setters change that
 * config, and each start method begins recognition from either the microphone or a file-feeding
 * thread. The listener turns client statuses into VOICE_STATE_* codes and clears the recognition
 * flag when a session ends. All state is static and shared: mClient, config, IsRecognition and
 * mAudioFileThread. init must run before any other method, because config and mClient are used
 * without null checks.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.Log;

import com.baidu.voicerecognition.android.Candidate;
import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.baidu.voicerecognition.android.VoiceRecognitionConfig;

import java.util.List;

public class Cocos2dxVoiceRecognition {

    /**
     * The VOICE_TYPE_* values are compared with mType to choose the speech mode in init and the
     * result format in UpdateRecognitionResult.
     */
    public static final int VOICE_TYPE_INPUT = 0;
    public static final int VOICE_TYPE_SEARCH = 1;

    /**
     * The VOICE_STATE_* values are the first argument to nativeRecognitionState, so the native
     * side must use the same numbering.
     */
    public static final int VOICE_STATE_START_RECORDING = 0;
    public static final int VOICE_STATE_SPEECH_START = 1;
    public static final int VOICE_STATE_SPEECH_END = 2;
    public static final int VOICE_STATE_FINISH = 3;
    public static final int VOICE_STATE_UPDATE_RESULTS = 4;
    public static final int VOICE_STATE_USER_CANCELED = 5;
    public static final int VOICE_STATE_ERROR = 6;
	
	private static int mType = VOICE_TYPE_INPUT;
	private static VoiceRecognitionClient mClient;
	private static VoiceRecognitionConfig config;

	private static String API_KEY = "YOUR_API_KEY";
	private static String SECRET_KEY = "YOUR_SECRET_KEY";
	
	/**
	 * Set true only when the client reports status 0. It is cleared on status 5, on status 61440
	 * and in onError. It stops a second start call and skips speakFinish or stopVoiceRecognition
	 * when no session is active.
	 */
	private static boolean IsRecognition = false;
	
	public static void init(Context pContext) {
		mClient = VoiceRecognitionClient.getInstance(pContext);
		
		mClient.setTokenApis(API_KEY, SECRET_KEY);
		config = new VoiceRecognitionConfig();
		
		// Speech mode follows mType: input mode selects 1, and any other type selects 0.
		if (mType == VOICE_TYPE_INPUT)
			config.setSpeechMode(1);
		else
			config.setSpeechMode(0);

		config.enableNLU();
		
		// This 16000 default can be changed later by SampleRate8K or SampleRate16K, which edit the
		// same config object and take effect at the next start.
		config.setSampleRate(16000);
		config.setUseDefaultAudioSource(true);
	}
	
    /**
     * Null, non-List and empty results send nothing. In search mode the first element's toString
     * is sent. In input mode the result is treated as a list of sentences, each a list of
     * candidates. The first candidate's word of each non-empty sentence is concatenated, so
     * [["hel",...],[],["lo"]] gives "hello".
     */
    private static void UpdateRecognitionResult(int voice_state, Object result) {
        if (result == null || !(result instanceof List))
            return;

        if(((List<?>)result).size() > 0) {
	        if (mType == VOICE_TYPE_SEARCH) {

	        	String recognition_result =((List<?>)result).get(0).toString();
	
	        	nativeRecognitionState(voice_state, recognition_result);
	        }
	        else if (mType == VOICE_TYPE_INPUT){
	
	            List<List<Candidate>> wordCandidates = (List<List<Candidate>>) result;
	            StringBuffer sb = new StringBuffer();
	            for (List<Candidate> sentence : wordCandidates) {
	                if (sentence != null && sentence.size() > 0) {
	                    sb.append(sentence.get(0).getWord());
	                }
	            }
	            Log.d("changying", " UpdateRecognitionResult: " + sb.toString());
	            nativeRecognitionState(voice_state, sb.toString());
	        }
        }
    }
	
	public static void SampleRate8K() {
		config.setSampleRate(8000);
	}
	
	public static void SampleRate16K() {
		config.setSampleRate(16000);
	}
	
	public static void LanguageChinese() {
		config.setLanguage("cmn-hans-CN");
	}
	
	public static void LanguageCantonese() {
		config.setLanguage("yue-hans-CN");
	}
	
	public static void LanguageEnglish() {
		config.setLanguage("en-GB");
	}
	
	//开始识别
	public static void startRecognition() {
		if (!IsRecognition) {
            // This is reset to true because startVoiceDataRecognition sets it false on the shared
            // config.
            config.setUseDefaultAudioSource(true);
			int code = mClient.startVoiceRecognition(mListener, config);
			// A nonzero code means the client did not start, so the error is sent straight to
			// native code and IsRecognition stays false.
			if (code != 0) {
				String error_code = getVoiceRecognitionError(code);
				nativeRecognitionState(VOICE_STATE_ERROR, "启动失败:" + error_code);
			}
		}
	}
	
	//开始识别音频文件数据
	public static void startVoiceDataRecognition(String file_name) {
		if (!IsRecognition) {
            config.setUseDefaultAudioSource(false);
			int code = mClient.startVoiceRecognition(mListener, config);
			if (code == 0) {
                // The feeding thread is created only after a successful start. It receives the
                // client and the file name.
                mAudioFileThread = new Cocos2dxAudioFileThread(mClient, file_name);
                mAudioFileThread.start();
			}
			else {
				String error_code = getVoiceRecognitionError(code);
				nativeRecognitionState(VOICE_STATE_ERROR, "启动失败:" + error_code);
			}
		}
	}

    //停止音频文件输入线程
    private static Cocos2dxAudioFileThread mAudioFileThread = null;
    /**
     * Calling this twice does nothing the second time, because the field is nulled after exit.
     * That lets status 4, status 5, onError, speakFinishRecognition and stopRecognition all call
     * it without checks.
     */
    private static void stopRecordThread() {
        if (mAudioFileThread == null) {
            return;
        }

        mAudioFileThread.exit();
        mAudioFileThread = null;
    }

	//手动结束录音，解码识别
	public static void speakFinishRecognition() {
		if (IsRecognition) {
			mClient.speakFinish();
		}
		
		// The file thread is stopped even when no session is flagged active.
		stopRecordThread();
	}
	
	//取消识别
	public static void stopRecognition() { 
		if (IsRecognition) {
			mClient.stopVoiceRecognition();
		}
		
		stopRecordThread();
	}
	
	/**
	 * Statuses other than the six listed are ignored.
	 */
	private static VoiceRecognitionClient.VoiceClientStatusChangeListener mListener = new VoiceRecognitionClient.VoiceClientStatusChangeListener() {
		@Override
		public void onClientStatusChange(int status, Object obj) {
			switch (status) {
				case 0: //开始录音
					IsRecognition = true;
					nativeRecognitionState(VOICE_STATE_START_RECORDING, "");
					break;
				case 2: //监测到说话
					nativeRecognitionState(VOICE_STATE_SPEECH_START, "");
					break;
				case 4: //监测到语音结束
					nativeRecognitionState(VOICE_STATE_SPEECH_END, "");
					stopRecordThread();
					break;
				case 5: //语音识别完成，返回引擎的结果
					// The file thread is stopped before the final result is delivered, and the
					// flag is cleared only after native code has received that result.
					stopRecordThread();
	
					UpdateRecognitionResult(VOICE_STATE_FINISH, obj);
					IsRecognition = false;
					break;
				case 10: //连续上屏
					UpdateRecognitionResult(VOICE_STATE_UPDATE_RESULTS, obj);
					break;
				case 61440: //用户取消
					nativeRecognitionState(VOICE_STATE_USER_CANCELED, "");
					IsRecognition = false;
					break;
			}
		}
		
		@Override
		public void onError(int errorType, int errorCode) {
			// The flag is cleared first, so native code reacting to the error can start a new
			// session.
			IsRecognition = false;
			String error_code = getVoiceRecognitionError(errorCode);
			nativeRecognitionState(VOICE_STATE_ERROR, "状态错误: " + error_code);
			stopRecordThread();
		}
		
		@Override
		public void onNetworkStatusChange(int status, Object obj) {
		}
	};
	
	public static String getVoiceRecognitionError(int error_code) {
		// Codes not listed return this empty string, so the message sent is only its prefix.
		String result = "";
		switch (error_code) {
			case 131073:
				result = "未知";
				break;
			case 131074:
				result = "没有说话";
				break;
			case 131075:
				result = "语音太长或太短";
				break;
			case 131077:
				result = "so异常";
				break;
			case 196609:
				result = "设备不可用";
				break;
			case 196610:
				result = "录音中断";
				break;
			case 262145:
				result = "网络不可用";
				break;
			case 262146:
				result = "连接失败";
				break;
			case 262147:
				result = "网络超时";
				break;
			case 262148:
				result = "数据解析失败";
				break;
			case 339969:
				result = "参数错误";
				break;
			case 339970:
				result = "内部错误";
				break;
			case 339971:
				result = "识别错误";
				break;
			case 339972:
				result = "认证失败";
				break;
			case 339973:
				result = "语音质量";
				break;
		}
		return result;
	}

    /**
     * 录音状态信息回调
     */
    private static native void nativeRecognitionState(int voice_state, String info);
}
