/*
 * Pairs a YesMessage with public id and text fields, which the constructor leaves at 0 and null.
 */
package com.velvalix.mobile.bean;

import com.velvalix.mobile.message.YesMessage;

public class MessageBox {

    public int id;
    public YesMessage yesMessage;
    public String message;

    public MessageBox(YesMessage yesMessage) {
        this.yesMessage = yesMessage;
    }
}
