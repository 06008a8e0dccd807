package com.baidu.voicerecognition.android;

/**
 * Stand-in for the speech client's candidate: one reading of a sentence.
 */
public class Candidate {
    private final String mWord;

    public Candidate(String word) {
        mWord = word;
    }

    public String getWord() {
        return mWord;
    }
}
