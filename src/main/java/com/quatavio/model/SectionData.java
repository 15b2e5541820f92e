/*
 * One header goods item, the entries that follow it, and a flag for whether more exist.
 */
package com.quatavio.model;

import java.util.List;

public class SectionData {
    public GoodsInfo header;
    public List<GoodsInfo> entries;
    public boolean hasMore;
}
