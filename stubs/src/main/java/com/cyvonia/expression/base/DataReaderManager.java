// Stand-in for the outside formula engine com.cyvonia.expression: data readers (no syntax here, so never used).
package com.cyvonia.expression.base;

public interface DataReaderManager {
}
