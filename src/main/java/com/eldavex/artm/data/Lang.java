/*
 * A channel language, serializable so it saves with TVData.
 */
package com.eldavex.artm.data;

import java.io.Serializable;

public class Lang implements Serializable {
    public String id;
    public String name;
}
