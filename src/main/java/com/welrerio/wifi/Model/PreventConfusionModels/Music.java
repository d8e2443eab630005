/*
 * A mutable record for one song: album, name, singer, title, url, size, duration, a selection
 * flag, a decode flag, a check value and its source (phone or cloud library). Every field but
 * sourceFrom starts as an empty string, zero or a fixed flag value, so a fresh instance holds no
 * nulls except sourceFrom, though the setters store whatever they are given, null included.
 * Equality and hashing cover every field except sourceFrom, so two songs that differ only in
 * origin count as equal.
 */
package com.welrerio.wifi.Model.PreventConfusionModels;

import java.util.Objects;

/**
 * 歌曲
 */
public class Music {

    private String album = "";// 专辑名
    private int check = 0;
    private boolean isDecode = true;// 是否解码
    private String name = "";// 歌曲名
    private String singer = "";// 歌手
    private boolean selected = false;// 是否选中
    private long size = 0;// 大小
    private long time = 0;// 时长
    private String title = "";// 歌名
    private String url = "";
    /**
     * Has no initial value, so it stays null until setSourceFrom is called; it is the one field
     * that equals and hashCode ignore.
     */
    private SourceFrom sourceFrom;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Music music = (Music) o;
        return check == music.check &&
                isDecode == music.isDecode &&
                size == music.size &&
                time == music.time &&
                selected == music.selected &&
                Objects.equals(album, music.album) &&
                Objects.equals(name, music.name) &&
                Objects.equals(singer, music.singer) &&
                Objects.equals(title, music.title) &&
                Objects.equals(url, music.url);
    }

    public String getAlbum() {
        return album;
    }

    public int getCheck() {
        return check;
    }

    public String getName() {
        return name;
    }

    public String getSinger() {
        return singer;
    }

    public long getSize() {
        return size;
    }

    public SourceFrom getSourceFrom() {
        return sourceFrom;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Hashes the same fields that equals compares, which keeps the two consistent. Because
     * selected is one of them, flipping selection on a Music that is already stored in a HashSet
     * or used as a HashMap key changes its hash, and later lookups for it can miss.
     */
    @Override
    public int hashCode() {
        return Objects.hash(album, check, isDecode, name, singer, size, time, title, url, selected);
    }

    public boolean isDecode() {
        return isDecode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public void setDecode(boolean decode) {
        isDecode = decode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSourceFrom(SourceFrom sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public enum SourceFrom {
        PHONE, CLOUD_LIB,
    }
}
