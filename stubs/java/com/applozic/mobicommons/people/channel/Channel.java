// Stand-in for the Applozic chat SDK (not served): a group chat.
package com.applozic.mobicommons.people.channel;

public class Channel {

    private Integer key;
    private String name;

    public Channel(Integer key, String name) {
        this.key = key;
        this.name = name;
    }

    public Integer getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
