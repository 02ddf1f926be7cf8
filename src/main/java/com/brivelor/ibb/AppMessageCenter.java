/*
 * Delivers typed messages to registered receivers on one background thread. sendMessage queues a
 * message and starts that thread only if none is running. The thread takes messages from the front
 * of the queue and passes each one to every receiver, and it ends once the queue is empty. The
 * instance monitor guards the queue and the thread field, while a separate lock guards the
 * receiver list.
 */
package com.brivelor.ibb;

import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

public class AppMessageCenter {
    private static AppMessageCenter instance = null;

    private SendMessageThread mSendMessageThread;
    private Vector<MessageInterface> mMessagePassageList;
    private Vector<Message> mMessageList;
    private ReentrantLock mLoaderTasksLock;

    private AppMessageCenter() {
        mSendMessageThread = null;
        mMessagePassageList = null;
        mMessageList = null;
        mLoaderTasksLock = new ReentrantLock();
        mMessagePassageList = new Vector<MessageInterface>();
        mMessageList = new Vector<Message>();
    }

    synchronized public static AppMessageCenter getInstance() {
        if (instance == null) {
            instance = new AppMessageCenter();
        }
        return instance;
    }

    public void addPassage(MessageInterface passage) {
        mLoaderTasksLock.lock();
        // Inserting at index 0 makes the most recently added receiver get each message first.
        mMessagePassageList.insertElementAt(passage, 0);
        mLoaderTasksLock.unlock();
    }

    public void removePassage(MessageInterface passage) {
        mLoaderTasksLock.lock();
        mMessagePassageList.remove(passage);
        mLoaderTasksLock.unlock();
    }

    synchronized public void sendMessage(int type, Object obj) {
        Message msg = new Message();
        msg.what = type;
        msg.data = obj;
        mMessageList.add(msg);
        // A null field means no delivery thread is running, and the thread clears this field
        // itself when it finds the queue empty.
        if (mSendMessageThread == null) {
            mSendMessageThread	= new SendMessageThread();
            mSendMessageThread.start();
        }
    }
    
    private class Message {
        public int what;
        public Object data;
    }

    private class SendMessageThread extends Thread {
        @Override
        public void run() {
            while (true) {
                Message msg;
                // 取消息与结束在同一把锁内, 与 sendMessage 互斥: 不漏消息, 也只有一个线程在取
                synchronized (AppMessageCenter.this) {
                    if (mMessageList.size() == 0) {
                        mSendMessageThread = null;
                        return;
                    }
                    msg = mMessageList.remove(0);
                }
                if (msg != null) {
                    mLoaderTasksLock.lock();
                    for (MessageInterface passage: mMessagePassageList) {
                        // Receivers run on the delivery thread while the list lock is held, so
                        // calls to add or remove a receiver wait until this message has been
                        // delivered.
                        passage.recvMsg(msg.what, msg.data);
                    }
                    mLoaderTasksLock.unlock();
                }
            }
        }
    }


}
