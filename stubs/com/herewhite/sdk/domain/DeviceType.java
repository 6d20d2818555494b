/* Stand-in for the Herewhite whiteboard SDK (no registry serves it); see WhiteSdk. */
package com.herewhite.sdk.domain;

public enum DeviceType {
    desktop, touch
}
