/*
 * Holds one process-wide session whose integer state starts at -1. The base activities read this
 * state in onCreate and send the user to IndexActivity unless it is 1.
 */
package com.zendafen.shapp.base;

public class AppSession {

    public static AppSession instance;
    public int state;

    private AppSession() {
        state = -1;
    }

    public static AppSession getInstance() {
        if (instance == null) {
            synchronized (AppSession.class) {
                instance = new AppSession();
            }
        }
        return instance;
    }

    public void setState(int state){
        this.state = state;
    }

    public int getState(){
        return state;
    }
}
