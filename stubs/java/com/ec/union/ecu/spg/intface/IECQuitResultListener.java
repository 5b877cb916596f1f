/* Stand-in for the ECUnion SDK (no service here): the answer to the quit dialog. */
package com.ec.union.ecu.spg.intface;

public interface IECQuitResultListener {
    void onQuit();

    void onCancel();
}
