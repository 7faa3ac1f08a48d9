package com.daldavo.locker.ui.events;

/**
 * 播放声音文件的事件: file is an asset name, or a name looked up in the speech folders first.
 */
public class EventPlayMedia {
    private final String file;
    private final boolean loop;

    public EventPlayMedia(String file, boolean loop) {
        this.file = file;
        this.loop = loop;
    }

    public String getFile() {
        return file;
    }
}
