// Stand-in for the outside formula engine com.cyvonia.expression: formula variables (no syntax here, so never used).
package com.cyvonia.expression.var;

public abstract class VariableManagerBase {
}
