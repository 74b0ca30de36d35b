/*
 * A channel category, serializable so it saves with TVData.
 */
package com.eldavex.artm.data;

import java.io.Serializable;

public class Category implements Serializable {
    public int id;
    public String name;
}
