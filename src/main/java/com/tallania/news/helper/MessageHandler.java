/*
 * Routes Handler messages to a weakly held target, so a queued message never keeps the target
 * alive. Messages are dropped once the target has been collected, and only logged while it reports
 * isFinishing().
 */
package com.tallania.news.helper;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import org.fenvedor.library.log.Logger;

public class MessageHandler extends Handler {

    private WeakReference<MessageTarget> targetRef;

    public interface MessageTarget {
        void onMessage(Message msg);
        boolean isFinishing();
    }

    public MessageHandler(MessageTarget target) {
        targetRef = new WeakReference<MessageTarget>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageTarget target = targetRef.get();
        if (target != null) {
            if (target.isFinishing()) {
                Logger.info("MsgHandler", target.getClass().getSimpleName() + " handleMessage but is finishing");
                Logger.info("MsgHandler", msg.toString());
            } else {
                target.onMessage(msg);
            }
        }
    }
}
