// Stand-in for the native media engine's JNI class EntranceConfig: the config centre of the cached
// server answers with the server's type and address (main looper).
package com.drabefen.nativeapi.interfaces;

public class EntranceConfig {
    private volatile EntranceConfigNotify notify;

    public void requestEntranceConfig(final EntranceConfigNotify notify) {
        this.notify = notify;
        MeetingServer.answer(new Runnable() {
            @Override
            public void run() {
                if (EntranceConfig.this.notify != notify) {
                    return;
                }
                MeetingServer.Server server = MeetingServer.currentServer();
                if (server == null) {
                    notify.onEntranceConfigFailed(MeetingServer.ERR_SESSION);
                } else {
                    notify.onEntranceConfigRep(server.type, server.address);
                }
            }
        });
    }

    public void release() {
        notify = null;
    }
}
