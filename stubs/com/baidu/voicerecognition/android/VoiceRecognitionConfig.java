package com.baidu.voicerecognition.android;

/**
 * Stand-in for the speech client's settings; the client reads them when a recognition starts.
 */
public class VoiceRecognitionConfig {
    int speechMode;
    boolean nlu;
    int sampleRate = 16000;
    boolean useDefaultAudioSource = true;
    String language = "cmn-hans-CN";

    public void setSpeechMode(int speechMode) {
        this.speechMode = speechMode;
    }

    public void enableNLU() {
        nlu = true;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setUseDefaultAudioSource(boolean useDefaultAudioSource) {
        this.useDefaultAudioSource = useDefaultAudioSource;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
