/*
 * An item that returns its row view type when given an ItemTypeResolver.
 */
package com.quatavio.f;

public interface ContentVisitor {
    int visit(ItemTypeResolver typeResolver);
}
