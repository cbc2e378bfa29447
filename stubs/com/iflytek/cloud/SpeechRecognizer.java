// Stand-in for the iFlytek MSC SpeechRecognizer: keeps parameters and grammars; no speech engine here, so it reports no result and no error.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechRecognizer {
    /** Returned by buildGrammar for an empty grammar. */
    public static final int ERROR_EMPTY_GRAMMAR = 1;
    private static final Pattern GRAMMAR_NAME = Pattern.compile("!grammar\\s+(\\w+)\\s*;");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private final Map<String, String> grammars = new HashMap<String, String>();
    private boolean listening;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    /** Sets one parameter; a null value removes it, and "params" with null clears them all. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /** Keeps the grammar under the name it declares ("!grammar name;") and reports it built. */
    public int buildGrammar(String grammarType, String grammarContent, final GrammarListener listener) {
        if (grammarContent == null || grammarContent.isEmpty()) {
            return ERROR_EMPTY_GRAMMAR;
        }
        Matcher m = GRAMMAR_NAME.matcher(grammarContent);
        final String id = m.find() ? m.group(1) : Integer.toHexString(grammarContent.hashCode());
        grammars.put(id, grammarContent);
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBuildFinish(id, null);
                }
            });
        }
        return 0;
    }

    public int startListening(RecognizerListener listener) {
        listening = true;
        return 0;
    }

    public void stopListening() {
        listening = false;
    }

    public void cancel() {
        listening = false;
    }
}
