/*
 * IOException meaning no network, so callers treat it as failure.
 */
package com.zenrotor.sdkmaster.https;

import java.io.IOException;

public class NoNetworkException extends IOException {
    public NoNetworkException() {
        super("network is not connected");
    }
}
