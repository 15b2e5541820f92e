/*
 * Plain holder of an option's rank, code and name.
 */
package com.quatavio.model;

public class OptionItem {
    public int rank;
    public String code;
    public String name;
}
