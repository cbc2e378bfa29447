// Stand-in for the iFlytek MSC GrammarListener.
package com.iflytek.cloud;

public interface GrammarListener {
    void onBuildFinish(String grammarId, SpeechError error);
}
