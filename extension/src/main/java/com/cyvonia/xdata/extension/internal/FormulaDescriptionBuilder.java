/*
 * Renders an expression tree as readable prose by visiting each node and appending to one shared
 * StringBuilder. Operators, functions and conditionals render their own children with explicit
 * accept calls and then return null from their enter method, while pass-through nodes return the
 * buffer they received. Literals are written according to their kind, dynamic data by the title of
 * its formula node when there is one, and functions and operators by their titles. Brackets and
 * argument lists use full-width parentheses and commas.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.nodes.BracketNode;
import com.cyvonia.expression.nodes.CommentNode;
import com.cyvonia.expression.nodes.DataReaderNode;
import com.cyvonia.expression.nodes.DimensionRestrictNode;
import com.cyvonia.expression.nodes.DynamicDataNode;
import com.cyvonia.expression.nodes.Expression;
import com.cyvonia.expression.nodes.FunctionNode;
import com.cyvonia.expression.nodes.IfThenElseNode;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.nodes.NodeVisitor;
import com.cyvonia.expression.nodes.OperatorNode;
import com.cyvonia.expression.nodes.StaticDataNode;
import com.cyvonia.expression.nodes.VoidNode;
import com.cyvonia.xdata.IDataDefineProvider;
import com.cyvonia.xdata.IFormulaNode;
import com.cyvonia.xdata.extension.formula.IFormulaAdaptor;
import com.cyvonia.xdata.extension.internal.util.FormulaUtil;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.utils.StringUtil;

public class FormulaDescriptionBuilder<TContextData> extends NodeVisitor<StringBuilder, IMessageMonitor> {

    public FormulaDescriptionBuilder() {
    }

    /**
     * The provider and context data are accepted but not stored, so rendering matches the
     * no-argument constructor.
     */
    public FormulaDescriptionBuilder(IDataDefineProvider<TContextData> dataDefineProvider, TContextData contextData) {
    }

    @Override
    public StringBuilder enterGenaral(Node node, StringBuilder parentResult, IMessageMonitor data) {
        return parentResult;
    }

    @Override
    public StringBuilder exitGenaral(Node node, StringBuilder parentResult, StringBuilder thisResult, IMessageMonitor data) {
        return parentResult;
    }

    @Override
    public StringBuilder enterBracketNode(BracketNode node, StringBuilder parentResult, IMessageMonitor data) {
        // Full-width parentheses match those used for function calls below.
        parentResult.append('（');
        return parentResult;
    }

    @Override
    public StringBuilder exitBracketNode(BracketNode node, StringBuilder parentResult, StringBuilder thisResult, IMessageMonitor data) {
        parentResult.append('）');
        return parentResult;
    }

    @Override
    public StringBuilder enterCommentNode(CommentNode node, StringBuilder parentResult, IMessageMonitor data) {
        return parentResult;
    }

    @Override
    public StringBuilder exitCommentNode(CommentNode node, StringBuilder parentResult, StringBuilder thisResult, IMessageMonitor data) {
        return parentResult;
    }

    @Override
    public StringBuilder enterDataReaderNode(DataReaderNode node, StringBuilder parentResult, IMessageMonitor data) {
        // A data reader is shown as a fixed placeholder phrase, not by its contents, and null is
        // returned after appending.
        parentResult.append("某数据读取器");
        return null;
    }

    @Override
    public StringBuilder exitDataReaderNode(DataReaderNode node, StringBuilder parentResult, StringBuilder thisResult, IMessageMonitor data) {
        return parentResult;
    }

    @Override
    public StringBuilder enterDimensionRestrictNode(DimensionRestrictNode node, StringBuilder parentResult, IMessageMonitor data) {
        // Writes the dimension through its string form, then returns null like the other handlers
        // that render their own content.
        parentResult.append(node.getDimension());
        return null;
    }

    @Override
    public StringBuilder exitDimensionRestrictNode(DimensionRestrictNode node, StringBuilder parentResult, StringBuilder thisResult, IMessageMonitor data) {
        return parentResult;
    }

    @Override
    public StringBuilder enterDynamicDataNode(DynamicDataNode node, StringBuilder parentResult, IMessageMonitor data) {
        // Formula-backed nodes show their formula node's title; other nodes fall back to the
        // translated formula text, or to plain toString if translation throws.
        if (node instanceof IFormulaAdaptor) {
            IFormulaNode fn = ((IFormulaAdaptor)node).getFormulaNode();
            parentResult.append(fn.getTitle());
        } else {
            try {
                parentResult.append(node.toString(FormulaUtil.TRANSLATOR));
            } catch (ExpressionException e) {
                parentResult.append(node.toString());
            }
        }
        return parentResult;
    }

    @Override
    public StringBuilder exitDynamicDataNode(DynamicDataNode node, StringBuilder parentResult, StringBuilder thisResult, IMessageMonitor data) {
        return parentResult;
    }

    @Override
    public StringBuilder enterExpression(Expression node, StringBuilder parentResult, IMessageMonitor data) {
        return parentResult;
    }

    @Override
    public StringBuilder exitExpression(Expression node, StringBuilder parentResult, StringBuilder thisResult, IMessageMonitor data) {
        return parentResult;
    }

    @Override
    public StringBuilder enterFunctionNode(FunctionNode node, StringBuilder parentResult, IMessageMonitor data) {
        // Renders title（arg1， arg2） by visiting each parameter into the same buffer. A function
        // titled SUM over dynamic data titled A and B gives SUM（A， B）, and with no parameters it
        // gives SUM（）.
        parentResult.append(node.getFunction().getTitle()).append('（');
        NodeList parameters = node.getParameters();
        for (int i = 0; i < parameters.size(); i++) {
            if (i != 0) {
                parentResult.append("， ");
            }
            parameters.get(i).accept(this, parentResult, data);
        }
        parentResult.append('）');
        return null;
    }

    @Override
    public StringBuilder exitFunctionNode(FunctionNode node, StringBuilder parentResult, StringBuilder thisResult, IMessageMonitor data) {
        return parentResult;
    }

    @Override
    public StringBuilder enterIfThenElseNode(IfThenElseNode node, StringBuilder parentResult, IMessageMonitor data) {
        // Writes the keyword for 'if' and then the condition, followed by the then and else
        // branches, each after a full-width comma and its own keyword. A branch that is a VoidNode
        // is left out entirely, so an if without an else ends after its then branch.
        parentResult.append("如果");
        node.getIfNode().accept(this, parentResult, data);
        if (!(node.getThenNode() instanceof VoidNode)) {
            parentResult.append("，那么");
            node.getThenNode().accept(this, parentResult, data);
        }
        if (!(node.getElseNode() instanceof VoidNode)) {
            parentResult.append("，否则");
            node.getElseNode().accept(this, parentResult, data);
        }
        return null;
    }

    @Override
    public StringBuilder exitIfThenElseNode(IfThenElseNode node, StringBuilder parentResult, StringBuilder thisResult, IMessageMonitor data) {
        return null;
    }

    @Override
    public StringBuilder enterOperatorNode(OperatorNode node, StringBuilder parentResult, IMessageMonitor data) {
        // Infix rendering with the operator's sign title between spaces, so a node over A and B
        // whose sign title is + gives 'A + B'. No parentheses are added; grouping appears only
        // where the tree holds a BracketNode.
        node.getOperand1().accept(this, parentResult, data);
        String sign = node.getOperator().getSignTitle();
        parentResult.append(' ').append(sign).append(' ');
        node.getOperand2().accept(this, parentResult, data);
        return null;
    }

    /**
     * Scans from the last index down and returns true at the first letter found; a null or empty
     * string gives false.
     */
    protected boolean hasLetterIn(String str) {
        if (StringUtil.isEmpty(str)) {
            return false;
        }
        for (int i = str.length() - 1; i >= 0; --i) {
            if (Character.isLetter(Character.codePointAt(str, i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public StringBuilder exitOperatorNode(OperatorNode node, StringBuilder parentResult, StringBuilder thisResult, IMessageMonitor data) {
        return parentResult;
    }

    @Override
    public StringBuilder enterStaticDataNode(StaticDataNode node, StringBuilder parentResult, IMessageMonitor data) {
        AbstractData staticValue = node.getStaticData();
        // A null literal is written as a single null-marker character and skips the switch on its
        // kind.
        if (staticValue.isNull) {
            parentResult.append('空');
            return null;
        }
        try {
            // Each branch reads the value with the accessor for that kind. Case 4 uses one of two
            // characters from getAsBool, cases 5 and 6 put getAsDateObj inside curly single
            // quotes, and case 2 puts the string inside curly double quotes. Cases 1, 14 and 3
            // append numbers, case 0 writes nothing, and unlisted kinds use getAsObject.
            switch (staticValue.dataType) {
            case 0:
                break;
            case 4:
                parentResult.append(staticValue.getAsBool() ? '真' : '假');
                break;
            case 5:
            case 6:
                parentResult.append('‘').append(staticValue.getAsDateObj().toString()).append('’');
                break;
            case 1:
            case 14:
                parentResult.append(staticValue.getAsFloat());
                break;
            case 3:
                parentResult.append(staticValue.getAsInt());
                break;
            case 2:
                parentResult.append('“').append(staticValue.getAsString()).append('”');
                break;
            case 15:
                parentResult.append("无效数据");
                break;
            default:
                parentResult.append(staticValue.getAsObject());
            }
        } catch (DataTypeError e) {
            // When an accessor rejects the stored kind, the DataTypeError is reported through the
            // monitor passed as visitor data, and the method still returns null.
            ProblemUtil.report(e, e.getMessage(), this, data);
        }
        return null;
    }

    @Override
    public StringBuilder exitStaticDataNode(StaticDataNode node, StringBuilder parentResult, StringBuilder thisResult, IMessageMonitor data) {
        return parentResult;
    }

    @Override
    public StringBuilder enterVoidNode(VoidNode node, StringBuilder parentResult, IMessageMonitor data) {
        return parentResult;
    }

    @Override
    public StringBuilder exitVoidNode(VoidNode node, StringBuilder parentResult, StringBuilder thisResult, IMessageMonitor data) {
        return parentResult;
    }

}
