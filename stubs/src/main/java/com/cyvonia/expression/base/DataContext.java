// Stand-in for the outside formula engine com.cyvonia.expression: the caller's evaluation context.
package com.cyvonia.expression.base;

/** The engine only hands it down unchanged (it may be null); it asks nothing of it. */
public interface DataContext {
}
