package com.veldenia.zposextlib.ipc.server;

import android.os.Message;

/**
 * Stand-in for the ZPOS IPC library's message callback (used by
 * com/veldenia/zposextlib/ipc/server/IPCServerService.java): receives the client messages the
 * service hands on.
 */
public interface IOnHandleMessage {
    void onHandleMessage(Message msg);
}
