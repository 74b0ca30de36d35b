package com.eldavex.artm.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * The data file as TVsActivity reads it, saved whole to a local file.
 */
public class TVData implements Serializable {
    /**
     * Every field type here is Serializable, since TVData is saved whole.
     */
    public Hashtable<String, Lang> langs;
    public Hashtable<String, Category> categories;
    public HashMap<String, Country> countries;
    public ArrayList<TVInfo> allTvs;
}
