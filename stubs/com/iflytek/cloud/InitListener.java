// Stand-in for the iFlytek MSC InitListener.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
