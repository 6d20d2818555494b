/* Stand-in for the XG (Tencent) push SDK's XGPushClickedResult (no registry serves it): the clicked push's custom content. */
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private final String customContent;

    XGPushClickedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
