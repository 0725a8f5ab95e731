/*
 * Holds a city's name, open flag and id, and sorts cities by comparing their names with a Collator
 * for the Chinese locale. Only the name is set in the constructor; the flag and id are filled in
 * by setters.
 */
package com.belvatix.baocms.model;

import java.text.Collator;
import java.util.Locale;

/**
 * 城市，按中文名排序
 */
public class CityInfos implements Comparable<CityInfos> {
    private String name;
    private String is_open;
    private String city_id;

    public CityInfos(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getIs_open() {
        return is_open;
    }

    public void setIs_open(String is_open) {
        this.is_open = is_open;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    @Override
    public int compareTo(CityInfos another) {
        // A new Collator is fetched on each call. The result is negative, zero or positive as this
        // name sorts before, with, or after the other name.
        return Collator.getInstance(Locale.CHINA).compare(name, another.name);
    }
}
