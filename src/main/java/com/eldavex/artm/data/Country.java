package com.eldavex.artm.data;

import java.io.Serializable;

/**
 * One entry of TVData.countries. It is Serializable because TVData is saved whole.
 */
public class Country implements Serializable {
    public String id;
    public String name;

    /**
     * The country spinner shows this text.
     */
    @Override
    public String toString() {
        return name;
    }
}
