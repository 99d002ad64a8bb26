/*
 * Resolves the names and coordinates met while parsing a formula by forwarding each lookup to an
 * IFormulaNodeProvider. Each call adds the formula source, compile context and monitor held by
 * AbstractDataFinder.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.parsing.DynamicDataFinder;
import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.IFormulaNode;
import com.cyvonia.xdata.IFormulaNodeProvider;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xlib.IMessageMonitor;

public class StructuredDataFinder<TContextData> extends AbstractDataFinder<TContextData> implements DynamicDataFinder {

    /**
     * 公式节点提供者
     */
    protected IFormulaNodeProvider<TContextData> nodeProvider;

    public StructuredDataFinder(IFormulaNodeProvider<TContextData> nodeProvider, IFormulaSource formulaSource,
            ICompileContext<TContextData> compileContext, IMessageMonitor monitor) {
        super(formulaSource, compileContext, monitor);
        this.nodeProvider = nodeProvider;
    }


    @Override
    protected IFormulaNode findNodeByName(String groupName, String itemName) {
        // Whatever the provider returns, including null, is handed back unchanged and not cached,
        // so repeated lookups reach the provider each time.
        return nodeProvider.findNodeByName(groupName, itemName, this.formulaSource, compileContext, monitor);
    }


    @Override
    protected IFormulaNode findNodeByCoordinates(String groupName, int[] coordinates) {
        return nodeProvider.findNodeByCoordinates(groupName, coordinates,this.formulaSource, compileContext, monitor);
    }


    @Override
    protected int[][] getCoordinateByCoordinates(String groupName, int[] coordinates) {
        // Unlike the two node lookups, coordinate expansion passes no formula source, matching the
        // provider method's parameters.
        return nodeProvider.getCoordinateByCoordinates(groupName, coordinates, compileContext, monitor);
    }

}
