/*
 * Lazily created shared observable for the account type. init sets it silently; setAccountType
 * acts only on a changed value, notifying observers and then copying it into the application's
 * user result.
 */
package com.prilavia.date.state;

import com.prilavia.date.PrilaviaDateApplication;

import java.util.Observable;

public final class AccountTypeState extends Observable {
    private static AccountTypeState instance;
    private int accountType;

    public static AccountTypeState getSelf() {
        if (instance == null) {
            instance = new AccountTypeState();
        }
        return instance;
    }

    public final int getAccountType() {
        return accountType;
    }

    public final void init(int data) {
        accountType = data;
    }

    public final void setAccountType(int data) {
        if (accountType != data) {
            accountType = data;
            this.setChanged();
            this.notifyObservers();
            // Runs after observers are notified, so an observer reading the user result during the
            // update still sees the old type.
            PrilaviaDateApplication.getInstance().getUser_info().getResult().setAccountType(data);
        }
    }
}
