/*
 * Describes one formula-function parameter. It has a fixed name and type, a mutable title, and
 * three boolean options (omittable, expression, sign) stored as bits in the FlagSupport flag set.
 * The six-argument constructor sets all three options through the setters; the shorter
 * constructors leave them as FlagSupport starts them. Equality compares name and type only.
 */
package com.cyvonia.xdata.extension.formula;

import com.cyvonia.xdata.IFormulaFunction;
import com.cyvonia.xlib.utils.FlagSupport;

public class FunctionParameter extends FlagSupport implements IFormulaFunction.IParameter {
    
    /**
     * Each option has its own bit, so the options combine in one flag value; for example,
     * omittable plus sign gives 0x01 | 0x04 = 0x05.
     */
    public static final int FLAG_OMIT = 0x01;
    public static final int FLAG_EXPR = 0x02;
    public static final int FLAG_SIGN = 0x04;
    
    private final int type;
    private final String name;
    private String title;
    
    public FunctionParameter(String name, int type) {
        this.name = name;
        this.type = type;
    }
    
    public FunctionParameter(String name, int type, String title) {
        this.name = name;
        this.type = type;
        this.title = title;
    }
    
    public FunctionParameter(String name, int type, String title, boolean canOmit, boolean isExpr, boolean isSign) {
        this.name = name;
        this.type = type;
        this.title = title;
        this.setOmit(canOmit);
        this.setExpr(isExpr);
        this.setSign(isSign);
    }
    
    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    @Override
    public boolean canOmit() {
        return getFlag(FLAG_OMIT);
    }
    
    public boolean isExpr() {
        return getFlag(FLAG_EXPR);
    }
    
    /**
     * @return 是否设置了符号标志
     */
    @Override
    public boolean isSign() {
        return getFlag(FLAG_SIGN);
    }
    
    public void setOmit(boolean value) {
        setFlag(FLAG_OMIT, value);
    }
    
    public void setExpr(boolean value) {
        setFlag(FLAG_EXPR, value);
    }
    
    public void setSign(boolean value) {
        setFlag(FLAG_SIGN, value);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof FunctionParameter) {
            // Title and flags are ignored: two parameters named "x" of the same type are equal
            // even if only one of them is omittable.
            if (((FunctionParameter)obj).type != this.type || !((FunctionParameter)obj).name.equals(this.name)) {
                return false;
            }
            return true;
        }
        // Objects that are not FunctionParameter fall back to FlagSupport's equals.
        return super.equals(obj);
    }
}
