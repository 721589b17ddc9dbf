/*
 * Mutable state for one recovery task: the saved order, where its file lives, how many attempts
 * remain and a callable that hears the outcome. OrderManager builds these from order files and
 * changes failTimes and isNewTask as the task cycles through its deque.
 */
package com.pritatix.sdk.pay.google;

import com.pritatix.sdk.callback.Callable;

public class OrderTask {

    private String notifyUrl;                 //通知链接
    private OrderBean orderInfo; //订单信息
    private String fileDirPath;  //本地文件路径
    private String fileName;     //本地文件名称
    /**
     * Attempts left; OrderManager.addTask decrements it before re-queueing and stops at zero.
     */
    private int failTimes;              //失败次数
    /**
     * Called with a Boolean: false when attempts run out, or the file-deletion result once the
     * task is finished.
     */
    private Callable callable;   //回调动作

    /**
     * Set true after the server answers "done".
     */
    private boolean isDone;       //是否已经完成消耗
    private boolean isLocking ;   //是否锁定任务
    /**
     * When true, the first addTask puts the task at the head of the deque without spending an
     * attempt.
     */
    private boolean isNewTask = false;    //是否新任务


    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public OrderBean getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderBean orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileDirPath() {
        return fileDirPath;
    }

    public void setFileDirPath(String fileDirPath) {
        this.fileDirPath = fileDirPath;
    }

    public int getFailTimes() {
        return failTimes;
    }

    public void setFailTimes(int failTimes) {
        this.failTimes = failTimes;
    }

    public Callable getCallable() {
        return callable;
    }

    public void setCallable(Callable callable) {
        this.callable = callable;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }

    public boolean isLocking() {
        return isLocking;
    }

    public void setLocking(boolean locking) {
        isLocking = locking;
    }

    public boolean isNewTask() {
        return isNewTask;
    }

    public void setIsNewTask(boolean newTask) {
        isNewTask = newTask;
    }

    @Override
    public String toString() {
        return "OrderTask{" +
                "notifyUrl='" + notifyUrl + '\'' +
                ", orderInfo=" + orderInfo +
                ", fileDirPath='" + fileDirPath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", failTimes=" + failTimes +
                ", callable=" + callable +
                ", isDone=" + isDone +
                ", isLocking=" + isLocking +
                ", isNewTask=" + isNewTask +
                '}';
    }
}
