package com.eldavex.artm.data;

import java.io.Serializable;

/**
 * One channel of the data file's "tvs" list.
 */
public class TVInfo implements Serializable {
    public int id;
    public int id_category;
    public String id_country;
    public String id_lang;
    public String en_name;
    public String local_name;
    public String logo;
    public String tv_desc;
    public String urls;
}
