/*
 * Describes one level: background, author, difficulty and a list of items. Counts are derived by
 * scanning the items' found flags on each call, with nothing cached, so results follow the items'
 * current state.
 */
package com.cyvanix.ftdgdx.levelpack.storage;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.template.levelpack.storage.ILevel;

import java.util.List;

public class Level implements IMarkerGsonSerializable, ILevel {
    private String bg;
    private String author;
    private String authorLink;
    private String diff;
    private List<LevelItem> items;

    /**
     * Returns true for an empty list and stops at the first unfound item. A null items list throws
     * NullPointerException here, as it does in getCount and getFoundCount.
     */
    public boolean isAllItemsFound(){
        for(LevelItem i : items){
            if(!i.isFound()){
                return false;
            }
        }
        return true;
    }

    public int getCount(){
        return items.size();
    }

    /**
     * Example: items found, not found, found give 2, while getCount gives 3.
     */
    public int getFoundCount(){
        int result = 0;
        for(LevelItem i : items){
            if (i.isFound()){
                result++;
            }
        }
        return result;
    }

    @Override
    public String getBg() {
        return bg;
    }

    @Override
    public String getDiff() {
        return diff;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public List<LevelItem> getItems() {
        return items;
    }

    public void setItems(List<LevelItem> items) {
        this.items = items;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorLink() {
        return authorLink;
    }

    public void setAuthorLink(String authorLink) {
        this.authorLink = authorLink;
    }

    @Override
    public String toString() {
        return "Level{" +
                "bg='" + bg + '\'' +
                ", author='" + author + '\'' +
                ", items=" + items +
                ", authorLink='" + authorLink + '\'' +
                '}';
    }
}
