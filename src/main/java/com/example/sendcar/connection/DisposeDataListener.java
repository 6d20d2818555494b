package com.example.sendcar.connection;

/**
 * Receives the reply of a server request on the main thread.
 */
public interface DisposeDataListener {

    void onSuccess(Object responseObj);

    void onFailure(Object reasonObj);
}
