/*
 * Query column whose value is a formula template rather than a directly usable expression. The
 * formula is wrapped in a FormulaTemplateExpression at construction. getValueExpression reports
 * the undefined expression, so the template is reachable only through getAdaptor, requested as the
 * formula source or formula template interface.
 */
package com.cyvonia.xdata.query.define;

import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IFormulaTemplate;
import com.cyvonia.xdata.expression.FormulaTemplateExpression;
import com.cyvonia.xdata.expression.UndefinedExpression;

public class TemplateQueryColumn extends AbstractQueryColumn<FormulaTemplateExpression> {
    public TemplateQueryColumn(String name, String title, int formulaKind, String formula) {
        super(name, title);
        if (formula == null) {
            throw new NullPointerException("查询列的公式不能为null");
        }
        this.valueExpression = new FormulaTemplateExpression(formulaKind, formula);
    }

    @Override
    public IExpression getValueExpression() {
        return UndefinedExpression.INSTANCE;
    }

    @Override
    public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
        if (IFormulaSource.class.equals(clazz) || IFormulaTemplate.class.equals(clazz)) {
            return (TAdaptor) this.valueExpression;
        }
        return null;
    }
}
