/* Stand-in for the Herewhite whiteboard SDK (no registry serves it); see WhiteSdk. */
package com.herewhite.sdk.domain;

public interface Promise<T> {
    void then(T t);

    void catchEx(SDKError t);
}
