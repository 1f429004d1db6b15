/*
 * One dialog entry: a type string from Config, one or two texts, and a state string.
 */
package com.ralvalor.hotsand;

import java.io.Serializable;

public class Message implements Serializable {

    public String type;
    public String text;
    public String text2;
    public String state;

    public Message(String type, String text, String text2, String state) {
        this.type = type;
        this.text = text;
        this.text2 = text2;
        this.state = state;
    }
}
