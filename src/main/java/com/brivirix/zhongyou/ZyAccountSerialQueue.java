package com.brivirix.zhongyou;

import com.daldavo.util.Mylog;

import java.util.ArrayDeque;

/**
 * 中邮账号的串行任务队列：同一时间只执行一个任务，当前任务 markDone 后才开始下一个
 */
public class ZyAccountSerialQueue {

    public interface Task {
        String key();

        void start();

        String label();
    }

    private static final ZyAccountSerialQueue INSTANCE = new ZyAccountSerialQueue();

    private final ArrayDeque<Task> waiting = new ArrayDeque<>();
    private Task running;

    public static ZyAccountSerialQueue get() {
        return INSTANCE;
    }

    public static String prepKey(String waybillNo) {
        return "PREP:" + waybillNo;
    }

    public void enqueue(Task task) {
        synchronized (this) {
            waiting.add(task);
            if (running != null) {
                Mylog.e("[ZY_QUEUE] " + task.label() + " " + task.key() + " 排队，当前执行 " + running.key());
                return;
            }
        }
        startNext();
    }

    public void markDone(String key) {
        synchronized (this) {
            if (running == null || !running.key().equals(key)) {
                return;
            }
            running = null;
        }
        startNext();
    }

    private void startNext() {
        Task next;
        synchronized (this) {
            if (running != null || waiting.isEmpty()) {
                return;
            }
            next = waiting.poll();
            running = next;
        }
        Mylog.e("[ZY_QUEUE] 开始 " + next.label() + " " + next.key());
        next.start();
    }
}
