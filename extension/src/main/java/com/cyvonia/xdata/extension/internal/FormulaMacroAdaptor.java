/*
 * Presents an IFormulaMacro to the expression engine as a Function in the "macro" group. The
 * constructor copies the macro's name, title, description and parameter list, and the result type
 * is read from the macro each time it is asked for. Evaluation here yields only a typed null, so
 * the macro's value has to come from elsewhere.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.DataType;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.xdata.IFormulaFunction;
import com.cyvonia.xdata.IFormulaMacro;
import com.cyvonia.xdata.extension.ExtensionDataType;

/**
 * 函数适配器
 *
 */
public class FormulaMacroAdaptor extends Function {
	/**
	 * 分组名称
	 */
	public static final String GROUP = "macro";
	private IFormulaMacro macro;

	/**
	 * 构造函数
	 * @param fun {@link IFormulaMacro}
	 */
	public FormulaMacroAdaptor(IFormulaMacro fun) {
		super(fun.getName(), fun.getTitle(), GROUP);
		macro = fun;
		setDescription(fun.getDescription());
		int pc = fun.getParameterCount();
		for (int i = 0; i < pc; i++) {
			IFormulaFunction.IParameter p = fun.getParameter(i);
			// Each parameter type goes through ExtensionDataType.simpleCode, the same mapping
			// getResultType uses, and the last argument passed is always null.
			int type = ExtensionDataType.simpleCode(p.getType());
			this.appendParameter(p.getName(), p.getTitle(), type,
					p.canOmit(), p.isSign(), null);
		}
	}

	public IFormulaMacro getMacro() {
		return macro;
	}
	

	protected int getResultType() {
		return ExtensionDataType.simpleCode(macro.getResultType());
	}

	public int judgeResultType(NodeList parameters) {
		return this.getResultType();
	}

	public AbstractData callFunction(DataContext context, NodeList parameters)
			throws ExpressionException {
		// Returns the null value of the macro's result type without evaluating any parameter.
		return DataType.getNullValue(this.getResultType());
	}
	
	@Override
	public boolean isDynamicResult() {
		return !macro.isStatic();
	}
	
	public boolean calcTest(){
		return true;
	}

}
