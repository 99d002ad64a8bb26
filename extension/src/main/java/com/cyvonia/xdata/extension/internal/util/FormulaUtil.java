/*
 * Converts values in both directions between the expression engine's AbstractData and IDataValue,
 * and offers helpers to walk a Node tree and recover a node's source text. getFormulaValue maps
 * the engine's type codes through ExtensionDataType, while getFormulaData switches on codes
 * reduced by DataType.simpleCode.
 */
package com.cyvonia.xdata.extension.internal.util;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.BoolData;
import com.cyvonia.expression.data.CurrencyData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.data.DateData;
import com.cyvonia.expression.data.DateTimeData;
import com.cyvonia.expression.data.ErrorData;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.data.ObjectData;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.data.VoidData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.translate.Translator;
import com.cyvonia.xdata.DataType;
import com.cyvonia.xdata.IDataFactory;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.extension.ExtensionDataType;
import com.cyvonia.xlib.IMessageMonitor;

import java.math.BigDecimal;
import java.util.Date;

public class FormulaUtil {
    /**
     * The protected constructor keeps the helpers static while still allowing subclasses.
     */
    protected FormulaUtil() {
    }

    /**
     * Translator whose translate answers false for every node; getNodeExpression uses it when a
     * node has no token.
     */
    public final static Translator TRANSLATOR = new Translator() {

        @Override
        public boolean translate(StringBuffer buffer, Object node) throws ExpressionException {
            return false;
        }
    };

    /**
     * Pre-order depth-first walk: the requestor sees a node before its children, and the children
     * from left to right; recursion depth equals tree depth.
     */
    public static void visitNodeChilds(Node node, Node parent, INodeRequestor requestor) {
        if (node == null) {
            return;
        }
        requestor.accept(node, parent);
        int size = node.getChildCount();
        for (int i = 0; i < size; i++) {
            visitNodeChilds(node.getChild(i), node, requestor);
        }
    }

    /**
     * 获取当前节点的公式表达式
     */
    public static String getNodeExpression(Node node, String source) {
        Token token = node.getToken();
        if (token != null) {
            // Token positions index the given source with an exclusive end, as in substring, so
            // source has to be the text the node was parsed from.
            return source.substring(token.startPos, token.stopPos);
        }
        try {
            // Without a token the text is rebuilt from the node, and a failure there yields null
            // instead of an exception.
            return node.toString(TRANSLATOR);
        } catch (ExpressionException e) {
            return null;
        }
    }
    
    
    public static IDataValue getFormulaValue(AbstractData data, String id, IDataFactory factory, IMessageMonitor monitor) throws DataTypeError {
        if (data == null) {
            // A missing result becomes an error-typed null, unlike SpecificationExpression, which
            // returns a void-typed null.
            return factory.getNull(id, XData.DATA_TYPE_ERROR);
        } else {
            // 15 为错误类型
            if (data.dataType == 15) {
                return factory.getValue(id, ExtensionDataType.getDataType((short) data.dataType), null);
            } else {
                if (data.isNull) {
                    // A null with data type 0 becomes undefined rather than a typed null.
                    if(data.dataType==0){
                        return factory.getUndefined(id);
                    }
                    return factory.getNull(id, ExtensionDataType.getDataType((short) data.dataType));
                } else {
                    return factory.getValue(id, ExtensionDataType.getDataType((short) data.dataType),
                        data.getAsObject(), data.comparator);
                }
            }
        }
    }
    
    public static AbstractData getFormulaData(IDataValue value) throws DataTypeError{
    	
    	// A missing value maps to null, not to VoidData.
    	if(value==null) return null;
    	
        Object objValue = value.getValue();
        
    		int vt = value.getType();
    		// The type is reduced with DataType.simpleCode before the switch, so the cases below
    		// compare simple codes.
    		vt = DataType.simpleCode(vt);
    		
    		switch(vt){
    		case 4: 
    			// A null object gets a false or zero placeholder, and the null flag is taken from
    			// the value; for example, code 3 with a null object gives IntData 0 marked null.
    			return new BoolData(
    					objValue!=null?(boolean)objValue:false,
    					value.isNull()
    					);
    		case 3:
    			return new IntData(
    					objValue!=null?((Number)value.getValue()).intValue():0,
    					value.isNull(),
    					0,
    					value.getComparator()
    					);
    		case 1:
    			return new FloatData(
    					objValue!=null?((Number)value.getValue()).doubleValue():0,
    					value.isNull(),
    					0d,
    					value.getComparator()
    					);
    		case 2:
    			// The string case passes no null flag, only the object, which may itself be null.
    			return new StringData((String) objValue,0d, value.getComparator());
    		case 6:
    			// Date and date-time accept either a Date or any Number read through longValue; a
    			// null object gives a null date rather than an exception.
    			if (objValue instanceof Date)
	    			return new DateTimeData((Date) objValue, value.getComparator());
	    		else if(objValue!=null){
	    			return new DateTimeData(((Number)value.getValue()).longValue(), value.getComparator());
	    		}else return new DateTimeData((Date) null, value.getComparator());
    		case 5:
    			if (objValue instanceof Date)
	    			return new DateData((Date) objValue, value.getComparator());
	    		else if(objValue!=null){
	    			return new DateData(((Number)value.getValue()).longValue(), value.getComparator());
	    		}else return DateData.NULL;
    		case 7:
    			return new ObjectData(objValue,0,value.getComparator());
    		
    		case 11:
    			// Codes 7 and 11 both wrap the object unchanged in ObjectData.
    			return new ObjectData(value.getValue(),0,value.getComparator());
    			
    		case 14:
    			// A BigDecimal is kept exactly, while other numbers pass through double.
    			if (objValue instanceof BigDecimal)
	    			return new CurrencyData((BigDecimal) objValue, 0, value.getComparator());
	    		else if(objValue!=null){
	    			return new CurrencyData(((Number)value.getValue()).doubleValue(), 0, value.getComparator());
	    		}else return CurrencyData.NULL;    			
    		case 0:
    			return VoidData.VOID;
    		
    		case 15:
    			return ErrorData.ERROR;
    		
    		default: break;
    		}
    		
        // Unlisted codes fall back to AbstractData.valueOf, which receives only the object, so
        // neither the declared type nor the comparator is passed.
        return AbstractData.valueOf(objValue); 
  }

    /**
     * Callback for visitNodeChilds; for the root, parent is the node the caller passed, and below
     * it parent is the enclosing node.
     */
    public interface INodeRequestor {
        void accept(Node self, Node parent);
    }
}
